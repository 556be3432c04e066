/*
 * Shows HTML pages in a WebView, either bundled assets or a default content URL, and sends links
 * with special schemes to dialer, SMS, mail, map, market or video apps instead of loading them.
 * onCreate sets up the WebView with JavaScript, storage, cookies, zoom and a download handler. It
 * then loads a navigation page from the launching intent, restored state or the default URL, in
 * that order of preference. The nested web client tracks currentUrl and lastUrl, toggles the
 * loading flag and the refresh action view, and on a failed load of the current page swaps to
 * about:blank and offers a retry. The chrome client answers geolocation prompts and parks the
 * WebView callback in shared fields until onRequestPermissionsResult delivers the runtime
 * permission outcome.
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

public class Htmlarchive_1613406382_84ba86037a extends AndromoActivity {
    /**
     * Both location permissions are requested together under request code 1, and
     * onRequestPermissionsResult counts the request as granted only if every entry comes back
     * granted.
     */
    private static String[] locationPermissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    int currentIndex = -1;
    private int navigationIndex = -1;
    /**
     * Starts false; when true, SMS links skip the in-app SMS path, and other links the WebView
     * should not keep are converted and opened in external apps.
     */
    private boolean externalHandling = false;
    /**
     * Set true in onPageStarted and false in onPageFinished; onCreateOptionsMenu reads it so that
     * a menu built in the middle of a load still expands the refresh item.
     */
    private boolean loading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and the prompt handling; while false,
     * every origin that asks for location is refused.
     */
    private boolean geolocationEnabled = false;
    /**
     * One switch drives built-in zoom, zoom support, overview mode and wide viewport together in
     * onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * geoCallback and geoOrigin hold one pending WebView geolocation request between the prompt
     * and the permission result, and are reset to null once answered; a second prompt before the
     * result replaces the first.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Static, so all instances of this activity share one helper; shouldShowAds asks it whether
     * ads are on.
     */
    private static AdHelper activityHelper = new AdHelper();

    /**
     * Set to null after the renderer process dies, which is why every later use checks it for null
     * first.
     */
    WebView webView;
    MenuItem refreshMenuItem;
    /**
     * True only between onResume and onPause; showErrorDialog shows its dialog only while this is
     * set.
     */
    private boolean resumed;
    /**
     * Last non-blank URL that started loading. about:blank is excluded so that the blank page used
     * to stop a failed load does not overwrite the URL that retry and refresh need.
     */
    private String currentUrl;

    /**
     * Handles geolocation prompts by checking runtime permissions, optionally explaining them
     * first, and grows database quota on request.
     */
    final class ArchiveChromeClient extends WebChromeClient {
        // this occurs when the built-in geolocator needs permission to use the location services
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Both permissions must already be granted to allow the origin at once; the last
                // argument false means WebView does not retain the decision, so it asks again next
                // time.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1613406382_84ba86037a.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1613406382_84ba86037a.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // we have a permission
                    callback.invoke(origin, true, false);
                } else {
                    // store values for later access
                    geoCallback = callback;
                    // Kept in fields because the answer arrives later, from the dialog listeners
                    // or from onRequestPermissionsResult.
                    geoOrigin = origin;

                    // If the system says either permission needs an explanation, a dialog is shown
                    // first; otherwise the permission is requested straight away.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406382_84ba86037a.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406382_84ba86037a.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // we need to explain the user why we need the permission first
                        final String message = getString(R.string.location_permission_request);

                        // Positive starts the permission request with code 1, whose result
                        // completes the stored callback; negative refuses at once. Other button
                        // values do nothing.
                        final DialogInterface.OnClickListener locationListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // let's request the permission now
                                        ActivityCompat.requestPermissions(Htmlarchive_1613406382_84ba86037a.this, locationPermissions, 1);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // we don't want the permission
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        // Cancelling the dialog, by back or an outside touch, also refuses, so the
                        // WebView request is never left unanswered.
                        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                // we don't want the permission
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };

                        // actually show the dialog
                        final android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613406382_84ba86037a.this);
                        // The same listener instance goes to both builder calls and tells clicks
                        // apart only by the which value.
                        alertBuilder.setMessage(message).a(locationListener).b(locationListener).setOnCancelListener(cancelListener);
                        alertBuilder.create().show();
                    } else {
                        // just straight request the locations permission
                        ActivityCompat.requestPermissions(Htmlarchive_1613406382_84ba86037a.this, locationPermissions, 1);
                    }
                }
            } else {
                // Geolocation is off for this activity, so the origin is refused without storing
                // anything.
                callback.invoke(origin, false, false);
            }
        }

        // this occurs when the web view requests more space to store a database
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // just double it
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
    }

    /**
     * Receives page lifecycle events and errors, and decides for every navigation whether the
     * WebView loads it or an intent takes over.
     */
    final class ArchiveWebViewClient extends WebViewClient {

        /**
         * Last URL that handleUrl, startIntent or openIntentUri dealt with; the about:blank branch
         * of handleUrl reloads or re-dispatches it.
         */
        String lastUrl = "";

        @Override
        public void onLoadResource(WebView view, String url) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Cleared before collapsing, so a menu created after this point will not expand the
            // refresh item again.
            loading = false;

            if (refreshMenuItem != null) {
                // Undoes the expansion that showRefreshItem made when the page started.
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
            }

            // synchronize cookies between stores
            CookieSyncManager.getInstance().sync();

            // When the blank error page finishes, the whole back history is cleared, so the back
            // key falls through to the activity instead of returning to the failed page.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped here so the failed URL survives for retry and refresh.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;

            // show the refresh item
            showRefreshItem();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Legacy overload; both overloads funnel into showErrorDialog with the failing URL as
            // a string.
            showErrorDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            final int errorCode = error.getErrorCode();
            // This callback also fires for subresources, but showErrorDialog acts only when the
            // URL matches currentUrl, so other failures pass silently.
            final String failingUrl = request.getUrl().toString();

            showErrorDialog(view, failingUrl);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Returning true tells WebView the app has handled the renderer crash, so the app
            // process keeps running; the dead view is dropped and null checks elsewhere skip it.
            if (webView != null) {
                // destroy the web view
                webView.destroy();
                webView = null;
            }

            return true;
        }

        // SDK < N
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
           // Non-empty URLs go through handleUrl; a null or empty URL is recorded and the
           // navigation is cancelled by returning true.
           if (url != null && !url.equals("")) {
                return handleUrl(view, Uri.parse(url));
           }

            lastUrl = url;
            return true;
        }

        // SDK N+
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The newer overload hands the request Uri straight to handleUrl, so both API paths
            // share one routing routine.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Delegates unchanged; the default returns null, so the WebView fetches every resource
            // itself.
            return super.shouldInterceptRequest(view, url);
        }

        private boolean handleUrl(WebView view, Uri uri) {
            boolean handled = false;

            final String scheme = uri.getScheme();
            final String url = uri.toString();

            // App links are tested first so they win over any scheme branch below; a failed open
            // still returns true and only shows a toast.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Htmlarchive_1613406382_84ba86037a.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;

            } else if ("tel".equals(scheme)) {
                // The number URI is normalized before the DIAL action, which opens the dialer with
                // the number filled in rather than placing the call.
                final Uri number = UriUtils.normalizePhoneUri(uri);
                final int startDialerRequestCode = 5432;
                startIntent("android.intent.action.DIAL", IntentFactory.prepareUri(number, startDialerRequestCode), R.string.dialer_not_available);
                return true;

            } else if (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                final int startSmsRequestCode = 5432;
                openIntentUri(IntentFactory.prepareUri(uri, startSmsRequestCode), scheme);
                return true;

            } else if ("mailto".equals(scheme)) {
                // Each branch passes its own request code as the second argument of
                // IntentFactory.prepareUri; startIntent turns a failed launch into the given
                // toast.
                final int startEmailRequestCode = 5418;
                startIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, startEmailRequestCode), R.string.no_email_clients_configured);
                return true;

            } else if ("geo".equals(scheme)) {
                final int startMapRequestCode = 5418;
                startIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, startMapRequestCode), R.string.no_app_found_to_open_map_location);
                return true;

            } else if ("market".equals(scheme)) {
                final int startMarketRequestCode = 5432;
                startIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, startMarketRequestCode), R.string.no_app_found_to_open_market_link);
                return true;

            } else if ("vnd.youtube".equals(scheme)) {
                final int startYouTubeRequestCode = 5383;
                startIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, startYouTubeRequestCode), R.string.no_app_found_to_open_url);
                return true;

            } else if (externalHandling) {
                // Declared outside the try so the fallback code after the catch can still say
                // which URI failed.
                Uri externalUri = null;
                String externalUrl = null;
                try {
                    // internal links are loaded by the web view itself
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        // Returning false lets the WebView load this link itself.
                        lastUrl = url;
                        return false;
                    }
                    // Any exception from converting or opening, other than
                    // ActivityNotFoundException, which is handled inside, drops to the fallback
                    // toasts below.
                    externalUri = IntentFactory.toExternalUri(uri);
                    externalUrl = externalUri.toString();
                    try {
                        IntentHelper.openInExternalApp(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException ignore) {
                        // no other app supports this
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = externalUrl;
                    return true;
                } catch (Exception ignore) {
                }

                // external handling did not handle the url
                if (UriUtils.shouldLoadInWebView(uri)) {
                    // Picks the message from what is known: a WebView-loadable URI is shown
                    // shortened, otherwise the converted external URI, otherwise the original one.
                    // Every path of this branch ends by returning true.
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                } else if (externalUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = externalUrl;
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = url;
                return true;
            } else {
                // check for unique cases
                if ("file:///android_asset/webkit/".equals(url)) {
                    // no op for this cases
                } else if ("about:blank".equalsIgnoreCase(url)) {
                    // A navigation to about:blank is replaced by lastUrl. If lastUrl has one of
                    // the listed intent schemes, it is sent back through handleUrl; otherwise the
                    // WebView loads it. For example, lastUrl "tel:123" is routed again to the
                    // dialer.
                    final Uri realUri = Uri.parse(lastUrl);
                    if (realUri != null) {
                        final String realScheme = realUri.getScheme();

                        if ("andromo".equals(realScheme) || "tel".equals(realScheme) || "mailto".equals(realScheme) || "geo".equals(realScheme) || "market".equals(realScheme) ||
                                "vnd.youtube".equals(realScheme) || "sms".equals(realScheme) || "smsto".equals(realScheme)) {
                            handled = true;
                        }
                    }

                    if (handled) {
                        handleUrl(view, realUri);
                    } else {
                        view.loadUrl(lastUrl);
                    }

                    // Whichever path was taken, the blank navigation itself is cancelled.
                    handled = true;
                } else {
                    // Ordinary URLs are recorded and handled stays false, so the WebView loads
                    // them; the android_asset/webkit URL also returns false but leaves lastUrl
                    // unchanged.
                    lastUrl = url;
                }
            }

            return handled;
        }

        /**
         * Acts only when the failing URL is the page being loaded. It loads about:blank to stop
         * that page and shows the dialog only while the activity is resumed and not finishing.
         */
        private void showErrorDialog(final WebView view, String failingUrl) {
            // check if this is the current url that is loading
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                // stop loading the current page
                view.loadUrl("about:blank");

                // only need to complain if we're visible to the user
                if (resumed && !isFinishing()) {
                    // inform the user of the error
                    final android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613406382_84ba86037a.this);
                    alertBuilder.setTitle("No Internet connection");
                    alertBuilder.setMessage("Please check your connection and try again.");
                    // Retry reloads currentUrl, which still holds the failed URL because
                    // onPageStarted skips about:blank.
                    alertBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    // Cancel only closes the dialog and leaves the blank page showing.
                    alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertBuilder.create().show();
                }
            }
        }

        /**
         * Records lastUrl before trying, so a later about:blank navigation can recognize the SMS
         * scheme. Any exception becomes a toast and a false return.
         */
        private boolean openIntentUri(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createSmsIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                // just inform the user
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Same pattern as openIntentUri with a plain action intent; an errorMessageId of 0
         * suppresses the toast on failure.
         */
        private boolean startIntent(String action, Uri uri, int errorMessageId) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorMessageId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }
    }

    /**
     * Looks up a public no-argument WebView method by name via reflection and calls it. If the
     * method is missing or the call fails, nothing happens. It does nothing at all when the view
     * is gone after a renderer crash.
     */
    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException ignore) {
            } catch (IllegalAccessException ignore) {
            } catch (InvocationTargetException ignore) {
            }
        }
    }

    @Override
    public final String[] getActivityClassNames() {
        // Reads the class list from the activity_000_classes resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTypeName() {
        return "HTML Archive";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Htmlarchive_1613406382_84ba86037a_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        // The ad decision is delegated to the shared static helper with the key "none".
        return activityHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        // The layout must contain the webView1 and contentAdLayout ids that onCreate and loadAds
        // look up.
        setContentView(R.layout.webview_main);
    }

    @Override
    public final void loadAds() {
        // Runs the base ad loading first, then fills the content banner slot.
        super.loadAds();

        // initialize the banner ad for the activity
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the item; that method catches up by
     * checking loading.
     */
    protected final void showRefreshItem() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    @Override
    public void onBackPressed() {
        // perform default behavior
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Title comes from the same string resource that getActivityTitle returns.
        setActivityTitle(R.string.Htmlarchive_1613406382_84ba86037a_activity_title);

        // ensure cookie manager is setup
        CookieSyncManager.createInstance(this);

        // initialize the web view
        webView = (WebView) findViewById(R.id.webView1);
        // Both clients are attached before any loadUrl call, so the very first navigation already
        // passes through their handlers.
        webView.setWebChromeClient(new ArchiveChromeClient());
        // The WebView setting follows the same flag that the chrome client checks on each prompt.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new ArchiveWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database path is built from the package name under the app's data directory.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

        // enable DOM storage
        webView.getSettings().setDomStorageEnabled(true);

        // enable cookies if not already
        CookieManager.getInstance().setAcceptCookie(true);
        // Static call, so it applies process-wide to file-scheme cookies rather than to this view
        // only.
        CookieManager.setAcceptFileSchemeCookies(true);
        // Mixed content mode and third-party cookies exist only from Lollipop onward, so they are
        // set only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // enable mixed content
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            // enable third party cookies
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // enable plug-ins if available
        if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            // Plug-in state is set only above the ECLAIR_MR1 API level.
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // setup for zoom only if allowed
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom follows zoomEnabled, but the on-screen zoom buttons are always hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // capture downloads
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Asks an app to view the download URL with the server-reported MIME type. If none
                // can, it tries a generic external open of the URL, and shows a toast only when
                // both attempts fail.
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch(ActivityNotFoundException anf) {
                    try {
                        IntentHelper.openInExternalApp(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // only load the full-content if we're not restoring state
        String navPage = "";
        // getStringExtra gives null when the navigation page extra is absent, which the check
        // below treats the same as empty.
        final Intent intent = getIntent();
        if (intent != null) {
            navPage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
        }

        // Precedence is navigation extra, then saved state, then the default content URL. The
        // extra is appended with no separator, so "/page.html" yields the asset folder path
        // followed by /page.html.
        if (navPage == null || navPage.equals("")) {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Htmlarchive_1613406382_84ba86037a_webview_content));
            }
        } else {
            String file = "file:///android_asset/Htmlarchive_1613406382_84ba86037a" + navPage;
            webView.loadUrl(file);
        }

        // initialize the banner ad for the activity
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.webview_options_menu, menu);

        // Stored for showRefreshItem and onPageFinished; if a load is already under way, the item
        // is expanded right now.
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (loading) {
            showRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // perform default behavior
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; only when there is nothing to go back to does the
        // activity's default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh prefers currentUrl over reload, because after an error the WebView shows
        // about:blank and reload would only reload the blank page.
        if (item.getItemId() == R.id.refresh) {
            // refresh
            if (webView != null) {
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        }

        // perform default behavior
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses the WebView through reflection, stops cookie syncing and clears resumed so no error
     * dialog appears while hidden.
     */
    @Override
    public void onPause() {
        // perform default behavior
        super.onPause();

        // stop potential playback in web view
        invokeWebViewMethod("onPause");

        // stop cookie syncing
        CookieSyncManager.getInstance().stopSync();

        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 is the location request; it is answered here only when a WebView callback is
            // waiting.
            case 1:
                // make sure we have a permission request callback set
                if (geoCallback != null && geoOrigin != null) {
                    // Empty results, as from an interrupted request, count as denied, and any
                    // non-granted entry denies; for example, granted plus denied gives false.
                    boolean granted = grantResults.length > 0;

                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                            break;
                        }
                    }

                    // inform the web view if we can access the device location (permanently remembered)
                    geoCallback.invoke(geoOrigin, granted, false);

                    // remove values
                    geoCallback = null;
                    geoOrigin = null;
                    break;
                }
                // With no pending callback, the result goes to the superclass like any other code.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Mirrors onPause: resumes the WebView, restarts cookie syncing and sets resumed so error
     * dialogs may show again.
     */
    @Override
    public void onResume() {
        // perform default behavior
        super.onResume();

        // resume potential playback in web view
        invokeWebViewMethod("onResume");

        // resume cookie syncing
        CookieSyncManager.getInstance().startSync();

        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The base state is saved first, then the WebView's back and forward list goes into the
        // same bundle that onCreate later hands to restoreState.
        super.onSaveInstanceState(savedInstanceState);
        // save the web view state
        if (webView != null) {
            // A missing WebView after a render crash saves no WebView state.
            webView.saveState(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        // perform default behavior
        super.onStart();
    }

    @Override
    public void onStop() {
        // perform default behavior
        super.onStop();
    }
}
