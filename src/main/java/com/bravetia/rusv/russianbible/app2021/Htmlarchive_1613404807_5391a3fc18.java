/*
 * Hosts one WebView that shows a packaged asset page named in the launching intent, a restored
 * session, or a default URL from resources, and keeps the WebView in step with the activity
 * lifecycle. The inner ChromeClient answers storage-quota and geolocation prompts. It parks a
 * pending geolocation callback in fields that onRequestPermissionsResult later completes. The
 * inner UrlClient decides for each navigation whether the WebView loads it or an outside app
 * receives an intent. It also tracks the page in progress in currentUrl for the refresh item and
 * the offline dialog, and sets the loading flag that drives the refresh item's action view.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.Manifest;
import android.annotation.SuppressLint;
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
import java.lang.reflect.Method;

public class Htmlarchive_1613404807_5391a3fc18 extends AndromoActivity {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only finishes a
     * pending geolocation prompt when the result carries this code.
     */
    private static final int LOCATION_PERMISSION_REQUESTED = 1;
    /**
     * Both location permissions are checked, requested and granted together; the geolocation
     * prompt allows access at once only when index 0 and index 1 are both granted.
     */
    private static String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private static AndromoActivity.AdHelper andromoHelper = new AndromoActivity.AdHelper();
    int pendingRequestCode = -1;

    private int savedRequestCode = -1;

    /**
     * When false, sms and smsto links go through launchExternalIntent and other unmatched links
     * load in the WebView; when true, every link that UriUtils does not keep local is handed to an
     * external app.
     */
    private boolean externalAppsEnabled = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it because the
     * menu can be built after a page has already started loading.
     */
    private boolean loading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Pending geolocation callback and its origin, held while a rationale dialog or system request
     * is open; onRequestPermissionsResult clears both after answering, so a later result with
     * nothing pending goes to the superclass.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    WebView webView;
    MenuItem refreshMenuItem;
    /**
     * Last page started other than about:blank; the refresh item and the offline dialog's Retry
     * reload it, and showOfflineDialog ignores errors for any other URL.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause, so the offline dialog appears only while the activity is
     * in the foreground.
     */
    private boolean resumed;

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it on the
     * current view. A missing method, an access failure or an exception thrown inside the call is
     * swallowed, and nothing happens once webView has been released to null.
     */
    private void callWebViewMethod(String methodName) {
        if (webView != null) {
            Method method;
            try {
                method = WebView.class.getMethod(methodName);
            } catch (NoSuchMethodException e) {
                return;
            }
            try {
                method.invoke(webView);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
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
        return getString(R.string.Htmlarchive_1613404807_5391a3fc18_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        return andromoHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();

        AdLoader.loadBannerAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /**
     * Expands the refresh item's action view while a page loads; onPageFinished collapses it
     * again. Does nothing until onCreateOptionsMenu has found the item.
     */
    protected final void updateRefreshItem() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Htmlarchive_1613404807_5391a3fc18_activity_title);

        // The sync manager must exist before onPause and onResume call getInstance on it to stop
        // and start cookie syncing.
        CookieSyncManager.createInstance(this);

        webView = (WebView)findViewById(R.id.webView1);

        // Clients are attached before any load, so the first page's navigation, error and prompt
        // callbacks already reach ChromeClient and UrlClient.
        webView.setWebChromeClient(new ChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new UrlClient());

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookies are set only above KITKAT_WATCH, that is from
        // API 21 up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setDisplayZoomControls(false);

        // With zoomEnabled true, pinch zoom works without on-screen controls, and wide viewport
        // plus overview mode start pages zoomed out to the screen width.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);

        webView.getSettings().setSupportZoom(zoomEnabled);

        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are not saved by the WebView. The URL is first offered as ACTION_VIEW with its
        // MIME type, then through IntentHelper.openInExternalApp with the bare URL, and a toast
        // appears only when both find no activity.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentHelper.openInExternalApp(Htmlarchive_1613404807_5391a3fc18.this.webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Load url from asset file specified in intent (if present)
        String lastPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            lastPage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
        }

        // An asset page from the intent takes priority over saved state. Without a valid one,
        // saved WebView state is restored on re-creation, and only a fresh start loads the default
        // URL. Example: "/../x.html" yields a ".." path segment, isAssetPage rejects it, and the
        // fallback branch runs.
        if (lastPage != null && !lastPage.equals("") && isAssetPage("file:///android_asset/Htmlarchive_1613404807_5391a3fc18" + lastPage)) {
            webView.loadUrl("file:///android_asset/Htmlarchive_1613404807_5391a3fc18" + lastPage);
        } else {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Htmlarchive_1613404807_5391a3fc18_webview_content));
            }
        }

        AdLoader.loadBannerAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    private static boolean isAssetPage(String url) {
        Uri uri = Uri.parse(url);
        if (!"file".equals(uri.getScheme())) {
            return false;
        }
        java.util.List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || !"android_asset".equals(segments.get(0))) {
            return false;
        }
        for (String segment : segments) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);

        // Cached so the UrlClient callbacks can expand or collapse it; it stays null until the
        // menu has been created.
        refreshMenuItem = menu.findItem(R.id.refresh);

        if (loading) {
            updateRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()  {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and falls through to the activity only when there
        // is nothing to go back to or the WebView has been released.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reloads currentUrl rather than the WebView's own URL, so after an error has replaced the
        // page with about:blank, refresh returns to the failed page. reload is used only before
        // any page has started.
        if (item.getItemId() == R.id.refresh) {
            if (webView != null) {
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView and stops cookie syncing, then marks the activity as not resumed so
        // showOfflineDialog skips its dialog.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with other request codes, or results arriving when no geolocation prompt is
        // pending, are passed on untouched.
        if (requestCode != LOCATION_PERMISSION_REQUESTED || geoCallback == null || geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        boolean canAccessLocation = false;

        // We only care about result for location permissions
        if (grantResults.length > 0) {
            // The loop keeps the last checked result and stops at the first denial, so access is
            // granted only if the array is non-empty and every entry is granted. Example: GRANTED
            // then DENIED leaves false, and an empty array from a cancelled request also leaves
            // false.
            for (int result : grantResults) {
                canAccessLocation = (result == PackageManager.PERMISSION_GRANTED);

                if (!canAccessLocation) {
                    break;
                }
            }
        }

        // The final false asks WebView not to remember the decision, so the origin is asked again
        // next time.
        geoCallback.invoke(geoOrigin, canAccessLocation, false);

        geoCallback = null;
        geoOrigin = null;
    }

    @Override
    public void onResume()  {
        super.onResume();
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // WebView state is saved along with the superclass's; onCreate restores it when no asset
        // page is requested.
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

    final class ChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the storage the page estimates; for example, an estimate of 5 MB gets a
            // 10 MB quota.
            quotaUpdater.updateQuota(2 * estimatedSize);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // With geolocation turned off, each request is refused at once without touching
            // Android permissions.
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            // When both permissions are already granted, access is allowed immediately and the
            // callback is not stored.
            if (ContextCompat.checkSelfPermission(Htmlarchive_1613404807_5391a3fc18.this, locationPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(Htmlarchive_1613404807_5391a3fc18.this, locationPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
                return;
            }

            // Stored before any dialog or request so that onRequestPermissionsResult or the dialog
            // listeners can answer the page later.
            geoCallback = callback;
            geoOrigin = origin;

            // When a rationale should be shown for either permission, an explanation dialog comes
            // first. Its positive button starts the system request, while the negative button or
            // cancelling sends the page a denial directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613404807_5391a3fc18.this, locationPermissions[0]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613404807_5391a3fc18.this, locationPermissions[1])) {
                String permissionMessage = Htmlarchive_1613404807_5391a3fc18.this.getString(R.string.location_permission_request);

                DialogInterface.OnClickListener confirmClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Htmlarchive_1613404807_5391a3fc18.this, locationPermissions, LOCATION_PERMISSION_REQUESTED);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                geoCallback.invoke(geoOrigin, false, false);
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        geoCallback.invoke(geoOrigin, false, false);
                    }
                };

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613404807_5391a3fc18.this);
                builder.setMessage(permissionMessage);
                builder.a(confirmClick);
                builder.b(confirmClick);
                builder.setOnCancelListener(cancel);
                builder.create().show();
            } else {
                // Request the necessary permissions
                ActivityCompat.requestPermissions(Htmlarchive_1613404807_5391a3fc18.this, locationPermissions, LOCATION_PERMISSION_REQUESTED);
            }
        }
    }

    final class UrlClient extends WebViewClient {
        /**
         * URL most recently handled or dispatched; when the WebView navigates to about:blank, this
         * URL is re-dispatched or reloaded. Starts empty.
         */
        String lastUrl = "";

        /**
         * Builds an SMS intent through IntentHelper, passing the link's scheme as queryPrefix, and
         * starts it. Any exception, not only a missing activity, ends in the generic toast and a
         * false result.
         */
        private boolean launchExternalIntent(Uri url, String queryPrefix) {
            boolean openedExternalApp = false;

            lastUrl = url.toString();

            try {
                Intent sendIntent = IntentHelper.createSmsIntent(url, queryPrefix);
                startActivity(sendIntent);
                openedExternalApp = true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return openedExternalApp;
        }

        /**
         * Returns true when the navigation is handled here and the WebView must not load it, and
         * false to let the WebView load it. Checks run in order: app links, tel, sms/smsto only
         * while externalAppsEnabled is false, mailto, geo, market, vnd.youtube, then the general
         * rule, so an app link is never dispatched by its scheme.
         */
        private boolean handleUrlOverride(WebView view, Uri url) {
            String scheme = url.getScheme();
            String urlString = url.toString();
            if (UriUtils.isAppLink(url)) {
                if (!IntentHelper.openAppLink(Htmlarchive_1613404807_5391a3fc18.this, url)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
                }
                // Recorded even when opening failed, so a later about:blank navigation
                // re-dispatches the same link.
                lastUrl = url.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in; the call itself is left
                // to the user.
                tryStartIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizePhoneUri(url), 5432), R.string.dialer_not_available);
                return true;
            } else if (!externalAppsEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri smsUri = IntentFactory.prepareUri(url, 5432);
                launchExternalIntent(smsUri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                tryStartIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                tryStartIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                tryStartIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                tryStartIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else {
                // Everything not matched above. With external apps on, local URLs stay in the
                // WebView and the rest go out as intents; with them off, the WebView loads the URL
                // itself, except for the about:blank case below.
                if (externalAppsEnabled) {
                    Uri targetUri = null;
                    try {
                        // Local urls stay in the WebView
                        if (UriUtils.shouldLoadInWebView(url)) {
                            lastUrl = urlString;
                            return false;
                        }

                        // Any exception in this block skips to the failure toasts below, where
                        // targetUri being null or set picks the message text.
                        targetUri = IntentFactory.toExternalUri(url);

                        String intentUrl = targetUri.toString();

                        try {
                            IntentHelper.openInExternalApp(view.getContext(), intentUrl);
                        } catch (ActivityNotFoundException e2) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }

                        lastUrl = intentUrl;
                        return true;
                    } catch (Exception e) {
                        // Pass through to bottom
                    }

                    // Show a message about failure to open url
                    if (UriUtils.shouldLoadInWebView(url)) {
                        // All three failure branches return true, so the WebView does not load a
                        // URL whose hand-off failed; a local URL's text is shortened for the
                        // toast.
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(url))), Toast.LENGTH_SHORT).show();
                        lastUrl = urlString;
                        return true;
                    } else if (targetUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(targetUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = targetUri.toString();
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
                        lastUrl = urlString;
                        return true;
                    }
                } else {
                    // The WebView's own internal asset page is let through untouched.
                    if ("file:///android_asset/webkit/".equals(urlString)) {
                        return false;
                    }
                    if ("about:blank".equalsIgnoreCase(urlString)) {
                        // Re-dispatch the last url if it used a handled scheme, otherwise load it again
                        Uri previousLastUrl = Uri.parse(lastUrl);
                        if (previousLastUrl != null) {
                            String lastUrlScheme = previousLastUrl.getScheme();
                            // Only the listed schemes are re-dispatched through handleUrlOverride;
                            // any other last URL, such as an http page, is loaded again. Either
                            // way true is returned, so this navigation to about:blank is not
                            // loaded by the WebView.
                            if ("andromo".equals(lastUrlScheme) || "tel".equals(lastUrlScheme) ||
                                    "mailto".equals(lastUrlScheme) || "geo".equals(lastUrlScheme) ||
                                    "market".equals(lastUrlScheme) || "vnd.youtube".equals(lastUrlScheme) ||
                                    "sms".equals(lastUrlScheme) || "smsto".equals(lastUrlScheme)) {
                                handleUrlOverride(view, previousLastUrl);
                            } else {
                                view.loadUrl(lastUrl);
                            }
                        }
                        return true;
                    }
                }
            }

            // Reached for each URL the WebView loads itself; recording it lets a later about:blank
            // navigation return here.
            lastUrl = urlString;
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the loading flag and collapses the action view that onPageStarted expanded.
            loading = false;

            if (refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
            }

            // Flushes cookies set by the page to persistent storage.
            CookieSyncManager.getInstance().sync();

            // Drop the history behind about:blank
            if (url.equals("about:blank")) {
                // After an error the blank page replaces the failed one. Once history is cleared,
                // canGoBack is false, so the Back key in onKeyDown falls through to the activity
                // instead of stepping through blank entries.
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Save all non-system url's so we can proceed to them when "refresh" button is clicked
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }

            loading = true;

            // If the menu does not exist yet, onCreateOptionsMenu expands the item later because
            // loading is now true.
            updateRefreshItem();
        }

        /**
         * Handles a failed load. Errors for any URL other than currentUrl, such as a failing image
         * or script, are ignored. For the current page it loads about:blank and may show a dialog
         * whose Retry reloads currentUrl.
         */
        private void showOfflineDialog(final WebView view, String url) {
            // Only react to errors of the current page
            if (currentUrl == null || !currentUrl.equals(url)) {
                return;
            }

            // onPageStarted skips about:blank when updating currentUrl, so currentUrl still names
            // the failed page for Retry and the refresh item.
            view.loadUrl("about:blank");

            // The dialog is shown only for a resumed activity that is not finishing; otherwise the
            // page stays blank until the user refreshes.
            if (resumed && !Htmlarchive_1613404807_5391a3fc18.this.isFinishing()) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613404807_5391a3fc18.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Try to reload original requested page
                        if (currentUrl != null) {
                            view.loadUrl(currentUrl);
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                android.support.v7.app.AlertDialog downloadDialog = builder.create();
                downloadDialog.show();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This overload receives the failing URL as a string; both overloads lead to the same
            // check and dialog.
            showOfflineDialog(view, failingUrl);
        }

        @TargetApi(24)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // The request URL string is compared with currentUrl inside showOfflineDialog, so only
            // errors for the main page show the dialog.
            showOfflineDialog(view, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Release the WebView whose renderer is gone and report the event as handled
            if (webView != null) {
                webView.destroy();
                // The refresh item, Back key, state saving and lifecycle calls all check webView
                // for null, so they do nothing after this.
                webView = null;
            }
            return true;
        }

        /**
         * Starts an intent with the given action and URI and reports whether it launched. lastUrl
         * is set first so the link is remembered even on failure, and a zero errorResourceId
         * suppresses the toast.
         */
        private boolean tryStartIntent(String action, Uri url, int errorResourceId) {
            boolean matchesIntentFilter = false;

            lastUrl = url.toString();

            try {
                Intent intent = new Intent(action, url);

                startActivity(intent);
                matchesIntentFilter = true;
            } catch (Exception e) {
                // Show a toast message of failure to open intent
                if (errorResourceId != 0) {
                    Toast.makeText(getApplicationContext(), errorResourceId, Toast.LENGTH_SHORT).show();
                }
            }

            return matchesIntentFilter;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Returns the default response, so the WebView fetches every request itself.
            return super.shouldInterceptRequest(view, url); // Default behavior
        }

        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // This overload supplies an already parsed Uri; both overloads end in
            // handleUrlOverride.
            return handleUrlOverride(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is blocked: returning true stops the WebView from loading it,
            // and lastUrl takes the same value.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            Uri uri = Uri.parse(url);
            return handleUrlOverride(view, uri);
        }
    }
}
