/*
 * Shows bundled HTML pages in a WebView inside an activity with a content banner ad. It sends
 * tapped links with special schemes to other apps and lets ordinary pages load in place. onCreate
 * configures the WebView and picks the first page. ArchiveViewClient tracks currentUrl, loading
 * and lastUrl to drive the refresh spinner, the Retry dialog and recovery from about:blank.
 * ArchiveChromeClient answers storage-quota and geolocation prompts, and geolocation may wait on
 * onRequestPermissionsResult through the pending callback fields. The lifecycle methods pause and
 * resume the WebView and cookie syncing, and resumed controls whether error dialogs may appear.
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
import android.text.TextUtils;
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

/**
 * Only ArchiveViewClient, ArchiveChromeClient and this class share the fields declared at the
 * bottom; the inner classes read and write them directly.
 */
public class Htmlarchive_1613406869_841a777441 extends AndromoActivity {

    /**
     * Static, so every instance of this activity uses the same helper; it is consulted only by
     * shouldShowAds.
     */
    private static AdHelper sharedHelper = new AdHelper();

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
        return getString(R.string.Htmlarchive_1613406869_841a777441_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        // Asks the shared helper whether ads are enabled for this activity, passing the fixed key
        // "none".
        return sharedHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // Puts the content banner into contentAdLayout after the superclass has loaded its own
        // ads; onCreate fills the same layout too.
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBannerAd(this, layout, com.bravetia.rusv.russianbible.app2021.AdConfig.CONTENT);
    }

    /**
     * Decides for every navigation whether the WebView loads the URL or another app handles it,
     * and reports load progress and errors back to the activity.
     */
    final class ArchiveViewClient extends WebViewClient {
        /**
         * The last URL that routing handled or let through; read only when the WebView is sent to
         * about:blank, to redo that navigation.
         */
        String lastUrl = "";

        private ArchiveViewClient() {
        }

        @Override
        public final void onLoadResource(WebView webView, String s) {
        }

        @Override
        public final void onPageFinished(WebView webView, String s) {
            // Ends the loading state that onPageStarted began, collapsing the refresh action view
            // that updateRefreshItem expanded.
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            // Flushes cookies now, so a finished page's cookies are stored without waiting for the
            // next sync.
            CookieSyncManager.getInstance().sync();

            // about:blank is only loaded to replace an error page; clearing history then makes
            // canGoBack false, so the back key leaves the activity instead of returning to the
            // blank page.
            if (s.equals("about:blank")) {
                webView.clearHistory();
            }
        }

        @Override
        public final void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            // currentUrl skips about:blank, so Retry and the refresh item reload the real page
            // that failed, not the placeholder.
            if (!s.equals("about:blank")) {
                currentUrl = s;
            }

            loading = true;
            updateRefreshItem();
        }

        @Override
        public final void onReceivedError(final WebView webView, int errorCode, String description, String failingUrl) {
            // The older error callback only reports main-page failures, and it goes to the same
            // handling as the newer one.
            showNoInternetDialog(webView, failingUrl);
        }

