/*
 * Shows bundled HTML pages from the app's assets in a WebView, inside an ad-supporting activity.
 * onCreate sets up the WebView and picks the first page: a NAVIGATION_PAGE extra appended to the
 * asset folder, else saved history, else a URL from a string resource. HtmlWebViewClient routes
 * each navigation. It sends app links and tel, sms, mailto, geo, market and YouTube links to other
 * apps, and it tracks the last and current URLs so that refresh, error retry and about:blank
 * handling can load them again. HtmlChromeClient grants storage quota and turns WebView
 * geolocation prompts into runtime permission requests; the answer comes back through
 * onRequestPermissionsResult using the stored callback and origin.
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

import com.bravetia.rusv.russianbible.app2021.AdConfig;

import java.lang.reflect.InvocationTargetException;

public class Htmlarchive_1613406471_839935b25c extends AndromoActivity {

    /**
     * Set in onCreate and set to null in onRenderProcessGone, which is why the lifecycle, key and
     * menu code checks it for null.
     */
    WebView webView;
    /**
     * Null until onCreateOptionsMenu runs, so every use checks for null first.
     */
    MenuItem refreshItem;
    int pendingIndex = -1;
    private int pendingRequestCode = -1;
    /**
     * When true, handleUrlOverride sends ordinary links out of the app unless UriUtils says they
     * belong in the WebView, and sms/smsto links take that path instead of startExternalIntent.
     */
    private boolean externalHandling = false;
    /**
     * True from onPageStarted to onPageFinished; onCreateOptionsMenu reads it so a menu built
     * during a load shows the refresh item expanded.
     */
    private boolean loading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * True between onResume and onPause; handleLoadError only shows its dialog while this is true.
     */
    private boolean resumed;
    /**
     * Together with geoOrigin, holds a geolocation prompt while a permission request is open;
     * onRequestPermissionsResult answers it and clears both.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Both permissions are requested together under request code 1, the code
     * onRequestPermissionsResult checks for.
     */
    private static String[] locationPermissions = new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final AdHelper andromoHelper = new AdHelper();
    /**
     * The last page URL that started loading other than about:blank; refresh and the error
     * dialog's retry load it again.
     */
    private String currentUrl;

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it; does
     * nothing when webView is null, and ignores a missing method or a failed call.
     */
    private void invokeWebViewMethod(String name){
        if (webView != null) {
            try {
                java.lang.reflect.Method m = WebView.class.getMethod(name);
                m.invoke(webView);
            } catch (NoSuchMethodException e) {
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
        return getString(R.string.Htmlarchive_1613406471_839935b25c_activity_title);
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
        // After the superclass loads its ads, puts the content banner into the layout slot that
        // webview_main provides.
        final LinearLayout adContent = (LinearLayout) findViewById(R.id.contentAdLayout);

        AdLoader.loadBannerAd(this, adContent, AdConfig.CONTENT);
    }

    /**
     * Expands the refresh item's action view while a page loads; onPageFinished collapses it
     * again.
     */
    protected final void invalidateRefreshItem() {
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

        setActivityTitle(R.string.Htmlarchive_1613406471_839935b25c_activity_title);

        // The sync manager must exist before the CookieSyncManager.getInstance calls in onPause,
        // onResume and onPageFinished.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new HtmlChromeClient());
        // The WebView setting is only turned on when geolocationEnabled is true; otherwise the
        // chrome client denies every prompt.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new HtmlWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Keeps web databases under the app's private data folder, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // From Lollipop on, mixed HTTP/HTTPS content uses compatibility mode and this view accepts
        // third-party cookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // zoomEnabled drives all four zoom and viewport settings together; the on-screen zoom
        // buttons stay hidden either way.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // s is the download URL and s3 its MIME type. The handler first tries a VIEW intent with
        // both, then falls back to IntentHelper.openInExternalApp with the URL, and shows a toast
        // only if both find no activity.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(s), s3);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    try {
                        IntentHelper.openInExternalApp(webView.getContext(), s);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // getStringExtra can return null, so the check below tests for both null and empty.
        String navigationPage = "";

        final Intent intent = getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
        }

        if (navigationPage != null && !navigationPage.equals("")) {
            final String url = "file:///android_asset/Htmlarchive_1613406471_839935b25c".concat(String.valueOf(navigationPage));
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Htmlarchive_1613406471_839935b25c_webview_content));
        }

        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // If a page is already loading when the menu is built, the refresh item shows its expanded
        // state at once.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            invalidateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks the WebView's history first and only falls through to the default
        // handling once there is nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // currentUrl is used rather than reload() because after a load error the view
                    // shows about:blank, which onPageStarted never records, so currentUrl still
                    // names the page that failed.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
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
        // Pauses the WebView and cookie syncing; clearing resumed stops handleLoadError from
        // opening a dialog while the activity is in the background.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the geolocation request (code 1) with a prompt still waiting is handled here; any
        // other result goes to the superclass.
        if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
            boolean allGranted = false;
            // Permission is granted only if there is at least one result and every result is
            // GRANTED. An empty array counts as a denial, and {GRANTED, DENIED} gives false.
            if (grantResults.length > 0) {
                boolean anyFailed = false;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        anyFailed = true;
                        break;
                    }
                }
                if (!anyFailed) {
                    allGranted = true;
                }
            }
            // The false third argument means the answer is not retained. Clearing the pending pair
            // means a later result cannot reach an old prompt.
            geoCallback.invoke(geoOrigin, allGranted, false);
            geoCallback = null;
            geoOrigin = null;
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView and cookie syncing and lets error dialogs show again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Stores the back/forward list that onCreate restores when no page extra is given.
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
     * Decides where each navigation goes. lastUrl records the last target, including ones handed
     * to other apps, so that an about:blank navigation can repeat it.
     */
    final class HtmlWebViewClient extends WebViewClient {
        String lastUrl = "";

        /**
         * Records the URI before trying, so lastUrl changes even when no app can take it. Any
         * exception leads to a toast and a false result.
         */
        private boolean startExternalIntent(Uri uri, String scheme) {
            lastUrl = uri.toString();

            try {
                final Intent intent = IntentHelper.createSmsIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Opens the URI with the given action in another app. A message id of 0 means a failure is
         * silent; the result is true only when startActivity succeeded.
         */
        private boolean startIntentWithError(String action, Uri uri, int errorMessage) {
            lastUrl = uri.toString();

            try {
                final Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorMessage != 0) {
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            return false;
        }

        /**
         * Returns true when the navigation is consumed (sent to another app or replaced) and false
         * to let the WebView load it. Checks run in this order: app links, tel, sms (only without
         * externalHandling), mailto, geo, market, YouTube, the externalHandling branch, then the
         * asset and about:blank cases.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            final String scheme = uri.getScheme();
            final String url = uri.toString();

            // App links are consumed even when opening them fails; the user only gets a toast.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Htmlarchive_1613406471_839935b25c.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the normalized number filled in, without
                // placing the call.
                startIntentWithError(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }

            if (!externalHandling) {
                if ("sms".equals(scheme) || "smsto".equals(scheme)) {
                    startExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                    return true;
                }
            }
            if ("mailto".equals(scheme)) {
                startIntentWithError(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                startIntentWithError(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                startIntentWithError(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                startIntentWithError(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Links UriUtils marks for the WebView load there. Any other link is converted with
            // toExternalUri and opened elsewhere, with a toast when no app takes it.
            if (externalHandling) {
                String newUrl = null;
                Uri newUri = null;
                try {
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        lastUrl = url;
                        return false;
                    } else {
                        newUri = IntentFactory.toExternalUri(uri);
                        newUrl = newUri.toString();
                    }

                    try {
                        IntentHelper.openInExternalApp(view.getContext(), newUrl);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = newUrl;
                    return true;
                } catch (Exception e) {
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else if (newUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(newUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = newUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = url;
                    return true;
                }
            }

            // This exact URL is always loaded in the WebView, even with externalHandling on.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }

            // The blank page is never loaded through here. Instead lastUrl is replayed: a special
            // scheme goes back through this method, and anything else is loaded into the view. For
            // example, after a mailto link, lastUrl holds that mailto URI, so the mail intent
            // fires again.
            if ("about:blank".equalsIgnoreCase(url)) {
                final Uri lastUri = Uri.parse(lastUrl);
                boolean specialScheme = false;
                if (lastUri != null) {
                    final String lastScheme = lastUri.getScheme();
                    specialScheme = "andromo".equals(lastScheme)
                            || "tel".equals(lastScheme)
                            || "mailto".equals(lastScheme)
                            || "geo".equals(lastScheme)
                            || "market".equals(lastScheme)
                            || "vnd.youtube".equals(lastScheme)
                            || "sms".equals(lastScheme)
                            || "smsto".equals(lastScheme);
                }

                if (specialScheme) {
                    handleUrlOverride(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            }

            // An ordinary link: remember it and let the WebView load it.
            lastUrl = url;
            return false;
        }

        /**
         * API 24+ form; forwards the request's URI to the shared handler.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlOverride(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String inputUrl) {
            // Older form. A null or empty URL is consumed without loading, and lastUrl is set to
            // it.
            if (inputUrl != null && !inputUrl.equals("")) {
                return handleUrlOverride(view, Uri.parse(inputUrl));
            }

            lastUrl = inputUrl;
            return true;
        }

        /**
         * Reacts only when the failing URL is the current page, so failed sub-resources are
         * ignored. It blanks the view and, if the activity is resumed and not finishing, offers
         * Retry, which reloads currentUrl (still the failed page, since about:blank is not
         * recorded).
         */
        private void handleLoadError(final WebView view, final String url) {
            if (currentUrl != null && currentUrl.equals(url)) {
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613406471_839935b25c.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                }
            }
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            handleLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // Both error callbacks feed the same handler with the failing URL.
            handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Destroys the dead view and sets the field to null so later code skips it. Returning
            // true tells the system the app handled the crash, so the app process is not killed.
            if(webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public final void onLoadResource(WebView view, String url) {

        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Ends the loading state, collapses the refresh item and flushes cookies to storage.
            loading = false;

            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            CookieSyncManager.getInstance().sync();
            // Clearing history after the blank error page means canGoBack is false, so the back
            // key leaves the activity instead of returning to pages behind it.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
            // about:blank is skipped so refresh and retry keep pointing at the real page.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;

            invalidateRefreshItem();
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Requests are not intercepted; the default response is returned.
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Handles storage quota and geolocation prompts for the WebView.
     */
    final class HtmlChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size: an estimate of 5 MB is given a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1613406471_839935b25c.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1613406471_839935b25c.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    geoCallback = callback;
                    geoOrigin = origin;
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406471_839935b25c.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406471_839935b25c.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String message = getString(R.string.location_permission_request);

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Request code 1 routes the result back to this activity's
                                        // onRequestPermissionsResult.
                                        ActivityCompat.requestPermissions(Htmlarchive_1613406471_839935b25c.this, locationPermissions, 1);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Declining or cancelling the rationale dialog denies the
                                        // origin directly, with no permission request made.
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

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613406471_839935b25c.this);
                        builder.setMessage(message).a(dialogClickListener).b(dialogClickListener).setOnCancelListener(cancelListener).create().show();
                    } else {
                        // No rationale is needed, so the system permission dialog is shown
                        // directly.
                        ActivityCompat.requestPermissions(Htmlarchive_1613406471_839935b25c.this, locationPermissions, 1);
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }
}
