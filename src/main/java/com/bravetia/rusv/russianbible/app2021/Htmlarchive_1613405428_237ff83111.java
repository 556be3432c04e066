/*
 * Shows HTML pages in a WebView and decides, link by link, whether the WebView loads a URL or
 * another app opens it. onCreate sets up the WebView (JavaScript, storage, cookies, zoom,
 * downloads) and loads a page named by the intent, a saved state or a default URL from resources.
 * InternalWebViewClient tracks the current URL and the loading flag, which drive the refresh item
 * and the retry dialog. It also sends special schemes to other apps through intents.
 * InternalWebChromeClient answers geolocation prompts, keeping the callback and origin until
 * onRequestPermissionsResult delivers the answer. Lifecycle methods pause and resume the WebView
 * and cookie sync, and keep the resumed flag the retry dialog checks.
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

import com.bravetia.rusv.russianbible.app2021.AdConfig;

import java.lang.reflect.InvocationTargetException;

public class Htmlarchive_1613405428_237ff83111 extends AndromoActivity {

    /**
     * Last URL that started loading, other than about:blank. Refresh and the retry dialog reload
     * it, and showRetryDialog compares it with the failing URL.
     */
    private String currentUrl;
    /**
     * When true, handleUri skips the sms branch and opens in an external app any URL the helper
     * says should not load in the WebView. When false, such links reach the default handling.
     */
    private boolean externalSchemesOnly = false;

    /**
     * Set by onPageStarted and cleared by onPageFinished. onCreateOptionsMenu reads it so a menu
     * built during a load still shows the refresh item expanded.
     */
    private boolean loading = false;
    WebView webView;
    /**
     * Null until the options menu is created, which is why each use is null-checked.
     */
    MenuItem refreshItem;

    // internal storage for the latest geolocation permission request, while the user grants it
    private GeolocationPermissions.Callback geoCallback = null;
    /**
     * Paired with geoCallback, and both are cleared once a permission result has been delivered.
     */
    private String geoOrigin = null;
    /**
     * While false, every geolocation prompt is denied at once and the WebView geolocation setting
     * is left off.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives all five zoom and viewport settings applied in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * True between onResume and onPause. The retry dialog is only built while it is true.
     */
    private boolean resumed;

    /**
     * Both permissions are requested together under request code 1, the code
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    int pendingIndex = -1;
    private int unusedIndex = -1;

    /**
     * Looks up a public no-argument WebView method by name and calls it. A missing method, an
     * access failure or an exception inside the call is ignored. A null webView, as after
     * onRenderProcessGone, makes this a no-op.
     */
    private void invokeNoArgWebViewMethod(String name) {
        if (webView != null) {
            try {
                WebView.class.getMethod(name).invoke(webView);
            } catch (NoSuchMethodException nsme) {

            } catch (IllegalAccessException iae) {

            } catch (InvocationTargetException ite) {

            }
        }
    }

    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean shouldShowAds() {
        // The answer comes from the shared static helper, queried with the key "none".
        return appHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // onCreate loads the same banner into the same layout directly.
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    protected final String getActivityTypeName() {
        return "HTML Archive";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Htmlarchive_1613405428_237ff83111_activity_title);
    }

    final class InternalWebViewClient extends WebViewClient {

        /**
         * URL most recently handled. An about:blank navigation uses it to replay the previous
         * link.
         */
        String lastUrl = "";

        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipping about:blank keeps currentUrl on the real page after showRetryDialog blanks
            // the view, so Refresh and Retry reload the page that failed.
            if (!url.equals("about:blank"))
                Htmlarchive_1613405428_237ff83111.this.currentUrl = url;
            Htmlarchive_1613405428_237ff83111.this.loading = true;
            Htmlarchive_1613405428_237ff83111.this.refreshOptionsMenu();
        }

        public final void onPageFinished(WebView view, String url) {
            Htmlarchive_1613405428_237ff83111.this.loading = false;
            if (Htmlarchive_1613405428_237ff83111.this.refreshItem != null)
                android.support.v4.view.MenuItemCompat.collapseActionView(Htmlarchive_1613405428_237ff83111.this.refreshItem);
            CookieSyncManager.getInstance().sync();
            // The blank page is loaded only by the error path. Clearing history here empties the
            // back list, so Back leaves the activity instead of stepping back through earlier
            // pages.
            if (url.equals("about:blank"))
                view.clearHistory();
        }


        /**
         * Records the URI in lastUrl, then starts the intent that IntentHelper builds for the sms
         * scheme. Any exception gives a toast and a false result.
         */
        private boolean launchUri(Uri uri, String scheme) {
            this.lastUrl = uri.toString();
            try {
                startActivity(IntentHelper.createSmsIntent(uri, scheme));
                return true;
            } catch (Exception e) {
                Toast.makeText(Htmlarchive_1613405428_237ff83111.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Records the URI, then starts an intent with the given action. An errorMessageId of 0
         * turns off the failure toast. Callers ignore the boolean and consume the URL either way.
         */
        private boolean launchIntentOrToast(String action,
                                            Uri uri, int errorMessageId) {
            this.lastUrl = uri.toString();
            try {
                startActivity(new Intent(action, uri));
                return true;
            } catch (Exception e) {
                if (errorMessageId != 0)
                    Toast.makeText(Htmlarchive_1613405428_237ff83111.this.getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the URL has been dealt with here and the WebView must not load it, and
         * false to let the WebView load it. Checks run in this order: app links, tel, sms and
         * smsto, mailto, geo, market, vnd.youtube, external-only routing, the asset webkit URL,
         * then about:blank replay. Any other URL is recorded and loaded normally.
         */
        private boolean handleUri(WebView view, Uri uri) {
            boolean specialScheme = false;
            String scheme = uri.getScheme();
            String url = uri.toString();
            // The link counts as handled even when opening it fails; the user gets a toast
            // instead.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Htmlarchive_1613405428_237ff83111.this, uri))
                    Toast.makeText(Htmlarchive_1613405428_237ff83111.this.getApplicationContext(), Htmlarchive_1613405428_237ff83111.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                this.lastUrl = uri.toString();
                return true;
            }
            if ("tel".equals(scheme)) {
                // Uses DIAL rather than a direct call, so the dialer opens with the number and the
                // user still confirms.
                launchIntentOrToast("android.intent.action.DIAL",
                        IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432),
                        R.string.dialer_not_available);
                return true;
            }
            if (!Htmlarchive_1613405428_237ff83111.this.externalSchemesOnly && (("sms"
                    .equals(scheme)) || ("smsto".equals(scheme)))) {
                launchUri(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }
            if ("mailto".equals(scheme)) {
                launchIntentOrToast("android.intent.action.VIEW",
                        IntentFactory.prepareUri(uri, 5418),
                        R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                launchIntentOrToast("android.intent.action.VIEW",
                        IntentFactory.prepareUri(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                launchIntentOrToast("android.intent.action.VIEW",
                        IntentFactory.prepareUri(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                launchIntentOrToast("android.intent.action.VIEW",
                        IntentFactory.prepareUri(uri, 5383),
                        R.string.no_app_found_to_open_url);
                return true;
            }
            // URLs the helper keeps in the WebView return false here. Other URLs are converted and
            // opened in an external app, and any exception during conversion drops to the toast
            // choice below.
            if (Htmlarchive_1613405428_237ff83111.this.externalSchemesOnly) {
                Uri externalUri = null;
                String externalUrl = null;
                try {
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        this.lastUrl = url;
                        return false;
                    }
                    externalUri = IntentFactory.toExternalUri(uri);
                    externalUrl = externalUri.toString();
                    try {
                        // A missing app is caught here, so the link still counts as handled and
                        // lastUrl becomes the converted URL.
                        IntentHelper.openInExternalApp(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Htmlarchive_1613405428_237ff83111.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT)
                                .show();
                    }
                    this.lastUrl = externalUrl;
                    return true;
                } catch (Exception e) {
                    // any failure falls through to the error message below
                }
                // Picks the text for the failure toast: the shortened original URL if it belongs
                // in the WebView, else the converted URL if one was built, else the original.
                // Every path returns true.
                if (UriUtils.shouldLoadInWebView(uri))
                    Toast.makeText(Htmlarchive_1613405428_237ff83111.this.getApplicationContext(), Htmlarchive_1613405428_237ff83111.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))}), Toast.LENGTH_SHORT).show();
                else if (externalUri != null) {
                    Toast.makeText(Htmlarchive_1613405428_237ff83111.this.getApplicationContext(), Htmlarchive_1613405428_237ff83111.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(externalUri)}), Toast.LENGTH_SHORT).show();
                    this.lastUrl = externalUrl;
                    return true;
                } else
                    Toast.makeText(Htmlarchive_1613405428_237ff83111.this.getApplicationContext(), Htmlarchive_1613405428_237ff83111.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                this.lastUrl = url;
                return true;
            }
            // The WebView loads this asset URL as is, and lastUrl is left unchanged.
            if ("file:///android_asset/webkit/".equals(url))
                return false;
            // A blank navigation replays lastUrl. If its scheme is one of the listed ones, it goes
            // through handleUri again; otherwise it is loaded into the view. Example: after
            // "tel:123" opens the dialer, lastUrl is "tel:123", so a following about:blank runs
            // the tel branch again instead of showing a blank page.
            if ("about:blank".equalsIgnoreCase(url)) {
                Uri lastUri = Uri.parse(this.lastUrl);
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    if (("andromo".equals(lastScheme)) || ("tel".equals(lastScheme)) ||
                            ("mailto".equals(lastScheme)) || ("geo".equals(lastScheme)) ||
                            ("market".equals(lastScheme)) || ("vnd.youtube".equals(lastScheme)) ||
                            ("sms".equals(lastScheme)) || ("smsto".equals(lastScheme)))
                        specialScheme = true;
                    else
                        specialScheme = false;
                }
                if (specialScheme)
                    handleUri(view, lastUri);
                else
                    view.loadUrl(this.lastUrl);
                return true;
            }
            this.lastUrl = url;
            return false;
        }

        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUri(view, request.getUrl());
        }

        /**
         * Older overload. A null or empty URL is recorded and consumed, so the WebView loads
         * nothing for it.
         */
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            if ((url != null) && (!url.equals("")))
                return handleUri(view, Uri.parse(url));
            this.lastUrl = url;
            return true;
        }

        /**
         * Reacts only when the failing URL equals currentUrl, so errors on resources with other
         * URLs are ignored. The view is blanked to hide the error page. The dialog is shown only
         * while the activity is resumed and not finishing, and Retry reloads currentUrl.
         */
        private void showRetryDialog(final WebView view, String url) {
            if ((Htmlarchive_1613405428_237ff83111.this.currentUrl != null) &&
                    (Htmlarchive_1613405428_237ff83111.this.currentUrl.equals(url))) {
                view.loadUrl("about:blank");
                if ((Htmlarchive_1613405428_237ff83111.this.resumed) && (!Htmlarchive_1613405428_237ff83111.this.isFinishing())) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613405428_237ff83111.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            if (Htmlarchive_1613405428_237ff83111.this.currentUrl != null)
                                view.loadUrl(Htmlarchive_1613405428_237ff83111.this.currentUrl);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        /**
         * Pre-API 23 error callback, which reports the failing URL as a string.
         */
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showRetryDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            showRetryDialog(view, request.getUrl().toString());
        }

        /**
         * Destroys the dead WebView and drops the reference. Returning true tells the system the
         * app has handled the loss of the renderer. After this, the back-key, refresh,
         * pause/resume and save-state paths skip the WebView through their null checks.
         */
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (Htmlarchive_1613405428_237ff83111.this.webView != null) {
                Htmlarchive_1613405428_237ff83111.this.webView.destroy();
                Htmlarchive_1613405428_237ff83111.this.webView = null;
            }
            return true;
        }

        /**
         * Passes every request through to the default behaviour.
         */
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        private InternalWebViewClient() {
        }

        public final void onLoadResource(WebView view, String url) {
        }
    }

    final class InternalWebChromeClient extends WebChromeClient {

        /**
         * With geolocation off the origin is denied. When both location permissions are already
         * held, it is granted at once without being remembered. Otherwise the callback and origin
         * are stored, and the system request is made directly or after a rationale dialog.
         */
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (Htmlarchive_1613405428_237ff83111.this.geolocationEnabled) {
                if ((ContextCompat.checkSelfPermission(Htmlarchive_1613405428_237ff83111.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(Htmlarchive_1613405428_237ff83111.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)) {
                    callback.invoke(origin, true, false);
                    return;
                }
                Htmlarchive_1613405428_237ff83111.this.geoCallback = callback;
                Htmlarchive_1613405428_237ff83111.this.geoOrigin = origin;
                // When neither permission needs a rationale, the system dialog is requested
                // straight away.
                if ((!ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405428_237ff83111.this, "android.permission.ACCESS_FINE_LOCATION")) && (!ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405428_237ff83111.this, "android.permission.ACCESS_COARSE_LOCATION")))
                    ActivityCompat.requestPermissions(Htmlarchive_1613405428_237ff83111.this, Htmlarchive_1613405428_237ff83111.locationPermissions, 1);
                else {
                    String message = Htmlarchive_1613405428_237ff83111.this.getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            // The negative button denies the request. The positive button asks the
                            // system again and leaves the stored callback for the permission result.
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    Htmlarchive_1613405428_237ff83111.this.geoCallback.invoke(Htmlarchive_1613405428_237ff83111.this.geoOrigin, false, false);
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Htmlarchive_1613405428_237ff83111.this, Htmlarchive_1613405428_237ff83111.locationPermissions, 1);
                                    return;
                                default:
                                    break;
                            }
                        }
                    };
                    // Cancelling the dialog denies the stored origin, the same result as the
                    // negative button, and does not remember the choice.
                    new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613405428_237ff83111.this).setMessage(message).a(listener).b(listener).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public final void onCancel(DialogInterface dialog) {
                            Htmlarchive_1613405428_237ff83111.this.geoCallback.invoke(Htmlarchive_1613405428_237ff83111.this.geoOrigin, false, false);
                        }
                    }).create().show();
                }
                return;
            }
            callback.invoke(origin, false, false);
        }

        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; for example, an estimate of 5,000,000 bytes gives a
            // quota of 10,000,000.
            quotaUpdater.updateQuota(2L * estimatedDatabaseSize);
        }

        private InternalWebChromeClient() {
        }

    }

    /**
     * Expanding the refresh item's action view marks a load in progress; onPageFinished collapses
     * it.
     */
    protected final void refreshOptionsMenu() {
        if (refreshItem != null)
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        // A page can start loading before the menu exists, so the expanded state is applied here
        // as well.
        if (this.loading)
            refreshOptionsMenu();
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history before leaving the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView != null) && (webView.canGoBack())) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            if (webView != null) {
                // Loading currentUrl rather than reloading matters after the error path: the view
                // then shows about:blank, and reload would only reload the blank page.
                if (currentUrl != null)
                    webView.loadUrl(currentUrl);
                else
                    webView.reload();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Htmlarchive_1613405428_237ff83111_activity_title);
        String navigationPage = "";


        // The sync manager must exist before the getInstance calls in onPageFinished, onPause and
        // onResume.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new InternalWebChromeClient());
        if (this.geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new InternalWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database storage is placed in the app's private databases directory, built from the
        // package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() +
                "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
        // Mixed content and third-party cookie settings are applied only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(this.zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        webView.getSettings().setUseWideViewPort(this.zoomEnabled);

        // A download first tries an ACTION_VIEW intent with the URL and its MIME type. If no
        // activity matches, it tries the external-app helper with the bare URL, and if that also
        // fails it shows a toast.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);

                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentHelper.openInExternalApp(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(Htmlarchive_1613405428_237ff83111.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        Intent intent = getIntent();
        if (intent != null)
            navigationPage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
        if ((navigationPage != null) && (!navigationPage.equals("")))
            webView.loadUrl("file:///android_asset/Htmlarchive_1613405428_237ff83111".concat(String.valueOf(navigationPage)));
        else if (savedInstanceState != null)
            webView.restoreState(savedInstanceState);
        else {
            webView.loadUrl(getString(R.string.Htmlarchive_1613405428_237ff83111_webview_content));
        }

        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }


    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
        // Pauses the WebView, stops cookie syncing and clears resumed, so no retry dialog is built
        // while the activity is in the background.
        invokeNoArgWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    /**
     * Handles only request code 1, and only while a geolocation prompt is waiting. Otherwise the
     * result goes to the superclass.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if ((requestCode == 1) && (this.geoCallback != null) && (this.geoOrigin != null)) {
            // granted only when there are results and all of them are granted
            boolean granted = grantResults.length > 0;
            // Any result other than 0 (PERMISSION_GRANTED) denies. For example, [0, -1] gives
            // false, and an empty array from an interrupted request also gives false.
            for (int result : grantResults) {
                if (result != 0) {
                    granted = false;
                    break;
                }
            }

            this.geoCallback.invoke(this.geoOrigin, granted, false);
            // Clearing both fields ensures a later result with no waiting prompt does not invoke
            // the old callback again.
            this.geoCallback = null;
            this.geoOrigin = null;
            return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onResume() {
        super.onResume();
        // Resumes the WebView through reflection, restarts cookie syncing and sets resumed, which
        // allows the retry dialog again.
        invokeNoArgWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate restores this saved state only when the intent names no navigation page.
        if (webView != null)
            webView.saveState(outState);
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * One helper instance, shared by every instance of this activity, answers shouldShowAds.
     */
    private static AndromoActivity.AdHelper appHelper = new AndromoActivity.AdHelper();
}
