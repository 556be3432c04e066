/*
 * Shows HTML content in a WebView inside an ad-capable activity and sends each tapped link either
 * to the WebView or to another app through an intent, chosen by its scheme. onCreate attaches a
 * ChromeClient, which handles storage quota and geolocation prompts, and a LinkWebViewClient,
 * which routes URLs, reacts to load errors and tracks progress, then configures the view and picks
 * the first page. The clients and the activity share fields. currentUrl and loading are written by
 * page callbacks and read by the refresh menu and the retry dialog. resumed decides whether
 * dialogs may appear, and locationCallback with locationOrigin carry a pending geolocation prompt
 * until onRequestPermissionsResult answers it.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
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

@SuppressWarnings({"NullableProblems", "ConstantConditions"})
public class Htmlarchive_1613407343_0c232a97f6 extends AndromoActivity {

    // Matched in onRequestPermissionsResult to tell this class's location request apart from
    // others, which go to the superclass.
    private final static int LOCATION_PERMISSION_REQUEST_CODE = 1;
    // Fine and coarse location are requested together, and the geolocation answer is positive only
    // when every entry is granted.
    private static String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    int currentIndex = -1;
    private int savedIndex = -1;
    // URL of the last page whose load started, never about:blank; refresh and the retry dialog
    // reload it, and onReceivedError compares failing URLs against it.
    private String currentUrl;
    WebView webView;
    private static final AdHelper helper = new AdHelper();
    // True between onResume and onPause; the connection-error dialog is shown only while it is
    // true, so a backgrounded activity gets no dialog.
    private boolean resumed;
    // When true, ordinary links leave the WebView for an external app and sms links skip the
    // dedicated SMS intent; it starts false and nothing shown here sets it.
    private boolean useExternalHandler = false;
    // Set on page start and cleared on page finish, so a menu created during a load can show the
    // refresh item as busy straight away.
    private boolean loading = false;
    // While false, every page's geolocation prompt is denied at once and onCreate does not turn on
    // WebView geolocation.
    private boolean geolocationEnabled = false;
    // Holds a geolocation prompt that is waiting on the runtime permission result; a newer prompt
    // overwrites an unanswered older one.
    private GeolocationPermissions.Callback locationCallback = null;
    private String locationOrigin = null;
    // Drives built-in zoom, zoom support, overview mode and wide viewport together in onCreate.
    private boolean zoomEnabled = true;
    // Null until onCreateOptionsMenu runs, so every use checks for null first.
    MenuItem refreshItem;
    
    // Chrome-side callbacks for the WebView: grows the storage quota on demand and answers pages'
    // geolocation prompts, asking Android for permission when needed.
    final class ChromeClient extends WebChromeClient {
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the page's estimate, so an estimate of 5 MB yields a 10 MB quota and
            // leaves room before the next request.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        public void onGeolocationPermissionsShowPrompt(String origin,GeolocationPermissions.Callback callback) {
            if (!geolocationEnabled) {
                // Denied without retaining the choice, so the WebView asks again on the page's
                // next request.
                callback.invoke(origin, false, false);
                return;
            }
            // Both permissions must already be granted; either one missing leads to a runtime
            // request.
            boolean locationPermissionGranted = ContextCompat.checkSelfPermission(Htmlarchive_1613407343_0c232a97f6.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(Htmlarchive_1613407343_0c232a97f6.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (locationPermissionGranted) {
                // Allowed for this prompt only, since retain is false.
                callback.invoke(origin, true, false);
            } else {
                // Stored so the answer, which arrives later in onRequestPermissionsResult or a
                // dialog button, can reach the page.
                locationCallback = callback;
                locationOrigin = origin;
                boolean fineLocationRequestRationale = ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613407343_0c232a97f6.this, Manifest.permission.ACCESS_FINE_LOCATION);
                boolean coarseLocationRequestRationale = ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613407343_0c232a97f6.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                // Without a rationale flag the system dialog is shown directly; otherwise an
                // explanatory dialog comes first and its positive button makes the same request.
                if (!fineLocationRequestRationale && !coarseLocationRequestRationale) {
                    ActivityCompat.requestPermissions(Htmlarchive_1613407343_0c232a97f6.this, locationPermissions, LOCATION_PERMISSION_REQUEST_CODE);
                } else {
                    String permissionRequestDescription = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // The positive button starts the system request and leaves the
                                // callback pending, to be answered in onRequestPermissionsResult.
                                case Dialog.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Htmlarchive_1613407343_0c232a97f6.this, locationPermissions, LOCATION_PERMISSION_REQUEST_CODE);
                                    return;
                                case Dialog.BUTTON_NEGATIVE:
                                    // The negative button denies the prompt immediately.
                                    locationCallback.invoke(locationOrigin, false, false);
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    // Dismissing the dialog by back or an outside tap also denies, so the page is
                    // not left waiting for an answer.
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            locationCallback.invoke(locationOrigin, false, false);
                        }
                    };
                    (new AlertDialog.Builder(Htmlarchive_1613407343_0c232a97f6.this))
                            .setMessage(permissionRequestDescription)
                            .a(listener)
                            .b(listener)
                            .setOnCancelListener(cancelListener)
                            .create().show();
                }
            }
        }
    }

    // The expanded refresh item serves as the loading indicator; onPageFinished collapses it
    // again.
    protected final void updateRefreshItem() {
        if( refreshItem != null ) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    // Decides for each navigation whether the WebView loads it or another app opens it, remembers
    // the last target for retries and reacts to load errors and progress.
    final class LinkWebViewClient extends WebViewClient {
        /**
         * Last URL handled or launched; the about:blank branch of handleUrl uses it to retry that
         * target.
         */
        String lastUrl = "";

        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {
            // A null or empty URL is consumed by returning true, so the WebView loads nothing.
            if( strUrl == null || strUrl.equals("") ) {
                lastUrl = strUrl;
                return true;
            }
            // Pre-API-24 entry point; it shares handleUrl with the request-based overload below.
            return handleUrl(view, Uri.parse(strUrl));
        }

        @android.annotation.TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        /**
         * Returns true when the link is consumed, either launched elsewhere or deliberately
         * ignored, and false to let the WebView load it. App links are checked first, then the
         * fixed schemes, then the external-handler or in-view rules.
         */
        private boolean handleUrl( final WebView view, final Uri uri ) {
            String scheme = uri.getScheme();
            String strUrl = uri.toString();

            // A failed app-link launch still counts as consumed; the user only sees a toast.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Htmlarchive_1613407343_0c232a97f6.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            if( "tel".equals( scheme ) ) {
                // Opens the dialer with the number filled in rather than placing the call.
                launchIntent( Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available );
                return true;
            }

            // SMS links get a dedicated SMS intent only while the external handler is off.
            if( ! useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme)) ) {
                launchExternalIntent( IntentFactory.prepareUri(uri, 5432), scheme );
                return true;
            }

            if( "mailto".equals(scheme) ) {
                launchIntent( Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured );
                return true;
            }

            if( "geo".equals(scheme) ) {
                launchIntent( Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location );
                return true;
            }

            if( "market".equals(scheme) ) {
                launchIntent( Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link );
                return true;
            }

            if( "vnd.youtube".equals(scheme) ) {
                launchIntent( Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url );
                return true;
            }

            if( useExternalHandler ) {
                // Attempt to launch URL externally
                String newUrl = null;
                Uri newUri = null;
                try {
                    // Even in external mode, URIs that UriUtils says belong in the WebView load
                    // there.
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        lastUrl = strUrl;
                        return false;
                    }
                    
                    newUri = IntentFactory.toExternalUri(uri);
                    newUrl = newUri.toString();
                    try {
                        // A missing target app only shows a toast; the link is still consumed.
                        IntentHelper.openInExternalApp(view.getContext(), newUrl);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = newUrl;
                    return true;
                } catch (Exception ex) {
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        lastUrl = strUrl;
                    } else if (newUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(newUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = newUrl;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                        lastUrl = strUrl;
                    }
                    return true;
                }
            } else if( "file:///android_asset/webkit/".equals(strUrl) ) {
                return false;
            } else if( "about:blank".equalsIgnoreCase(strUrl) ) {
                // Retry the last URL: app links go back through the handler, anything else is reloaded
                Uri oldUri = Uri.parse(lastUrl);
                // Uri.parse returns a Uri for any string, so the scheme list below does the real
                // filtering.
                boolean launchApp = oldUri != null;
                if( launchApp ) {
                    String oldScheme = oldUri.getScheme();
                    // Only schemes that this handler sends to other apps are launched again; any
                    // other last URL is reloaded in the WebView.
                    launchApp = "andromo".equals(oldScheme) || "tel".equals(oldScheme) || "mailto".equals(oldScheme) || "geo".equals(oldScheme)
                            || "market".equals(oldScheme) || "vnd.youtube".equals(oldScheme)
                            || "sms".equals(oldScheme) || "smsto".equals(oldScheme);
                }
                if( launchApp ) {
                    handleUrl( view, oldUri );
                } else {
                    view.loadUrl(lastUrl);
                }
            } else {
                lastUrl = strUrl;
                return false;
            }

            // about:blank itself is consumed after the retry.
            return true;
        }

        /**
         * lastUrl is recorded before the attempt so an about:blank retry can relaunch it; any
         * exception shows errMsg unless it is 0, and the result reports whether the activity
         * started.
         */
        private boolean launchIntent( String action, Uri uri, int errMsg ) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity( intent );
                return true;
            } catch( Exception ex ) {
                if( errMsg != 0 ) {
                    Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Like launchIntent, but the intent comes from IntentHelper.createSmsIntent and every
         * failure shows the generic no-app toast.
         */
        private boolean launchExternalIntent(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createSmsIntent(uri, scheme);
                startActivity(intent);
                return true;
            }catch (Exception e){
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        public void onLoadResource(WebView view, String url) {
        }

        @SuppressWarnings("deprecation")
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Both error overloads funnel into one handler keyed only by the failing URL.
         */
        @TargetApi(24)
        public void onReceivedError( WebView view, WebResourceRequest request, WebResourceError error ) {
            error.getErrorCode();
            onReceivedError( view, request.getUrl().toString() );
        }

        public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
            onReceivedError( view, failingUrl );
        }

        /**
         * Only a failure of the page currently loading counts; a failed image or script on that
         * page has a different URL and is ignored.
         */
        private void onReceivedError( final WebView view, String failingUrl ) {
            if( currentUrl != null && currentUrl.equals(failingUrl) ) {
                // Replaces the error page with a blank one; onPageStarted skips about:blank, so
                // currentUrl still holds the page to retry.
                view.loadUrl("about:blank");
                // No dialog while paused or finishing, because showing one then would fail or go
                // unseen.
                if (resumed && !isFinishing()) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(Htmlarchive_1613407343_0c232a97f6.this);
                    alert.setTitle("No Internet connection");
                    alert.setMessage("Please check your connection and try again.");
                    alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry reloads the page that failed, as remembered in currentUrl.
                            if( currentUrl != null )
                                view.loadUrl(currentUrl);
                        }
                    });
                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = alert.create();
                    dialog.show();
                }
            }
        }

        /**
         * Ends the loading state, hides the busy indicator and flushes cookies to storage.
         */
        public void onPageFinished(WebView view, String url) {
            loading = false;
            if( refreshItem != null ) {
                MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            if( url.equals("about:blank") ) {
                // After an error has blanked the view, clearing history means the back key in
                // onKeyDown leaves the activity instead of returning to the failed page.
                view.clearHistory();
            }
        }

        /**
         * Records the real page URL for refresh and retry and shows the busy indicator.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!url.equals("about:blank") ) {
                currentUrl = url;
            }
            loading = true;
            updateRefreshItem();
        }

        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The renderer crashed; drop the WebView so the app itself keeps running
            if( webView != null ) {
                // Destroyed and nulled so that later calls guarded by webView != null, such as
                // back handling, refresh and pause or resume forwarding, skip the dead view.
                webView.destroy();
                webView = null;
            }
            // Returning true tells the system the app handled the crash, so the process is not
            // killed.
            return true;
        }
    }

    @Override
    public final String[] getActivityClassNames() {
        // Class names come from a string-array resource rather than code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    // Calls a public no-argument WebView method by name through reflection; a missing method or a
    // failing call is silently ignored, and nothing happens once the view has been destroyed.
    private void invokeWebViewMethod(String methodName) {
        if (webView == null) {
            return;
        }
        try {
            WebView.class.getMethod(methodName).invoke(webView);
        } catch (NoSuchMethodException ignored) {

        } catch (IllegalAccessException ignored) {

        } catch (InvocationTargetException ignored) {

        }
    }    

    @Override
    protected final String getActivityTypeName() {
        return "HTML Archive";
    }

    @Override
    protected final boolean shouldShowAds() {
        // Ads show only when the shared helper reports them enabled for this activity with the
        // "none" key.
        return helper.isEnabled(this, "none");
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Htmlarchive_1613407343_0c232a97f6_activity_title);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // Places the content banner in the layout's ad container after the superclass has loaded
        // its own ads.
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.webview_main);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    // Order matters: the cookie sync manager must exist before onResume and the page callbacks use
    // getInstance, and the clients are attached before the first load.
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActivityTitle(R.string.Htmlarchive_1613407343_0c232a97f6_activity_title);

        CookieSyncManager.createInstance(this);
        
        webView = (WebView) findViewById(R.id.webView1);
        ChromeClient chrome = new ChromeClient();
        webView.setWebChromeClient(chrome);
        // WebView geolocation is switched on only when the feature flag allows it, matching the
        // ChromeClient's prompt handling.
        if( geolocationEnabled ) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new LinkWebViewClient());

        
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setDatabaseEnabled(true); 
        // Web SQL databases are kept under the app's private data folder, named after its package.
        webSettings.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webSettings.setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // From Lollipop on, mixed content runs in compatibility mode and third-party cookies are
        // accepted for this view.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies( webView, true );
        }
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 ) {
            webSettings.setPluginState(WebSettings.PluginState.ON);
        }
        final boolean useBuiltInZoom = zoomEnabled;
        webSettings.setBuiltInZoomControls(useBuiltInZoom);
        // Pinch zoom follows zoomEnabled, but the on-screen zoom buttons stay hidden.
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(useBuiltInZoom);
        webSettings.setLoadWithOverviewMode(useBuiltInZoom);
        webSettings.setUseWideViewPort(useBuiltInZoom);
        
        // Downloads are handed to a viewer for their MIME type; if none exists, the URL goes to an
        // external app, and if that also fails a toast is shown.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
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
        
        Intent intent = null;
        String navPage = "";
        if ((intent = getIntent()) != null)
            navPage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
        if ( null != navPage && !navPage.equals("") )
            webView.loadUrl("file:///android_asset/Htmlarchive_1613407343_0c232a97f6" + navPage);
        else if ( null != savedInstanceState )
            webView.restoreState(savedInstanceState);
        else
            webView.loadUrl(getString(R.string.Htmlarchive_1613407343_0c232a97f6_webview_content));
        // This banner is also loaded in loadAds.
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Kept so page callbacks can expand or collapse the refresh item later.
        refreshItem = menu.findItem(R.id.refresh);
        // If a page started loading before the menu existed, the busy state is applied now.
        if( loading ) {
            updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and leaves the activity only when there is nothing
        // to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if( item.getItemId() != R.id.refresh ) {
            return super.onOptionsItemSelected(item);
        }
        if( webView != null ) {
            // Refresh reloads the remembered page rather than reloading about:blank shown after an
            // error.
            if( currentUrl != null ) {
                webView.loadUrl(currentUrl);
            } else {
                webView.reload();
            }
        }
        return true;
    }

    public void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handled only while a geolocation prompt is pending; any other request goes to the
        // superclass.
        if( requestCode == LOCATION_PERMISSION_REQUEST_CODE && locationCallback != null && locationOrigin != null ) {
            // If request is cancelled, the result arrays are empty.
            boolean granted = grantResults.length > 0;
            if( granted ) {
                // Every entry must be granted, so granted coarse with denied fine gives false.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            locationCallback.invoke(locationOrigin, granted, false);
            // Cleared so a later result cannot answer the same prompt twice.
            locationCallback = null;
            locationOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        // Cookie syncing runs only while the activity is in the foreground, paired with stopSync
        // in onPause.
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    // The WebView state is saved into the bundle along with the superclass's.
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped after a renderer crash has nulled the view, so only the superclass state is
        // saved then.
        if ( null != webView )
            webView.saveState(outState);
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }
}
