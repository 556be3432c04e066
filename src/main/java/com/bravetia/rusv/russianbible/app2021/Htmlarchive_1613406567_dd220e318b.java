/*
 * Shows bundled HTML pages or a configured start URL in a WebView and decides, link by link,
 * whether a page stays in the WebView or opens in another app. onCreate configures the WebView and
 * installs two inner clients. One answers database-quota and geolocation prompts. The other tracks
 * the current and last handled URL, sends phone, SMS, mail, map, store and video links to intents,
 * and swaps a failed page for a blank one with a retry dialog. They share activity fields:
 * currentUrl, loading, resumed, and a pending geolocation callback that onRequestPermissionsResult
 * completes and clears.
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

/**
 * The overridden hooks below supply this screen's title, type name, layout and ads to the
 * superclass.
 */
public class Htmlarchive_1613406567_dd220e318b extends AndromoActivity {

    WebView webView;
    MenuItem refreshItem;
    /**
     * Last non-blank URL a page load started with; Retry and the refresh item reload it, and
     * showConnectionError compares failing URLs against it.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; the connection error dialog is only shown while it is
     * true.
     */
    private boolean resumed;
    /**
     * Both location permissions are requested together with request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    private static AndromoActivity.AdHelper permissionHelper = new AndromoActivity.AdHelper();

    /**
     * Calls a public no-argument WebView method by name through reflection, so onPause and
     * onResume can pass lifecycle calls on to the WebView; a missing method or an exception inside
     * it is swallowed, and nothing happens once the WebView has been destroyed and set to null.
     */
    private void invokeWebViewMethod(String name) {
        if (this.webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(this.webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
        }
    }
    
    final class ArchiveChromeClient extends WebChromeClient {
        private ArchiveChromeClient() {
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, e.g. an estimate of 5 MB yields a 10 MB quota,
            // leaving the database room to grow before the next request.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Both location permissions must already be granted; the origin is then allowed at
                // once and the answer is not retained.
                if (ContextCompat.checkSelfPermission(Htmlarchive_1613406567_dd220e318b.this,
                        "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Htmlarchive_1613406567_dd220e318b.this,
                        "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // Stored because the answer arrives later, from the dialog buttons or from
                    // onRequestPermissionsResult.
                    geoCallback = callback;
                    geoOrigin = origin;

                    // An explanation dialog is shown first when the system reports that the user
                    // already declined once.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406567_dd220e318b
                                    .this, "android.permission.ACCESS_FINE_LOCATION") ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406567_dd220e318b
                                    .this, "android.permission.ACCESS_COARSE_LOCATION")) {
                        String message = getString(R.string.location_permission_request);

                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Positive asks the system with code 1, whose result comes back in
                                // onRequestPermissionsResult; negative denies the origin right
                                // away; any other button does nothing.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Htmlarchive_1613406567_dd220e318b.this,
                                                locationPermissions, 1);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        // Dismissing the dialog without pressing a button also denies, so the page
                        // still gets an answer.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };

                        new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613406567_dd220e318b.this)
                                .setMessage(message)
                                .a(listener)
                                .b(listener)
                                .setOnCancelListener(cancelListener)
                                .create()
                                .show();
                    } else {
                        // No explanation is needed, so the system request is made directly with
                        // the same code 1.
                        ActivityCompat.requestPermissions(Htmlarchive_1613406567_dd220e318b.this,
                                new String[]{"android.permission.ACCESS_FINE_LOCATION",
                                        "android.permission.ACCESS_COARSE_LOCATION"},
                                1);
                    }
                }
            } else {
                // not enabled, so just respond with permission denied
                callback.invoke(origin, false, false);
            }
        }
    }

    final class NavigationWebViewClient extends WebViewClient {
        /**
         * Last URL this client handled or passed on; handleUrl replays it when navigation to
         * about:blank is requested.
         */
        String lastLoadedUrl = "";
        public void onLoadResource(WebView view, String url) {
        }

        /**
         * Ends the load state set in onPageStarted, collapses the refresh action view expanded by
         * refreshMenuItem, and flushes cookies to storage.
         */
        public void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            CookieSyncManager.getInstance().sync();

            // keep the blank error page out of the history
            if (url.equals("about:blank")) {
                view.clearHistory();
            }

        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped so currentUrl keeps the page that failed, which Retry and the
            // refresh item then reload.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;
            refreshMenuItem();
        }

        /**
         * Reacts only when the failing URL equals currentUrl, so a failed image or script does not
         * replace the page; the page is swapped for about:blank, and the dialog appears only while
         * the activity is resumed and not finishing.
         */
        private void showConnectionError(final WebView view, String errorUrl) {
            if (currentUrl != null && currentUrl.equals(errorUrl)) {
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613406567_dd220e318b.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Reloads the page that failed; currentUrl was kept off about:blank by
                            // onPageStarted.
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    android.support.v7.app.AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }

        @TargetApi(24)
        public void onReceivedError(final WebView view, final WebResourceRequest request,
                WebResourceError error) {
            // Both onReceivedError overloads end in showConnectionError with the failing URL; the
            // error code plays no part in the decision.
            error.getErrorCode();
            showConnectionError(view, request.getUrl().toString());
        }

        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            showConnectionError(view, failingUrl);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
            // Both shouldOverrideUrlLoading overloads go through handleUrl; returning true means
            // the app dealt with the link and the WebView loads nothing.
            return handleUrl(view, req.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is recorded and swallowed by returning true, so no navigation
            // happens.
            if (url != null && !url.equals("")) {
                return handleUrl(view, Uri.parse(url));
            } else {
                lastLoadedUrl = url;
                return true;
            }
        }

        /**
         * Checks run in order and the first match wins: app links, tel, sms/smsto (only when
         * openExternally is false), mailto, geo, market, vnd.youtube, then the external-opening
         * branch, the asset root, about:blank, and finally a plain WebView load. For example
         * "mailto:x" gets an ACTION_VIEW intent and returns true.
         */
        private boolean handleUrl(WebView view, Uri uri) {

            String uriScheme = uri.getScheme();
            String uriString = uri.toString();

            // A failed app link shows a toast but still returns true, so the WebView never tries
            // to load it.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Htmlarchive_1613406567_dd220e318b.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),  Toast.LENGTH_SHORT).show();
                }

                lastLoadedUrl = uri.toString();
                return true;

            } else if ("tel".equals(uriScheme)) {
                // ACTION_DIAL opens the dialer with the normalized number filled in and does not
                // place the call.
                launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
                return true;

            } else if (!Htmlarchive_1613406567_dd220e318b.this.openExternally && ("sms".equals(uriScheme) || "smsto".equals(uriScheme))) {
                launchUriIntent(IntentFactory.prepareUri(uri, 5432), uriScheme);
                return true;

            } else if ("mailto".equals(uriScheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;

            } else if ("geo".equals(uriScheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;

            } else if ("market".equals(uriScheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;

            } else if ("vnd.youtube".equals(uriScheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;

            } else if (Htmlarchive_1613406567_dd220e318b.this.openExternally) {
                Uri converted = null;
                // convert the link and open it outside the WebView
                try {
                    // Even in external mode, links that UriUtils marks for the WebView return
                    // false and load in place.
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        // leave it to the WebView
                        lastLoadedUrl = uriString;
                        return false;
                    } else {
                        // converted lives outside the try so the fallback toasts below can show
                        // the converted form if a later step throws.
                        converted = IntentFactory.toExternalUri(uri);

                        uriString = converted.toString();

                        try {
                            IntentHelper.openInExternalApp(view.getContext(), uriString);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastLoadedUrl = uriString;
                        return true;

                    }
                } catch (Exception e) {
                    // ignored
                }

                // Reached only when an exception left the try above; each branch shows a toast
                // with the most useful form of the link and returns true, so nothing loads.
                if (UriUtils.shouldLoadInWebView(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    lastLoadedUrl = uriString;
                    return true;
                } else if (converted != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(converted)),  Toast.LENGTH_SHORT).show();
                    lastLoadedUrl = uriString;
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    lastLoadedUrl = uriString;
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(uriString)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(uriString)) {
                // a blank page: replay the last link, handling special schemes again

                Uri uRi = Uri.parse(lastLoadedUrl);
                String uRiProtocol = uRi != null ? uRi.getScheme() : "?";

                // Special-scheme links go back through handleUrl so they open their app again; any
                // other last URL is reloaded into the WebView.
                if ("andromo".equals(uRiProtocol)
                        || "tel".equals(uRiProtocol)
                        || "mailto".equals(uRiProtocol)
                        || "geo".equals(uRiProtocol)
                        || "market".equals(uRiProtocol)
                        || "vnd.youtube".equals(uRiProtocol)
                        || "sms".equals(uRiProtocol)
                        || "smsto".equals(uRiProtocol)
                       ) {
                    handleUrl(view, uRi);
                } else {
                    view.loadUrl(lastLoadedUrl);
                }
                // Returns true in both cases, so the WebView does not navigate to about:blank
                // itself.
                return true;
            } else {
                // Ordinary links are recorded and left to the WebView, making them the target of a
                // later about:blank replay.
                lastLoadedUrl = uriString;
                return false;
            }
        }

        @Override
        public boolean onRenderProcessGone (WebView view, RenderProcessGoneDetail detail) {
            // After a renderer crash the WebView is destroyed and set to null; onKeyDown, the
            // refresh item, invokeWebViewMethod and onSaveInstanceState all check for null before
            // using it.
            if (Htmlarchive_1613406567_dd220e318b.this.webView != null) {
                Htmlarchive_1613406567_dd220e318b.this.webView.destroy();
                Htmlarchive_1613406567_dd220e318b.this.webView = null;
            }
            return true; // return true so that the app does not goes down
        }

        /**
         * lastLoadedUrl is set before the attempt, so an about:blank replay targets this link
         * whether or not an app is found; any exception gives a toast and false, though handleUrl
         * returns true regardless.
         */
        private boolean launchUriIntent(Uri launchUri, String uriScheme) {
            lastLoadedUrl = launchUri.toString();

            try {
                Intent intent = IntentHelper.createSmsIntent(launchUri, uriScheme);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        /**
         * Same pattern as launchUriIntent with a plain intent; a messageId of 0 suppresses the
         * toast on failure.
         */
        private boolean launchIntent(String action, Uri launchUri, int messageId) {
            lastLoadedUrl = launchUri.toString();
            try {
                Intent intent = new Intent(action, launchUri);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                if (messageId != 0) {
                    Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
                }
            }

            return false;
        }
    }

    private int lastRequestCode = -1;
    /**
     * When true, handleUrl sends links not meant for the WebView to other apps, and sms/smsto
     * links take that path instead of their own branch.
     */
    private boolean openExternally = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so a menu
     * created mid-load shows the refresh item expanded.
     */
    private boolean loading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and the prompt handling in
     * ArchiveChromeClient; when false every origin is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives four WebView settings in onCreate: built-in zoom, zoom support, overview mode and
     * wide viewport.
     */
    private boolean zoomEnabled = true;

    /**
     * The geolocation prompt waiting for a permission answer; set in
     * onGeolocationPermissionsShowPrompt and cleared once answered in onRequestPermissionsResult.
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
        return getString(R.string.Htmlarchive_1613406567_dd220e318b_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        return permissionHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public final void loadAds() {
        // Runs the superclass ad loading first, then places a content banner into contentAdLayout.
        super.loadAds();
        LinearLayout layoutAd = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBannerAd(this, layoutAd, AdConfig.CONTENT);
    }

    /**
     * The expanded action view serves as the loading indicator; onPageFinished collapses it, and
     * before the menu exists this does nothing.
     */
    protected final void refreshMenuItem() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Htmlarchive_1613406567_dd220e318b_activity_title);
        // The sync manager must exist before the getInstance calls in onPageFinished, onPause and
        // onResume.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        // The chrome client is set before any page loads so quota and geolocation prompts reach
        // it.
        webView.setWebChromeClient(new ArchiveChromeClient());

        if (Htmlarchive_1613406567_dd220e318b.this.geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new NavigationWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Databases are stored under the app's private data directory, built from the package
        // name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // cookies support
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // API 21 and above: mixed content loads in compatibility mode and third-party cookies
            // are accepted for this WebView.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // zoom and viewport
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // On-screen zoom buttons stay hidden while pinch zoom follows zoomEnabled.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads go to another app: first with the URL and MIME type, then with the URL alone,
        // and a toast appears if neither finds an app.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    // fall back to opening the URL without the MIME type
                    try {
                        IntentHelper.openInExternalApp(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });

        String uri = "";
        Intent intent = getIntent();
        if (intent != null) {
            uri = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
        }
        if (uri != null && !uri.equals("")) {
            String indexPath = "file:///android_asset/Htmlarchive_1613406567_dd220e318b";
            uri = indexPath + uri;
            webView.loadUrl(uri);

        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);

        } else {
            String url = getString(R.string.Htmlarchive_1613406567_dd220e318b_webview_content);
            webView.loadUrl(url);
        }
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // Kept so onPageStarted and onPageFinished can expand and collapse it; a page already
        // loading when the menu is created expands it at once.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            refreshMenuItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; only with no history or a destroyed WebView does
        // the default back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // currentUrl is preferred so a page replaced by about:blank after an error is
                    // fetched again instead of reloading the blank page.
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

    public void onPause() {
        super.onPause();
        // Pauses the WebView and cookie syncing, and clears resumed so no error dialog opens while
        // in the background.
        invokeWebViewMethod("onPause");

        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handled here only for request code 1 with a pending geolocation prompt; every other
        // result goes to the superclass.
        if (requestCode != 1 || Htmlarchive_1613406567_dd220e318b.this.geoCallback == null || Htmlarchive_1613406567_dd220e318b.this.geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            boolean allGranted = true;
            // An empty result array counts as denied, and a single denied entry denies all, e.g.
            // [GRANTED, DENIED] gives false.
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
            } else {
                allGranted = false;
            }

            Htmlarchive_1613406567_dd220e318b.this.geoCallback.invoke(Htmlarchive_1613406567_dd220e318b.this.geoOrigin, allGranted, false);
            // Cleared so a later result with code 1 cannot answer the same prompt twice.
            Htmlarchive_1613406567_dd220e318b.this.geoCallback = null;
            Htmlarchive_1613406567_dd220e318b.this.geoOrigin = null;
        }
    }

    public void onResume() {
        super.onResume();
        // Mirrors onPause: resumes the WebView and cookie syncing and marks the activity as able
        // to show dialogs again.
        invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    /**
     * The WebView's history is saved, along with the superclass's state, into the bundle that
     * onCreate later restores.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }
}
