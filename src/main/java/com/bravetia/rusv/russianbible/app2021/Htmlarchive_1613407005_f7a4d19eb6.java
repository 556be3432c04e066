/*
 * Shows bundled HTML pages in a WebView and decides where links, downloads, location prompts and
 * load errors go. onCreate sets up the WebView's settings, cookies and download handling, then
 * picks the first page from an intent extra, from saved state or from a string resource.
 * ArchiveWebViewClient decides for each link whether the WebView loads it or an external app gets
 * an intent. It records URLs in lastUrl and lastRequestedUrl, which the refresh item, the offline
 * dialog and the about:blank replay read back. ArchiveChromeClient answers location prompts and
 * keeps the callback and origin in fields until onRequestPermissionsResult or a dialog button
 * answers them.
 */
package com.bravetia.rusv.russianbible.app2021;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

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
import android.support.v7.app.AlertDialog;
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

public class Htmlarchive_1613407005_f7a4d19eb6 extends AndromoActivity {
    /**
     * Both location permissions are requested together under request code 1, the code
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = new String[] { ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION };
    private static AdHelper andromoHelper = new AdHelper();
    /**
     * Set in onCreate and set to null by onRenderProcessGone, so the lifecycle and menu methods
     * check it for null before use.
     */
    WebView webView;
    MenuItem refreshItem;
    /**
     * URL of the last page that started loading, never about:blank; refresh and the offline
     * dialog's Retry reload it.
     */
    private String lastUrl;
    /**
     * True between onResume and onPause; showOfflineDialog only opens a dialog while this is true.
     */
    private boolean resumed;
    int defaultIndex = -1;
    private int savedIndex = -1;
    /**
     * When true, links not caught by the fixed scheme checks go through the external-app path of
     * handleUrlOverride, and sms/smsto links skip the dedicated SMS intent.
     */
    private boolean useCustomSchemeHandler = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so a menu built in the middle of a load
     * can still show the loading action view.
     */
    private boolean loading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Held only while a permission request or rationale dialog is pending, so the answer can reach
     * the page that asked.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name and calls it. A missing method, an
     * access error or an exception thrown inside the call is all swallowed, so the call then does
     * nothing.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView == null) {
            return;
        }
        
        try {
            WebView.class.getMethod(methodName).invoke(webView);
        } catch (NoSuchMethodException x) {
            // ignore
        } catch (IllegalAccessException e) {
            // ignore
        } catch (InvocationTargetException e) {
            // ignore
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
        return getString(R.string.Htmlarchive_1613407005_f7a4d19eb6_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        // Whether ads show is left to the helper, asked with this activity and the key "none".
        return andromoHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();

        // Places the content banner in contentAdLayout after the base class has loaded its own
        // ads.
        AdLoader.loadBannerAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout),
                AdConfig.CONTENT);
    }

    /**
     * Expands the refresh item's action view while a page loads; onPageFinished collapses it. Does
     * nothing until the options menu has been built.
     */
    protected final void updateRefreshItem() {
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

        setActivityTitle(R.string.Htmlarchive_1613407005_f7a4d19eb6_activity_title);

        // Required for syncing cookies
        CookieSyncManager.createInstance(this);
        
        webView = (WebView)findViewById(R.id.webView1);
        webView.setWebChromeClient(new ArchiveChromeClient());
        
        // Only turns on the WebView's geolocation when the flag is set; with the flag off, the
        // chrome client denies every prompt anyway.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        
        webView.setWebViewClient(new ArchiveWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // Points WebView databases at the app's private databases directory, built from the
        // package name.
        String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // Mixed-content mode and third-party cookie settings exist only from Lollipop (API 21).
        // Compatibility mode lets secure pages load some insecure subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        
        // Plugin state is only set on platforms newer than ECLAIR_MR1.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // The single zoomEnabled flag drives pinch zoom, overview mode and the wide viewport
        // together. The on-screen zoom buttons stay hidden either way.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(final String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
                // Downloads are handed to another app as an ACTION_VIEW intent carrying the
                // server's MIME type. If no activity matches, it retries with the URL alone
                // through IntentHelper, and if that also fails it shows a toast.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // No app was found to display the file.
                    try {
                        IntentHelper.openInExternalApp(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The extra may come back null, so the check below treats both null and empty as having no
        // preset page.
        String presetPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            presetPage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
        }
        if (presetPage != null && !presetPage.equals("")) {
            String url = "file:///android_asset/Htmlarchive_1613407005_f7a4d19eb6" + presetPage;
            webView.loadUrl(url);
        }
        else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        else {            
            webView.loadUrl(getString(R.string.Htmlarchive_1613407005_f7a4d19eb6_webview_content));
        }

        AdLoader.loadBannerAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout),
                AdConfig.CONTENT);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        
        // If a page began loading before the menu existed, onPageStarted found refreshItem null,
        // so the action view is expanded here instead.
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
        // Back first steps back through WebView history. Only when there is no history, or the
        // WebView is gone, does the activity's default handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }

        // Refresh reloads lastUrl rather than the current page. After the offline dialog has shown
        // about:blank, this goes back to the page that failed. reload() is used only before any
        // page has started.
        if (webView != null) {
            if (lastUrl != null) {
                webView.loadUrl(lastUrl);
            }
            else {
                webView.reload();
            }
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause(); 
        // Pauses the WebView and cookie syncing; clearing resumed stops offline dialogs from
        // opening while the activity is in the background.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Access counts as granted only if the result array is not empty and every entry is
        // granted, so an interrupted request with no results is a denial. The false third argument
        // tells the WebView not to remember the answer.
        if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
            boolean granted = false;
            if (grantResults.length > 0) {
                granted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            geoCallback.invoke(geoOrigin, granted, false);

            // Cleared so that a later result with request code 1 cannot call a callback that has
            // already been answered.
            geoCallback = null;
            geoOrigin = null;
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume(); 
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (webView != null) {
            // Writes the WebView's back/forward list into the bundle; onCreate restores it when no
            // preset page is given.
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

    final class ArchiveChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String origin, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size each time a database outgrows its quota; an estimate
            // of 5 MB gives a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(
                String origin, GeolocationPermissions.Callback callback) {
            
            // Denies without retaining the answer, so the page can prompt again later.
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }
            
            // When both permissions are already held, it allows the prompt at once and stores
            // nothing.
            if (ContextCompat.checkSelfPermission(Htmlarchive_1613407005_f7a4d19eb6.this,
                    ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(Htmlarchive_1613407005_f7a4d19eb6.this,
                            ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
                return;
            }
        
            // Stored before any dialog or system request, because the answer arrives later in
            // onClick, onCancel or onRequestPermissionsResult.
            geoCallback = callback;
            geoOrigin = origin;

            // When the system advises a rationale for either permission, a message dialog is shown
            // first. Its positive button starts the system request, and its negative button or
            // cancelling denies the page directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613407005_f7a4d19eb6.this,
                        ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613407005_f7a4d19eb6.this,
                                ACCESS_COARSE_LOCATION)
                    ) {
                String message = getString(R.string.location_permission_request);
                
                DialogInterface.OnClickListener callbackListener =
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which tells the two buttons apart; any other value does nothing.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Htmlarchive_1613407005_f7a4d19eb6.this,
                                        locationPermissions,
                                        1);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                geoCallback.invoke(geoOrigin, false, false);
                                break;
                        }
                    }
                };
                
                DialogInterface.OnCancelListener cancelListener =
                        new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        geoCallback.invoke(geoOrigin, false, false);
                    }
                };
                
                (new AlertDialog.Builder(Htmlarchive_1613407005_f7a4d19eb6.this))
                        .setMessage(message)
                        .a(callbackListener)
                        .b(callbackListener)
                        .setOnCancelListener(cancelListener)
                        .create()
                        .show();
            }
            else {
                // Request location permissions.
                ActivityCompat.requestPermissions(Htmlarchive_1613407005_f7a4d19eb6.this,
                        locationPermissions,
                        1);
            }
                        
        }

    }

    final class ArchiveWebViewClient extends WebViewClient {
        /**
         * Last URL this client routed, including ones sent to external apps; the about:blank
         * branch of handleUrlOverride replays it.
         */
        String lastRequestedUrl = "";

        /**
         * Builds an SMS intent for the given scheme through IntentHelper. Any exception, not only
         * a missing activity, leads to a toast and a false result.
         */
        private boolean openExternalUri(Uri uri, String scheme) {
            lastRequestedUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createSmsIntent(uri, scheme);
                startActivity(intent);
                return true;
            }
            catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Records the URL before trying, so an about:blank that follows can replay it. A
         * fallBackMessage of 0 means a failure shows no toast.
         */
        private boolean startIntentWithFallback(String action, Uri data, int fallBackMessage) {
            lastRequestedUrl = data.toString();
            try {
                Intent intent = new Intent(action, data);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (fallBackMessage != 0) {
                    Toast.makeText(getApplicationContext(), fallBackMessage, Toast.LENGTH_SHORT).show();
                }
                return  false;
            }
        }

        /**
         * Returns true when the link is handled here and the WebView must not load it, and false
         * to let the WebView load it. The checks run in order: app links, tel, sms/smsto (only
         * without the custom handler), mailto, geo, market, vnd.youtube, then the custom or the
         * default path.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String dataString = uri.toString();
            // App links are consumed whether or not they open; a failure only adds a toast naming
            // the link.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Htmlarchive_1613407005_f7a4d19eb6.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastRequestedUrl = uri.toString();
                return true;
            }
            // The phone URI is normalized before the dial intent; ACTION_DIAL opens the dialer
            // with the number but does not place the call.
            if ("tel".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_DIAL,
                        IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432),
                        R.string.dialer_not_available);
                return true;
            }

            if (!useCustomSchemeHandler) {
                if ("sms".equals(scheme) || "smsto".equals(scheme)) {
                    openExternalUri(
                            IntentFactory.prepareUri(uri, 5432),
                            scheme);
                    return true;
                }
            }
            if ("mailto".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5418),
                        R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5383),
                        R.string.no_app_found_to_open_url);
                return true;
            }

            if (useCustomSchemeHandler) {
                // Links the WebView keeps are loaded in place; others are handed to an external app.
                Uri newUri = null;
                String newUrl = null;
                try {
                    // Links the helper says belong in the WebView are recorded and returned as
                    // false, so they load in place.
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        lastRequestedUrl = dataString;
                        return false;
                    }

                    // Other links are rewritten to an external URI and opened. A missing app gives
                    // a toast, but the link still counts as handled.
                    newUri = IntentFactory.toExternalUri(uri);
                    newUrl = newUri.toString();
                    try {
                        IntentHelper.openInExternalApp(view.getContext(), newUrl);
                    }
                    catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(),
                                R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastRequestedUrl = newUrl;
                    return true;
                }
                catch (Exception ex) {
                    // In the catch, a non-null newUri means the rewrite succeeded and a later step
                    // threw, so the rewritten URL is reported and recorded. Otherwise the original
                    // URL is recorded, and every path ends by returning true.
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    }
                    else if (newUri != null) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(newUri)), Toast.LENGTH_SHORT).show();
                        lastRequestedUrl = newUrl;
                        return true;
                    }
                    else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                    lastRequestedUrl = dataString;
                }
                return true;
            }
            else {
                // The WebView's own webkit asset URL loads in place and does not change
                // lastRequestedUrl.
                if ("file:///android_asset/webkit/".equals(dataString)) {
                    return false;
                }
                else if ("about:blank".equalsIgnoreCase(dataString)) {
                    // A navigation to about:blank replays lastRequestedUrl. For a mailto link, for
                    // example, it goes back through handleUrlOverride and reopens the mail intent.
                    // A URL with any other scheme is loaded in the WebView again. The replayed
                    // link never has the about:blank scheme, so the recursion stops after one
                    // level.
                    Uri lastUri = Uri.parse(lastRequestedUrl);

                    boolean isSpecialSchemeLastUrl = false;
                    if (lastUri != null) {
                        String lastScheme = lastUri.getScheme();
                        isSpecialSchemeLastUrl = "andromo".equals(lastScheme) || "tel".equals(lastScheme) ||
                                "mailto".equals(lastScheme) || "geo".equals(lastScheme) ||
                                "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) ||
                                "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                    }

                    if (isSpecialSchemeLastUrl) {
                        handleUrlOverride(view, lastUri);
                    }
                    else {
                        view.loadUrl(lastRequestedUrl);
                    }

                    return true;
                }
                // Ordinary links are recorded and left to the WebView to load.
                lastRequestedUrl = dataString;
                return false;
            }
        }

        @Override
        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Used on API 24 and above; the String overload below serves older platforms, and both
            // reach handleUrlOverride.
            return handleUrlOverride(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed without loading anything, and lastRequestedUrl takes
            // that same value.
            if (url == null || url.equals("")) {
                lastRequestedUrl = url;
                return true;
            }
            return handleUrlOverride(view, Uri.parse(url));
        }

        private void showOfflineDialog(final WebView view, String url) {
            // The dialog only opens for a failure of the main page, whose URL matches lastUrl; a
            // failing subresource is ignored. about:blank replaces the error page, and
            // onPageStarted does not copy about:blank into lastUrl, so Retry reloads the page that
            // failed.
            if (lastUrl != null && lastUrl.equals(url)) {
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Htmlarchive_1613407005_f7a4d19eb6.this);

                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");

                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (lastUrl != null) {
                                view.loadUrl(lastUrl);
                            }
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                }
            }
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showOfflineDialog(view, failingUrl);
        }

        @Override
        @TargetApi(24)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            // Both error overloads pass only the failing URL on to showOfflineDialog.
            showOfflineDialog(view, request.getUrl().toString());
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is kept out of lastUrl so that refresh and Retry still point at the real
            // page.
            if (!url.equals("about:blank")) {
                lastUrl = url;
            }
            loading = true;
            updateRefreshItem();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            
            // Flushes cookies to storage after each page finishes.
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank")) {
                // Clears the back/forward list once the blank page has loaded, so Back afterwards
                // leaves the activity instead of stepping through older pages.
                view.clearHistory();
            }
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Returning true tells the system the app has dealt with the lost renderer, so the app
            // keeps running. The WebView is destroyed and set to null, and the null checks
            // elsewhere then skip it.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }
    }
}
