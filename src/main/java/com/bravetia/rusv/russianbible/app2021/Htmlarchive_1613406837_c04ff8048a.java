/*
 * Shows bundled HTML pages, or a configured start URL, in a WebView and decides where each tapped
 * link goes. onCreate configures the WebView and installs ArchiveChromeClient, for storage quota
 * and geolocation prompts, and ArchiveWebViewClient, for navigation, loading state and load
 * errors. Link taps pass through shouldOverrideUrlLoading into handleUrl, which hands phone, SMS,
 * mail, map, store and video links to other apps and lets ordinary pages load inline. lastUrl
 * records each handled target so that a later about:blank navigation can replay it. A geolocation
 * prompt that needs runtime permission keeps its callback and origin in fields until
 * onRequestPermissionsResult answers request code 1.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class Htmlarchive_1613406837_c04ff8048a extends AndromoActivity {
    /**
     * Both permissions are requested together under request code 1, and onRequestPermissionsResult
     * allows location only if every entry is granted.
     */
    private static String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Static, so one helper is shared by all instances of this screen; shouldShowAds queries it
     * with the key "none".
     */
    private static AndromoActivity.AdHelper andromoHelper = new AndromoActivity.AdHelper();

    /**
     * Main-frame URL of the page being loaded, set in onPageStarted for every URL except
     * about:blank. Refresh, the Retry button and showConnectionError all rely on it still naming
     * the real page after the error path has swapped in about:blank.
     */
    private String currentUrl;
    /**
     * True only between onResume and onPause; showConnectionError shows its dialog only while this
     * is set.
     */
    private boolean resumed;
    private int lastPosition = -1;
    /**
     * When true, handleUrl sends most non-special links to external apps. SMS links then also take
     * that branch, because the sms/smsto case is checked only while this is false.
     */
    private boolean externalLinks = false;
    /**
     * True from onPageStarted until onPageFinished; onCreateOptionsMenu reads it to restart the
     * refresh indicator if the menu is built mid-load.
     */
    private boolean loading = false;
    /**
     * While false, geolocation stays disabled in the WebView settings and every page prompt is
     * denied at once without asking the user.
     */
    private boolean locationEnabled = false;
    /**
     * Drives the zoom support, built-in zoom, overview mode and wide viewport settings in
     * onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Pending geolocation answer, kept while the system permission request or the rationale dialog
     * is open; onRequestPermissionsResult invokes it and clears it together with locationOrigin.
     */
    private GeolocationPermissions.Callback locationCallback = null;
    private String locationOrigin = null;

    @Override
    public final String[] getActivityClassNames() {
        // Class names come from a string array resource, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTypeName() {
        return "HTML Archive";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Htmlarchive_1613406837_c04ff8048a_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        return andromoHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        // The layout must provide webView1 and contentAdLayout, because onCreate and loadAds look
        // both of them up by id.
        setContentView(R.layout.webview_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // Loads the content banner into the layout's ad container after the base class has done
        // its own ad loading.
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /**
     * Becomes null after onRenderProcessGone destroys it, which is why the key, menu, lifecycle
     * and save-state paths check for null.
     */
    WebView webView;

    /**
     * Answers WebView requests for more web-database storage and for permission to use
     * geolocation.
     */
    final class ArchiveChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long currentQuota, final long estimatedSize, final long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page estimates, so it has room to grow; an estimate of 5
            // MB is answered with a 10 MB quota.
            quotaUpdater.updateQuota(2 * estimatedSize);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Location is disabled for this screen, so the page is refused at once and the refusal
            // is not remembered.
            if (!locationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }
            // If both runtime permissions are already held, the origin is allowed immediately; the
            // last argument false means the WebView will ask again next time.
            if (ActivityCompat.checkSelfPermission(Htmlarchive_1613406837_c04ff8048a.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Htmlarchive_1613406837_c04ff8048a.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
                return;
            }
            // The callback and origin are stored before asking, because the answer arrives later
            // through the dialog handlers or onRequestPermissionsResult.
            locationCallback = callback;
            locationOrigin = origin;
            // If the user denied either permission before, a rationale dialog is shown first
            // instead of going straight to the system request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406837_c04ff8048a.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406837_c04ff8048a.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                final String message = getString(R.string.location_permission_request);
                final DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
                    @Override
					@SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Positive choice starts the system request; its result comes back
                                // through onRequestPermissionsResult with request code 1.
                                ActivityCompat.requestPermissions(Htmlarchive_1613406837_c04ff8048a.this, locationPermissions, 1);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Negative choice refuses the page's location request without a
                                // system prompt.
                                locationCallback.invoke(locationOrigin, false, false);
                                break;
                            default:
                                break;
                        }
                    }
                };
                // Dismissing the dialog refuses the request, so the page gets an answer instead of
                // waiting indefinitely.
                final DialogInterface.OnCancelListener cancelHandler = new DialogInterface.OnCancelListener() {
                    @Override
					@SuppressWarnings("deprecation")
					public void onCancel(DialogInterface dialog) {
                        locationCallback.invoke(locationOrigin, false, false);
                    }
                };
                final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613406837_c04ff8048a.this).setMessage(message).a(handler).b(handler).setOnCancelListener(cancelHandler).create();
                dialog.show();
            } else {
                // No rationale is needed, so the system permission dialog is shown directly.
                ActivityCompat.requestPermissions(Htmlarchive_1613406837_c04ff8048a.this, locationPermissions, 1);
            }
        }
    }

    int currentIndex = -1;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
	public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Htmlarchive_1613406837_c04ff8048a_activity_title);
        // Creates the cookie sync singleton; onResume, onPause and onPageFinished call getInstance
        // on it and need it to exist first.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ArchiveChromeClient());
        // Geolocation is switched on in the WebView only when location is enabled; otherwise the
        // prompt handler refuses every request anyway.
        if (locationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new ArchiveWebViewClient());
        // Archive pages can run scripts, open windows from script, and use web databases and DOM
        // storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web databases are kept under the app's private data directory, with the path built from
        // the package name.
        webView.getSettings().setDatabasePath(("/data/data/" + getPackageName() + "/databases/"));
        webView.getSettings().setDomStorageEnabled(true);
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
        android.webkit.CookieManager.getInstance();
        android.webkit.CookieManager.setAcceptFileSchemeCookies(true);
        // From Lollipop on, mixed secure and plain content is handled in compatibility mode and
        // third-party cookies are accepted for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom follows zoomEnabled, while the on-screen zoom buttons are always hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Downloads are offered to any app that can view the URL with its MIME type. If none can,
        // openInExternalApp is tried with the URL alone, and a toast is shown only if that also
        // fails.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
                final Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    try {
                        IntentHelper.openInExternalApp(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Chooses the first page in this order: a page path from the launching intent, then saved
        // WebView state, then the configured content URL.
        String page = "";
        final Intent i = getIntent();
        if (i != null) {
            page = i.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
        }
        if (page != null && !page.equals("")) {
            final String url2 = ("file:///android_asset/Htmlarchive_1613406837_c04ff8048a" + page);
            webView.loadUrl(url2);
        } else if (savedInstanceState != null) {
            // Restores history and position saved by onSaveInstanceState when no explicit page was
            // requested.
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Htmlarchive_1613406837_c04ff8048a_webview_content));
        }
        // Requests the content banner directly from onCreate, in addition to the loadAds path.
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /**
     * Null until the options menu is inflated; startRefreshAnimation and onPageFinished check for
     * that before using it.
     */
    MenuItem refreshItem;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        // A load may have started before the menu existed, so the indicator is started here to
        // match the current loading state.
        if (loading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back first steps through the WebView's own history; only when there is no history, or no
        // WebView, does it reach the default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Loading currentUrl instead of calling reload means that, after the error
                    // path has shown about:blank, refresh brings back the page that failed.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                        break;
                    }
                    webView.reload();
                    break;
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView and stops cookie syncing while the screen is not in front; onResume
        // reverses both steps.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only a code 1 result with a pending callback belongs to the geolocation flow; anything
        // else goes to the superclass.
        if (requestCode != 1 || locationCallback == null || locationOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        boolean allowed = false;
        // An empty result array, as when the request is interrupted, leaves allowed false;
        // otherwise every entry must be granted.
        if (grantResults.length > 0) {
            allowed = true;
            for (int value : grantResults) {
                if (value != PackageManager.PERMISSION_GRANTED) {
                    allowed = false;
                    break;
                }
            }
        }
        // Answers the page once, then clears the pending pair so a later result cannot reuse it.
        locationCallback.invoke(locationOrigin, allowed, false);
        locationCallback = null;
        locationOrigin = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView, restarts cookie syncing, and marks the screen as visible so error
        // dialogs may be shown.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Saves WebView history so onCreate can restore it when it is recreated without a page
            // extra.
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
     * Looks up a public no-argument WebView method by name and calls it; if it is missing or
     * fails, nothing happens.
     */
    private void invokeWebViewMethod(final String name) {
        if (webView != null) {
            try {
                final Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
                // method not available; ignore
            }
        }
    }

    /**
     * Expands the refresh item's action view as a loading indicator; onPageFinished collapses it
     * again.
     */
    protected final void startRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    /**
     * Routes link navigation, tracks loading state for the refresh item, and replaces a failed
     * main page with a blank page and a retry dialog.
     */
    final class ArchiveWebViewClient extends WebViewClient {
        /**
         * Last URL handled or handed to another app. The about:blank case in handleUrl replays it,
         * re-dispatching special schemes and loading anything else.
         */
        String lastUrl = "";

        /**
         * Returning true means the WebView must not load the URI itself, and false lets it load.
         * Checks run in order, so app links take precedence over every scheme test and the scheme
         * cases over externalLinks.
         */
        private boolean handleUrl(final WebView view, final Uri uri) {
            final String scheme = uri.getScheme();
            final String url = uri.toString();
            String openFallback = null;
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Htmlarchive_1613406837_c04ff8048a.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                }
                // App links count as handled even when opening failed; the toast is the only
                // feedback.
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // Phone links open the dialer with the normalized number, so the user still has to
                // confirm the call.
                startIntentWithFallback("android.intent.action.DIAL", IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                startExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                // handleUrl returns true for this and the other hand-off cases whether or not an
                // app started; startIntentWithFallback shows its own toast on failure.
                startIntentWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                startIntentWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                startIntentWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                startIntentWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (externalLinks) {
                Uri url2 = null;
                try {
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        lastUrl = url;
                        return false;
                    }
                    url2 = IntentFactory.toExternalUri(uri);
                    openFallback = url2.toString();
                    try {
                        IntentHelper.openInExternalApp(view.getContext(), openFallback);
                    } catch (ActivityNotFoundException ex3) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = openFallback;
                    return true;
                } catch (Exception ex) {
                    // fall through to the error message below
                }
                // Reached only after an exception. Inline URIs get a shortened failure message; a
                // converted URI is reported by its converted form and recorded; otherwise the
                // original is reported.
                if (UriUtils.shouldLoadInWebView(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, new Object[]{UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))}), Toast.LENGTH_SHORT).show();
                } else if (url2 != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(url2)}), Toast.LENGTH_SHORT).show();
                    lastUrl = openFallback;
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                }
                lastUrl = url;
                return true;
            } else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else {
                // about:blank replays lastUrl. If that was a hand-off scheme it is dispatched
                // through handleUrl again, so after a mailto link the mail app is reopened instead
                // of the blank page being loaded.
                if ("about:blank".equalsIgnoreCase(url)) {
                    final Uri uri2 = Uri.parse(lastUrl);
                    boolean sendOpenFallback = false;
                    if (uri2 != null) {
                        final String fallbackScheme = uri2.getScheme();
                        if ("andromo".equals(fallbackScheme) || "tel".equals(fallbackScheme) || "mailto".equals(fallbackScheme) || "geo".equals(fallbackScheme) || "market".equals(fallbackScheme) || "vnd.youtube".equals(fallbackScheme) || "sms".equals(fallbackScheme) || "smsto".equals(fallbackScheme)) {
                            sendOpenFallback = true;
                        }
                    }
                    if (sendOpenFallback) {
                        handleUrl(view, uri2);
                    } else {
                        view.loadUrl(lastUrl);
                    }
                    return true;
                }
                // Ordinary URLs are recorded and loaded by the WebView itself.
                lastUrl = url;
                return false;
            }
        }

        /**
         * Records the URI before trying, so a failed attempt still counts as the last URL. A
         * failMessageId of 0 suppresses the toast.
         */
        private boolean startIntentWithFallback(final String action, final Uri uri, final int failMessageId) {
            lastUrl = uri.toString();
            try {
                startActivity(new Intent(action, uri));
                return true;
            } catch (Exception e) {
                if (failMessageId != 0) {
                    Toast.makeText(getApplicationContext(), failMessageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * SMS links get an intent built by createSmsIntent from the URI and its scheme, with a
         * generic toast if no app accepts it.
         */
        private boolean startExternalIntent(final Uri uri, final String scheme) {
            lastUrl = uri.toString();
            try {
                startActivity(IntentHelper.createSmsIntent(uri, scheme));
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Acts only when the failing URL is the main page, so failed images or scripts do not
         * blank the screen. The dialog appears only while the screen is resumed and not finishing.
         */
        private void showConnectionError(final WebView view, final String url) {
            if (currentUrl != null && currentUrl.equals(url)) {
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613406837_c04ff8048a.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
						@SuppressWarnings("deprecation")
						public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                // Retry reloads currentUrl, which still names the failed page
                                // because onPageStarted ignores about:blank.
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
						@SuppressWarnings("deprecation")
						public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        @Override
        public final void onLoadResource(WebView view, final String url) {
        }

        @Override
        @SuppressWarnings("deprecation")
		public final void onPageFinished(WebView view, String url) {
            // Ends the loading state, collapses the refresh indicator, and flushes cookies after
            // every page.
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            // Once the blank error page has loaded, history is cleared so Back does not walk
            // through the error state.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is not recorded, so currentUrl keeps pointing at the real page for
            // refresh and retry.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;
            startRefreshAnimation();
        }

        @Override
        @SuppressWarnings("deprecation")
		public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            // Older error callback; it follows the same path as the request-based overload below.
            showConnectionError(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
		public final void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
            error.getErrorCode();
            // Newer error callback, matched against currentUrl by the request URL's string form.
            showConnectionError(view, request.getUrl().toString());
        }

        @Override
		public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Destroys the dead WebView and drops the reference; returning true tells the system
            // the app has handled the crash, and later code relies on the null checks.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // API 24 and later deliver a WebResourceRequest, and its URI goes straight to
            // handleUrl.
            return handleUrl(view, request.getUrl());
        }

        @Override
        @SuppressWarnings("deprecation")
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is blocked and stored as lastUrl, so nothing is loaded.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }
    }

}
