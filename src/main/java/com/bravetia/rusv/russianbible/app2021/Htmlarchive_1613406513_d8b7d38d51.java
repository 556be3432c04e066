/*
 * Shows bundled HTML content in a WebView inside an ad-supporting activity, with JavaScript, DOM
 * and database storage, cookies and zoom set up in onCreate. onCreate picks the first page from a
 * navigation-page intent extra resolved under an asset folder, else from saved state, else from a
 * URL string resource. NavigationClient sends every link through handleUrlLoading, which hands
 * phone, SMS, mail, map, store and other special schemes to outside apps and lets ordinary URLs
 * load in the WebView. It also tracks currentUrl for refresh and error retry, and drives the
 * refresh action view through the shared loading flag. ChromeClient enlarges storage quotas and
 * bridges WebView geolocation prompts to runtime location permissions, parking the pending request
 * in geoCallback and geoOrigin until onRequestPermissionsResult answers it.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Htmlarchive_1613406513_d8b7d38d51 extends AndromoActivity {
    /**
     * Both location permissions are requested together under request code 1, and
     * onRequestPermissionsResult allows geolocation only when every entry of this array comes back
     * granted.
     */
    private static String[] locationPermissions =
            {
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
            };
    private static AndromoActivity.AdHelper prerequisiteChecker = new AndromoActivity.AdHelper();
    int navIndex = -1;
    WebView webView;
    MenuItem refreshItem;
    /**
     * URL of the last page load that started, never about:blank. Refresh and the error dialog's
     * Retry reload it, and showErrorDialog reacts only to failures of this exact URL.
     */
    private String currentUrl;
    private int lastIndex = -1;
    /**
     * Set in onResume and cleared in onPause. The error dialog is built only while this is true,
     * so no dialog is shown for an activity that is not in the foreground.
     */
    private boolean resumed;
    /**
     * When false, sms and smsto links go through launchExternal. When true, they skip that branch
     * and, with every other scheme not matched earlier, fall into the external-app branch of
     * handleUrlLoading.
     */
    private boolean externalSchemes = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished. onCreateOptionsMenu reads it so that a
     * menu inflated in the middle of a load still shows the refresh item expanded.
     */
    private boolean loading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and the permission flow in
     * ChromeClient; while false, every geolocation prompt is answered with a denial.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Pending WebView geolocation callback and its origin, held while a permission request or
     * rationale dialog is open. onRequestPermissionsResult answers and clears both, and passes
     * results to the superclass when either is null.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTypeName() {
        return "HTML Archive";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Htmlarchive_1613406513_d8b7d38d51_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        return prerequisiteChecker.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout),
                AdConfig.CONTENT);
    }

    /**
     * Expands the refresh item's action view to show a load in progress. It does nothing before
     * the menu exists, which is why onCreateOptionsMenu checks loading again once the item is
     * found.
     */
    protected final void startRefreshing() {
        if (refreshItem != null) {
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

        setActivityTitle(R.string.Htmlarchive_1613406513_d8b7d38d51_activity_title);

        // Sync cookies
        CookieSyncManager.createInstance(this);

        // The cookie sync manager created just above is the instance that onResume, onPause and
        // onPageFinished later fetch with getInstance, so it has to exist before they run.
        webView = (WebView) findViewById(R.id.webView1);

        // set Web Chrome client
        webView.setWebChromeClient(new ChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        // set Web View client
        webView.setWebViewClient(new NavigationClient());

        // set web view settings
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases are placed in the app's private databases folder, a path built from
        // the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        // This static setting lets pages loaded from file URLs, such as the bundled asset pages,
        // store and read cookies.
        CookieManager.setAcceptFileSchemeCookies(true);

        // Mixed-content mode and third-party cookie settings exist only from Lollipop on, so older
        // devices skip both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // The single zoomEnabled flag drives built-in zoom, zoom support, overview mode and wide
        // viewport together, while the on-screen zoom buttons stay hidden in every case.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Setup download listener
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads first try ACTION_VIEW with the URL and reported MIME type. If no
                // activity handles that, the bare URL goes to IntentHelper.openInExternalApp, and
                // only if that fails too does a short toast appear.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentHelper.openInExternalApp(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // getStringExtra returns null when the extra is absent, so the test below checks for both
        // null and empty.
        String navPage = "";

        // load html resource
        Intent intent = getIntent();
        if (intent != null) {
            navPage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
        }

        if (navPage != null && !navPage.equals("")) {
            // see if a new page was specified
            String page = "file:///android_asset/Htmlarchive_1613406513_d8b7d38d51" + navPage;
            webView.loadUrl(page);
        } else if (savedInstanceState != null) {
            // Restores the back/forward history that onSaveInstanceState wrote into the same
            // bundle.
            webView.restoreState(savedInstanceState);
        } else {
            String url = getString(R.string.Htmlarchive_1613406513_d8b7d38d51_webview_content);
            webView.loadUrl(url);
        }

        LinearLayout lLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBannerAd(this, lLayout, AdConfig.CONTENT);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // Kept so that startRefreshing and onPageFinished can expand and collapse the item's
        // action view later.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            startRefreshing();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back walks the WebView history first and reaches default handling only when there is no
        // history or the WebView was destroyed. Because onPageFinished clears history on
        // about:blank, Back after a load error leaves this page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Loading currentUrl rather than calling reload matters after an error has
                    // swapped in about:blank: currentUrl still holds the failed page, so refresh
                    // retries that page instead of reloading the blank one.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public void onPause() {
        super.onPause();

        // WebView.onPause is called by name through reflection; a missing method or a failing call
        // is ignored so the lifecycle continues.
        invokeWebViewMethod("onPause");

        // Stop cookie sync
        CookieSyncManager.getInstance().stopSync();

        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 1 with a pending callback and origin is handled here; any other result
        // goes to the superclass.
        if (requestCode != 1 || geoCallback == null || geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // allGranted starts false, so an empty result, as from an interrupted request, counts as a
        // denial. For example, {GRANTED, DENIED} stops at the second entry and gives false.
        boolean allGranted = false;
        if (grantResults.length > 0) {
            allGranted = true;
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
        }
        // The final false tells the WebView not to retain the decision, so the page's next
        // location request prompts again.
        geoCallback.invoke(geoOrigin, allGranted, false);

        // Cleared so that a later result with request code 1 and nothing pending falls through to
        // the superclass.
        geoCallback = null;
        geoOrigin = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume webview and sync cookies
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();

        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView state along with the superclass's.
        if (webView != null) {
            // Writes the WebView history into the same bundle that onCreate restores when no
            // navigation page is given.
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

    /**
     * Invokes a public no-argument WebView method by name and swallows every reflection failure.
     * It does nothing once webView is null, as it is after onRenderProcessGone.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            Method method;
            try {
                method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
                // swallow
            } catch (IllegalAccessException e) {
                // swallow
            } catch (InvocationTargetException e) {
                // swallow
            }
        }
    }

    final class NavigationClient extends WebViewClient {

        /**
         * Last URL that handleUrlLoading dealt with, including ones sent to other apps. When
         * navigation lands on about:blank, this value is used to repeat that last target.
         */
        String lastUrl = "";

        /**
         * Only a failure of the main page, the one matching currentUrl, blanks the view; failures
         * of resources with other URLs are ignored. Retry reloads currentUrl, which still names
         * the failed page because onPageStarted skips about:blank.
         */
        private void showErrorDialog(final WebView view, String failingUrl) {
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");

                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613406513_d8b7d38d51.this);
                    alertDialogBuilder.setTitle("No Internet connection");
                    alertDialogBuilder.setMessage("Please check your connection and try again.");
                    alertDialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.create().show();
                }
            }
        }

        /**
         * Records the URI in lastUrl before trying, then starts an SMS intent built from the URI
         * and scheme. Any exception becomes a toast and a false return, and the caller consumes
         * the link either way.
         */
        private boolean launchExternal(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                // Launch external intent
                Intent intent = IntentHelper.createSmsIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                        Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Same pattern for a plain action intent. An errorStringId of 0 makes a failure silent,
         * with no toast.
         */
        private boolean launchIntent(String action, Uri uri, int errorStringId) {
            lastUrl = uri.toString();
            try {
                // Launch external intent
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorStringId != 0) {
                    Toast.makeText(getApplicationContext(), errorStringId,
                            Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

        /**
         * Returns true when this code has consumed the navigation so the WebView must not load it,
         * and false to let the WebView load it. Branches are tested in order and the first match
         * wins.
         */
        private boolean handleUrlLoading(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String urlStr = uri.toString();
            // App links are consumed whether or not opening them succeeds; a failure only adds a
            // toast naming the link.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Htmlarchive_1613406513_d8b7d38d51.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // The phone URI is normalized and opened with ACTION_DIAL, which shows the number
                // in a dialer without placing a call.
                Uri formattedUrl = UriUtils.normalizePhoneUri(uri);
                launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(formattedUrl, 5432),
                        R.string.dialer_not_available);
                return true;
            } else if (!externalSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri formattedUri = IntentFactory.prepareUri(uri, 5432);
                launchExternal(formattedUri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),
                        R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383),
                        R.string.no_app_found_to_open_url);
                return true;
            } else if (externalSchemes) {
                String formattedUrl = null;
                Uri formattedUri = null;
                try {
                    // URLs the WebView can load itself stay in the WebView
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        lastUrl = urlStr;
                        return false;
                    }
                    formattedUri = IntentFactory.toExternalUri(uri);
                    formattedUrl = formattedUri.toString();
                    try {
                        IntentHelper.openInExternalApp(view.getContext(), formattedUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = formattedUrl;
                    return true;
                } catch (Exception e) {
                }

                // The toast depends on how far the attempt got. A WebView-loadable URL is shown
                // shortened; a converted URI, if one was built, is shown and kept in lastUrl;
                // otherwise the original URI is shown.
                if (UriUtils.shouldLoadInWebView(uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))),
                            Toast.LENGTH_SHORT).show();
                } else if (formattedUri != null) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UriUtils.toDisplayString(formattedUri)),
                            Toast.LENGTH_SHORT).show();
                    lastUrl = formattedUrl;
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }

                lastUrl = urlStr;
                return true;
            }
            // This asset URL passes straight to the WebView and leaves lastUrl unchanged.
            if ("file:///android_asset/webkit/".equals(urlStr)) {
                return false;
            }
            // On about:blank, if lastUrl had one of the listed special schemes, it is sent through
            // handleUrlLoading again; for example, a last geo link relaunches the map intent. Any
            // other lastUrl is simply loaded back into the WebView.
            if ("about:blank".equalsIgnoreCase(urlStr)) {
                boolean launchLastUri = false;
                Uri lastUri = Uri.parse(lastUrl);
                if(lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    launchLastUri = "andromo".equals(lastScheme) ||
                            "tel".equals(lastScheme) || "mailto".equals(lastScheme) ||
                            "geo".equals(lastScheme) || "market".equals(lastScheme) ||
                            "vnd.youtube".equals(lastScheme) ||
                            "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                }
                if (launchLastUri) {
                    handleUrlLoading(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            }

            // An ordinary URL is remembered and left for the WebView to load.
            lastUrl = urlStr;
            return false;
        }

        @Override
        public final void onLoadResource(WebView webView, String url) {

        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            // Ends the loading state, collapses the refresh view and flushes cookies to storage.
            // On about:blank the whole back history is cleared, so the blank error page and the
            // page behind it cannot be reached with Back.
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                webView.clearHistory();
            }
        }

        @Override
        public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // about:blank is skipped so that currentUrl keeps the real page for refresh and Retry.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }

            loading = true;
            startRefreshing();

        }

        @Override
        public final void onReceivedError(WebView view, int errorCode,
                                          String description, String failingUrl) {

            // Both error callbacks, this older one and the request-based one below, pass the
            // failing URL to showErrorDialog, whose currentUrl match filters out resource
            // failures.
            showErrorDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request,
                                          WebResourceError error) {
            error.getErrorCode();
            showErrorDialog(view, request.getUrl().toString());
        }

        @Override
        public final boolean onRenderProcessGone(final WebView view, RenderProcessGoneDetail detail) {
            // The crashed WebView is destroyed and dropped. Returning true reports the loss as
            // handled so the app process is not killed, and the code that checks webView for null
            // then skips it.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view,
                                                                String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlLoading(view, request.getUrl());
        }

        /**
         * A null or empty URL is consumed and stored as lastUrl; anything else is parsed and
         * routed like the request-based overload above.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            return handleUrlLoading(webView, Uri.parse(url));
        }

    }


    final class ChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(String url,
                                                  String databaseIdentifier,
                                                  long currentQuota,
                                                  long estimatedSize,
                                                  long totalUsedQuota,
                                                  WebStorage.QuotaUpdater quotaUpdater) {
            // The quota is simply set to twice the estimated size; for example, a 5 MB estimate
            // gives a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2L);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {

            // If both permissions are already held, the origin is allowed at once. Otherwise the
            // callback is parked and permissions are requested, either directly or after a
            // rationale dialog when the system asks for one, and the result arrives in
            // onRequestPermissionsResult.
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1613406513_d8b7d38d51.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1613406513_d8b7d38d51.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    callback.invoke(origin, true, false);
                }
                else {
                    geoCallback = callback;
                    geoOrigin = origin;
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            Htmlarchive_1613406513_d8b7d38d51.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(
                                    Htmlarchive_1613406513_d8b7d38d51.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(Htmlarchive_1613406513_d8b7d38d51.this,
                                locationPermissions, 1);
                    }
                    else {
                        String requestMessage = getString(R.string.location_permission_request);
                        // One listener serves the dialog and tells clicks apart by the which code:
                        // BUTTON_POSITIVE requests the permissions and BUTTON_NEGATIVE denies the
                        // parked callback. A cancelled dialog also denies, through cancelListener.
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Htmlarchive_1613406513_d8b7d38d51.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613406513_d8b7d38d51.this);
                        builder.setMessage(requestMessage)
                                .a(listener)
                                .b(listener)
                                .setOnCancelListener(cancelListener).create().show();
                    }
                }
            }
            else {
                // With geolocation disabled, every prompt is refused and the refusal is not
                // retained.
                callback.invoke(origin, false, false);
            }
        }
    }
}
