/*
 * Shows HTML pages bundled under this activity's asset folder in a WebView, with JavaScript, DOM
 * and database storage, cookies and zoom turned on, plus a content banner ad. onCreate configures
 * the view and picks the first page: an intent-supplied path, then saved state, then a default URL
 * from resources. WebClient tracks the current page and loading state for the refresh menu item,
 * replaces failed main pages with a blank page and a retry dialog, and sends links with non-web
 * schemes to other apps through handleUrl. ChromeClient answers geolocation prompts and may park
 * the WebView's callback until onRequestPermissionsResult delivers the runtime permission outcome
 * under request code 1.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Htmlarchive_1613405482_8db6df1c27 extends AndromoActivity {
    /**
     * Static, so every instance of this activity shares one helper; shouldShowAds asks it with the
     * key "none" whether ads are shown.
     */
    private static AndromoActivity.AdHelper startupChecker = new AndromoActivity.AdHelper();
    WebView webView;
    MenuItem refreshItem;
    private String currentUrl;
    private boolean active;
    int pendingIndex = -1;
    private int savedIndex = -1;
    /**
     * Never changed after this initializer, so handleUrl hands sms and smsto links to
     * openExternalUri and never enters its intercept branch.
     */
    private boolean interceptUrls = false;
    private boolean loading = false;
    /**
     * Stays false, so onCreate never turns on WebView geolocation and ChromeClient denies every
     * location prompt without asking the user.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives all five zoom and viewport settings in onCreate at once.
     */
    private boolean zoomEnabled = true;
    /**
     * Requested together under request code 1, the code onRequestPermissionsResult matches to find
     * a parked geolocation prompt.
     */
    private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Set only while a geolocation prompt waits for the runtime permission dialog;
     * onRequestPermissionsResult answers it and then clears it and pendingGeoOrigin.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * Finds a public no-argument WebView method by name and calls it on the current view, so the
     * lifecycle methods can forward onPause and onResume. Lookup, access and invocation failures
     * are all swallowed, and nothing happens once webView is null, as it is after
     * onRenderProcessGone.
     */
    private void invokeWebViewMethod(String methodName)
    {
        if (webView != null)
        {
            try
            {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            }
            catch (NoSuchMethodException e) {}
            catch (IllegalAccessException e) {}
            catch (InvocationTargetException e) {}
        }
    }

    @Override
    public final String[] getActivityClassNames()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTypeName()
    {
        return "HTML Archive";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Htmlarchive_1613405482_8db6df1c27_activity_title);
    }

    @Override
    protected final boolean shouldShowAds()
    {
        return startupChecker.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.webview_main);
    }

    @Override
    public final void loadAds()
    {
        super.loadAds();

        // super.loadAds runs first, then the banner goes into the content ad layout from the
        // shared layout set by setContentLayout.
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }



    /**
     * Expanding the refresh action view is the loading indicator; WebClient.onPageFinished
     * collapses it. Does nothing until onCreateOptionsMenu has stored refreshItem.
     */
    protected final void showRefreshItem()
    {
        if (refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Htmlarchive_1613405482_8db6df1c27_activity_title);


        // The sync manager must exist before onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);

        webView.setWebChromeClient(new ChromeClient());

        if (geolocationEnabled)
        {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new WebClient());
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Points WebView databases at the app's private databases folder, built from the package
        // name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);

        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // Mixed-content mode and third-party cookie settings are available only from API 21 on, so
        // older devices skip both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // With zoomEnabled true, pinch zoom works while the on-screen zoom buttons stay hidden,
        // and pages start zoomed out to fit a wide viewport.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are not saved by the app; the URL and MIME type go to whatever app views that
        // type. If none exists, the bare URL is opened externally, and if that fails too a short
        // toast is shown.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // if no app can handle the type, open the URL itself
                    try {
                        IntentHelper.openInExternalApp(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Load URL from intent
        String url = "";
        Intent intent = getIntent();
        if (intent != null)
        {
            url = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
        }

        // A page named in the intent wins even when the activity is recreated, so saved history is
        // ignored in that case; saved state is used only without a named page, and the resource
        // URL only on a fresh start.
        if ((url != null) && !url.equals(""))
        {
            url = "file:///android_asset/Htmlarchive_1613405482_8db6df1c27" + url;
            webView.loadUrl(url);
        }
        else if (savedInstanceState != null)
        {
            webView.restoreState(savedInstanceState);
        }
        else
        {
            webView.loadUrl(getString(R.string.Htmlarchive_1613405482_8db6df1c27_webview_content));
        }

        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);

        // Kept so WebClient can expand or collapse it as pages start and finish.
        refreshItem = menu.findItem(R.id.refresh);

        if (loading)
        {
            // A page is already loading, so reflect that on the refresh item.
            showRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first steps through the WebView's own history; only when it has none left, or the
        // view is gone, does the activity handle the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return (super.onKeyDown(keyCode, event));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.refresh:
                if (webView != null)
                {
                    // currentUrl is never set to about:blank, so after a connection error has
                    // swapped in the blank page, refresh retries the real page instead of
                    // reloading the blank one.
                    if (currentUrl != null)
                    {
                        webView.loadUrl(currentUrl);
                    }
                    else
                    {
                        webView.reload();
                    }
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        invokeWebViewMethod("onPause");

        // Paired with startSync in onResume so cookies sync only while the activity is in the
        // foreground.
        CookieSyncManager.getInstance().stopSync();

        // showConnectionError reads this to avoid opening dialogs while the activity is paused.
        active = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Only request code 1 with a parked prompt is handled here; other codes, or a result that
        // arrives after the prompt was answered, go to the superclass.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null)
        {
            boolean allowed = false;

            // Access counts as allowed only if there is at least one result and every entry is
            // granted; an empty array, as from an interrupted request, means denied.
            if (grantResults.length > 0)
            {
                allowed = true;

                for (int i : grantResults)
                {
                    if (i != PackageManager.PERMISSION_GRANTED)
                    {
                        allowed = false;
                        break;
                    }
                }
            }

            // The final false tells the WebView not to remember the answer, so the next prompt for
            // this origin asks again. Clearing both fields afterwards keeps a later result from
            // answering this callback twice.
            pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();

        active = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The web view state is saved; it is restored in onCreate when no page is named in
        // the intent.
        if (webView != null)
        {
            webView.saveState(outState);
        }
    }
    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    final class ChromeClient extends WebChromeClient
    {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                                  long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; a 5 MB estimate, for example, raises the quota to
            // 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            if (geolocationEnabled)
            {
                // Both the fine and the coarse permission must already be held to allow the origin
                // at once.
                if (ContextCompat.checkSelfPermission(Htmlarchive_1613405482_8db6df1c27.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Htmlarchive_1613405482_8db6df1c27.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    callback.invoke(origin, true, false);
                }
                else
                {
                    // Parked before asking, because the user's answer arrives later through
                    // onRequestPermissionsResult rather than here.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    // When the system needs no rationale for either permission, the request goes
                    // out directly; otherwise an explanation dialog comes first and only its
                    // positive button requests.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405482_8db6df1c27.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405482_8db6df1c27.this, Manifest.permission.ACCESS_COARSE_LOCATION))
                    {
                        ActivityCompat.requestPermissions(Htmlarchive_1613405482_8db6df1c27.this, locationPermissions, 1);
                    }
                    else
                    {
                        String warningMessage = getString(R.string.location_permission_request);

                        // Positive starts the permission request, whose result reaches
                        // onRequestPermissionsResult; negative denies the parked origin
                        // immediately.
                        DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Htmlarchive_1613405482_8db6df1c27.this, locationPermissions, 1);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        // Dismissing the dialog without choosing a button also counts as denial.
                        DialogInterface.OnCancelListener ocl2 = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613405482_8db6df1c27.this)
                                .setMessage(warningMessage)
                                .a(ocl)
                                .b(ocl)
                                .setOnCancelListener(ocl2);

                        android.support.v7.app.AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
            else
            {
                callback.invoke(origin, false, false);
            }
        }
    }

    final class WebClient extends WebViewClient
    {
        /**
         * The last URL this client handled or allowed; when the WebView later navigates to
         * about:blank, handleUrl replays it.
         */
        String lastUrl = "";

        @Override
        public final void onLoadResource(WebView view, String url)
        {
        }

        @Override
        public final void onPageFinished(WebView view, String url)
        {
            // Clears the flag that onCreateOptionsMenu checks to decide whether to show the
            // loading state.
            loading = false;

            if (refreshItem != null)
            {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            // Flushes cookies to storage after every finished page.
            CookieSyncManager.getInstance().sync();

            // After the blank error page finishes, the whole back history is cleared, so Back
            // cannot step onto the blank page or any page before it.
            if (url.equals("about:blank"))
            {
                view.clearHistory();
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Skipping about:blank keeps currentUrl on the last real page, which refresh, Retry
            // and the check in showConnectionError rely on.
            if (!url.equals("about:blank"))
            {
                currentUrl = url;
            }

            loading = true;

            showRefreshItem();
        }

        /**
         * Reacts only when the failing URL is the current main page; failing sub-resources are
         * ignored. The page is swapped for about:blank, and the dialog appears only while the
         * activity is active and not finishing; Retry reloads currentUrl.
         */
        private void showConnectionError(final WebView view, String urlString)
        {
            if (currentUrl != null && currentUrl.equals(urlString))
            {
                // Load a blank page
                view.loadUrl("about:blank");

                if (active && !isFinishing())
                {
                    // Show an alert about connection problem
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613405482_8db6df1c27.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (currentUrl != null)
                            {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                            dialog.dismiss();
                        }
                    });

                    android.support.v7.app.AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }

        /**
         * Both error callbacks, this URL-based one and the request-based one below, funnel into
         * showConnectionError with the failing URL as a string.
         */
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            showConnectionError(view, failingUrl);
        }

        @TargetApi(24)
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            error.getErrorCode();
            showConnectionError(view, request.getUrl().toString());
        }

        /**
         * Returning true reports the crash as handled so the app process is not killed; the
         * destroyed view is nulled so the null checks in the activity skip it afterwards.
         */
        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
        {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        /**
         * Records the URI as lastUrl, then starts an activity for the given action. Any exception
         * gives false and, unless failureMessageId is 0, a short toast; handleUrl ignores the
         * result and returns true either way.
         */
        private boolean launchIntent(String action, Uri uri, int failureMessageId)
        {
            lastUrl = uri.toString();

            try
            {
                Intent intent = new Intent(action, uri);
                startActivity(intent);

                return true;
            }
            catch (Exception e)
            {
                if (failureMessageId != 0) {
                    Toast.makeText(
                            getApplicationContext(), failureMessageId, Toast.LENGTH_SHORT).show();
                }
            }

            return false;
        }

        /**
         * Like launchIntent, but the intent is built by IntentHelper.createSmsIntent from the URI
         * and its scheme, and a failure always shows the generic no-app toast.
         */
        private boolean openExternalUri(Uri uri, String scheme)
        {
            lastUrl = uri.toString();

            try
            {
                Intent intent = IntentHelper.createSmsIntent(uri, scheme);
                startActivity(intent);

                return true;
            }
            catch (Exception e)
            {
                Toast.makeText(
                        getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        /**
         * Returns true when the WebView must not load the URI itself and false when it should.
         * Checks run in order: app links, tel, sms or smsto without interception, mailto, geo,
         * market, vnd.youtube, the intercept branch, the internal webkit asset URL, about:blank
         * replay, and finally a normal load that records lastUrl.
         */
        private boolean handleUrl(WebView view, Uri uri)
        {
            String scheme = uri.getScheme();
            String uriString = uri.toString();

            if (UriUtils.isAppLink(uri))
            {
                // Whether or not the page opens, the WebView itself never loads an app link; a
                // failure only adds a toast naming the URI.
                if (IntentHelper.openAppLink(Htmlarchive_1613405482_8db6df1c27.this, uri))
                {
                    // We were able to open a local html page
                }
                else
                {
                    // Local HTML page was not found
                    Toast.makeText(
                            getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = uri.toString();
                return true;
            }
            else if ("tel".equals(scheme))
            {
                // The phone URI is normalized first and then opened with ACTION_DIAL, which only
                // fills in the dialer.
                Uri phoneNumber = UriUtils.normalizePhoneUri(uri);
                launchIntent(Intent.ACTION_DIAL,
                        IntentFactory.prepareUri(phoneNumber, 5432),
                        R.string.dialer_not_available);
                return true;
            }
            else if (!interceptUrls && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
                openExternalUri(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }
            else if ("mailto".equals(scheme))
            {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),
                        R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme))
            {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme))
            {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme))
            {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383),
                        R.string.no_app_found_to_open_url);
                return true;
            }
            else if (interceptUrls)
            {
                // When interception is on, web URLs the helper accepts load in place; everything
                // else is converted to an external URI and opened in another app, with a toast if
                // that fails.
                Uri intentUri = null;
                String intentUrl = null;
                boolean converted = false;

                try
                {
                    if (UriUtils.shouldLoadInWebView(uri))
                    {
                        // Let the web view load this URL itself
                        lastUrl = uriString;
                        return false;
                    }
                    else
                    {
                        intentUri = IntentFactory.toExternalUri(uri);
                        intentUrl = intentUri.toString();
                        converted = true;
                    }
                }
                catch (Exception e)
                {
                }

                // converted is true only if toExternalUri returned without throwing; if the
                // conversion or the open throws, control falls through to the toasts below.
                if (converted)
                {
                    try
                    {
                        try
                        {
                            IntentHelper.openInExternalApp(view.getContext(), intentUrl);
                        }
                        catch (ActivityNotFoundException ane)
                        {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }

                        lastUrl = intentUrl;
                        return true;
                    }
                    catch (Exception ex)
                    {
                    }
                }

                // The toast names the most specific URI known: the shortened original for
                // web-loadable links, the converted URI if one was built, otherwise the original.
                if (UriUtils.shouldLoadInWebView(uri))
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    lastUrl = uriString;
                }
                else if (intentUri != null)
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = intentUrl;
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    lastUrl = uriString;
                }

                return true;
            }
            else if ("file:///android_asset/webkit/".equals(uriString))
            {
                // This is an internal URL and must load in the webview
                return false;
            }

            // A navigation to about:blank is not loaded; it replays lastUrl. For example, if
            // lastUrl was "mailto:…", the mail intent is launched again; if it was an ordinary
            // page, the WebView reloads that page.
            if ("about:blank".equalsIgnoreCase(uriString))
            {
                boolean intercept = false;

                Uri lastUri = Uri.parse(lastUrl);

                if (lastUri != null)
                {
                    String lastUriScheme = lastUri.getScheme();

                    // The scheme list matches those routed to other apps above, plus "andromo", so
                    // replaying them re-runs handleUrl instead of loading them in the WebView.
                    if ("andromo".equals(lastUriScheme) || "tel".equals(lastUriScheme) || "mailto".equals(lastUriScheme) || "geo".equals(lastUriScheme) ||
                            "market".equals(lastUriScheme) || "vnd.youtube".equals(lastUriScheme) || "sms".equals(lastUriScheme) || "smsto".equals(lastUriScheme))
                    {
                        intercept = true;
                    }
                }

                if (intercept)
                {
                    handleUrl(view, lastUri);
                }
                else
                {
                    view.loadUrl(lastUrl);
                }

                return true;
            }

            lastUrl = uriString;

            return false;
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(24)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // API 24+ entry point; it shares the routing in handleUrl with the string-based
            // callback below.
            Uri uri = request.getUrl();
            return handleUrl(view, uri);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String urlString)
        {
            // A null or empty URL is recorded as lastUrl and its load is blocked; any other string
            // is parsed and routed through handleUrl.
            if ((urlString != null) && !urlString.equals(""))
            {
                Uri uri = Uri.parse(urlString);
                return handleUrl(view, uri);
            }

            lastUrl = urlString;
            return true;
        }
    }
}
