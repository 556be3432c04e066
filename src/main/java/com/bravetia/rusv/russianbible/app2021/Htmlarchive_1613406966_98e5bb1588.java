/*
 * Hosts a WebView that shows either a packaged HTML page named by the launching intent or a start
 * URL from resources, and decides where every link the page follows should go.
 * ArchiveWebViewClient either lets the WebView load a URL or sends it to an outside app through an
 * intent, and it records the last dispatched URL in lastUrl so that an about:blank navigation
 * after an error page can send that URL again. Page start and finish events keep isLoading and the
 * refresh menu item in step, and a failed load of the current page is swapped for about:blank with
 * a retry dialog. ArchiveChromeClient answers location prompts, parking the callback and origin in
 * fields until onRequestPermissionsResult replies. Lifecycle methods pause and resume the WebView
 * and cookie syncing, and save its history.
 */
package com.bravetia.rusv.russianbible.app2021;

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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

public class Htmlarchive_1613406966_98e5bb1588 extends AndromoActivity {

    /**
     * Routes navigation for the WebView. lastUrl starts empty and is overwritten by most branches
     * of handleUrlOverride and by both launch helpers; it is read only when an about:blank
     * navigation arrives, to repeat the previous dispatch.
     */
    final class ArchiveWebViewClient extends WebViewClient {
        String lastUrl = "";

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Request-based overload; passing the request's Uri makes both overloads share the
            // same routing in handleUrlOverride.
            return handleUrlOverride(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty url is consumed by returning true, so the WebView never tries to
            // load it, and that value becomes lastUrl.
            if (url != null && !url.equals("")) {
                return handleUrlOverride(view, Uri.parse(url));
            }
            lastUrl = url;
            return true;
        }

        /**
         * Left empty, so individual resource loads are neither tracked nor blocked.
         */
        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Returns true when the navigation is consumed here (sent to an intent, answered with a
         * toast, or re-dispatched) and false when the WebView should load it itself. Branch order
         * matters: app links are checked first, then the fixed schemes, then the inAppSchemes
         * branch, and only then the about:blank retry logic.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String notLocalizedUrl = uri.toString();

