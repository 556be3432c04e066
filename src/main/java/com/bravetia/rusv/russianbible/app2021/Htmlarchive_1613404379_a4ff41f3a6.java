/*
 * An activity that shows HTML content in a single WebView, starting from an asset page named by an
 * intent extra, from saved WebView state, or from a start URL in a string resource. onCreate
 * configures JavaScript, storage, cookies, zoom and downloads, then installs two inner clients.
 * The chrome client answers database-quota and geolocation prompts. The view client sends every
 * navigation through routeUrl, which either lets the WebView load it or hands it to another app.
 * Fields carry state between these callbacks: reloadUrl and loading track the current page for
 * refresh and retry, and pendingGeoCallback with pendingGeoOrigin holds a geolocation prompt open
 * until onRequestPermissionsResult answers it.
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

public class Htmlarchive_1613404379_a4ff41f3a6
        extends AndromoActivity {

    /**
     * Both location permissions are requested together under request code 1, and the prompt
     * handler answers true at once only when both are already granted.
     */
    private static String[] LOCATION_PERMISSIONS = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Built once in the static initializer and shared by every instance of this activity;
     * shouldShowAds queries it with the key "none".
     */
    private static AndromoActivity.AdHelper activityHelper;
    WebView webView;
    /**
     * URL of the most recent page start other than about:blank. The refresh item reloads it, and
     * showRetryDialog reacts only to errors whose failing URL equals it.
     */
    private String reloadUrl;
    private int tabIndex;
    /**
     * When true, routeUrl skips its in-app sms handling, and links that UriUtils does not mark for
     * in-WebView loading are opened in an external app instead.
     */
    private boolean externalLinks;
    /**
     * True between onResume and onPause; the retry dialog is only built while this holds, so no
     * dialog is created for an activity in the background.
     */
    private boolean resumed;
    /**
     * Set by onPageStarted and cleared by onPageFinished. onCreateOptionsMenu checks it because
     * the menu can be created after a load has already begun.
     */
    private boolean loading;
    /**
     * When false, onCreate leaves WebView geolocation off and the prompt handler denies every
     * origin without asking for permissions.
     */
    private boolean geolocationEnabled;
    /**
     * Drives the built-in zoom, zoom support, overview mode and wide viewport settings in onCreate
     * together.
     */
    private boolean zoomEnabled;
    /**
     * Holds a geolocation prompt while the system permission request is outstanding. It is paired
     * with pendingGeoOrigin, and onRequestPermissionsResult answers only when both are non-null.
     */
    private GeolocationPermissions.Callback pendingGeoCallback;
    private String pendingGeoOrigin;
    /**
     * Null until onCreateOptionsMenu runs, so every page callback that expands or collapses its
     * action view checks for null first.
     */
    MenuItem refreshItem;
    int pageIndex;

    static {
        activityHelper = new AndromoActivity.AdHelper();
    }

    /**
     * The defaults set here are read later by onCreate: geolocation off, zoom on, external-link
     * routing off.
     */
    public Htmlarchive_1613404379_a4ff41f3a6() {
        super();
        this.pageIndex = -1;
        this.tabIndex = -1;
        this.externalLinks = false;
        this.loading = false;
        this.geolocationEnabled = false;
        this.zoomEnabled = true;
        this.pendingGeoCallback = null;
        this.pendingGeoOrigin = null;
    }

    // Calls an optional no-argument WebView method by reflection, ignoring failures.
    private void invokeWebViewMethod(String methodName) {
        Class webViewClass;
        if(this.webView != null) {
            try {
                webViewClass = WebView.class;
                // getMethod finds only a public method with no parameters. If the running WebView
                // lacks it, NoSuchMethodException is swallowed and the call does nothing. onPause
                // and onResume use this to pause and resume the WebView together with the
                // activity.
                webViewClass.getMethod(methodName).invoke(this.webView);
            }
            catch(NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
            }
        }
    }

    @Override
    public final String[] getActivityClassNames() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTypeName() {
        return "HTML Archive";
    }

    @Override
    protected final String getActivityTitle() {
        return this.getString(R.string.Htmlarchive_1613404379_a4ff41f3a6_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        return Htmlarchive_1613404379_a4ff41f3a6.activityHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        this.setContentView(R.layout.webview_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // Loads the content banner into contentAdLayout after the superclass has done its own ad
        // loading; onCreate makes the same call directly.
        AdLoader.loadBannerAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    protected final void refreshOptionsMenu() {
        if(this.refreshItem != null) {
            // Expanding the refresh item's action view marks a load in progress. onPageFinished
            // collapses it again.
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setActivityTitle(R.string.Htmlarchive_1613404379_a4ff41f3a6_activity_title);
        // CookieSyncManager.getInstance requires createInstance to have been called first, and
        // onPause, onResume and onPageFinished all call getInstance.
        CookieSyncManager.createInstance(this);
        this.webView = (WebView)this.findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new ArchiveChromeClient());
        if(this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }

        this.webView.setWebViewClient(new ArchiveWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name, so the WebView stores its databases
        // under the app's own data directory.
        this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
        // These calls exist only from API 21 onward, so the SDK check keeps older devices from
        // reaching them.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The compatibility mode allows mixed HTTP and HTTPS content. This call and the
            // third-party cookie call exist only from API 21 onward.
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }

        // The plugin state is set only on API levels above ECLAIR_MR1.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // One flag controls five settings. Display zoom controls stay off in every case, so pinch
        // zoom works without on-screen buttons.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // A download first tries a VIEW intent with the URL and the server's MIME type. If no
        // activity handles it, the URL goes to IntentHelper.openInExternalApp, and only if that
        // also throws ActivityNotFoundException is a toast shown.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override // android.webkit.DownloadListener
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimeType);
                try {
                    Htmlarchive_1613404379_a4ff41f3a6.this.startActivity(intent);
                }
                catch(ActivityNotFoundException e) {
                    try {
                        IntentHelper.openInExternalApp(Htmlarchive_1613404379_a4ff41f3a6.this.webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(Htmlarchive_1613404379_a4ff41f3a6.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // getStringExtra returns null when the extra is absent, so the check below tests both null
        // and the empty default.
        String navigationPage = "";
        Intent intent = this.getIntent();
        if(intent != null) {
            navigationPage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
        }

        if(navigationPage != null && !navigationPage.equals("")) {
            this.webView.loadUrl("file:///android_asset/Htmlarchive_1613404379_a4ff41f3a6" + navigationPage);
        }
        else if(bundle != null) {
            // Restores the history and page that onSaveInstanceState wrote with saveState, and
            // only when no intent page was given.
            this.webView.restoreState(bundle);
        }
        else {
            this.webView.loadUrl(this.getString(R.string.Htmlarchive_1613404379_a4ff41f3a6_webview_content));
        }

        AdLoader.loadBannerAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The item is kept so that page callbacks can expand or collapse its action view later.
        this.refreshItem = menu.findItem(R.id.refresh);
        // A page load may have started before the menu existed, so its progress state is applied
        // here.
        if(this.loading) {
            this.refreshOptionsMenu();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back steps back through WebView history before falling back to the activity's own
        // handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if(menuItem.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(menuItem);
        }
        if(this.webView != null) {
            // After an error the WebView shows about:blank, so reload() would only reload the
            // blank page. reloadUrl still holds the failed address because onPageStarted skips
            // about:blank.
            if(this.reloadUrl != null) {
                this.webView.loadUrl(this.reloadUrl);
                return true;
            }
            this.webView.reload();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView through reflection and stops cookie syncing. Clearing resumed stops
        // the retry dialog from appearing while the activity is paused.
        this.invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = true;
        // Request code 1 matches both requestPermissions calls below. Location is granted only if
        // every result is PERMISSION_GRANTED. An empty result array, which Android
        // delivers when the request is interrupted, counts as denied.
        if(requestCode == 1 && this.pendingGeoCallback != null && this.pendingGeoOrigin != null) {
            if(grantResults.length > 0) {
                int count = grantResults.length;
                // Example: results {GRANTED, DENIED} stop the loop at index 1, leaving granted
                // false.
                for(int i = 0; i < count; ++i) {
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            else {
                granted = false;
            }
            // Passing false for retain makes the WebView ask again on the next prompt. The pair is
            // then cleared, so a later result with no prompt pending goes to super.
            this.pendingGeoCallback.invoke(this.pendingGeoOrigin, granted, false);
            this.pendingGeoCallback = null;
            this.pendingGeoOrigin = null;
            return;
        }
        // Other request codes, and results that arrive with no pending prompt, get the
        // superclass's handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if(this.webView != null) {
            // Writes the WebView history into the bundle that onCreate later hands to
            // restoreState.
            this.webView.saveState(bundle);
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
     * Grants database storage growth and resolves geolocation prompts from web pages against the
     * app's runtime location permissions.
     */
    final class ArchiveChromeClient extends WebChromeClient {
        private ArchiveChromeClient() {
            super();
        }

        @Override  // android.webkit.WebChromeClient
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // The passed quota values are ignored and the request is granted at twice the
            // estimated size: an estimate of 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2L);
        }

        @Override  // android.webkit.WebChromeClient
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if(Htmlarchive_1613404379_a4ff41f3a6.this.geolocationEnabled) {
                // Both permissions already held answer the prompt at once without storing it.
                if(ContextCompat.checkSelfPermission(Htmlarchive_1613404379_a4ff41f3a6.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Htmlarchive_1613404379_a4ff41f3a6.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }
                // The prompt is stored before any request or dialog so that the asynchronous
                // result or dialog choice can answer it later.
                Htmlarchive_1613404379_a4ff41f3a6.this.pendingGeoCallback = callback;
                Htmlarchive_1613404379_a4ff41f3a6.this.pendingGeoOrigin = origin;
                // When neither permission needs a rationale, the system request is made directly.
                // Otherwise the rationale dialog below comes first.
                if(!ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613404379_a4ff41f3a6.this, "android.permission.ACCESS_FINE_LOCATION") && !ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613404379_a4ff41f3a6.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    ActivityCompat.requestPermissions(Htmlarchive_1613404379_a4ff41f3a6.this, Htmlarchive_1613404379_a4ff41f3a6.LOCATION_PERMISSIONS, 1);
                    return;
                }
                String rationale = Htmlarchive_1613404379_a4ff41f3a6.this.getString(R.string.location_permission_request);
                DialogInterface.OnClickListener choiceListener = new DialogInterface.OnClickListener() {
                    @Override  // android.content.DialogInterface$OnClickListener
                    public final void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            // Only the positive button leads on to the system permission request.
                            // The pending pair is not cleared on refusal here.
                            case DialogInterface.BUTTON_NEGATIVE: {
                                Htmlarchive_1613404379_a4ff41f3a6.this.pendingGeoCallback.invoke(Htmlarchive_1613404379_a4ff41f3a6.this.pendingGeoOrigin, false, false);
                                return;
                            }
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Htmlarchive_1613404379_a4ff41f3a6.this, Htmlarchive_1613404379_a4ff41f3a6.LOCATION_PERMISSIONS, 1);
                            }
                        }
                    }
                };
                // choiceListener is passed to both builder calls, and its switch on which decides
                // what happens. Cancelling the dialog denies the origin just like the negative
                // button.
                new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613404379_a4ff41f3a6.this).setMessage(rationale).a(choiceListener).b(choiceListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override  // android.content.DialogInterface$OnCancelListener
                    public final void onCancel(DialogInterface dialog) {
                        Htmlarchive_1613404379_a4ff41f3a6.this.pendingGeoCallback.invoke(Htmlarchive_1613404379_a4ff41f3a6.this.pendingGeoOrigin, false, false);
                    }
                }).create().show();
                return;
            }
            // With geolocation disabled, every origin is denied immediately and nothing is stored.
            callback.invoke(origin, false, false);
        }
    }

    /**
     * Routes each navigation, tracks the last URL routed, shows the retry dialog on load errors
     * and drives the refresh indicator.
     */
    final class ArchiveWebViewClient extends WebViewClient {
        /**
         * Last URL that routing handled or allowed, starting as the empty string. When about:blank
         * is reached, routeUrl retries this URL.
         */
        String lastRequestedUrl;

        private ArchiveWebViewClient() {
            super();
            this.lastRequestedUrl = "";
        }

        private void showRetryDialog(final WebView view, String url) {
            // Errors for URLs other than reloadUrl, such as resources inside a page, are ignored.
            // For the page itself the view is blanked before the dialog is offered.
            if(Htmlarchive_1613404379_a4ff41f3a6.this.reloadUrl != null && Htmlarchive_1613404379_a4ff41f3a6.this.reloadUrl.equals(url)) {
                view.loadUrl("about:blank");
                // The dialog is only built when the activity is resumed and not finishing, so it
                // is never created for a backgrounded or closing activity.
                if(Htmlarchive_1613404379_a4ff41f3a6.this.resumed && !Htmlarchive_1613404379_a4ff41f3a6.this.isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613404379_a4ff41f3a6.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override  // android.content.DialogInterface$OnClickListener
                        public final void onClick(DialogInterface dialog, int which) {
                            if(Htmlarchive_1613404379_a4ff41f3a6.this.reloadUrl != null) {
                                // Retry loads reloadUrl again, which loading about:blank did not
                                // overwrite.
                                view.loadUrl(Htmlarchive_1613404379_a4ff41f3a6.this.reloadUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override  // android.content.DialogInterface$OnClickListener
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        /**
         * Records the URL, then starts the intent that IntentHelper.createSmsIntent builds for the
         * scheme. Any exception while building or starting it shows the no-app toast and returns
         * false, but routeUrl returns true either way.
         */
        private boolean launchIntent(Uri uri, String scheme) {
            this.lastRequestedUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createSmsIntent(uri, scheme);
                Htmlarchive_1613404379_a4ff41f3a6.this.startActivity(intent);
                return true;
            }
            catch(Exception e) {
            }
            Toast.makeText(Htmlarchive_1613404379_a4ff41f3a6.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Decides whether a URL is handed to another app (returns true) or loaded in the WebView (returns false).
        private boolean routeUrl(WebView view, Uri uri) {
            // The checks run in order and the first match wins: app links, tel, sms or smsto when
            // externalLinks is off, mailto, geo, market, vnd.youtube, then the externalLinks
            // branch, the asset webkit URL, about:blank, and finally a plain load. For example,
            // tel:123 starts a DIAL intent and returns true, so the WebView does not navigate.
            String scheme = uri.getScheme();
            String url = uri.toString();
            if(UriUtils.isAppLink(uri)) {
                if(!IntentHelper.openAppLink(Htmlarchive_1613404379_a4ff41f3a6.this, uri)) {
                    Toast.makeText(Htmlarchive_1613404379_a4ff41f3a6.this.getApplicationContext(), Htmlarchive_1613404379_a4ff41f3a6.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                this.lastRequestedUrl = uri.toString();
                return true;
            }
            if("tel".equals(scheme)) {
                this.startActionWithFallback("android.intent.action.DIAL", IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            // When externalLinks is on, sms and smsto links skip this branch and reach the
            // external-link branch below.
            if(!Htmlarchive_1613404379_a4ff41f3a6.this.externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                this.launchIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }
            if("mailto".equals(scheme)) {
                this.startActionWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            if("geo".equals(scheme)) {
                this.startActionWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            if("market".equals(scheme)) {
                this.startActionWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            if("vnd.youtube".equals(scheme)) {
                this.startActionWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            // Links marked for in-WebView loading stay in the WebView. Any other link is converted
            // and opened in an external app, with a toast if no app is found. Either way the URL
            // that was acted on is recorded.
            if(Htmlarchive_1613404379_a4ff41f3a6.this.externalLinks) {
                String externalUrl = null;
                Uri externalUri = null;
                try {
                    if(UriUtils.shouldLoadInWebView(uri)) {
                        this.lastRequestedUrl = url;
                        return false;
                    }
                    externalUri = IntentFactory.toExternalUri(uri);
                    externalUrl = externalUri.toString();
                    try {
                        IntentHelper.openInExternalApp(view.getContext(), externalUrl);
                    }
                    catch(ActivityNotFoundException e) {
                        Toast.makeText(Htmlarchive_1613404379_a4ff41f3a6.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.lastRequestedUrl = externalUrl;
                    return true;
                }
                catch(Exception e) {
                }
                // Reached only when an exception escaped the try above; the choice below decides
                // which form of the URL the failure toast shows.
                Object[] formatArgs;
                if(UriUtils.shouldLoadInWebView(uri)) {
                    formatArgs = new Object[]{UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))};
                }
                else {
                    // A non-null externalUri means the conversion succeeded and the failure
                    // happened later. The converted form is then the one shown and recorded.
                    if(externalUri != null) {
                        Toast.makeText(Htmlarchive_1613404379_a4ff41f3a6.this.getApplicationContext(), Htmlarchive_1613404379_a4ff41f3a6.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
                        this.lastRequestedUrl = externalUrl;
                        return true;
                    }
                    formatArgs = new Object[]{UriUtils.toDisplayString(uri)};
                }
                Toast.makeText(Htmlarchive_1613404379_a4ff41f3a6.this.getApplicationContext(), Htmlarchive_1613404379_a4ff41f3a6.this.getString(R.string.failed_to_open_url, formatArgs), Toast.LENGTH_SHORT).show();
                this.lastRequestedUrl = url;
                return true;
            }
            // This asset URL always loads in the WebView and is not recorded in lastRequestedUrl.
            if("file:///android_asset/webkit/".equals(url)) {
                return false;
            }
            if("about:blank".equalsIgnoreCase(url)) {
                // The blank page replaced a failed URL; retry the last one.
                Uri lastUri = Uri.parse(this.lastRequestedUrl);
                boolean reroute = false;
                if(lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    if("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme)
                            || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
                            || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                        reroute = true;
                    }
                }
                if(reroute) {
                    this.routeUrl(view, lastUri);
                }
                else {
                    view.loadUrl(this.lastRequestedUrl);
                }
                return true;
            }
            this.lastRequestedUrl = url;
            return false;
        }

        @Override  // android.webkit.WebViewClient
        public final void onLoadResource(WebView view, String url) {
        }

        @Override  // android.webkit.WebViewClient
        public final void onPageFinished(WebView view, String url) {
            // Ends the loading state, collapses the refresh indicator and flushes cookies.
            Htmlarchive_1613404379_a4ff41f3a6.this.loading = false;
            if(Htmlarchive_1613404379_a4ff41f3a6.this.refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(Htmlarchive_1613404379_a4ff41f3a6.this.refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            // Clearing history on the blank page means Back cannot step through the placeholder or
            // the failed page; canGoBack then reports false and Back falls through to the
            // activity.
            if(url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override  // android.webkit.WebViewClient
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank never overwrites reloadUrl, so refresh and retry still target the page
            // that failed.
            if(!url.equals("about:blank")) {
                Htmlarchive_1613404379_a4ff41f3a6.this.reloadUrl = url;
            }
            Htmlarchive_1613404379_a4ff41f3a6.this.loading = true;
            Htmlarchive_1613404379_a4ff41f3a6.this.refreshOptionsMenu();
        }

        @Override  // android.webkit.WebViewClient
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The older error callback passes the failing URL directly; the overload below takes
            // it from the request.
            this.showRetryDialog(view, failingUrl);
        }

        @Override  // android.webkit.WebViewClient
        @TargetApi(24)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            this.showRetryDialog(view, request.getUrl().toString());
        }

        @Override  // android.webkit.WebViewClient
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The crashed view is destroyed and the field is nulled. The null checks in onKeyDown,
            // onOptionsItemSelected, onSaveInstanceState and invokeWebViewMethod then skip it.
            // Returning true reports that the app handled the lost renderer, so the app process is
            // not killed.
            if(Htmlarchive_1613404379_a4ff41f3a6.this.webView != null) {
                WebView crashedView = Htmlarchive_1613404379_a4ff41f3a6.this.webView;
                crashedView.destroy();
                Htmlarchive_1613404379_a4ff41f3a6.this.webView = null;
            }
            return true;
        }

        @Override  // android.webkit.WebViewClient
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(24)
        @Override  // android.webkit.WebViewClient
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return this.routeUrl(view, uri);
        }

        @Override  // android.webkit.WebViewClient
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is recorded and reported as handled, so the WebView does not try
            // to load it.
            if(url != null && !url.equals("")) {
                return this.routeUrl(view, Uri.parse(url));
            }
            this.lastRequestedUrl = url;
            return true;
        }

        /**
         * Records the URI, then starts an intent with the given action. On any exception the
         * fallback message is shown when its id is non-zero; callers ignore the returned result.
         */
        private boolean startActionWithFallback(String action, Uri uri, int fallbackMsgId) {
            this.lastRequestedUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                Htmlarchive_1613404379_a4ff41f3a6.this.startActivity(intent);
                return true;
            }
            catch(Exception e) {
            }
            if(fallbackMsgId != 0) {
                Toast.makeText(Htmlarchive_1613404379_a4ff41f3a6.this.getApplicationContext(), fallbackMsgId, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }

}
