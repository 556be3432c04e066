/*
 * Shows HTML pages from the app's assets, or a start URL held in resources, in a WebView inside an
 * ad-supporting activity, and hands links the WebView should not load to other apps. onCreate
 * configures the WebView and picks the start page. ArchiveWebClient then records the current URL
 * and the loading state, which the refresh menu item and the offline dialog both read, and sends
 * each navigation through handleUrl, which keeps lastUrl so it can be replayed on about:blank.
 * ArchiveChromeClient and onRequestPermissionsResult share the pending geolocation callback and
 * origin across a runtime permission request that uses request code 1. When the renderer process
 * dies the view is destroyed and webView becomes null, so later callers check it.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.DownloadListener;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravetia.rusv.russianbible.app2021.AdConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * WebView for browsing web pages.
 */
public class Htmlarchive_1613405725_bdb0fb79b1 extends com.bravetia.rusv.russianbible.app2021.AndromoActivity {

    /**
     * One helper is shared by every instance of the activity; shouldShowAds asks it whether ads
     * are on for this activity, passing the fixed key "none".
     */
    private static AndromoActivity.AdHelper adSettings = new AndromoActivity.AdHelper();

    /**
     * Web view instance.
     */
    WebView webView;

    /**
     * Current page's URL.
     */
    private String currentUrl;

    /**
     * Whether activity is resumed.
     */
    private boolean resumed;

    /**
     * Session indexes; not used by this activity.
     */
    int initialIndex = -1;
    private int restoredIndex = -1;

    /**
     * Field that indicates whether external URLs should be handled
     * through application handlers.
     */
    private boolean useAppHandlers = false;

    /**
     * Field that captures page loading status.
     */
    private boolean pageLoading = false;

    /**
     * Menu item used for refresh.
     */
    MenuItem refreshItem;

