/*
 * Shows bundled HTML pages from the app's assets, or a start page from string resources, in a
 * WebView with a banner ad below it. onCreate configures the WebView, its chrome and page clients
 * and a download listener, then picks the first page from an intent extra, saved state or the
 * resource URL. ArchiveWebViewClient routes each navigation: links with special schemes open other
 * apps through intents, ordinary pages stay in the WebView, and a failed main page is blanked and
 * a retry is offered. The activity and its inner clients share lastUrl, loading, resumed and the
 * pending geolocation callback and origin, which join the chrome client's prompt to
 * onRequestPermissionsResult.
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

public class Htmlarchive_1613405025_fd7152a9f8 extends AndromoActivity {
    /**
     * The two location permissions, always requested together with request code 1, which is the
     * only code onRequestPermissionsResult handles itself.
     */
    private static String[] locationPermissions = {
        "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.ACCESS_COARSE_LOCATION"
    };

    /**
     * Static, so all instances share one helper; shouldShowAds asks it with the key "none".
     */
    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();
    int savedIndex = -1;
    private int pendingCode = -1;
    /**
     * When true, sms and smsto links skip openUri, and every link without a special scheme goes
     * through the external-handler branch of handleUrlOverride.
     */
    private boolean useExternalHandler = false;
    /**
     * Set true in onPageStarted and false in onPageFinished; onCreateOptionsMenu reads it so a
     * menu built during a load still shows the refresh item expanded.
     */
    private boolean loading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and the permission flow in
     * ArchiveChromeClient; when false, every geolocation prompt is denied at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives the zoom and wide-viewport settings in onCreate; the on-screen zoom buttons stay
     * hidden either way.
     */
    private boolean zoomEnabled = true;
    /**
     * Set with pendingGeoOrigin while a rationale dialog or runtime permission request is open;
     * onRequestPermissionsResult answers the callback and then clears both.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    /**
     * Null until onCreateOptionsMenu runs, so each use checks for null first.
     */
    MenuItem refreshItem;
    WebView webView;
    /**
     * The last page whose load started, other than about:blank; refresh and retry load it, and
     * showNoConnectionDialog only reacts to errors for this URL.
     */
    private String lastUrl;
    /**
     * True between onResume and onPause; the no-connection dialog is shown only while it is true.
     */
    private boolean resumed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(com.bravetia.rusv.russianbible.app2021.R.string.Htmlarchive_1613405025_fd7152a9f8_activity_title);
        // The sync manager must exist before onPause, onResume and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
        this.webView = (WebView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.webView1);
        this.webView.setWebChromeClient(new ArchiveChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new ArchiveWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Points web databases at the app's private data folder, for example
        // /data/data/<package>/databases/.
        this.webView.getSettings().setDatabasePath(new StringBuilder().append("/data/data/").append(getPackageName()).append("/databases/").toString());
        this.webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed content mode and third-party cookies need API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        // ECLAIR_MR1 is API level 7, so plugins are switched on from API 8.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // Downloads are handed to other apps: first an ACTION_VIEW intent with the URL and MIME
        // type, then IntentHelper.openInExternalApp with the URL alone, and a toast only when both
        // throw ActivityNotFoundException.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent("android.intent.action.VIEW");
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Htmlarchive_1613405025_fd7152a9f8.this.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentHelper.openInExternalApp(Htmlarchive_1613405025_fd7152a9f8.this.webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(Htmlarchive_1613405025_fd7152a9f8.this.getApplicationContext(), com.bravetia.rusv.russianbible.app2021.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        String url = "";
        Intent i = getIntent();
        if (i != null) {
            url = i.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
        }
        if (url == null || url.equals("")) {
            if (savedInstanceState != null) {
                this.webView.restoreState(savedInstanceState);
            } else {
                this.webView.loadUrl(getString(com.bravetia.rusv.russianbible.app2021.R.string.Htmlarchive_1613405025_fd7152a9f8_webview_content));
            }
        } else {
            this.webView.loadUrl(new StringBuilder().append("file:///android_asset/Htmlarchive_1613405025_fd7152a9f8").append(url).toString());
        }
        // Puts the banner into contentAdLayout; loadAds makes the same call again after the
        // superclass has loaded its ads.
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.contentAdLayout), AdConfig.CONTENT);
    }

    // Calls a no-argument WebView method by name, ignoring failures.
    private void invokeWebViewMethod(String name) {
        // A null webView, as after onRenderProcessGone, makes this a no-op, and a missing method
        // or a failed invocation is swallowed so the lifecycle callback continues.
        if (this.webView != null) {
            try {
                WebView.class.getMethod(name, new Class[0]).invoke(this.webView, new Object[0]);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e2) {
            } catch (InvocationTargetException e3) {
            }
        }
    }

    @Override
    protected final String getActivityTypeName() {
        return "HTML Archive";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(com.bravetia.rusv.russianbible.app2021.R.string.Htmlarchive_1613405025_fd7152a9f8_activity_title);
    }

    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(com.bravetia.rusv.russianbible.app2021.R.array.activity_000_classes);
    }

    @Override
    protected final boolean shouldShowAds() {
        // Whether ads show is decided by the shared adHelper for this activity with the key
        // "none".
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        // onCreate and loadAds look up webView1 and contentAdLayout by id, so this layout needs
        // both views.
        setContentView(com.bravetia.rusv.russianbible.app2021.R.layout.webview_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.bravetia.rusv.russianbible.app2021.R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(com.bravetia.rusv.russianbible.app2021.R.id.refresh);
        // A load already under way when the menu is built would have found refreshItem null in
        // onPageStarted, so the item is expanded here.
        if (this.loading) {
            updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    protected final void updateRefreshItem() {
        // Expanding the action view marks a load in progress; onPageFinished collapses it again.
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the refresh item is handled here; every other item goes to the superclass.
        if (menuItem.getItemId() != com.bravetia.rusv.russianbible.app2021.R.id.refresh) {
            return super.onOptionsItemSelected(menuItem);
        }
        if (this.webView != null) {
            // Loading lastUrl rather than reloading means that after an error has swapped the page
            // for about:blank, refresh retries the failed page; reload() is used only when no page
            // has started yet.
            if (this.lastUrl != null) {
                this.webView.loadUrl(this.lastUrl);
            } else {
                this.webView.reload();
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first; only with no history left, or no WebView, does
        // the activity handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            // Stores the WebView history that onCreate restores when it is started without a
            // NAVIGATION_PAGE extra.
            this.webView.saveState(outState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView and cookie syncing; clearing resumed stops the no-connection dialog
        // from opening while the activity is in the background.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: resumes the WebView and cookie syncing and allows the no-connection
        // dialog again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1 with a callback still pending is answered here; any other result goes to the
        // superclass.
        if (requestCode == 1 && this.pendingGeoCallback != null && this.pendingGeoOrigin != null) {
            boolean granted = false;
            if (grantResults.length > 0) {
                int length = grantResults.length;
                int i = 0;
                while (i < length) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        i++;
                    } else {
                        break;
                    }
                }
                // Geolocation is granted only if every entry is PERMISSION_GRANTED. An empty
                // result array leaves granted false. For example, [granted, denied] stops the loop
                // at i = 1, and 1 != 2 gives false.
                granted = i == length;
            }
            // The final false asks the WebView not to remember the decision, so the page is
            // prompted again next time; clearing the pending pair stops a later result from
            // reusing it.
            this.pendingGeoCallback.invoke(this.pendingGeoOrigin, granted, false);
            this.pendingGeoCallback = null;
            this.pendingGeoOrigin = null;
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Supplies database quota and the geolocation permission flow for the WebView's pages.
     */
    final class ArchiveChromeClient extends WebChromeClient {
        private ArchiveChromeClient() {
        }

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size whatever the current quota is; for example an
            // estimate of 5,000,000 bytes sets a quota of 10,000,000.
            quotaUpdater.updateQuota(2 * estimatedSize);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (Htmlarchive_1613405025_fd7152a9f8.this.geolocationEnabled) {
                int fineLocationGranted = ContextCompat.checkSelfPermission(Htmlarchive_1613405025_fd7152a9f8.this, "android.permission.ACCESS_FINE_LOCATION");
                int coarseLocationGranted = ContextCompat.checkSelfPermission(Htmlarchive_1613405025_fd7152a9f8.this, "android.permission.ACCESS_COARSE_LOCATION");
                // Both fine and coarse location must already be granted for the page to get
                // location without asking the user.
                if (fineLocationGranted == PackageManager.PERMISSION_GRANTED && coarseLocationGranted == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // Saved before asking, because the answer arrives later in a dialog listener
                    // or in onRequestPermissionsResult.
                    Htmlarchive_1613405025_fd7152a9f8.this.pendingGeoCallback = callback;
                    Htmlarchive_1613405025_fd7152a9f8.this.pendingGeoOrigin = origin;
                    // If the system says a rationale should be shown for either permission, a
                    // dialog explains first; otherwise the system request is made at once.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405025_fd7152a9f8.this, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405025_fd7152a9f8.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                        String message = Htmlarchive_1613405025_fd7152a9f8.this.getString(com.bravetia.rusv.russianbible.app2021.R.string.location_permission_request);
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // Negative denies the request. Positive asks the system for both
                                    // location permissions.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        Htmlarchive_1613405025_fd7152a9f8.this.pendingGeoCallback.invoke(Htmlarchive_1613405025_fd7152a9f8.this.pendingGeoOrigin, false, false);
                                        return;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Htmlarchive_1613405025_fd7152a9f8.this, Htmlarchive_1613405025_fd7152a9f8.locationPermissions, 1);
                                        return;
                                    default:
                                        return;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                // Cancelling the dialog without a button denies the page, the same
                                // as the negative button.
                                Htmlarchive_1613405025_fd7152a9f8.this.pendingGeoCallback.invoke(Htmlarchive_1613405025_fd7152a9f8.this.pendingGeoOrigin, false, false);
                            }
                        };
                        // clickListener is passed to both a and b, and cancelListener covers
                        // dismissal without a button.
                        new AlertDialog.Builder(Htmlarchive_1613405025_fd7152a9f8.this).setMessage(message).a(clickListener).b(clickListener).setOnCancelListener(cancelListener).create().show();
                    } else {
                        ActivityCompat.requestPermissions(Htmlarchive_1613405025_fd7152a9f8.this, Htmlarchive_1613405025_fd7152a9f8.locationPermissions, 1);
                    }
                }
                return;
            }
            // Geolocation is switched off for this activity, so the request is refused without
            // asking the user.
            callback.invoke(origin, false, false);
        }
    }

    final class ArchiveWebViewClient extends WebViewClient {
        /**
         * The last URL this client routed, starting empty; a navigation to about:blank uses it to
         * reopen that URL or send its special scheme out again.
         */
        String currentUrl = "";

        // Replaces the failed page with a blank one and offers a retry.
        private void showNoConnectionDialog(final WebView view, String url) {
            // Errors for any URL other than lastUrl, such as failed sub-resources, are ignored;
            // for the main page the view is blanked even when the dialog cannot be shown.
            if (Htmlarchive_1613405025_fd7152a9f8.this.lastUrl != null && Htmlarchive_1613405025_fd7152a9f8.this.lastUrl.equals(url)) {
                view.loadUrl("about:blank");
                // The dialog needs a visible, live activity, so it is skipped while paused or
                // finishing.
                if (Htmlarchive_1613405025_fd7152a9f8.this.resumed && !Htmlarchive_1613405025_fd7152a9f8.this.isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Htmlarchive_1613405025_fd7152a9f8.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // onPageStarted ignores about:blank, so lastUrl still holds the failed
                            // page here.
                            if (Htmlarchive_1613405025_fd7152a9f8.this.lastUrl != null) {
                                view.loadUrl(Htmlarchive_1613405025_fd7152a9f8.this.lastUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        private boolean launchIntentWithFallback(String intentAction, Uri uri, int fallbackMsgId) {
            // Recorded before the launch, so a later about:blank navigation can be traced back to
            // this link.
            this.currentUrl = uri.toString();
            try {
                Htmlarchive_1613405025_fd7152a9f8.this.startActivity(new Intent(intentAction, uri));
                return true;
            } catch (Exception e) {
                if (fallbackMsgId != 0) {
                    // A fallbackMsgId of 0 suppresses the toast.
                    Toast.makeText(Htmlarchive_1613405025_fd7152a9f8.this.getApplicationContext(), fallbackMsgId, Toast.LENGTH_SHORT).show();
                }
                // Callers in handleUrlOverride ignore this result and report the link as handled
                // either way.
                return false;
            }
        }

        private boolean openUri(Uri uri, String scheme) {
            this.currentUrl = uri.toString();
            try {
                // IntentHelper.createSmsIntent builds the intent from the URI and its scheme; any
                // failure to start it gives the generic no-app toast.
                Intent i = IntentHelper.createSmsIntent(uri, scheme);
                Htmlarchive_1613405025_fd7152a9f8.this.startActivity(i);
                return true;
            } catch (Exception e) {
                Toast.makeText(Htmlarchive_1613405025_fd7152a9f8.this.getApplicationContext(), com.bravetia.rusv.russianbible.app2021.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // Returns true when the URL was handled outside the WebView.
        private boolean handleUrlOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String urlString = uri.toString();
            // App links are checked first, then tel, sms or smsto, mailto, geo, market and
            // vnd.youtube; each of these returns true even when no app opens it, so the WebView
            // does not load them itself.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Htmlarchive_1613405025_fd7152a9f8.this, uri)) {
                    Toast.makeText(Htmlarchive_1613405025_fd7152a9f8.this.getApplicationContext(), Htmlarchive_1613405025_fd7152a9f8.this.getString(com.bravetia.rusv.russianbible.app2021.R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                }
                this.currentUrl = uri.toString();
                return true;
            }
            if ("tel".equals(scheme)) {
                // The number is normalised and opened with ACTION_DIAL, which shows it in the
                // dialer rather than calling it.
                launchIntentWithFallback("android.intent.action.DIAL", IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), com.bravetia.rusv.russianbible.app2021.R.string.dialer_not_available);
                return true;
            }
            // In external-handler mode sms links fall through to the branch below instead.
            if (!Htmlarchive_1613405025_fd7152a9f8.this.useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openUri(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }
            if ("mailto".equals(scheme)) {
                launchIntentWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), com.bravetia.rusv.russianbible.app2021.R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                launchIntentWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), com.bravetia.rusv.russianbible.app2021.R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                launchIntentWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5432), com.bravetia.rusv.russianbible.app2021.R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                launchIntentWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5383), com.bravetia.rusv.russianbible.app2021.R.string.no_app_found_to_open_url);
                return true;
            }
            // Pages that UriUtils.shouldLoadInWebView accepts stay in the WebView; any other URL
            // is converted by IntentFactory.toExternalUri and opened outside, with a toast when no
            // app is found.
            if (Htmlarchive_1613405025_fd7152a9f8.this.useExternalHandler) {
                String convertedUrl = null;
                Uri googleUri = null;
                try {
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        this.currentUrl = urlString;
                        return false;
                    }
                    googleUri = IntentFactory.toExternalUri(uri);
                    convertedUrl = googleUri.toString();
                    try {
                        IntentHelper.openInExternalApp(view.getContext(), convertedUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Htmlarchive_1613405025_fd7152a9f8.this.getApplicationContext(), com.bravetia.rusv.russianbible.app2021.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.currentUrl = convertedUrl;
                    return true;
                } catch (Exception e2) {
                    // falls through to the failure message below
                }
                // Reached only when something above threw; the toast shows the shortened original
                // URL, the converted URI if conversion succeeded, or else the original URL, and
                // true is returned in every case so nothing loads.
                if (UriUtils.shouldLoadInWebView(uri)) {
                    Toast.makeText(Htmlarchive_1613405025_fd7152a9f8.this.getApplicationContext(), Htmlarchive_1613405025_fd7152a9f8.this.getString(com.bravetia.rusv.russianbible.app2021.R.string.failed_to_open_url, new Object[]{UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))}), Toast.LENGTH_SHORT).show();
                } else if (googleUri != null) {
                    Toast.makeText(Htmlarchive_1613405025_fd7152a9f8.this.getApplicationContext(), Htmlarchive_1613405025_fd7152a9f8.this.getString(com.bravetia.rusv.russianbible.app2021.R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(googleUri)}), Toast.LENGTH_SHORT).show();
                    this.currentUrl = convertedUrl;
                    return true;
                } else {
                    Toast.makeText(Htmlarchive_1613405025_fd7152a9f8.this.getApplicationContext(), Htmlarchive_1613405025_fd7152a9f8.this.getString(com.bravetia.rusv.russianbible.app2021.R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                }
                this.currentUrl = urlString;
                return true;
            }
            // The WebView's own internal asset path is left for it to load.
            if ("file:///android_asset/webkit/".equals(urlString)) {
                return false;
            }
            // A navigation to about:blank is replaced: when currentUrl has one of the listed
            // schemes it is routed again through this method, for example a saved mailto link
            // reopens the mail app; otherwise currentUrl is loaded in the WebView.
            if ("about:blank".equalsIgnoreCase(urlString)) {
                Uri u = Uri.parse(this.currentUrl);
                boolean u_is_not_blank = false;
                if (u != null) {
                    String urlScheme = u.getScheme();
                    if ("andromo".equals(urlScheme) || "tel".equals(urlScheme) || "mailto".equals(urlScheme) || "geo".equals(urlScheme) || "market".equals(urlScheme) || "vnd.youtube".equals(urlScheme) || "sms".equals(urlScheme) || "smsto".equals(urlScheme)) {
                        u_is_not_blank = true;
                    }
                }
                if (u_is_not_blank) {
                    handleUrlOverride(view, u);
                } else {
                    view.loadUrl(this.currentUrl);
                }
                return true;
            }
            // Any other URL is recorded and loaded by the WebView, since false lets the navigation
            // go on.
            this.currentUrl = urlString;
            return false;
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is left out so lastUrl keeps the failed page after
            // showNoConnectionDialog blanks the view.
            if (!url.equals("about:blank")) {
                Htmlarchive_1613405025_fd7152a9f8.this.lastUrl = url;
            }
            Htmlarchive_1613405025_fd7152a9f8.this.loading = true;
            Htmlarchive_1613405025_fd7152a9f8.this.updateRefreshItem();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            Htmlarchive_1613405025_fd7152a9f8.this.loading = false;
            if (Htmlarchive_1613405025_fd7152a9f8.this.refreshItem != null) {
                MenuItemCompat.collapseActionView(Htmlarchive_1613405025_fd7152a9f8.this.refreshItem);
            }
            // Cookies are flushed to storage after every finished page.
            CookieSyncManager.getInstance().sync();
            // The blank page only appears in place of a failed or redirected page, so history is
            // cleared and back cannot step into the blank page or what came before it.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The API 24 form passes the request's Uri directly; the older form below parses the
            // string.
            return handleUrlOverride(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is swallowed by returning true and recorded as currentUrl.
            if (url == null || url.equals("")) {
                this.currentUrl = url;
                return true;
            }
            return handleUrlOverride(view, Uri.parse(url));
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // After the render process dies the WebView cannot be used, so it is destroyed and
            // cleared; the null checks in refresh, back, save state and invokeWebViewMethod cover
            // this state, and returning true keeps the app process running.
            if (Htmlarchive_1613405025_fd7152a9f8.this.webView != null) {
                Htmlarchive_1613405025_fd7152a9f8.this.webView.destroy();
                Htmlarchive_1613405025_fd7152a9f8.this.webView = null;
            }
            return true;
        }

        @Override
        @TargetApi(24)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // Every error goes to showNoConnectionDialog, which filters out those whose URL is not
            // lastUrl.
            showNoConnectionDialog(view, request.getUrl().toString());
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The pre-API 23 form, handled the same way by failing URL.
            showNoConnectionDialog(view, failingUrl);
        }
    }
}
