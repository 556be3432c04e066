/*
 * Shows HTML content in a WebView, loading either an asset page named by an intent extra, a
 * restored saved state or a URL from a string resource. ArchiveWebViewClient decides for each
 * navigation whether the WebView loads it or another app gets it through an intent, and it tracks
 * currentUrl and lastUrl. For failures of the main page it shows a retry dialog.
 * ArchiveChromeClient grows storage quota and handles location prompts, parking the callback and
 * origin in fields that a dialog or onRequestPermissionsResult later completes. Lifecycle methods
 * pause and resume the WebView and cookie sync and flip isResumed, which gates the error dialog,
 * while the refresh menu item shows a loading state between page start and finish.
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

import com.bravetia.rusv.russianbible.app2021.AdConfig;

import java.lang.reflect.InvocationTargetException;

public class Htmlarchive_1613406410_16ebef60b7 extends AndromoActivity {
    /**
     * Assigned in onCreate and set to null in onRenderProcessGone after a renderer crash, which is
     * why the back key, refresh, save-state and reflection paths all check it for null.
     */
    WebView webView;
    /**
     * Stays null until onCreateOptionsMenu runs, so refreshMenuItem and onPageFinished check it
     * before touching the action view.
     */
    MenuItem refreshItem;
    /**
     * Holds the last URL whose load started, other than about:blank; showConnectionError compares
     * failing URLs against it, and the Retry button and refresh item reload it.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; showConnectionError only builds its dialog while this is
     * true.
     */
    private boolean isResumed;

    int pendingIndex = -1;
    private int initialIndex = -1;

    /**
     * When true, handleUrlLoading sends links that UriUtils does not keep in the WebView to other
     * apps, and sms and smsto links skip their own branch and reach that external path instead.
     */
    private boolean openExternally = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so that a
     * menu built during a load still shows the loading state.
     */
    private boolean isLoading = false;

    /**
     * When false, onCreate leaves the WebView geolocation setting untouched and every page
     * location prompt is refused at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives the built-in zoom, zoom support, overview mode and wide viewport settings in
     * onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * Filled together with pendingGeoOrigin when a location prompt has to wait for the runtime
     * permission, and cleared after onRequestPermissionsResult answers it.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    /**
     * Both location permissions are requested together under request code 1, the code
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Static, so every instance of this activity shares one helper for the ad decision in
     * shouldShowAds.
     */
    private static AndromoActivity.AdHelper compatHelper = new AndromoActivity.AdHelper();

    @Override
    public final String[] getActivityClassNames() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTypeName() {
        return "HTML Archive";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Htmlarchive_1613406410_16ebef60b7_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        return compatHelper.isEnabled(this, "none");
    }


    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();

        // ADS: Content code
        {
            LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
            AdLoader.loadBannerAd(this, layout, AdConfig.CONTENT);
        }
        // ADS: end Content code
    }

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it; a
     * missing method, an access failure or an exception thrown inside the call are all swallowed,
     * and nothing runs once webView is null.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Routes WebView navigations: returning true from handleUrlLoading keeps the WebView from
     * loading the URL itself, and false lets it load normally.
     */
    final class ArchiveWebViewClient extends WebViewClient {
        /**
         * Records the last URL this client handled; the about:blank branch of handleUrlLoading
         * parses it again to replay an external link or reload the page.
         */
        String lastUrl = "";

        /**
         * Sets lastUrl before trying, so even a failed launch leaves it pointing at this URI; any
         * exception counts as failure, and a message id of zero means no toast is shown.
         */
        private boolean startIntentWithFallback(String action, Uri uri, int fallbackMsgId) {
            lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
            }

            if (fallbackMsgId != 0) {
                Toast.makeText(getApplicationContext(), fallbackMsgId, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Builds the intent through IntentHelper.createSmsIntent, passing the URI scheme as the
         * type, and on any failure shows the generic no-app toast.
         */
        private boolean openExternalIntent(Uri uri, String smsType) {
            lastUrl = uri.toString();

            try {
                Intent intent = IntentHelper.createSmsIntent(uri, smsType);
                startActivity(intent);
                return true;
            } catch (Exception e) {
            }

            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                            Toast.LENGTH_SHORT).show();
            return false;
        }

        private void showConnectionError(final WebView view, final String urlToRetry) {
            // We only care about errors for the main resource
            if (currentUrl == null || !currentUrl.equals(urlToRetry)) {
                return;
            }

            // Replaces the error page with a blank page; onPageStarted skips about:blank, so
            // currentUrl still holds the failed URL for the Retry button.
            view.loadUrl("about:blank");
            // When the activity is paused or finishing, the blank page stays but no dialog is
            // built.
            if (!isResumed || isFinishing()) {
                return;
            }

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613406410_16ebef60b7.this);
            builder.setTitle("No Internet connection");
            builder.setMessage("Please check your connection and try again.");
            builder.setPositiveButton("Retry",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reads currentUrl when the button is clicked, so Retry loads
                                // whatever main page most recently started, not necessarily the
                                // one that failed.
                                if (currentUrl != null) {
                                    view.loadUrl(currentUrl);
                                }
                            }
                        });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            builder.create().show();
        }

        /**
         * Checks in a fixed order: app links, then the tel, sms, mailto, geo, market and
         * vnd.youtube schemes, then the openExternally path, then the asset, blank and ordinary
         * URL cases. Each scheme branch returns true whether or not an app was found, because its
         * helper already showed a toast.
         */
        private boolean handleUrlLoading(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String urlText = uri.toString();

            // An app link is always consumed; when IntentHelper cannot open it, a toast names the
            // link in its display form.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Htmlarchive_1613406410_16ebef60b7.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }

                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // The tel URI is normalised by UriUtils and passed through
                // IntentFactory.prepareUri before the dialer intent is started.
                startIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!openExternally && (("sms".equals(scheme)) || ("smsto".equals(scheme)))) {
                openExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Any exception inside this try, apart from a missing app for the external URI, skips
            // to the toast logic that follows it.
            if (openExternally) {
                // Open external links outside the app
                Uri u = null;
                String fixedUri = null;
                try {
                    // URIs that UriUtils keeps in the WebView are loaded in place and recorded in
                    // lastUrl.
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        lastUrl = urlText;
                        return false;
                    }

                    // Converts the link with IntentFactory.toExternalUri; the missing-app case
                    // only shows a toast and still returns true with fixedUri recorded.
                    u = IntentFactory.toExternalUri(uri);
                    fixedUri = u.toString();

                    try {
                        IntentHelper.openInExternalApp(view.getContext(), fixedUri);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(),
                                R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = fixedUri;
                    return true;
                } catch (Exception ex) {
                }
                // Reached only after an exception: a URI meant for the WebView gets a shortened
                // display form in its toast, and lastUrl keeps the original text.
                if (UriUtils.shouldLoadInWebView(uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))),
                            Toast.LENGTH_SHORT).show();
                }
                else {
                    // A non-null u means the conversion succeeded and the failure came later, so
                    // the toast names the converted URI and lastUrl records fixedUri.
                    if (u != null) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(u)),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = fixedUri;
                        return true;
                    }

                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = urlText;
                return true;
            } else if ("file:///android_asset/webkit/".equals(urlText)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(urlText)) {
                boolean handled = false;
                uri = Uri.parse(lastUrl);
                if (uri != null) {
                    scheme = uri.getScheme();
                    if ("andromo".equals(scheme) ||
                            "tel".equals(scheme) ||
                            "mailto".equals(scheme) ||
                            "geo".equals(scheme) ||
                            "market".equals(scheme) ||
                            "vnd.youtube".equals(scheme) ||
                            "sms".equals(scheme) ||
                            "smsto".equals(scheme)) {
                        handled = true;
                    }
                }
                if (handled) {
                    handleUrlLoading(view, uri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            } else {
                // Ordinary URLs are recorded and left for the WebView to load.
                lastUrl = urlText;
                return false;
            }
        }

        /**
         * On API 24 and later the request form is used, and it passes the request URL straight to
         * handleUrlLoading.
         */
        @Override
        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
            return handleUrlLoading(view, req.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            // A null or empty URL is blocked from loading and still stored as lastUrl.
            if ((url == null) || (url.equals(""))) {
                lastUrl = url;
                return true;
            }
            return handleUrlLoading(view, Uri.parse(url));
        }

        @Override
        public void onPageStarted(final WebView view, String url, Bitmap icon) {
            // Excluding about:blank keeps currentUrl on the real page after showConnectionError
            // blanks the view.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }

            // Marks the load as running and starts the loading indicator on the refresh item, if
            // the menu exists yet.
            isLoading = true;
            refreshMenuItem();
        }

        @Override
        public void onLoadResource (final WebView view, String url) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the flag first, so a menu built later does not show the loading state.
            isLoading = false;
            if (refreshItem != null) {
                // Ends the loading indicator that refreshMenuItem started.
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            // Pushes cookies to persistent storage after each page through the CookieSyncManager
            // created in onCreate.
            CookieSyncManager.getInstance().sync();
            // History is cleared when the blank page from showConnectionError finishes, so Back
            // does not step back through entries before it.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older callback form; it hands the failing URL to showConnectionError, which ignores
            // it unless it matches currentUrl.
            showConnectionError(view, failingUrl);
        }

        @Override @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // Newer form, which also reports subresource failures; comparing the request URL with
            // currentUrl in showConnectionError filters those out.
            showConnectionError(view, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone (final WebView view, final RenderProcessGoneDetail detail) {
            // Returning true tells the WebView the crash was handled so the app keeps running; the
            // dead view is destroyed and dropped, and later code sees webView as null.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }

            return true;
        }

    }

    /**
     * Handles storage quota requests and page location prompts.
     */
    final class ArchiveChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the requested size; for example, an estimate of 1,000,000 bytes sets
            // the quota to 2,000,000.
            quotaUpdater.updateQuota(estimatedSize * 2L);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Refused with retain set to false, so the page can ask again on a later request.
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            int fineLocationPermission = android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1613406410_16ebef60b7.this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            int coarseLocationPermission = android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1613406410_16ebef60b7.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);

            // Both permissions must be granted; if either is missing, the request waits for the
            // runtime permission flow.
            if (fineLocationPermission != PackageManager.PERMISSION_GRANTED ||
                    coarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
                // Stored so that the dialog buttons or onRequestPermissionsResult can answer the
                // prompt later.
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;

                // When neither permission needs an explanation, the request goes out at once with
                // code 1.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406410_16ebef60b7.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406410_16ebef60b7.this,Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // Can get permissions
                    ActivityCompat.requestPermissions(Htmlarchive_1613406410_16ebef60b7.this,
                            locationPermissions,
                            1);
                } else {
                    // User wants reason for permissions
                    String text = getString(R.string.location_permission_request);

                    // The positive button starts the permission request; the negative button
                    // refuses the pending prompt.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Request the permission
                                    ActivityCompat.requestPermissions(Htmlarchive_1613406410_16ebef60b7.this,
                                            locationPermissions,
                                            1);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    // Deny permission
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;
                            }
                        }
                    };

                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613406410_16ebef60b7.this);
                    builder.setMessage(text)
                            .a(dialogClickListener)
                            .b(dialogClickListener)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Dismissing the dialog counts as a refusal of the pending
                                    // prompt.
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                }
                            })
                            .create()
                            .show();
                }

                return;
            }

            // We already have permission, so handle the geolocation request.
            callback.invoke(origin, true, false);
        }

    }

    /**
     * Sets up cookie sync and the WebView clients and settings, then picks what to load. An intent
     * extra wins over saved state, which wins over the default URL resource.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setActivityTitle(R.string.Htmlarchive_1613406410_16ebef60b7_activity_title);

        // CookieSyncManager must exist before onPageFinished, onResume and onPause call
        // getInstance on it.
        CookieSyncManager.createInstance(this);
        webView = ((WebView) findViewById(R.id.webView1));
        // Both clients are attached before any load, so the first navigation already goes through
        // them.
        webView.setWebChromeClient(new ArchiveChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new ArchiveWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name, for example "/data/data/" plus the
        // package plus "/databases/".
        String databasePath = "/data/data/" + getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);
        webView.getSettings().setDomStorageEnabled(true);

        // Accept cookies
        CookieManager.getInstance().setAcceptCookie(true);

        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // On Lollipop and later, mixed content uses compatibility mode and third-party cookies are
        // accepted for this view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // All zoom-related settings follow zoomEnabled, and the on-screen zoom controls are hidden
        // in every case.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Downloads go to an app that handles the MIME type; if none is found the URL is
                // passed to IntentHelper.openInExternalApp.
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The MIME type from the server selects which app can take the download.
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentHelper.openInExternalApp(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });

        String webNavigation = "";
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, which the next check handles.
            webNavigation = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
        }
        if ((webNavigation != null) && (!webNavigation.equals(""))) {
            String page = "file:///android_asset/Htmlarchive_1613406410_16ebef60b7" + webNavigation;
            webView.loadUrl(page);
        } else if (savedState != null) {
            // Saved state is restored only when no navigation extra was supplied.
            webView.restoreState(savedState);
        } else {
            webView.loadUrl(getString(R.string.Htmlarchive_1613406410_16ebef60b7_webview_content));
        }
        // ADS: Content code
        {
            LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
            AdLoader.loadBannerAd(this, layout, AdConfig.CONTENT);
        }
        // ADS: end Content code
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);

        // If a load began before the menu existed, the loading indicator is applied now.
        refreshItem = menu.findItem(R.id.refresh);
        if (isLoading) {
            refreshMenuItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the WebView history first and only leaves the activity when there is
        // none, or when the WebView has been destroyed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Any item other than refresh is handed to the superclass.
        if (itemId != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }

        if (webView != null) {
            // After showConnectionError has blanked the view, currentUrl still points at the real
            // page, so refresh loads that page rather than reloading about:blank.
            if (currentUrl != null) {
                webView.loadUrl(currentUrl);
            } else {
                webView.reload();
            }
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView through reflection; nothing happens once it has been destroyed.
        invokeWebViewMethod("onPause");

        // Cookie sync stops while the activity is not in the foreground and restarts in onResume.
        CookieSyncManager.getInstance().stopSync();
        isResumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean didHandle = false;
        // Only code 1 with a pending prompt is handled here; anything else goes to the superclass.
        if ((requestCode == 1) && (pendingGeoCallback != null) && (pendingGeoOrigin != null)) {
            didHandle = true;

            boolean haveLocation = false;
            // An empty result array leaves haveLocation false. For example, the results GRANTED
            // and DENIED give false, and two GRANTED entries give true.
            if (grantResults.length > 0) {
                int granted = PackageManager.PERMISSION_GRANTED;
                boolean isGranted = true;
                for (int gr : grantResults) {
                    if (gr != granted) {
                        isGranted = false;
                        break;
                    }
                }

                if (isGranted) {
                    haveLocation = true;
                }
            }

            // The stored prompt is answered exactly once and then cleared, so a later result with
            // no pending prompt falls through to the superclass.
            pendingGeoCallback.invoke(pendingGeoOrigin, haveLocation, false);

            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        }
        if (!didHandle) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView through reflection, then restarts cookie sync and allows error
        // dialogs again.
        invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();
        isResumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saving the WebView state is skipped once the WebView has been destroyed after a renderer
        // crash.
        if (webView != null) {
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

    // ------------------------------------------------------------------------
    // Handle onBackPressed
    // ------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // ------------------------------------------------------------------------
    // Show the loading state on the refresh item
    // ------------------------------------------------------------------------

    protected final void refreshMenuItem() {
        // Expanding the action view shows the loading state, and onPageFinished collapses it
        // again.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

}
