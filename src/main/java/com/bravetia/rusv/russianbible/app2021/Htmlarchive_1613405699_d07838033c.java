/*
 * Shows HTML pages bundled in the app's assets inside a WebView, with scripts, storage, cookies
 * and zoom switched on, and sends special links to other apps. onCreate builds the view and then
 * picks what to load: a page path from the launching intent, the saved WebView state, or a default
 * URL from resources. ArchiveWebViewClient tracks the current page, drives the refresh item's
 * loading state and decides, link by link, whether the WebView loads a URL or an intent handles
 * it. ArchiveChromeClient grants storage quota and bridges WebView location prompts to runtime
 * permissions, parking the pending callback on the activity until onRequestPermissionsResult
 * answers it.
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

public class Htmlarchive_1613405699_d07838033c
        extends AndromoActivity {
    /**
     * Set in onCreate and set to null when the renderer process dies, so code that runs later
     * checks it for null before use.
     */
    WebView webView;
    MenuItem refreshItem;
    /**
     * True between onResume and onPause; the load-failure dialog is only shown while this is true.
     */
    private boolean resumed;
    int requestState = -1;
    /**
     * The last non-blank URL a page started loading. Refresh and Retry reload it, and load errors
     * are only reported when they concern this URL.
     */
    private String currentUrl;
    private int lastRequestCode = -1;
    /**
     * While this is false, handleUrl sends sms and smsto links to a messaging app and never takes
     * its external-browser branch.
     */
    private boolean useExternalBrowser = false;
    /**
     * Set when a page starts and cleared when it finishes, so a menu created in the middle of a
     * load still shows the refresh item as busy.
     */
    private boolean loadingPage = false;
    /**
     * While this is false, geolocation is never switched on in the settings and every location
     * prompt from a page is denied at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives all five zoom and viewport settings in onCreate, so they are switched on or
     * off together.
     */
    private boolean zoomEnabled = true;
    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static AndromoActivity.AdHelper appHelper = new AndromoActivity.AdHelper();
    /**
     * Together with geoOrigin, this holds a location request from a page while the runtime
     * permission is being asked. Both are set in ArchiveChromeClient and cleared after
     * onRequestPermissionsResult answers.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    // Invokes a no-argument WebView method by name, ignoring any failure.
    private void callWebViewMethod(String name) {
        if (this.webView != null) {
            try {
                // getMethod finds only public methods, inherited ones included. A missing method,
                // an access error or an exception thrown inside the call is caught and dropped, so
                // a failed onPause or onResume on the view never reaches the lifecycle callback.
                Method method = WebView.class.getMethod(name);
                method.invoke(this.webView);
            } catch (NoSuchMethodException localNoSuchMethodException) {
            } catch (IllegalAccessException localIllegalAccessException) {
            } catch (InvocationTargetException localInvocationTargetException) {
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
        return getString(R.string.Htmlarchive_1613405699_d07838033c_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        return appHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // onCreate also loads a banner into the same layout, with the same config.
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    protected final void refreshMenuItem() {
        if (this.refreshItem != null) {
            // Expanding the action view marks a load in progress; onPageFinished collapses it
            // again.
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActivityTitle(R.string.Htmlarchive_1613405699_d07838033c_activity_title);

        // The sync manager has to exist before onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance(), and that method throws if createInstance was never
        // called.
        CookieSyncManager.createInstance(this);

        this.webView = ((WebView) findViewById(R.id.webView1));
        this.webView.setWebChromeClient(new ArchiveChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new ArchiveWebViewClient());

        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases go to a folder under the app's private data directory, built from the
        // package name.
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

        this.webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        // This is a static setting. It lets pages loaded from file URLs, as the asset pages are,
        // set and read cookies.
        CookieManager.setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookies exist only from Lollipop onward, so both are
        // set inside this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        // Pinch zoom works, but the on-screen zoom buttons stay hidden.
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // A download first tries a VIEW intent with the URL and its MIME type. If no app takes
        // that pair, it tries the bare URL in an external app, and only if that fails too does it
        // show a toast.
        this.webView.setDownloadListener(new DownloadListener() { 
            public final void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent("android.intent.action.VIEW");
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException localActivityNotFoundException) {
                    try {
                        IntentHelper.openInExternalApp(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        String str = "";
        Intent intent = getIntent();
        if (intent != null) {
            str = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
        }
        // Order of choice: a non-empty page extra wins over saved state, and saved state wins over
        // the default URL. So a recreated activity that still carries the extra reloads that page
        // and does not restore its history.
        if ((str != null) && (!str.equals(""))) {
            String url = "file:///android_asset/Htmlarchive_1613405699_d07838033c" + str;
            this.webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
        } else {
            this.webView.loadUrl(getString(R.string.Htmlarchive_1613405699_d07838033c_webview_content));
        }
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(R.id.refresh);
        // If onPageStarted ran before the menu existed, refreshMenuItem had no item to work on
        // then, so the busy state is applied here.
        if (this.loadingPage) {
            refreshMenuItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks WebView history first and only leaves the activity when there is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.webView != null) && (this.webView.canGoBack())) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (this.webView != null) {
                    // Reloading currentUrl rather than calling reload() means that, after a
                    // failure has replaced the page with about:blank, refresh goes back to the
                    // page that failed. reload() is used only when no page has started yet.
                    if (this.currentUrl != null) {
                        this.webView.loadUrl(this.currentUrl);
                    } else {
                        this.webView.reload();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onPause() {
        super.onPause();
        callWebViewMethod("onPause");
        // Cookie syncing stops while the activity is paused, and onResume starts it again.
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the code ArchiveChromeClient passes to requestPermissions. Access
        // is granted only if every result is 0, which is PERMISSION_GRANTED. For example, {0, -1}
        // is denied, and an empty array, from a request that was interrupted, is also denied.
        if ((requestCode == 1) && (this.geoCallback != null) && (this.geoOrigin != null)) {
            boolean granted = false;
            if (grantResults.length > 0) {
                granted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != 0) {
                        granted = false;
                        break;
                    }
                }
            }
            // false means the answer is not remembered, so the WebView asks again next time.
            // Clearing the pair keeps a later result from answering the same callback twice.
            this.geoCallback.invoke(this.geoOrigin, granted, false);
            this.geoCallback = null;
            this.geoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onResume() {
        super.onResume();
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    /**
     * The WebView state is saved along with the superclass's.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            // saveState writes the WebView's back and forward list into the same bundle. onCreate
            // restores it from there when no page extra is given.
            this.webView.saveState(outState);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Both location permissions are requested together, and onRequestPermissionsResult needs every
     * one of them granted.
     */
    private static String[] locationPermissions = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * Decides, for each navigation, whether the WebView loads it or an intent handles it, and
     * reports failures of the current page. pageUrl keeps the URL that was last handled or
     * allowed, so that a later request for about:blank can resume it.
     */
    final class ArchiveWebViewClient
            extends WebViewClient {
        String pageUrl = "";

        private ArchiveWebViewClient() {
        }

        private void showLoadFailurePage(final WebView view, final String url) {
            // Only a failure of the page in currentUrl is shown. Failures with any other URL, such
            // as a subresource, are ignored.
            if ((currentUrl == null) || (!currentUrl.equals(url))) {
                return;
            }
            // The error page is swapped for a blank page. onPageStarted does not record
            // about:blank, so currentUrl still names the failed page for Retry, and onPageFinished
            // clears the history.
            view.loadUrl("about:blank");
            // The dialog is only built while the activity is in the foreground and not finishing.
            if ((resumed) && (!isFinishing())) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613405699_d07838033c.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (currentUrl != null) {
                            // Reads currentUrl when the button is tapped, so it reloads whatever
                            // page is current at that moment.
                            view.loadUrl(currentUrl);
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                android.support.v7.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Returning true tells WebView the app handled the renderer crash; the dead view must
            // be destroyed and dropped. Later code such as onKeyDown checks webView for null
            // first.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        public void onLoadResource(WebView view, String url) {
        }

        public void onPageFinished(WebView view, String url) {
            loadingPage = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                // Clears the whole back list once the blank page has loaded. Back then leaves the
                // activity instead of going back into the failed page.
                view.clearHistory();
            }
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped here so that currentUrl keeps the real page, for refresh and
            // Retry.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loadingPage = true;
            refreshMenuItem();
        }

        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            showLoadFailurePage(view, failingUrl);
        }

        @TargetApi(24)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();

            // The request URL is passed on so that showLoadFailurePage can compare it with
            // currentUrl.
            showLoadFailurePage(view, request.getUrl().toString());
        }

        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Records pageUrl before the attempt. Any exception while building or starting the
         * messaging intent leads to a toast and a false return.
         */
        private boolean launchExternalIntent(Uri uri, String scheme) {
            this.pageUrl = uri.toString();
            try {
                Intent i = IntentHelper.createSmsIntent(uri, scheme);
                startActivity(i);
                return true;
            } catch (Exception localException) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * A fallbackMessage of 0 means the failure shows no toast. The callers ignore the return
         * value and always report the link as handled, so the WebView never tries to load these
         * schemes itself.
         */
        private boolean startIntentWithFallback(String action, Uri uri, int fallbackMessage) {
            this.pageUrl = uri.toString();
            try {
                Intent i = new Intent(action, uri);
                startActivity(i);
                return true;
            } catch (Exception localException) {
                if (fallbackMessage != 0) {
                    Toast.makeText(getApplicationContext(), fallbackMessage, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // This newer overload has no empty-URL check, because the request always carries a
            // parsed Uri; the string overload below does that check.
            return handleUrl(view, request.getUrl());
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // An empty or null URL is swallowed: returning true stops the WebView from loading
            // anything.
            if ((url == null) || (url.equals(""))) {
                this.pageUrl = url;
                return true;
            }
            Uri uri = Uri.parse(url);
            return handleUrl(view, uri);
        }

        /**
         * Returns true when the app handled or swallowed the link and false to let the WebView
         * load it. The checks run in a fixed order: app links, tel, sms and smsto, then several
         * fixed schemes, then the external-browser branch, and last the special URLs and ordinary
         * pages.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String urlString = uri.toString();
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Htmlarchive_1613405699_d07838033c.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT)
                            .show();
                }
                this.pageUrl = uri.toString();
                return true;
            }
            // DIAL opens the dialer with the number filled in and places no call. The phone URI is
            // normalized before the intent is built.
            if ("tel".equals(scheme)) {
                startIntentWithFallback("android.intent.action.DIAL", IntentFactory
                        .prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);


                return true;
            }
            // The sms check runs only while external browsing is off. With it on, sms links fall
            // through to the external-browser branch.
            if (!useExternalBrowser) {
                if ((("sms".equals(scheme)) || ("smsto".equals(scheme)))) {
                    launchExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);


                    return true;
                }
            }
            if ("mailto".equals(scheme)) {
                startIntentWithFallback("android.intent.action.VIEW", IntentFactory
                        .prepareUri(uri, 5418), R.string.no_email_clients_configured);


                return true;
            }
            if ("geo".equals(scheme)) {
                startIntentWithFallback("android.intent.action.VIEW", IntentFactory
                        .prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);


                return true;
            }
            if ("market".equals(scheme)) {
                startIntentWithFallback("android.intent.action.VIEW", IntentFactory
                        .prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);


                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                startIntentWithFallback("android.intent.action.VIEW", IntentFactory
                        .prepareUri(uri, 5383), R.string.no_app_found_to_open_url);


                return true;
            }
            // In this branch, URLs that UriUtils says belong in the WebView load there. Any other
            // URL is converted and opened in an outside app.
            if (useExternalBrowser) {
                Uri tmpUri = null;
                String openUrl = null;
                try {
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        this.pageUrl = urlString;
                        return false;
                    }
                    tmpUri = IntentFactory.toExternalUri(uri);
                    openUrl = tmpUri.toString();
                    try {
                        IntentHelper.openInExternalApp(view.getContext(), openUrl);
                    } catch (ActivityNotFoundException localActivityNotFoundException) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.pageUrl = openUrl;
                    return true;
                } catch (Exception localException) {
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, new Object[]{UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))}), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (tmpUri != null) {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(tmpUri)}), Toast.LENGTH_SHORT)
                                    .show();
                            this.pageUrl = openUrl;
                            return true;
                        }
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT)
                                .show();
                    }

                    this.pageUrl = urlString;
                    return true;
                }
            }
            // This exact asset URL is always left for the WebView to load.
            if ("file:///android_asset/webkit/".equals(urlString)) {
                return false;
            }
            // A request for about:blank resumes the link recorded in pageUrl. If pageUrl is a
            // mailto link, handleUrl runs on it again and opens the mail app; if it is an ordinary
            // page, the WebView loads it. Either way, the blank page itself is never loaded from
            // here.
            if ("about:blank".equalsIgnoreCase(urlString)) {
                Uri pendingUri = Uri.parse(this.pageUrl);
                boolean loadLocal = false;
                if (pendingUri != null) {
                    String pendingScheme = pendingUri.getScheme();
                    loadLocal = ("andromo".equals(pendingScheme)) || ("tel".equals(pendingScheme)) || ("mailto".equals(pendingScheme)) || ("geo".equals(pendingScheme)) || ("market".equals(pendingScheme)) || ("vnd.youtube".equals(pendingScheme)) || ("sms".equals(pendingScheme)) || ("smsto".equals(pendingScheme));
                }

                if (loadLocal) {
                    handleUrl(view, pendingUri);
                } else {
                    view.loadUrl(this.pageUrl);
                }

                return true;
            }
            // An ordinary URL is recorded and left for the WebView to load.
            this.pageUrl = urlString;
            return false;
        }
    }






    /**
     * Handles WebView storage quota requests and location prompts from pages.
     */
    final class ArchiveChromeClient
            extends WebChromeClient {
        private ArchiveChromeClient() {
        }

        public final void onExceededDatabaseQuota(String url, String databaseIdentifier,
                long currentQuota, long estimatedSize, long totalUsedQuota,
                WebStorage.QuotaUpdater quotaUpdater) {
            // Every quota request is granted twice the estimated size. For example, an estimate of
            // 5 MB gives a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2L);
        }

        public final void onGeolocationPermissionsShowPrompt(final String origin,
                GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Location is allowed at once only if both permissions are already granted.
                // Passing false means the WebView asks again on the next prompt.
                if ((android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1613405699_d07838033c.this,
                        "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) && (android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1613405699_d07838033c.this,
                        "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)) {
                    callback.invoke(origin, true, false);
                } else {
                    // Kept on the activity so that the dialog listeners, or
                    // onRequestPermissionsResult, can answer this prompt later.
                    geoCallback = callback;
                    geoOrigin = origin;
                    // If the system says a reason should be shown for either permission, a dialog
                    // explains it first; otherwise the permissions are requested right away.
                    if ((ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405699_d07838033c.this,
                            "android.permission.ACCESS_FINE_LOCATION")) || (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405699_d07838033c.this,
                            "android.permission.ACCESS_COARSE_LOCATION"))) {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener confirmedListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // The same listener is passed for both buttons.
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The answer comes back in onRequestPermissionsResult with
                                        // request code 1.
                                        ActivityCompat.requestPermissions(Htmlarchive_1613405699_d07838033c.this, locationPermissions, 1);
                                        return;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Choosing the other button denies the origin without
                                        // asking the system.
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog without choosing a button also denies the
                                // origin.
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613405699_d07838033c.this)
                                .setMessage(message)
                                .a(confirmedListener)
                                .b(confirmedListener)
                                .setOnCancelListener(cancelListener)
                                .create()
                                .show();
                    } else {
                        ActivityCompat.requestPermissions(Htmlarchive_1613405699_d07838033c.this, locationPermissions, 1);
                    }
                }
            } else {
                // Taken whenever geolocationEnabled is false, which denies the request without
                // asking.
                callback.invoke(origin, false, false);
            }
        }
    }
}
