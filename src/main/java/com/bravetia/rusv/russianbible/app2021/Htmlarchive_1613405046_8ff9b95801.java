/*
 * Displays an HTML archive in a WebView and decides, link by link, whether a page loads inside it
 * or is passed to another app. onCreate configures the WebView's JavaScript, storage, cookies,
 * zoom and downloads. It then loads one of three things: a page path from the launch intent (under
 * the asset folder), saved WebView state, or a default URL from resources. ArchiveViewClient
 * routes each navigation and tracks currentUrl and lastUrl; on a failed load it offers a retry
 * dialog. ArchiveChromeClient answers geolocation prompts, parking the callback in geoCallback and
 * geoOrigin until onRequestPermissionsResult answers request code 1. Lifecycle methods pause and
 * resume the WebView and cookie sync, and keep the resumed flag that the error dialog reads.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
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

import com.bravetia.rusv.russianbible.app2021.AdConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Htmlarchive_1613405046_8ff9b95801 extends AndromoActivity {
    /**
     * Assigned in onCreateOptionsMenu and null before then, so every loading callback checks it
     * before expanding or collapsing it.
     */
    MenuItem refreshItem;
    /**
     * Becomes null after onRenderProcessGone, so later users check it first.
     */
    WebView webView;
    int statusCode = -1;
    private int mode = -1;
    /**
     * When true, the sms branch is skipped and links that UriUtils says should not load in the
     * WebView go to an external app; when false, those links load in the WebView.
     */
    private boolean externalHandling = false;
    /**
     * True from onPageStarted until onPageFinished; lets a menu created during a load start
     * showing progress at once.
     */
    private boolean loading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and whether a page's geolocation
     * prompt can ever be granted.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives the built-in zoom, zoom support, overview mode and wide viewport settings together.
     */
    private boolean zoomEnabled = true;
    /**
     * Fine and coarse location are requested together, always with request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Static, so one helper serves every instance of this activity.
     */
    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();
    /**
     * geoCallback and geoOrigin hold a geolocation prompt that is waiting for the user's
     * permission answer; they are cleared once it is answered.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    // Calls a no-argument WebView method by name through reflection; failures are ignored.
    private void callWebViewMethod(String name) {
        if (webView != null) {
            try {
                // getMethod finds only public methods, so an unknown name gives
                // NoSuchMethodException and the call silently does nothing.
                Method method = WebView.class.getMethod(name);
                method.invoke(this.webView);
            } catch (NoSuchMethodException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
        }
    }

    /**
     * Handles the page-side requests that need the app: database storage quota and geolocation
     * prompts.
     */
    final class ArchiveChromeClient extends WebChromeClient {
        private ArchiveChromeClient() {
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page asked for; for example, an estimated 5 MB becomes a
            // 10 MB quota, whatever the current or total usage.
            quotaUpdater.updateQuota(estimatedSize * 2L);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Both permissions must already be granted to allow the origin at once; the final
                // false means WebView does not remember the grant.
                if (ContextCompat.checkSelfPermission(Htmlarchive_1613405046_8ff9b95801.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Htmlarchive_1613405046_8ff9b95801.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // The callback is kept so the answer can be given later from the dialog or the
                    // permission result.
                    geoCallback = callback;
                    geoOrigin = origin;
                    // A rationale dialog appears first if the system asks for one for either
                    // permission; otherwise the system request is made directly.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405046_8ff9b95801.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405046_8ff9b95801.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Negative denies the origin right away. Positive starts the
                                // system request, whose answer arrives in
                                // onRequestPermissionsResult. Any other value leaves the prompt
                                // unanswered.
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        return;

                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Htmlarchive_1613405046_8ff9b95801.this, locationPermissions, 1);
                                        return;

                                    default:
                                        break;
                                }
                            }
                        };
                        // Dismissing the dialog without a button counts as denial.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(Htmlarchive_1613405046_8ff9b95801.this);
                        // Both listener registrations get the same buttonListener, which tells the
                        // buttons apart only by the which value.
                        AlertDialog alertDialog = builder.setMessage(message).a(buttonListener).b(buttonListener).setOnCancelListener(cancelListener).create();
                        alertDialog.show();
                    } else {
                        ActivityCompat.requestPermissions(Htmlarchive_1613405046_8ff9b95801.this, locationPermissions, 1);
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Routes every navigation and load error of the WebView, and remembers the last routed URL in
     * lastUrl.
     */
    final class ArchiveViewClient extends WebViewClient {
        private ArchiveViewClient() {
        }

        /**
         * Returns true when the URL was dealt with here and the WebView must not load it, false to
         * let the WebView load it. The checks run in order: app links, tel, sms, mailto, geo,
         * market and vnd.youtube, then the externalHandling split. Nearly every branch records
         * lastUrl so a later about:blank can replay it.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            // A failed app link still counts as handled; the user only sees a toast.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Htmlarchive_1613405046_8ff9b95801.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }
            if ("tel".equals(scheme)) {
                // Phone numbers are normalized before the dialer intent is built; ACTION_DIAL
                // opens the dialer without placing a call.
                launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            if (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }
            if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            if (externalHandling) {
                Uri uri1 = null;
                try {
                    // Links UriUtils marks as WebView-loadable stay in the WebView even in
                    // external mode.
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        lastUrl = url;
                        return false;
                    }
                    uri1 = IntentFactory.toExternalUri(uri);
                    String uri1StringNonLegacy = uri1.toString();
                    try {
                        IntentHelper.openInExternalApp(view.getContext(), uri1StringNonLegacy);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = uri1StringNonLegacy;
                    return true;
                } catch (Exception ex) {
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else if (uri1 != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri1)), Toast.LENGTH_SHORT).show();
                        lastUrl = uri1.toString();
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = url;
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else {
                // A navigation to about:blank replays lastUrl instead of showing a blank page. If
                // lastUrl has one of the intent schemes listed below, it goes back through this
                // method, so a lastUrl with scheme geo opens the map app again. Otherwise lastUrl
                // is loaded in the WebView.
                if ("about:blank".equalsIgnoreCase(url)) {
                    Uri lastUri = Uri.parse(lastUrl);
                    boolean interceptLast = false;
                    if (lastUri != null) {
                        String scheme2 = lastUri.getScheme();
                        if ("andromo".equals(scheme2) || "tel".equals(scheme2) || "mailto".equals(scheme2) || "geo".equals(scheme2) || "market".equals(scheme2) || "vnd.youtube".equals(scheme2) || "sms".equals(scheme2) || "smsto".equals(scheme2)) {
                            interceptLast = true;
                        }
                    }
                    if (interceptLast) {
                        // The recursive result is ignored; the blank navigation is consumed either
                        // way.
                        handleUrlOverride(view, lastUri);
                    } else {
                        view.loadUrl(lastUrl);
                    }
                    return true;
                }
                // Ordinary links are recorded and loaded by the WebView itself.
                lastUrl = url;
                return false;
            }
        }

        /**
         * Last URL this client routed, starting empty; read only by the about:blank replay.
         */
        String lastUrl = "";

        /**
         * Acts only when the failing URL is the current page, so errors for other URLs sent to the
         * request-based callback are ignored. The blank load hides the error page, and
         * onPageStarted leaves currentUrl alone for about:blank, so Retry requests the failed page
         * again.
         */
        private void showConnectionError(final WebView view, String url) {
            if (!(currentUrl == null) && currentUrl.equals(url)) {
                view.loadUrl("about:blank");
                // The dialog is skipped while paused or finishing, which avoids attaching it to a
                // window that is going away.
                if (resumed && !Htmlarchive_1613405046_8ff9b95801.this.isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Htmlarchive_1613405046_8ff9b95801.this);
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
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Ends the progress indicator started by showLoading and pushes cookies to storage.
            loading = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                // Clearing history on the blank page means that after a connection error, Back in
                // onKeyDown leaves the activity instead of stepping through earlier pages.
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is excluded so currentUrl keeps the real page for Retry and the refresh
            // item.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;
            showLoading();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showConnectionError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            Uri uri = request.getUrl();
            // The request-based variant passes the request URL, so showConnectionError's equality
            // check filters out errors for anything but the current page.
            showConnectionError(view, uri.toString());
        }

        /**
         * The renderer is gone, so the WebView cannot be used again. It is destroyed and nulled,
         * and returning true keeps the app process alive. Code that touches webView afterwards
         * must handle null.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer platforms call this variant; both variants share handleUrlOverride.
            Uri uri = request.getUrl();
            return handleUrlOverride(view, uri);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed and nothing is loaded.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            Uri uri = Uri.parse(url);
            return handleUrlOverride(view, uri);
        }

        /**
         * Records lastUrl before trying. On any failure it toasts and returns false, but the
         * caller ignores the result and still reports the link as handled.
         */
        private boolean launchExternalIntent(Uri intent, String scheme) {
            lastUrl = intent.toString();
            try {
                Intent actionIntent = IntentHelper.createSmsIntent(intent, scheme);
                startActivity(actionIntent);
                return true;
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * An errorMessage of 0 suppresses the toast; lastUrl is recorded even if no activity can
         * take the intent.
         */
        private boolean launchIntent(String action, Uri intent, int errorMessage) {
            lastUrl = intent.toString();
            try {
                Intent actionIntent = new Intent(action, intent);
                startActivity(actionIntent);
                return true;
            } catch (Exception ex) {
                if (errorMessage != 0) {
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }
    }

    /**
     * The expanded refresh action view serves as the loading indicator; onPageFinished collapses
     * it.
     */
    protected final void showLoading() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected final String getActivityTypeName() {
        return "HTML Archive";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Htmlarchive_1613405046_8ff9b95801_activity_title);
        // Must run before any CookieSyncManager.getInstance call, which happens in onPageFinished,
        // onPause and onResume.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ArchiveChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new ArchiveViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases are kept under the app's own data directory.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed content and third-party cookie settings exist only from Lollipop onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Zoom stays available by pinch while the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // A download is first offered to any app that can view the URL with its MIME type. If none
        // can, the bare URL goes to openInExternalApp, and a toast appears only when both fail.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                i.setDataAndType(uri, mimetype);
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
        String navigationPath = "";
        Intent intent = getIntent();
        if (intent != null) {
            navigationPath = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
        }
        if ((navigationPath == null || navigationPath.equals(""))) {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Htmlarchive_1613405046_8ff9b95801_webview_content));
            }
        } else {
            navigationPath = "file:///android_asset/Htmlarchive_1613405046_8ff9b95801" + navigationPath;
            webView.loadUrl(navigationPath);
        }

        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // The menu can be built after a load has started, so the loading flag is checked here.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            showLoading();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Htmlarchive_1613405046_8ff9b95801_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back steps back through WebView history before leaving the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Every item except refresh is left to the base class.
        if (id != R.id.refresh) {

            return super.onOptionsItemSelected(item);
        }
        // Reloading currentUrl rather than calling reload means that after an error has swapped in
        // about:blank, the failed page is requested again; reload is used only before any page has
        // started.
        if (webView != null) {
            if (currentUrl != null) {
                webView.loadUrl(currentUrl);
            } else {
                webView.reload();
            }
        }
        return true;
    }

    /**
     * True between onResume and onPause; showConnectionError shows its dialog only while it is
     * true.
     */
    private boolean resumed;

    @Override
    public void onPause() {
        super.onPause();
        // Pauses WebView work and stops periodic cookie syncing while the activity is in the
        // background.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1 with a pending prompt is handled here. The origin is allowed only if the
        // results are non-empty and all granted; for example, [GRANTED, DENIED] breaks at index 1
        // and denies it. An empty array, as from an interrupted request, also denies it.
        boolean allGranted = true;
        if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
            if (grantResults.length > 0) {
                int length = grantResults.length;
                int index = 0;
                do {
                    if (index >= length) {
                        break;
                    }
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                    ++index;
                } while (true);
            } else {
                allGranted = false;
            }

            geoCallback.invoke(geoOrigin, allGranted, false);
            // Clearing the pending prompt stops a later result from answering the same callback
            // twice.
            geoCallback = null;
            geoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * URL of the last non-blank page that started loading; null before the first page starts, and
     * read by the error dialog and the refresh item.
     */
    private String currentUrl;

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: resumes the WebView and cookie syncing, and allows error dialogs again.
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView state goes into outState, and it is what onCreate restores when there
        // is no navigation extra.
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

}