            if (UriUtils.isAppLink(uri)) {
                // Whether or not IntentHelper manages to open the link, the navigation is
                // consumed; a failure only adds a toast naming the link.
                if (!IntentHelper.openAppLink(Htmlarchive_1613406966_98e5bb1588.this, uri)) {
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT
                    ).show();
                }
                lastUrl = uri.toString();
                return true;
            }
            if ("tel".equals(scheme)) {
                // The phone URI is normalized before ACTION_DIAL, which opens the dialer with the
                // number filled in rather than placing the call.
                launchActionWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!inAppSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchUriIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                // The mailto, geo, market and vnd.youtube branches each open an ACTION_VIEW
                // intent; the string resource passed along is the toast shown when no activity
                // accepts it.
                launchActionWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchActionWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchActionWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchActionWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (inAppSchemes) {
                // url and link are declared outside the try so the catch can tell how far the work
                // got: a non-null link means the conversion succeeded and the later step failed.
                String url = null;
                Uri link = null;
                try {
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        lastUrl = notLocalizedUrl;
                        return false;
                    } else {
                        link = IntentFactory.toExternalUri(uri);
                        url = link.toString();

                        try {
                            // A missing handler app is caught here and ends in a toast, while the
                            // navigation still counts as handled.
                            IntentHelper.openInExternalApp(view.getContext(), url);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    R.string.no_app_found_to_open_url,
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                        lastUrl = url;
                        return true;
                    }
                } catch (Exception e) {
                    // The toast uses the most specific form available: the shortened original when
                    // the URI was meant for the WebView, the converted link when the conversion
                    // succeeded, and otherwise the original URI.
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))),
                                Toast.LENGTH_SHORT
                        ).show();
                    } else if (link != null) {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(link)),
                                Toast.LENGTH_SHORT
                        ).show();
                        lastUrl = url;
                        return true;
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                    // Reached only by the first and third toast cases, because the converted-link
                    // case returns before this line.
                    lastUrl = notLocalizedUrl;
                }
                return true;
            }

            // This exact URL is handed back to the WebView to load.
            if ("file:///android_asset/webkit/".equals(notLocalizedUrl)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(notLocalizedUrl)) {
                // After an error page, re-dispatch the last URL that failed to load
                Uri uri2 = Uri.parse(lastUrl);
                // hasHandler is set only when lastUrl uses one of the schemes listed, so a failed
                // intent dispatch is repeated through handleUrlOverride, while any other URL is
                // reloaded in the WebView. For example, a lastUrl of "mailto:a@b" opens the mail
                // app again, and an https page is loaded again.
                boolean hasHandler = false;
                if (uri2 != null) {
                    String scheme2 = uri2.getScheme();
                    if ("andromo".equals(scheme2) || "tel".equals(scheme2) || "mailto".equals(scheme2) || "geo".equals(scheme2) || "market".equals(scheme2) || "vnd.youtube".equals(scheme2) || "sms".equals(scheme2) || "smsto".equals(scheme2)) {
                        hasHandler = true;
                    }
                }
                if (hasHandler) {
                    handleUrlOverride(view, uri2);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            }
            // Ordinary URLs are recorded and left for the WebView to load.
            lastUrl = notLocalizedUrl;
            return false;
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is not stored, so after an error page currentUrl still names the page
            // that failed, which the retry dialog and the refresh item then reload.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            // Marks the load as running and expands the refresh item; onPageFinished reverses
            // both.
            isLoading = true;
            updateRefreshMenu();
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail rpgd) {
            // Destroys the WebView and clears the field, and returning true reports the crash as
            // handled so the app process is not killed. Other methods check webView for null
            // before using it.
            WebView wv = webView;
            if (wv != null) {
                wv.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Clears the loading state set in onPageStarted and collapses the refresh item if the
            // menu exists.
            isLoading = false;
            MenuItem item = refreshItem;
            if (item != null) {
                MenuItemCompat.collapseActionView(item);
            }
            // Flushes cookies from memory to storage after every page.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                // Clearing the history once the blank error page has loaded leaves onKeyDown no
                // history to step back through, so Back goes to the activity.
                view.clearHistory();
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            String url = req.getUrl().toString();
            rerr.getErrorCode();
            // Both error overloads funnel into showOfflineDialog with the failing URL.
            showOfflineDialog(view, url);
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showOfflineDialog(view, failingUrl);
        }

        /**
         * Acts only when the failing URL equals the page recorded in onPageStarted, so a failed
         * image or script does not replace the page. The dialog is built only while the activity
         * is resumed and not finishing; if it is not built, the page is still replaced by
         * about:blank.
         */
        private void showOfflineDialog(final WebView view, String failingUrl) {
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    AlertDialog.Builder b = new AlertDialog.Builder(Htmlarchive_1613406966_98e5bb1588.this);
                    b.setTitle("No Internet connection");
                    b.setMessage("Please check your connection and try again.");
                    b.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {
                            if (currentUrl != null) {
                                // currentUrl still holds the failed page because onPageStarted
                                // skips about:blank, so Retry reloads the page that failed.
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    b.create().show();
                }
            }
        }

        private boolean launchUriIntent(Uri uri, String scheme) {
            // lastUrl is set before the launch so a later about:blank navigation can repeat this
            // dispatch. Any exception from the launch yields a toast and a false return.
            lastUrl = uri.toString();
            try {
                startActivity(IntentHelper.createSmsIntent(uri, scheme));
                return true;
            } catch (Exception e) {
                Toast.makeText(
                        getApplicationContext(),
                        R.string.no_app_found_to_open_url,
                        Toast.LENGTH_SHORT
                ).show();
                return false;
            }
        }

        /**
         * Same pattern with a plain action intent; any exception is caught, and a messageRes of 0
         * suppresses the toast.
         */
        private boolean launchActionWithFallback(String action, Uri uri, int messageRes) {
            lastUrl = uri.toString();
            try {
                startActivity(new Intent(action, uri));
                return true;
            } catch (Exception e) {
                if (messageRes != 0) {
                    Toast.makeText(getApplicationContext(), messageRes, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }
    }

    /**
     * Answers the WebView's database-quota and geolocation requests.
     */
    final class ArchiveChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size each time a quota is exceeded; for example, an
            // estimated 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Three outcomes: with location support off the request is denied; with both
            // permissions held it is granted; otherwise the request is parked and the permissions
            // are asked for, either directly or after an explanation dialog when the system
            // advises a rationale.
            if (geolocationEnabled) {
                // Both permissions must already be granted to allow location at once. The final
                // false means the grant is not remembered.
                if (ContextCompat.checkSelfPermission(Htmlarchive_1613406966_98e5bb1588.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Htmlarchive_1613406966_98e5bb1588.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }
                // The reply comes later in onRequestPermissionsResult, which finds the callback
                // and origin here under request code 1.
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406966_98e5bb1588.this, "android.permission.ACCESS_FINE_LOCATION") && !ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406966_98e5bb1588.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    ActivityCompat.requestPermissions(Htmlarchive_1613406966_98e5bb1588.this, locationPermissions, 1);
                    return;
                }
                String infoMessage = getString(R.string.location_permission_request);
                // One listener serves both buttons of the dialog, told apart by which; it is
                // passed to both builder calls below.
                final DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Negative denies location. Positive asks the system for the permissions.
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Htmlarchive_1613406966_98e5bb1588.this, locationPermissions, 1);
                                return;
                            default:
                                return;
                        }
                    }
                };
                // Dismissing the dialog without pressing a button denies location, so the page's
                // request still gets an answer.
                DialogInterface.OnCancelListener dialogOnCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                    }
                };
                new AlertDialog.Builder(Htmlarchive_1613406966_98e5bb1588.this)
                        .setMessage(infoMessage)
                        .a(dialogOnClickListener)
                        .b(dialogOnClickListener)
                        .setOnCancelListener(dialogOnCancelListener).create().show();
                return;
            }
            // With geolocation off, every request is denied without prompting.
            callback.invoke(origin, false, false);
        }
    }

    /**
     * Fine and coarse location, always requested together under request code 1.
     */
    private static String[] locationPermissions;
    /**
     * Shared by all instances and consulted only by shouldShowAds.
     */
    private static AndromoActivity.AdHelper activityHelper;
    /**
     * The last URL other than about:blank that began loading; the error filter, the retry dialog
     * and the refresh item all read it.
     */
    private String currentUrl;
    int navigationIndex;
    private int savedIndex;
    /**
     * Null until onCreateOptionsMenu runs; it is expanded while a page loads.
     */
    MenuItem refreshItem;
    private boolean inAppSchemes;
    private boolean isLoading;
    /**
     * True between onResume and onPause; it gates the offline dialog.
     */
    private boolean resumed;
    private boolean geolocationEnabled;
    private boolean zoomEnabled;
    /**
     * Non-null only between a permission request and its result.
     */
    private android.webkit.GeolocationPermissions.Callback pendingGeoCallback;
    private String pendingGeoOrigin;
    WebView webView;

    static {
        locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
        activityHelper = new AndromoActivity.AdHelper();
    }

    public Htmlarchive_1613406966_98e5bb1588() {
        navigationIndex = -1;
        savedIndex = -1;
        inAppSchemes = false;
        isLoading = false;
        geolocationEnabled = false;
        zoomEnabled = true;
        pendingGeoCallback = null;
        pendingGeoOrigin = null;
    }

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
        return getString(R.string.Htmlarchive_1613406966_98e5bb1588_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        return activityHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /**
     * Does nothing until onCreateOptionsMenu sets refreshItem; onCreateOptionsMenu calls it again
     * if a load is already running.
     */
    protected final void updateRefreshMenu() {
        MenuItem item = refreshItem;
        if (item != null) {
            MenuItemCompat.expandActionView(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Clients and settings are applied before the first load. The start page is chosen in order: a
     * navigation page extra, then saved WebView state, then the URL in a string resource.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Htmlarchive_1613406966_98e5bb1588_activity_title);
        // Must run before the CookieSyncManager.getInstance calls in onResume, onPause and
        // onPageFinished, since getInstance fails without it.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ArchiveChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new ArchiveWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Keeps WebView databases in the app's private data directory.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
        // On API 21 and later, mixed content is allowed in compatibility mode and third-party
        // cookies are accepted for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // zoomEnabled drives the zoom and viewport settings together, while the on-screen zoom
        // buttons stay hidden, leaving only pinch zoom.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads go to an app that can view the URL with its MIME type; failing that,
                // IntentHelper tries without a type, and the last resort is a toast.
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
        String pageName = "";
        Intent intent = getIntent();
        if (intent != null) {
            pageName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
        }
        // getStringExtra returns null when the extra is absent, which is handled by this check.
        if (pageName == null || pageName.equals("")) {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Htmlarchive_1613406966_98e5bb1588_webview_content));
            }
        } else {
            webView.loadUrl("file:///android_asset/Htmlarchive_1613406966_98e5bb1588"+pageName);
        }
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // If a load began before the menu existed, isLoading is already true and the item is
        // expanded at once.
        refreshItem = menu.findItem(R.id.refresh);
        if (isLoading) {
            updateRefreshMenu();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps back through WebView history first, and reaches the activity only when there
        // is no history left.
        if (keyCode != KeyEvent.KEYCODE_BACK || webView == null || !webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        webView.goBack();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }
        if (webView != null) {
            // Loads currentUrl rather than calling reload, because after an error the WebView
            // shows about:blank and reload would only reload the blank page; reload is used when
            // no page has started yet.
            String str = currentUrl;
            if (str != null) {
                webView.loadUrl(str);
            } else {
                webView.reload();
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView, stops cookie syncing and clears resumed, so no offline dialog is
        // built while the activity is in the background.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean canUseLocation = true;
        // Only request code 1 with a parked callback and origin is answered here; every other
        // result goes to the superclass.
        if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Location is allowed only if there is at least one result and every one is granted. For
        // example, [GRANTED, DENIED] gives false, and an empty array, which arrives when the
        // request is cancelled, also denies.
        if (grantResults.length > 0) {
            int length = grantResults.length;
            int i = 0;
            while (true) {
                if (i < length) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        canUseLocation = false;
                        break;
                    }
                    i++;
                } else {
                    break;
                }
            }
        } else {
            canUseLocation = false;
        }
        pendingGeoCallback.invoke(pendingGeoOrigin, canUseLocation, false);
        // Clearing the parked pair ensures that a later result cannot answer the same request
        // twice.
        pendingGeoCallback = null;
        pendingGeoOrigin = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: it resumes the WebView and cookie syncing and marks the activity as
        // able to show the offline dialog.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the state lets onCreate restore the history when there is no navigation page
        // extra.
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

    /**
     * Calls a public no-argument WebView method by name through reflection. The three reflection
     * exceptions are swallowed, so a method that is absent on the running platform makes the call
     * do nothing.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName, new Class[0]).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }
}