    /**
     * Geolocation support.
     */
    private static String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Read in onCreate to switch on WebView geolocation, and in the chrome client to decide
     * whether a page's location prompt is refused outright or goes through the permission flow.
     */
    private boolean geolocationEnabled = false;
    /**
     * Feeds the five zoom and viewport settings in onCreate; the on-screen zoom buttons stay
     * hidden whatever its value.
     */
    private boolean zoomEnabled = true;
    /**
     * Holds the WebView's geolocation callback while a rationale dialog or runtime permission
     * request is outstanding; onRequestPermissionsResult answers it and then clears this field and
     * the origin.
     */
    private android.webkit.GeolocationPermissions.Callback pendingGeoCallback = null;
    /**
     * Origin paired with pendingGeoCallback; the two are set together in the chrome client and
     * cleared together after the permission result.
     */
    private String pendingGeoOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name and calls it on the current view. A
     * missing method, an access failure or an exception thrown inside the call is swallowed, and
     * nothing happens once webView has been cleared. onPause and onResume use it to pause and
     * resume the page.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                // getMethod finds only public methods, so the name must match a public,
                // parameterless WebView method exactly, or the call is skipped.
                Method method = android.webkit.WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
                // ignore
            } catch (IllegalAccessException e) {
                // ignore
            } catch (InvocationTargetException e) {
                // ignore
            }
        }
    }

    /**
     * Returns the class names of the activities in this app.
     */
    @Override
    public final String[] getActivityClassNames() {
        // The class names come from a string-array resource, so adding an activity means editing
        // that array, not this method.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Returns the name of this activity type.
     */
    @Override
    protected final String getActivityTypeName() {
        return "HTML Archive";
    }

    /**
     * Returns the activity's title.
     */
    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Htmlarchive_1613405725_bdb0fb79b1_activity_title);
    }

    /**
     * Returns true if ads are enabled for this activity.
     */
    @Override
    protected final boolean shouldShowAds() {
        return adSettings.isEnabled(this, "none");
    }

    /**
     * Called to set the activity's main content view.
     */
    @Override
    protected final void setContentLayout() {
        // The layout must contain a WebView with id webView1 and a LinearLayout with id
        // contentAdLayout, because onCreate and loadAds look both up by id and cast them.
        setContentView(R.layout.webview_main);
    }

    @Override
    public final void loadAds() {
        // The base ad setup runs first; the content banner is then placed in the layout's ad
        // container, the same request onCreate makes at its end.
        super.loadAds();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBannerAd(this, adLayout, AdConfig.CONTENT);
    }

    /**
     * Updates the refresh menu item while a page is loading.
     */
    protected final void showRefreshAction() {
        // Expanding the action view swaps the refresh item for its loading view, and
        // onPageFinished collapses it again. The null check covers pages that start loading before
        // onCreateOptionsMenu has stored the item.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    /**
     * Overrides the back pressed event.
     */
    @Override
    public void onBackPressed() {
        // Walking back through page history happens in onKeyDown; this method only passes the
        // event on to the base class.
        super.onBackPressed();
    }

    /**
     * Called when the activity is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // findViewById below needs the content view to be in place by the time super.onCreate
        // returns.
        super.onCreate(savedInstanceState);

        setActivityTitle(R.string.Htmlarchive_1613405725_bdb0fb79b1_activity_title);
        // CookieSyncManager.getInstance in onPause, onResume and onPageFinished depends on this
        // instance being created first.
        android.webkit.CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        // The chrome client answers database quota and geolocation prompts; the web client set
        // below tracks loading, errors and link routing.
        webView.setWebChromeClient(new ArchiveChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new ArchiveWebClient());

        //Enable required settings
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases go under the app's own databases directory, built from the package
        // name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Cookies are accepted process-wide through the shared CookieManager, including for file:
        // URLs such as the asset pages.
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
        android.webkit.CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Third-party cookies need a per-WebView setting from API 21 on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some insecure subresources; this method
            // and the third-party cookie call exist only from API 21, hence the guard.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Plugin state is set only above API 7, the level the check compares against.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(android.webkit.WebSettings.PluginState.ON);
        }
        // With zoomEnabled true, pinch zoom works through the built-in controls, the on-screen
        // buttons are hidden, and pages are laid out to their viewport width and zoomed out to fit
        // the screen.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // The WebView does not save downloads itself. Each one is handed to another app as a VIEW
        // intent carrying the server's MIME type, falls back to opening the bare URL externally,
        // and finally ends in a toast.
        webView.setDownloadListener(new DownloadListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                // If no app matches the URL and type together, startActivity throws
                // ActivityNotFoundException and the fallback below runs.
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

        String homeUrl = "";
        String navigationPageUrl = "";
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                navigationPageUrl = bundle.getString("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
            }
        }

        // The start page is chosen in this order: a non-empty navigation page extra, then saved
        // WebView state, then the default URL from resources. Null and empty extras both fall
        // through.
        if (!(navigationPageUrl == null || navigationPageUrl.equals(""))) {
            String base = "file:///android_asset/Htmlarchive_1613405725_bdb0fb79b1";
            homeUrl = base + navigationPageUrl;
            webView.loadUrl(homeUrl);
        } else if (savedInstanceState != null) {
            // Restoring leaves homeUrl empty; the history and the current page come back from the
            // bundle written in onSaveInstanceState.
            webView.restoreState(savedInstanceState);
        } else {
            homeUrl = getString(R.string.Htmlarchive_1613405725_bdb0fb79b1_webview_content);
            webView.loadUrl(homeUrl);
        }

        // Same content banner request that loadAds makes after the base ad setup.
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBannerAd(this, adLayout, AdConfig.CONTENT);
    }

    /**
     * Called upon creation of the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // The item is kept so the web client can expand or collapse it; if a page began loading
        // before the menu existed, its loading view is shown now.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            showRefreshAction();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called upon pressing a key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history and only leaves the activity when there is none.
        // webView is null-checked here, since it is cleared when the renderer process dies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called upon selection of an option menu item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh reloads the last non-blank page seen by onPageStarted, which recovers from the
        // about:blank placeholder loaded by the offline handling. With no URL recorded yet, it
        // reloads whatever is showing. After the renderer crash has cleared webView nothing loads,
        // but the item is still reported as handled.
        int itemId = item.getItemId();
        if (itemId == R.id.refresh) {
            if (webView != null) {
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

    /**
     * Called when the activity is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The page is paused, cookie syncing stops, and resumed is cleared so the offline dialog
        // is not built while the activity is in the background.
        invokeWebViewMethod("onPause");
        android.webkit.CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    /**
     * Called upon request permissions result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the request code both geolocation permission requests use; the result is
        // consumed only while a WebView prompt is waiting, and any other result goes to the base
        // class.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            // allow ends true only when every entry is granted, and an empty array leaves it
            // false. For example, [GRANTED, DENIED] stops at the second entry with allow false.
            boolean allow = false;
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                        allow = false;
                        break;
                    } else {
                        allow = true;
                    }
                }
            }
            // Passing false as the last argument tells the WebView not to retain the decision, so
            // the page is asked again next time.
            pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Called when the activity is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: the page resumes, cookie syncing restarts, and resumed lets the offline
        // dialog be shown again.
        invokeWebViewMethod("onResume");
        android.webkit.CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    /**
     * Called when saving the activity's state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // WebView history is saved along with the base activity state.
        if (webView != null) {
            // Skipped once the renderer crash has destroyed and cleared the view, so only the base
            // state is saved then.
            webView.saveState(outState);
        }
    }

    /**
     * Called when the activity is started.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Called when leaving the activity.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Implements a chrome client.
     */
    final class ArchiveChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, android.webkit.WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the page's estimated size, so a 5 MB estimate becomes a 10 MB quota,
            // whatever currentQuota and totalUsedQuota are.
            long newQuota = estimatedSize * 2;
            quotaUpdater.updateQuota(newQuota);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, android.webkit.GeolocationPermissions.Callback callback) {
            // A location request is refused at once when geolocation is off and allowed at once
            // when both location permissions are already held; otherwise it is parked in the
            // pending fields until the user answers the runtime permission flow.
            if (geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Htmlarchive_1613405725_bdb0fb79b1.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Htmlarchive_1613405725_bdb0fb79b1.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // Stored before any dialog or request so the dialog handlers and
                    // onRequestPermissionsResult can answer it later; a second prompt before then
                    // overwrites the first.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    // When a rationale should be shown, a dialog explains the need first, and only
                    // the positive answer goes on to the system permission request.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405725_bdb0fb79b1.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405725_bdb0fb79b1.this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String message = getString(R.string.location_permission_request);
                        final DialogInterface.OnClickListener clickHandler = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Htmlarchive_1613405725_bdb0fb79b1.this, LOCATION_PERMISSIONS, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Declining answers the page with a denial directly,
                                        // without asking the system.
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        final DialogInterface.OnCancelListener cancelHandler = new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog without a button is treated like
                                // declining.
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613405725_bdb0fb79b1.this);
                        // The same clickHandler is passed to both a and b; it branches on which,
                        // so one listener serves both buttons.
                        builder.setMessage(message).a(clickHandler).b(clickHandler).setOnCancelListener(cancelHandler);
                        builder.create().show();
                    } else {
                        // With no rationale needed, the system permission dialog is requested
                        // directly, and the answer arrives in onRequestPermissionsResult with code
                        // 1.
                        ActivityCompat.requestPermissions(Htmlarchive_1613405725_bdb0fb79b1.this, LOCATION_PERMISSIONS, 1);
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Implements a web view client.
     */
    final class ArchiveWebClient extends WebViewClient {
        /**
         * Last loaded URL.
         */
        String lastUrl = "";

        /**
         * Shows the offline dialog.
         */
        private void showOfflineDialog(final WebView view, String url) {
            // Only errors for the page recorded by onPageStarted act here; a failing subresource
            // has a different URL and is ignored. The page is replaced with about:blank, which
            // onPageStarted does not record, so currentUrl still names the failed page for Retry
            // and refresh.
            if ((currentUrl != null) && currentUrl.equals(url)) {
                view.loadUrl("about:blank");

                // Don't do anything here if activity isn't resumed. Can't create dialogs in this case.
                if (resumed && !isFinishing()) {

                    android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613405725_bdb0fb79b1.this);
                    // Title, message and button labels are fixed English text, unlike the toasts
                    // elsewhere, which use string resources.
                    alertBuilder.setTitle("No Internet connection");
                    alertBuilder.setMessage("Please check your connection and try again.");

                    alertBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                // Retry loads the page that failed, not the blank placeholder now
                                // showing.
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    android.support.v7.app.AlertDialog alertDialog = alertBuilder.create();
                    alertDialog.show();
                }
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        /**
         * A provider loaded page.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // Loading is marked done, the refresh item's loading view collapses, and cookies are
            // flushed to storage.
            pageLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            android.webkit.CookieSyncManager.getInstance().sync();

            // Clearing history here drops the failed page behind the placeholder, so Back leaves
            // the activity instead of stepping back into it.
            if (url.equals("about:blank")) {
                // Clear history after loading the blank page
                view.clearHistory();
            }
        }

        /**
         * A provider started loading a page.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            pageLoading = true;
            showRefreshAction();
        }

        /**
         * An error occurred loading a page.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both onReceivedError overloads pass the failing URL to the same check, which acts
            // only when it matches currentUrl.
            showOfflineDialog(view, failingUrl);
        }

        /**
         * An error occurred loading a page.
         */
        @SuppressLint("NewApi")
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // This newer callback can also report subresource errors; the URL comparison in
            // showOfflineDialog filters those out.
            String failingUrl = request.getUrl().toString();
            showOfflineDialog(view, failingUrl);
        }

        /**
         * Called when the WebView renderer process is gone.
         */
        @SuppressLint("NewApi")
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Returning true tells the system the crash has been handled, so the app process keeps
            // running; the view is destroyed and cleared, which is why other methods check webView
            // for null.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        /**
         * Lets the default implementation handle requests.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Called when a URL is about to be loaded.
         */
        @SuppressLint("NewApi")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both shouldOverrideUrlLoading overloads lead into handleUrl; true means the WebView
            // must not load the URL itself.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is swallowed: nothing loads, and lastUrl records the value as
            // given.
            if ((url == null) || url.equals("")) {
                lastUrl = url;
                return true;
            } else {
                return handleUrl(view, Uri.parse(url));
            }
        }

        /**
         * Returns false to let the WebView load the URL, true when the app handles it. App links
         * come first, then tel to the dialer; sms and smsto go to openExternalUri unless
         * useAppHandlers is set. mailto, geo, market and vnd.youtube become VIEW intents. With
         * useAppHandlers, other URLs either load in the WebView or open in an external app.
         * about:blank replays lastUrl, and anything else loads normally.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            boolean blocked = false;

            // Determine whether we should block navigation for this URL.
            if (UriUtils.isAppLink(uri)) {
                // An app link is always consumed, even when opening it fails and only a toast is
                // shown.
                if (!IntentHelper.openAppLink(Htmlarchive_1613405725_bdb0fb79b1.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                blocked = true;
            }

            if (blocked) {
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call; the number is normalized first.
                launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (useAppHandlers || !("sms".equals(scheme) || "smsto".equals(scheme))) {
                if ("mailto".equals(scheme)) {
                    launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                    return true;
                } else if ("geo".equals(scheme)) {
                    launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                    return true;
                } else if ("market".equals(scheme)) {
                    launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                    return true;
                } else if ("vnd.youtube".equals(scheme)) {
                    launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                    return true;
                } else if (useAppHandlers) {
                    Uri externalUri = null;
                    String externalUrl = null;
                    try {
                        // URLs that UriUtils assigns to the WebView load normally and are recorded
                        // in lastUrl.
                        if (UriUtils.shouldLoadInWebView(uri)) {
                            lastUrl = url;
                            return false;
                        }
                        // Anything else is converted and opened in an external app; a missing app
                        // only shows a toast, and the navigation is consumed either way.
                        externalUri = IntentFactory.toExternalUri(uri);
                        externalUrl = externalUri.toString();
                        try {
                            IntentHelper.openInExternalApp(view.getContext(), externalUrl);
                        } catch (android.content.ActivityNotFoundException anf) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = externalUrl;
                        return true;
                    } catch (Exception ex) {
                        // Ignore
                    }
                    // Reached only when an exception escaped the block above. The toast names the
                    // most specific URL reached: the original when it belongs in the WebView, else
                    // the converted one if conversion finished, else the original.
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                    } else if (externalUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = externalUrl;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                    }
                    return true;
                } else if ("file:///android_asset/webkit/".equals(url)) {
                    // ignore
                    return false;
                } else if ("about:blank".equalsIgnoreCase(url)) {
                    // Special case...
                    uri = Uri.parse(lastUrl);
                    // about:blank is taken as a request to replay lastUrl. If lastUrl has one of
                    // the schemes listed below, handleUrl runs again on it so the external app
                    // opens once more; otherwise lastUrl is loaded in the WebView. For example,
                    // lastUrl "tel:123" opens the dialer again.
                    boolean reload = false;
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
                            reload = true;
                        }
                    }
                    if (reload) {
                        // The replayed URL is not about:blank, so this call cannot come back into
                        // this branch.
                        handleUrl(view, uri);
                    } else {
                        view.loadUrl(lastUrl);
                    }
                    return true;
                } else {
                    // Ordinary URLs load in the WebView and become lastUrl, the target an
                    // about:blank navigation replays.
                    lastUrl = url;
                    return false;
                }
            } else {
                // Only sms and smsto reach this branch, and only while useAppHandlers is off, so
                // the SMS intent helper builds the intent.
                openExternalUri(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }
        }

        private boolean openExternalUri(Uri uri, String scheme) {
            // lastUrl is set before trying so an about:blank navigation can replay it; any failure
            // to build or start the SMS intent shows the generic toast.
            lastUrl = uri.toString();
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
         * lastUrl is set first, so a later about:blank navigation can replay it. Any exception
         * from startActivity becomes a toast with the given message and a false result; an
         * errorMessageId of 0 suppresses the toast.
         */
        private boolean launchIntent(String action, Uri uri, int errorMessageId) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                if (errorMessageId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }
    }
}