        @Override
        @TargetApi(24)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // This callback also fires for images and scripts; showNoInternetDialog reacts only
            // when the failing URL equals currentUrl, so a failed subresource leaves the page as
            // it is.
            showNoInternetDialog(view, request.getUrl().toString());
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Destroys and nulls the activity's own webView field, not the parameter; returning
            // true reports the crash as handled so the app process is not killed. Later code
            // checks webView for null for this reason.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            return super.shouldInterceptRequest(webView, url);
        }

        private void showNoInternetDialog(final WebView webView, String url){
            if (currentUrl != null && currentUrl.equals(url)) {
                // Hides the WebView's error page; this load passes through onPageStarted without
                // changing currentUrl, and onPageFinished then clears history.
                webView.loadUrl("about:blank");

                // A dialog needs a live foreground window; while paused or finishing, the page
                // stays blank until the user refreshes.
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613406869_841a777441.this);
                    alert.setTitle("No Internet connection");
                    alert.setMessage("Please check your connection and try again.");
                    alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                // Retry reloads on the WebView the error came from, using
                                // currentUrl as it is when the button is pressed.
                                webView.loadUrl(currentUrl);
                            }
                        }
                    });
                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.create().show();
                }
            }
        }

        @TargetApi(android.os.Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
            Uri uri = webResourceRequest.getUrl();
            // Both shouldOverrideUrlLoading overloads end in handleUrlOverride, so link routing is
            // the same on every API level.
            return handleUrlOverride(view, uri);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String s) {
            // A null or empty URL is consumed (true) so the WebView loads nothing; lastUrl still
            // takes that value.
            if (s == null || s.equals("")) {
                lastUrl = s;
                return true;
            }

            return handleUrlOverride(webView, Uri.parse(s));
        }

        private boolean startExternalIntent(Uri uri, String scheme) {
            // Recorded before the attempt so a later about:blank can dispatch this link again.
            lastUrl = uri.toString();

            // Any exception, including a missing app, ends in a toast and a false return.
            try {
                Intent intent = IntentHelper.createSmsIntent(uri, scheme);
                startActivity(intent);

                return true;
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        /**
         * Launches action with uri; noApp is a string resource id, and 0 means fail without a
         * toast.
         */
        private boolean startIntentWithFallback(String action, Uri uri, int noApp) {
            lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);

                return true;
            } catch (Exception ex) {
                if (noApp != 0) {
                    Toast.makeText(getApplicationContext(), noApp, Toast.LENGTH_SHORT).show();
                }
            }

            return false;
        }

        /**
         * Returns true when the navigation is handled outside the WebView and false to let the
         * WebView load it. Checks run in order: app links, tel, sms/smsto, mailto, geo, market,
         * vnd.youtube, the external-handler mode, then the asset and about:blank cases. Each
         * scheme branch returns true even when no app could open the link, so the WebView never
         * tries to load those schemes.
         */
        private boolean handleUrlOverride(WebView webView, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Htmlarchive_1613406869_841a777441.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                // lastUrl is updated whether or not the app link opened.
                lastUrl = uri.toString();
                return true;
            }

            if (TextUtils.equals("tel", scheme)) {
                // Phone URIs are normalized before IntentFactory.prepareUri and opened with
                // ACTION_DIAL, which shows the number rather than calling it.
                startIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }

            // With useExternalHandler true, sms and smsto skip this branch and reach the
            // external-handler block below.
            if (!useExternalHandler && (TextUtils.equals("sms", scheme) || TextUtils.equals("smsto", scheme))) {
                startExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }

            if (TextUtils.equals("mailto", scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            if (TextUtils.equals("geo", scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            if (TextUtils.equals("market", scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            if (TextUtils.equals("vnd.youtube", scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // In this mode, URIs that UriUtils.shouldLoadInWebView accepts stay in the WebView;
            // all others are converted by IntentFactory.toExternalUri and opened by another app,
            // and the method returns before the asset and about:blank checks.
            if (useExternalHandler) {
                Uri externalUri = null;
                String newUrl = null;

                // Local pages stay in the WebView, everything else is handed to another app
                try {
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        lastUrl = url;

                        return false;
                    }
                    externalUri = IntentFactory.toExternalUri(uri);
                    newUrl = externalUri.toString();

                    try {
                        IntentHelper.openInExternalApp(webView.getContext(), newUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = newUrl;
                    return true;
                } catch (Exception ex) {
                    // The toast names the most useful form of the URI: the shortened original if
                    // it was meant for the WebView, else the converted URI if conversion succeeded
                    // (which also returns true with that URL), else the original.
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else if (externalUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = newUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = url;
                    return true;
                }
            }

            // The exact asset webkit directory URL loads in the WebView without replacing lastUrl.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }

            if ("about:blank".equalsIgnoreCase(url)) {
                uri = Uri.parse(lastUrl);
                boolean delegate = false;

                if (uri != null) {
                    String lastScheme = uri.getScheme();

                    if (TextUtils.equals("andromo", lastScheme) ||
                            TextUtils.equals("tel", lastScheme) ||
                            TextUtils.equals("mailto", lastScheme) ||
                            TextUtils.equals("geo", lastScheme) ||
                            TextUtils.equals("market", lastScheme) ||
                            TextUtils.equals("vnd.youtube", lastScheme) ||
                            TextUtils.equals("sms", lastScheme) ||
                            TextUtils.equals("smsto", lastScheme)) {
                        delegate = true;
                    }
                }

                if (delegate) {
                    handleUrlOverride(webView, uri);
                } else {
                    webView.loadUrl(lastUrl);
                }

                return true;
            } else {
                // Every other URL loads in the WebView and becomes the new lastUrl.
                lastUrl = url;

                return false;
            }
        }

    }

    /**
     * Answers the page's requests for more database storage and for geolocation.
     */
    final class ArchiveChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; for example an estimate of 5 MB sets a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // With geolocation turned off, every prompt is denied at once.
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1613406869_841a777441.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1613406869_841a777441.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Both location permissions held: allow, with retain false so the WebView does
                    // not remember the answer for the origin.
                    callback.invoke(origin, true, false);
                } else {
                    // Kept for onRequestPermissionsResult or the dialog listeners; a second prompt
                    // before the first is answered overwrites this pair.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    // Requests both permissions directly, with request code 1, when neither needs
                    // a rationale; otherwise an explanation dialog comes first.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406869_841a777441.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406869_841a777441.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(Htmlarchive_1613406869_841a777441.this, locationPermissions, 1);
                    } else {
                        String message = getString(R.string.location_permission_request);

                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // BUTTON_POSITIVE leads to the same permission request;
                                // BUTTON_NEGATIVE denies the pending origin, so the page gets an
                                // answer without the system prompt.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Htmlarchive_1613406869_841a777441.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog also denies, so the page is not left
                                // waiting for a reply.
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };

                        new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613406869_841a777441.this)
                                .setMessage(message)
                                .a(listener)
                                .b(listener)
                                .setOnCancelListener(cancelListener)
                                .create().show();
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    protected final void updateRefreshItem() {
        if (refreshItem != null) {
            // Expanding the refresh item's action view marks a load in progress; onPageFinished
            // collapses it.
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
        setActivityTitle(R.string.Htmlarchive_1613406869_841a777441_activity_title);

        // CookieSyncManager.getInstance throws IllegalStateException until createInstance has run,
        // so this must come before onResume, onPause or onPageFinished use it.
        CookieSyncManager.createInstance(this);

        // Assigns the shared webView field that the clients, menu and lifecycle methods all use.
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ArchiveChromeClient());
        // Enabling geolocation in settings only matters together with the chrome client, which
        // also checks geolocationEnabled.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new ArchiveViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // Puts WebView databases in the app's databases directory under its package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookies are set only from Lollipop on, where these
        // APIs exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // zoomEnabled drives all these zoom and viewport settings together; on-screen zoom buttons
        // stay hidden, so only pinch zoom is offered.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // A download is offered to an app that views the URL with its MIME type, then to
        // IntentHelper.openInExternalApp, and ends in a toast if neither can open it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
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

        String navigatePage = "";
        Intent intent = getIntent();
        if (intent != null) {
            navigatePage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
        }

        if (navigatePage != null && !navigatePage.equals("")) {
            webView.loadUrl("file:///android_asset/Htmlarchive_1613406869_841a777441"+navigatePage);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Htmlarchive_1613406869_841a777441_webview_content));
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Loads the content banner into the same layout that loadAds uses.
        AdLoader.loadBannerAd(this, layout, com.bravetia.rusv.russianbible.app2021.AdConfig.CONTENT);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The menu can be created after a load has begun, so the refresh item is expanded here if
        // loading is already true.
        refreshItem = menu.findItem(R.id.refresh);

        if (loading) {
            updateRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first; once history is cleared or the WebView is
        // gone, the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            if (webView != null) {
                // Reloads currentUrl, which never holds about:blank, so after an error the real
                // page is tried again; reload() is used only before any page has started.
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // Calls a no-argument WebView method by name, ignoring failures
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView, (Object[])null);
            } catch (NoSuchMethodException ignore) {
            } catch (IllegalAccessException ignore) {
            } catch (InvocationTargetException ignore) {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the WebView, stops cookie syncing, and clears resumed so error dialogs are not
        // shown while in the background.
        invokeWebViewMethod("onPause");

        CookieSyncManager.getInstance().stopSync();

        resumed = false;
    }

    /**
     * Both location permissions, asked for together by each request made with code 1.
     */
    private static String[] locationPermissions = {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    /**
     * Set while a geolocation prompt waits for the user; cleared once onRequestPermissionsResult
     * answers it.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the geolocation requests. Access is granted only if the results are
        // non-empty and all granted: [GRANTED, DENIED] gives false, and an empty array from an
        // interrupted request also gives false. The pending pair is cleared after answering.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean granted = grantResults.length > 0;

            if (granted) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }

            pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes the WebView and cookie syncing, and sets resumed so the Retry dialog may be
        // shown again.
        invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();

        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // webView can be null after the renderer has crashed, so its state is saved only while it
        // exists.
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
     * Package-private so the inner clients and listeners can use it; null after a renderer crash.
     */
    WebView webView;
    /**
     * Null until onCreateOptionsMenu runs, so every use checks it first.
     */
    MenuItem refreshItem;
    int pendingIndex = -1;
    private int pendingFlags = -1;
    /**
     * When true, non-local links go to other apps, as handleUrlOverride shows.
     */
    private boolean useExternalHandler = false;
    /**
     * True from onPageStarted until onPageFinished; read when the menu is created.
     */
    private boolean loading = false;
    private boolean geolocationEnabled = false;
    /**
     * Default true; applied to the zoom and viewport settings in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Last page started other than about:blank; used by Retry, refresh and the error check.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; only then may the no-connection dialog appear.
     */
    private boolean resumed;
}
