/*
 * Shows bundled HTML pages in a WebView and decides, link by link, whether the WebView loads a URL
 * or another app opens it. onCreate sets up the WebView and installs ArchiveChromeClient, which
 * handles database quota and location prompts, and ArchiveWebViewClient, which handles navigation,
 * load errors and renderer crashes. It then loads a page named by the intent, the saved state, or
 * a default string resource, in that order. lastUrl is shared by the page-start callback, the
 * retry dialog and the refresh menu item. A location prompt is kept in geoCallback and geoOrigin
 * until onRequestPermissionsResult answers request code 1, and the lifecycle hooks pause and
 * resume the WebView and cookie syncing.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.Manifest;
import android.annotation.TargetApi;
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

/**
 * Activity that shows an HTML archive in a WebView.
 */
public class Htmlarchive_1613406934_712e531461 extends AndromoActivity {
    /**
     * Requested together under request code 1; onRequestPermissionsResult grants the origin only
     * if every entry in the result is granted.
     */
    private static String[] locationPermissions = new String[] { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };
    /**
     * Static, so one helper serves every instance of this activity; shouldShowAds asks it whether
     * ads are enabled.
     */
    private static AndromoActivity.AdHelper sharedHelper = new AndromoActivity.AdHelper();
    int pendingIndex = -1;
    private int unusedIndex = -1;
    WebView webView;
    /**
     * Last non-blank URL whose load started; the retry dialog and the refresh item reload it, and
     * it stays null until the first page starts.
     */
    private String lastUrl;
    /**
     * Set in onCreateOptionsMenu and null before the menu exists, which is why each use checks for
     * null.
     */
    MenuItem refreshItem;
    /**
     * While false, sms and smsto links get their own intent and the external-opening branch of
     * handleUrl is skipped.
     */
    private boolean openLinksExternally = false;
    /**
     * True between onResume and onPause; showRetryDialog builds its dialog only while this is
     * true.
     */
    private boolean resumed;
    /**
     * Set when a page starts and cleared when it finishes, so a menu created mid-load can still
     * show progress.
     */
    private boolean loading = false;
    /**
     * While false, onCreate leaves WebView geolocation off and every location prompt is refused at
     * once.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives the five zoom and viewport settings applied in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Hold a pending location prompt until the rationale dialog or the permission result answers
     * it; both are cleared once the result is delivered.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name and calls it on webView through
     * reflection, doing nothing when webView is null, as it is after a renderer crash.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            }
            // Failures are ignored; the call is best effort
            catch (NoSuchMethodException e) {
            }
            catch (IllegalAccessException e) {
            }
            catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Answers the page's requests for more database storage and for the device location.
     */
    final class ArchiveChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, so an estimate of 5 MB gives a 10 MB quota and
            // leaves room before the next quota request.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Do we have geolocation permissions?
                int fineLocTest = android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1613406934_712e531461.this, Manifest.permission.ACCESS_FINE_LOCATION);
                int coarseLocTest = android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1613406934_712e531461.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                // Both permissions must already be granted; passing false as the third argument
                // means the WebView does not retain the decision, so the origin is asked again on
                // a later prompt.
                if (fineLocTest == PackageManager.PERMISSION_GRANTED &&
                        coarseLocTest == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // Kept so the dialog handlers or onRequestPermissionsResult can answer the
                    // WebView later, after this method has returned.
                    geoCallback = callback;
                    geoOrigin = origin;

                    // show education UI
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406934_712e531461.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406934_712e531461.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // In the rationale dialog the negative button refuses the origin, and the
                        // positive button starts the system request under code 1, which
                        // onRequestPermissionsResult answers.
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                switch (id) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Htmlarchive_1613406934_712e531461.this, locationPermissions, 1);
                                        break;
                                }
                            }
                        };
                        // Dismissing the dialog without a button counts as a refusal, so the
                        // WebView is not left waiting for an answer.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface paramDialogInterface) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613406934_712e531461.this);
                        builder.setMessage(message)
                                .a(handler)
                                .b(handler)
                                .setOnCancelListener(cancelListener);
                        builder.create().show();

                    } else {
                        // No rationale is needed, so the system request starts at once; its answer
                        // arrives in onRequestPermissionsResult under request code 1.
                        ActivityCompat.requestPermissions(Htmlarchive_1613406934_712e531461.this, locationPermissions, 1);
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Decides for each navigation whether the WebView loads it or another app handles it, and
     * turns main-page load errors into a retry dialog.
     */
    final class ArchiveWebViewClient extends WebViewClient {
        /**
         * Last URL that handleUrl saw, launched or was about to load; it starts empty, and a later
         * navigation to about:blank replays it.
         */
        String lastRequestedUrl = "";
        /*
         * (non-Javadoc)
         * @see android.webkit.WebViewClient#shouldInterceptRequest(android.webkit.WebView, java.lang.String)
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebViewClient#onLoadResource(android.webkit.WebView, java.lang.String)
         */
        @Override
        public void onLoadResource(WebView view, String url) {
        }

        /**
         * Reacts only when the failing URL equals lastUrl, the page whose load last started, so a
         * failure for any other URL shows no dialog. The page is replaced by about:blank; because
         * onPageStarted never stores about:blank in lastUrl, Retry reloads the page that failed.
         * The dialog is skipped while the activity is paused or finishing.
         */
        private void showRetryDialog(final WebView view, String url) {
            if (lastUrl != null && lastUrl.equals(url)) {
                // onPageFinished clears history when about:blank finishes, so Back does not return
                // to this blank page.
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613406934_712e531461.this);
                    builder.setTitle("No Internet connection")
                            .setMessage("Please check your connection and try again.")
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (lastUrl != null) {
                                        view.loadUrl(lastUrl);
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            }
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older callback, which passes the failing URL as a string.
            showRetryDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            // Newer callback for API 24 and up, handled the same way with the URL taken from the
            // request.
            showRetryDialog(view, request.getUrl().toString());
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is left out so lastUrl still names the real page after an error blanks
            // the view.
            if (!url.equals("about:blank")) {
                lastUrl = url;
            }
            loading = true;
            // Expands the refresh item as a progress indicator; onPageFinished collapses it again.
            showRefreshProgress();
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Flushes cookies to storage after each finished page.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Null or empty URLs are consumed by returning true, so the WebView never tries to
            // load them.
            if (url == null || url.equals("")) {
                lastRequestedUrl = url;
                return true;
            }

            // All other URLs are parsed and go through handleUrl, the same path the newer overload
            // takes.
            return handleUrl(view, Uri.parse(url));
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        /**
         * Returns true when the navigation was handled here, by another app or by a replay, and
         * false when the WebView should load the URL itself. Checks run in order: app links, tel,
         * sms and smsto (only while links are not opened externally), mailto, geo, market,
         * vnd.youtube, then the external-opening branch, then about:blank replay. For example,
         * mailto:name@host launches a view intent and returns true, so the page stays as it was.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            boolean navigationHandled = false;

            String scheme = uri.getScheme();
            String pageNavigationUrl = uri.toString();

            // App links are always consumed here; a failed open only shows a toast.
            if (UriUtils.isAppLink(uri)) {
                boolean openingWasSuccessful = IntentHelper.openAppLink(Htmlarchive_1613406934_712e531461.this, uri);
                if (!openingWasSuccessful) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastRequestedUrl = uri.toString();
                return true;
            }

            // "tel" URIs always open the dialer
            if ("tel".equals(scheme)) {
                // tel links are handled whatever openLinksExternally says; the dial action opens
                // the dialer with the number but does not place the call.
                Uri digitsOnly = IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432);

                // The result of launchIntent is ignored; a missing dialer shows a toast and the
                // link still counts as handled.
                launchIntent(Intent.ACTION_DIAL, digitsOnly, R.string.dialer_not_available);
                return true;
            }

            // With links opened externally, sms and smsto are not caught here and reach the
            // external-opening branch below.
            if (!openLinksExternally) {
                // "sms" and "smsto" URIs get a dedicated intent unless links are opened externally
                if ("sms".equals(scheme) ||
                        "smsto".equals(scheme)) {
                    Uri smsUri = IntentFactory.prepareUri(uri, 5432);

                    launchExternalIntent(smsUri, scheme);
                    return true;
                }
            }

            if ("mailto".equals(scheme)) {
                Uri mailtoUri = IntentFactory.prepareUri(uri, 5418);

                launchIntent(Intent.ACTION_VIEW, mailtoUri, R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                Uri geoUri = IntentFactory.prepareUri(uri, 5418);

                launchIntent(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
                Uri marketUri = IntentFactory.prepareUri(uri, 5432);

                launchIntent(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                Uri youtubeUri = IntentFactory.prepareUri(uri, 5383);

                launchIntent(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
                return true;
            }

            // Every link not matched above either loads in the WebView, when
            // UriUtils.shouldLoadInWebView allows it, or is converted and handed to another app.
            if (openLinksExternally) {
                String urlToOpen = null;
                Uri newUri = null;

                try {
                    // Recorded before the check so a later about:blank replay finds this URL even
                    // when the WebView loads it.
                    lastRequestedUrl = pageNavigationUrl;

                    if (UriUtils.shouldLoadInWebView(uri)) {
                        // Let the WebView load this URL itself
                        return false;
                    }

                    newUri = IntentFactory.toExternalUri(uri);
                    urlToOpen = newUri.toString();
                    try {
                        // A missing app only shows a toast; the navigation still counts as
                        // handled.
                        IntentHelper.openInExternalApp(view.getContext(), urlToOpen);
                    } catch (android.content.ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastRequestedUrl = urlToOpen;
                    navigationHandled = true;
                } catch (Exception e) {
                    // The message depends on how far the attempt got, and every path through this
                    // block returns true so the WebView does not load the URL.
                    String msg;
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        msg = getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri)));
                    }
                    else if (newUri != null) {
                        // We were not successful in opening the new URL
                        msg = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(newUri));
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        lastRequestedUrl = urlToOpen;
                        return true;
                    }
                    else {
                        // We were not successful in opening the original URL
                        msg = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri));
                    }
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    lastRequestedUrl = pageNavigationUrl;
                    return true; // Do not allow the WebView to handle
                }
            }

            // Runs only while links are not opened externally, because the branch above either
            // returns or sets navigationHandled.
            if (!navigationHandled) {
                // This bundled asset page is left for the WebView to load.
                if ("file:///android_asset/webkit/".equals(pageNavigationUrl)) {
                    // Allow the WebView to load this internal asset page
                    return false;
                }

                // On about:blank, retry the previously requested URL, dispatching it again
                // if it had one of the externally handled schemes.
                if (pageNavigationUrl.equalsIgnoreCase("about:blank")) {
                    // Replays the last request: if it was tel:123, the tel branch runs again and
                    // the dialer opens; if it was an ordinary web page, the WebView loads it
                    // directly.
                    Uri lastUri = Uri.parse(lastRequestedUrl);
                    boolean lastUrlWasExternal = false;
                    if (lastUri != null) {
                        String lastScheme = lastUri.getScheme();
                        // These are the schemes the branches above send to other apps, plus
                        // andromo.
                        if ("andromo".equals(lastScheme) ||
                                "tel".equals(lastScheme) ||
                                "mailto".equals(lastScheme) ||
                                "geo".equals(lastScheme) ||
                                "market".equals(lastScheme) ||
                                "vnd.youtube".equals(lastScheme) ||
                                "sms".equals(lastScheme) ||
                                "smsto".equals(lastScheme)) {
                            lastUrlWasExternal = true;
                        }
                    }

                    if (lastUrlWasExternal) {
                        // The result of the nested call is ignored; the replay always counts as
                        // handled.
                        handleUrl(view, lastUri);
                        navigationHandled = true;
                    } else {
                        view.loadUrl(lastRequestedUrl);
                        navigationHandled = true;
                    }
                } else {
                    // Any other URL is recorded and false is returned, so the WebView loads it.
                    lastRequestedUrl = pageNavigationUrl;
                }
            }

            return navigationHandled;
        }

        /**
         * Attempts to launch an external sms Activity, showing a message if no app can handle it
         * @param uri the SMS uri
         * @param scheme the current scheme
         * @return true if the SMS activity launched successfully; false otherwise
         */
        private boolean launchExternalIntent(Uri uri, String scheme) {
            // The URI is recorded before the launch so an about:blank replay can find it even if
            // the launch fails.
            boolean navigationHandled = false;
            lastRequestedUrl = uri.toString();

            try {
                Intent intent = IntentHelper.createSmsIntent(uri, scheme);
                startActivity(intent);
                navigationHandled = true;
            } catch (Exception e) {
                // Any failure, including no app able to send messages, ends in a toast and a false
                // result, which handleUrl ignores.
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return navigationHandled;
        }

        /**
         * Starts an activity for the action and URI; an errorResource of 0 suppresses the toast,
         * though every caller here passes a message.
         */
        private boolean launchIntent(String action, Uri uri, int errorResource) {
            boolean navigationHandled = false;
            lastRequestedUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                navigationHandled = true;
            } catch (Exception e) {
                if (errorResource != 0) {
                    Toast.makeText(getApplicationContext(), errorResource, Toast.LENGTH_SHORT).show();
                }
            }
            return navigationHandled;
        }

        /**
         * Is called when the renderer has crashed. Destroys the WebView and sets the variable
         * to null. Returning true tells Android that the crash was handled.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // After this, the null checks in invokeWebViewMethod, onSaveInstanceState, the refresh
            // item and onKeyDown keep those paths away from the destroyed view.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            // Returning false would let the system end the app's process along with the crashed
            // renderer.
            return true;
        }
    }


    @Override
    protected final String getActivityTypeName() {
        return "HTML Archive";
    }

    @Override
    public final String[] getActivityClassNames() {
        // Class names come from a string array resource rather than code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Htmlarchive_1613406934_712e531461_activity_title);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected final boolean shouldShowAds() {
        // Whether ads show is left to the shared static helper, asked with this activity and the
        // string none.
        return sharedHelper.isEnabled(this, "none");
    }

    @Override
    public final void loadAds() {
        // Besides the base loading, a banner is placed in the contentAdLayout container; onCreate
        // loads the same banner directly as well.
        super.loadAds();
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /**
     * Expanding the refresh item's action view shows loading progress; before the menu exists this
     * does nothing, and onCreateOptionsMenu calls it again if a load is running.
     */
    protected final void showRefreshProgress() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }


    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        // The base pause runs first, then the WebView is paused and cookie syncing stops, matching
        // the steps onResume undoes.
        super.onPause();

        // onPause called - tell the webview it is safe to pause rendering
        invokeWebViewMethod("onPause");

        // stop syncing cookies
        CookieSyncManager.getInstance().stopSync();

        // record the fact that we're no longer running (for use with handlers launching dialogs, etc)
        resumed = false;
    }

    /**
     * @see android.app.Activity#onRequestPermissionsResult(int, String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 comes from the location prompt paths. Results {GRANTED, DENIED} set denied, so
        // the origin is refused; an empty array means the request was cancelled and is also
        // refused. Other codes, or code 1 with no pending prompt, fall through to the base method.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (geoCallback != null && geoOrigin != null) {
                    if (grantResults.length > 0) {
                        boolean denied = false;
                        for (int i : grantResults) {
                            if (i != PackageManager.PERMISSION_GRANTED) {
                                denied = true;
                                break;
                            }
                        }
                        // Answered without retaining the decision, then cleared so a later result
                        // cannot answer the same prompt twice.
                        geoCallback.invoke(geoOrigin, !denied, false);
                        geoCallback = null;
                        geoOrigin = null;
                        return;
                    } else {
                        // if request is cancelled, permission is denied
                        geoCallback.invoke(geoOrigin, false, false);
                        geoCallback = null;
                        geoOrigin = null;
                        return;
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        // Mirrors onPause: the WebView resumes, cookie syncing restarts, and resumed allows
        // dialogs again.
        super.onResume();

        // Tell the webview it is safe to continue rendering
        invokeWebViewMethod("onResume");

        // Sync cookies/localstorage values
        CookieSyncManager.getInstance().startSync();

        resumed = true;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // WebView state is saved only while the WebView exists; after a renderer crash none of it
        // is saved.
        if (webView != null) {
            webView.saveState(outState);
        }
    }


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The WebView is looked up after the base onCreate; if that view is not present, the setup
        // calls below fail with a NullPointerException.
        super.onCreate(savedInstanceState);

        setActivityTitle(R.string.Htmlarchive_1613406934_712e531461_activity_title);
        // Must run before any CookieSyncManager.getInstance call in onPause, onResume or
        // onPageFinished, which throws if no instance was created.
        CookieSyncManager.createInstance(this);


        webView = (WebView) findViewById(R.id.webView1);

        // Both clients are installed before any loadUrl below, so the first page already passes
        // through them.
        webView.setWebChromeClient(new ArchiveChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);  // consider using webView.getSettings().setGeolocationDatabasePath(path)
        }

        webView.setWebViewClient(new ArchiveWebViewClient());

        // Enable javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database files go under this app's own data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // From Lollipop on, mixed content uses compatibility mode and third-party cookies are
        // allowed for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // With zoomEnabled true, pinch zoom works with the on-screen controls hidden, and pages
        // open zoomed out to fit a wide viewport.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are handed to an app that can view them, falling back to opening the URL
        webView.setDownloadListener(new DownloadListener() {
            // First tries an app that can view this MIME type; if none exists the URL is opened
            // externally, and if that also fails a toast is shown.
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                }
                catch(android.content.ActivityNotFoundException anf) {
                    try {
                        IntentHelper.openInExternalApp(webView.getContext(), url);
                    } catch (android.content.ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // getStringExtra can return null when the extra is missing, which is why the check below
        // tests for both null and empty.
        String navigationPage = "";

        Intent intent = getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
        }

        // Priority is an explicit page extra, then saved state, then the default resource. The
        // extra is appended to the asset prefix as is, so it needs its own leading slash;
        // /index.html yields a path inside the archive's asset folder.
        if (navigationPage != null && !navigationPage.equals("")) {
            String url = "file:///android_asset/Htmlarchive_1613406934_712e531461" + navigationPage;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        else {
            webView.loadUrl(getString(R.string.Htmlarchive_1613406934_712e531461_webview_content));
        }


        // The banner is loaded here directly, in addition to the loadAds path.
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // onPageStarted may have run before the menu existed and found refreshItem null, so an
        // ongoing load expands the item now.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            showRefreshProgress();
        }
        return super.onCreateOptionsMenu(menu);

    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Reloads lastUrl when known, so after an error has blanked the view the real page
            // comes back rather than about:blank. The event is consumed even when the WebView is
            // gone after a renderer crash.
            case R.id.refresh:
                if (webView != null) {
                    if (lastUrl != null) {
                        webView.loadUrl(lastUrl);
                    }
                    else {
                        webView.reload();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history before leaving the activity; a null webView is
        // skipped here.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            // Back walks the WebView history first; the activity only handles Back once there is
            // nothing left to go back to.
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Reached only when onKeyDown did not consume the Back key, that is when the WebView has
        // no history left or is gone.
        super.onBackPressed();
    }
}
