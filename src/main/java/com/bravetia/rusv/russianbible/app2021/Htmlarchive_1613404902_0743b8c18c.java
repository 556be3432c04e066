/*
 * Shows a bundled HTML archive in a WebView and decides, link by link, whether the WebView loads a
 * URL or it is handed to another app by scheme. ArchiveWebViewClient sends each link through
 * shouldOpenUri, which records the last routed URL in lastUrl. It tracks the current page in
 * currentUrl so that refresh and the retry dialog can reload it after an error has replaced it
 * with a blank page. ArchiveChromeClient answers geolocation prompts, and a prompt that needs a
 * runtime permission is parked in geoCallback/geoOrigin until onRequestPermissionsResult answers
 * it. The lifecycle methods forward pause and resume to the WebView, start and stop cookie
 * syncing, and save and restore the WebView's state.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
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

import com.bravetia.rusv.russianbible.app2021.AdConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Htmlarchive_1613404902_0743b8c18c extends AndromoActivity {
    /**
     * Both location permissions are requested together, and a geolocation prompt is granted only
     * when both are held.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    int currentIndex = -1;
    private int pendingTrackIndex = -1;
    WebView webView;

    MenuItem refreshItem;
    /**
     * Last real page started in the WebView. about:blank never overwrites it, so refresh and retry
     * still know which page to reload after an error.
     */
    private String currentUrl;
    /**
     * Set to false here and not reassigned in this class, so in shouldOpenUri the sms branch
     * applies and the external-links branch is skipped.
     */
    private boolean externalLinksAllowed = false;
    /**
     * True between onPageStarted and onPageFinished. onCreateOptionsMenu reads it so a menu built
     * in the middle of a load still shows the refresh item expanded.
     */
    private boolean pageLoading = false;
    /**
     * False here, so geolocation is not enabled in onCreate and every geolocation prompt is
     * denied.
     */
    private boolean locationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * True only between onResume and onPause. It keeps the connection-error dialog from being
     * shown while the activity is not in the foreground.
     */
    private boolean resumed;
    /**
     * Pending geolocation answer, held while the system permission request or the rationale dialog
     * is open. Cleared once onRequestPermissionsResult has used it.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static AndromoActivity.AdHelper helper = new AndromoActivity.AdHelper();

    /**
     * Looks up a public no-argument WebView method by name and calls it on the current WebView.
     * Missing methods and failed calls are ignored, and nothing happens when webView is null, such
     * as after the render process is gone.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
        }
    }

    @Override
    protected final String getActivityTypeName() {
        return "HTML Archive";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Htmlarchive_1613404902_0743b8c18c_activity_title);
    }

    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean shouldShowAds() {
        // Delegates to the shared helper, passing this activity and the literal string as given.
        return helper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.webview_main);
    }

    /**
     * Expands the refresh item's action view while a page loads. onPageFinished collapses it
     * again, and nothing happens before the menu has been created.
     */
    protected final void refreshMenuItem() {
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // onCreate loads the same content banner directly, so this covers later ad reloads started
        // through the superclass.
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * lastUrl remembers the most recent URL this client routed or recorded. When about:blank
     * arrives it is used to go back to the page or intent that preceded the blank page.
     */
    final class ArchiveWebViewClient extends WebViewClient {
        String lastUrl = "";

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // On API 24 and later, requests take this overload and use the same routing as string
            // URLs.
            return shouldOpenUri(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            // A null or empty URL is recorded and swallowed. Returning true means the WebView
            // loads nothing.
            if (urlString == null || urlString.equals("")) {
                lastUrl = urlString;
                return true;
            }
            return shouldOpenUri(view, Uri.parse(urlString));
        }

        /**
         * Returns true when the link is handled here and the WebView must not load it, and false
         * to let the WebView load it. Branches are checked in order. For example, an https page
         * link with externalLinksAllowed false matches no scheme, is not the asset base or
         * about:blank, so it reaches the final branch: it is recorded in lastUrl and false is
         * returned.
         */
        private boolean shouldOpenUri(WebView view, Uri uri) {
            Context context;
            String message;
            Uri uri2 = null;
            String externalUrl = null;
            String scheme = uri.getScheme();
            String uriString = uri.toString();
            // App links are checked first, so they never reach the scheme checks. They are
            // consumed whether or not the app opens them, and a failure shows a toast.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Htmlarchive_1613404902_0743b8c18c.this, uri)) {
                    context = Htmlarchive_1613404902_0743b8c18c.this.getApplicationContext();
                    message = Htmlarchive_1613404902_0743b8c18c.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri));
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // The number is normalised and sent to the dialer action, which opens the dialer
                // rather than placing a call. If no dialer exists, launchIntent shows the given
                // message.
                launchIntent("android.intent.action.DIAL",IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri),5432),R.string.dialer_not_available);
                return true;
            } else if (!externalLinksAllowed && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchUriIntent(IntentFactory.prepareUri(uri,5432),scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntent("android.intent.action.VIEW",IntentFactory.prepareUri(uri,5418),R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntent("android.intent.action.VIEW",IntentFactory.prepareUri(uri,5418),R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntent("android.intent.action.VIEW",IntentFactory.prepareUri(uri,5432),R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntent("android.intent.action.VIEW",IntentFactory.prepareUri(uri,5383),R.string.no_app_found_to_open_url);
                return true;
            } else if (externalLinksAllowed) {
                // Any exception other than ActivityNotFoundException leaves this block, possibly
                // after uri2 has been built, and the code below then picks the failure message.
                try {
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        lastUrl = uriString;
                        return false;
                    }
                    uri2 = IntentFactory.toExternalUri(uri);
                    externalUrl = uri2.toString();
                    try {
                        IntentHelper.openInExternalApp(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Htmlarchive_1613404902_0743b8c18c.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = externalUrl;
                    return true;
                } catch (Exception e2) {
                    // Fall through and report the failure below
                }
                context = Htmlarchive_1613404902_0743b8c18c.this.getApplicationContext();
                // Picks the URI to show in the toast. A WebView-loadable URI is shown shortened. A
                // converted external URI is shown as converted and recorded in lastUrl. Anything
                // else is shown as given.
                if (UriUtils.shouldLoadInWebView(uri)) {
                    message = Htmlarchive_1613404902_0743b8c18c.this.getString(R.string.failed_to_open_url,
                            UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri)));
                } else if (uri2 != null) {
                    message = Htmlarchive_1613404902_0743b8c18c.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri2));
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    lastUrl = externalUrl;
                    return true;
                } else {
                    message = Htmlarchive_1613404902_0743b8c18c.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri));
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                lastUrl = uriString;
                return true;
            } else if ("file:///android_asset/webkit/".equals(uriString)) {
                return false;
            } else {
                // On about:blank, the URL recorded before the blank page is parsed again. A
                // special scheme is routed through shouldOpenUri again, ignoring its result, and
                // any other URL is reloaded in the WebView. The blank page itself is then
                // consumed.
                if ("about:blank".equalsIgnoreCase(uriString)) {
                    uri2 = Uri.parse(this.lastUrl);
                    if (uri2 != null) {
                        scheme = uri2.getScheme();
                    } else {
                        scheme = null;
                    }
                    // Includes "andromo", which the branches above don't name, so such a URI goes
                    // back through the full routing, starting with the app-link check.
                    boolean isSpecialScheme = "andromo".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme);
                    if (isSpecialScheme) {
                        shouldOpenUri(view, uri2);
                    } else {
                        view.loadUrl(this.lastUrl);
                    }
                } else {
                    lastUrl = uriString;
                    return false;
                }
            }
            return true;
        }

        /**
         * Records the URI before trying, so lastUrl holds it even if no app accepts it. Returns
         * false on failure, but callers here ignore the result.
         */
        private boolean launchUriIntent(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createSmsIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * An errorMsg of 0 suppresses the toast. Any exception from startActivity, not just a
         * missing activity, counts as failure.
         */
        private boolean launchIntent(String action, Uri uri, int errorMsg) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorMsg != 0) {
                    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            // Excluding about:blank keeps the blank page loaded by showConnectionError from
            // replacing the page that retry and refresh should reload.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            pageLoading = true;
            // Opens the refresh item's loading state. This does nothing until onCreateOptionsMenu
            // has stored refreshItem.
            refreshMenuItem();
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            pageLoading = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }
            // Flushes cookies after each page, using the CookieSyncManager instance created in
            // onCreate.
            CookieSyncManager.getInstance().sync();
            // Clears history on the blank error page, so the back key finds no history and falls
            // through to the default behaviour.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        /**
         * Once the render process is gone, the WebView is unusable. It is destroyed and the field
         * nulled, and returning true keeps the whole app from being killed. Code that touches
         * webView afterwards must allow for null; onKeyDown checks for it.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Destroy the WebView, as its render process no longer exists, to avoid future problems
            if (webView != null) {
                webView.destroy();
                // Nulls the field so later reflective calls, refresh and back handling skip the
                // destroyed WebView.
                webView = null;
            }
            return true;
        }

        /**
         * Acts only when the failing URL is the current page. A failed image or script with a
         * different URL is ignored. For example, currentUrl is page P and resource R fails, so no
         * dialog is shown.
         */
        private void showConnectionError(final WebView view, String url) {
            if (currentUrl != null && currentUrl.equals(url)) {
                view.loadUrl("about:blank");
                // The dialog is shown only to a resumed activity that is not finishing. The blank
                // page is loaded either way.
                if (resumed && !(Htmlarchive_1613404902_0743b8c18c.this.isFinishing())) {
                    //Connection error detected
                    (new AlertDialog.Builder(Htmlarchive_1613404902_0743b8c18c.this)).setTitle("No Internet connection").setMessage("Please check your connection and try again.").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                // Reads currentUrl when the button is pressed, not when the dialog
                                // was built.
                                view.loadUrl(currentUrl);
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showConnectionError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            showConnectionError(view, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, final String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, final String url) {
        }
    }

    final class ArchiveChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, so an estimate of 1,000,000 bytes yields a quota of
            // 2,000,000.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // The retain argument is false in every answer, so the WebView asks again for later
            // requests from the same origin.
            if (locationEnabled) {
                // Check for permissions
                if (ContextCompat.checkSelfPermission(Htmlarchive_1613404902_0743b8c18c.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Htmlarchive_1613404902_0743b8c18c.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // Kept for onRequestPermissionsResult or the dialog listeners. A later prompt
                    // arriving before the answer replaces them.
                    geoCallback = callback;
                    geoOrigin = origin;
                    boolean shouldShowRequestPermissionRationale =
                            ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613404902_0743b8c18c.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613404902_0743b8c18c.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                    // With no rationale needed, the system dialog is requested directly. Request
                    // code 1 is the code onRequestPermissionsResult checks.
                    if (!shouldShowRequestPermissionRationale) {
                        ActivityCompat.requestPermissions(Htmlarchive_1613404902_0743b8c18c.this,
                                locationPermissions, 1);
                    } else {
                        String message = getString(R.string.location_permission_request);
                        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Htmlarchive_1613404902_0743b8c18c.this,
                                                locationPermissions, 1);
                                        break;

                                    // Refusing in the rationale dialog, or cancelling it, denies
                                    // without a system request. geoCallback is left set in that
                                    // case.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        (new AlertDialog.Builder(Htmlarchive_1613404902_0743b8c18c.this)).setMessage(message)
                                .a(dialogClickListener)
                                .b(dialogClickListener)
                                .setOnCancelListener(onCancelListener)
                                .create()
                                .show();
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }


    // [START APP LIFECYCLE EVENTS]

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Htmlarchive_1613404902_0743b8c18c_activity_title);

        // Must come before any CookieSyncManager.getInstance call, such as those in
        // onPageFinished, onPause and onResume.
        CookieSyncManager.createInstance(this);

        webView= (WebView)findViewById(R.id.webView1);
        // Both clients are installed before any URL is loaded below, so the first page already
        // goes through them.
        webView.setWebChromeClient(new Htmlarchive_1613404902_0743b8c18c.ArchiveChromeClient());
        if (locationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new Htmlarchive_1613404902_0743b8c18c.ArchiveWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Stores the web database under the app's own databases directory, built from the package
        // name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed content mode and third-party cookies exist only from Lollipop on, so older devices
        // skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // With zoomEnabled true, pinch zoom works while the on-screen zoom buttons stay hidden.
        // The page starts zoomed out to its wide viewport.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // Offers the download URL and its MIME type to any viewer app first. If none is
                // found, it opens the URL externally, and if that also fails it shows a toast.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimeType);

                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentHelper.openInExternalApp(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(Htmlarchive_1613404902_0743b8c18c.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
               }
            }
        });
        String navPage = "";
        Intent intent = getIntent();
        if(intent != null) {
            navPage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
        }
        // The extra is appended straight after the asset folder name, so it must start with a path
        // separator, e.g. "/index.html". Precedence: navigation extra, then saved WebView state,
        // then the default content URL.
        if (navPage != null && !navPage.equals("")) {
            String navUrl = "file:///android_asset/Htmlarchive_1613404902_0743b8c18c" + navPage;
            webView.loadUrl(navUrl);
        } else {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Htmlarchive_1613404902_0743b8c18c_webview_content));
            }
        }

        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Stored so that page-load callbacks can expand and collapse it. It stays null until the
        // menu exists.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            refreshMenuItem();
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Loads currentUrl rather than calling reload, because after an error the
                    // WebView shows about:blank and reload would just reload the blank page.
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
        // Pauses the WebView through reflection, stops cookie syncing, and marks the activity as
        // not resumed so that error dialogs are suppressed.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the location request, with a pending callback and origin, is handled here.
        // Everything else goes to the superclass.
        if (requestCode != 1 || geoCallback == null || geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        boolean granted = false;
        // Granted only if the result array is non-empty and every entry is granted. For example,
        // [GRANTED, DENIED] gives false, and an empty array, which an interrupted request can
        // give, also gives false.
        if (grantResults.length > 0) {
            for (int granResult:grantResults) {
                if (granResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                } else {
                    granted = true;
                }
            }
        }
        geoCallback.invoke(geoOrigin, granted, false);
        // Cleared after use so that a later, unrelated result cannot answer this prompt again.
        geoCallback = null;
        geoOrigin = null;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: resumes the WebView, restarts cookie syncing, and allows error dialogs
        // again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The WebView state is saved along with the superclass's.
        if (webView != null) {
            // Pairs with restoreState in onCreate, which is used only when no navigation extra is
            // present.
            webView.saveState(savedInstanceState);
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

    // [END APP LIFECYCLE EVENTS]
}
