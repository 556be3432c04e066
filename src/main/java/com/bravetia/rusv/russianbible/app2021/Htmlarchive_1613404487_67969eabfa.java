/*
 * Shows bundled HTML pages from the app's asset folder, or a page named by a string resource, in a
 * WebView. The WebView has JavaScript, DOM storage, databases and cookies switched on, plus
 * optional zoom and geolocation. onCreate configures the view and picks the first page.
 * ArchiveWebViewClient then decides for each navigation whether the WebView loads the URL or hands
 * it to a dialer, mail, map, market, video or SMS app, and shows a retry dialog when the current
 * page fails. ArchiveChromeClient answers storage quota and geolocation prompts, parking a
 * geolocation callback in geoCallback and geoOrigin until onRequestPermissionsResult resolves it,
 * while the lifecycle methods pause and resume the WebView and cookie syncing.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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

import java.lang.reflect.InvocationTargetException;

public class Htmlarchive_1613404487_67969eabfa extends AndromoActivity
{
    /**
     * Both location permissions are requested together with request code 1, which is the code
     * onRequestPermissionsResult checks for.
     */
    private static String[] locationPermissions = { android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION };
    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static AdHelper adHelper = new AdHelper();
    /**
     * Set in onCreateOptionsMenu and null until the menu exists, so every use checks it first.
     */
    MenuItem refreshItem;
    /**
     * Last main-page URL seen in onPageStarted other than about:blank. Refresh and the retry
     * dialog reload it, and showNoInternetDialog only reacts to errors for this URL.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; the no-connection dialog is only built while it is true.
     */
    private boolean resumed;
    WebView webView;

    @Override
    public final String[] getActivityClassNames()
    {
        // The class-name list is read from a string-array resource on each call.
        final Resources res = this.getResources();
        return res.getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTypeName()
    {
        return "HTML Archive";
    }

    @Override
    protected final String getActivityTitle()
    {
        return this.getString(R.string.Htmlarchive_1613404487_67969eabfa_activity_title);
    }

    @Override
    protected final boolean shouldShowAds()
    {
        // Ads are shown only if the helper enables them for this activity under the key "none".
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        this.setContentView(R.layout.webview_main);
    }

    @Override
    public final void loadAds()
    {
        super.loadAds();
        // Places a content banner in contentAdLayout after the superclass has loaded its own ads.
        AdLoader.loadBannerAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /**
     * Expands the refresh item's action view while a page is loading; onPageFinished collapses it
     * again.
     */
    protected final void updateRefreshItem()
    {
        if (this.refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setActivityTitle(R.string.Htmlarchive_1613404487_67969eabfa_activity_title);
        // Cookie syncing needs this instance to exist before onPause, onResume and onPageFinished
        // call CookieSyncManager.getInstance().
        CookieSyncManager.createInstance((Context)this);
        this.webView = (WebView)this.findViewById(R.id.webView1);
        this.webView.setWebChromeClient((WebChromeClient)new ArchiveChromeClient());
        // Geolocation is switched on in the WebView only when geolocationEnabled is true, and
        // ArchiveChromeClient checks the same flag before granting any prompt.
        if (this.geolocationEnabled)
        {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient((WebViewClient)new ArchiveWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Web database files are kept under the app's own data directory.
        this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
        // Mixed-content and third-party cookie settings exist only from Lollipop on, hence the
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // All four zoom settings follow zoomEnabled, while the on-screen zoom buttons stay hidden
        // even when pinch zoom is on.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // The WebView does not save downloads itself. The URL is offered to another app, first as
        // a VIEW intent typed with the MIME type, then through IntentHelper, and a toast is shown
        // if neither finds an app.
        this.webView.setDownloadListener((DownloadListener)new DownloadListener()
                                               {
                                                   @Override
                                                   public final void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength)
                                                   {
                                                       final Intent intent2;
                                                       (intent2 = new Intent("android.intent.action.VIEW")).setDataAndType(Uri.parse(url), mimetype);
                                                       try
                                                       {
                                                           Htmlarchive_1613404487_67969eabfa.this.startActivity(intent2);
                                                       }
                                                       catch (ActivityNotFoundException ke)
                                                       {
                                                           try
                                                           {
                                                               IntentHelper.openInExternalApp(Htmlarchive_1613404487_67969eabfa.this.webView.getContext(), url);
                                                           }
                                                           catch (ActivityNotFoundException e2)
                                                           {
                                                               Toast.makeText(Htmlarchive_1613404487_67969eabfa.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                                                           }
                                                       }
                                                   }
                                               }
        );
        String page = "";
        final Intent firstIntent = this.getIntent();
        if (firstIntent != null)
        {
            page = firstIntent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
        }
        final String assetBase = "file:///android_asset/Htmlarchive_1613404487_67969eabfa";
        if (page != null && !page.equals("") && isWithinAssetFolder(assetBase + page))
        {
            final String htmlPage = assetBase + page;
            this.webView.loadUrl(htmlPage);
        }
        else if (savedInstanceState != null)
        {
            // Saved state is restored only when no valid page extra was given, so an explicit page
            // wins over the saved history.
            this.webView.restoreState(savedInstanceState);
        }
        else
        {
            this.webView.loadUrl(this.getString(R.string.Htmlarchive_1613404487_67969eabfa_webview_content));
        }
        AdLoader.loadBannerAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The menu can be built after a page has already started loading, so the loading state is
        // applied to the refresh item here too.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.pageLoading)
        {
            this.updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    // Returns false when the URL path contains a parent-directory segment.
    private static boolean isWithinAssetFolder(final String url)
    {
        // Each path segment is also split on backslash characters, so a ".." hidden behind a
        // backslash is caught too. For example, a segment "..\y" splits into ".." and "y" and the
        // method returns false.
        for (final String segment : Uri.parse(url).getPathSegments())
        {
            for (final String part : segment.split("\\\\"))
            {
                if (part.equals(".."))
                {
                    return false;
                }
            }
        }
        return true;
    }

    // Calls a WebView lifecycle method by reflection, ignoring it when unavailable.
    private void invokeWebViewMethod(final String methodName)
    {
        if (this.webView != null)
        {
            try
            {
                // The method is looked up by name at run time, so a WebView lacking it, or a call
                // that throws, leaves the activity running. Every reflection failure is swallowed.
                WebView.class.getMethod(methodName).invoke(this.webView, new Object[0]);
            }
            catch (NoSuchMethodException ignored)
            {
            }
            catch (IllegalAccessException ex)
            {
            }
            catch (InvocationTargetException ignored2)
            {
            }
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        // Back steps back in WebView history before leaving the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack())
        {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Refresh reloads currentUrl rather than the WebView's own URL, so after an error has
        // replaced the page with about:blank it returns to the page that failed. With no
        // currentUrl yet, it falls back to reload().
        if (item.getItemId() == R.id.refresh)
        {
            if (webView != null)
            {
                if (currentUrl != null)
                {
                    webView.loadUrl(currentUrl);
                }
                else
                {
                    webView.reload();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Once the WebView is paused, cookie syncing stops and resumed turns false, so no error
        // dialog is opened while the activity is in the background.
        this.invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
        // Only request code 1 with a parked geolocation callback is handled here; any other result
        // goes to the superclass.
        if (requestCode == 1 && this.geoCallback != null && this.geoOrigin != null)
        {
            // granted becomes true only if there is at least one result and every result equals 0
            // (PackageManager.PERMISSION_GRANTED). For example, {0, 0} grants, while {0, -1} or an
            // empty array denies, because the labeled break skips the assignment.
            boolean granted = false;
            final int length = grantResults.length;
            checkResults:
            {
                if (length > 0)
                {
                    for (final int grantResult : grantResults)
                    {
                        if (grantResult != 0)
                        {
                            break checkResults;
                        }
                    }
                    granted = true;
                }
            }
            // The callback is answered once without retaining the choice, then cleared so a later
            // result cannot reuse it.
            this.geoCallback.invoke(this.geoOrigin, granted, false);
            this.geoCallback = null;
            this.geoOrigin = null;
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Counterpart of onPause: resumes the WebView, restarts cookie syncing and marks the
        // activity as in the foreground.
        this.invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The WebView state is saved along with the superclass's.
        if (this.webView != null)
        {
            // saveState stores the back/forward list that onCreate restores when no page extra is
            // given.
            this.webView.saveState(outState);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    int requestIndex = -1;
    private int savedIndex = -1;
    private boolean externalHandling = false;
    private boolean pageLoading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Routes every navigation of the WebView. lastUrl remembers the most recent URL it let through
     * or handed off, so that an about:blank navigation can replay it.
     */
    final class ArchiveWebViewClient extends WebViewClient
    {
        String lastUrl;

        private ArchiveWebViewClient()
        {
            this.lastUrl = "";
        }

        /**
         * Starts the SMS intent built by IntentHelper and returns true. If starting it throws
         * anything, a toast is shown and false is returned, and lastUrl is updated either way.
         */
        private boolean launchIntentForUri(final Uri uri, final String scheme)
        {
            final boolean protocolHandled = false;
            this.lastUrl = uri.toString();
            try
            {
                final Intent i = IntentHelper.createSmsIntent(uri, scheme);
                Htmlarchive_1613404487_67969eabfa.this.startActivity(i);
                return true;
            }
            catch (Exception ex)
            {
                Toast.makeText(Htmlarchive_1613404487_67969eabfa.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return protocolHandled;
            }
        }

        /**
         * Reacts only when the failing URL is the current main page, so a failed image or script
         * load does nothing. The page is replaced with about:blank, and the dialog is built only
         * while the activity is resumed and not finishing. Retry reloads currentUrl, which still
         * holds the failed page because onPageStarted skips about:blank.
         */
        private void showNoInternetDialog(final WebView view, final String failingUrl)
        {
            if (Htmlarchive_1613404487_67969eabfa.this.currentUrl != null && Htmlarchive_1613404487_67969eabfa.this.currentUrl.equals(failingUrl))
            {
                view.loadUrl("about:blank");
                if (Htmlarchive_1613404487_67969eabfa.this.resumed && !Htmlarchive_1613404487_67969eabfa.this.isFinishing())
                {
                    final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder((Context)Htmlarchive_1613404487_67969eabfa.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public final void onClick(final DialogInterface dialog, final int which)
                        {
                            if (Htmlarchive_1613404487_67969eabfa.this.currentUrl != null)
                            {
                                view.loadUrl(Htmlarchive_1613404487_67969eabfa.this.currentUrl);
                            }
                        }
                    }
                    );
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public final void onClick(final DialogInterface dialog, final int which)
                        {
                            dialog.dismiss();
                        }
                    }
                    );
                    builder.create().show();
                }
            }
        }

        /**
         * Returns true when the link is handled outside the WebView or blocked, and false to let
         * the WebView load it. App links are checked first. Then come tel, sms/smsto (only while
         * externalHandling is off), mailto, geo, market and vnd.youtube, each launched as an
         * intent. With externalHandling on, every other URL is then handled. After that come two
         * special internal URLs, and anything else loads normally.
         */
        private boolean handleUrlOverride(final WebView view, final Uri url)
        {
            final String scheme = url.getScheme();
            final String urlString = url.toString();
            if (UriUtils.isAppLink(url))
            {
                if (!IntentHelper.openAppLink((Activity)Htmlarchive_1613404487_67969eabfa.this, url))
                {
                    // A failure only shows a toast; the link still counts as handled, so the
                    // WebView does not try to load it.
                    Toast.makeText(Htmlarchive_1613404487_67969eabfa.this.getApplicationContext(), (CharSequence)Htmlarchive_1613404487_67969eabfa.this.getString(R.string.failed_to_open_url, new Object[] { UriUtils.toDisplayString(url) }), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = url.toString();
                return true;
            }
            else if ("tel".equals(scheme))
            {
                // tel links open the dialer with the number filled in rather than placing a call.
                this.launchIntent("android.intent.action.DIAL", IntentFactory.prepareUri(UriUtils.normalizePhoneUri(url), 5432), R.string.dialer_not_available);
                return true;
            }
            else if (!Htmlarchive_1613404487_67969eabfa.this.externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
                // With externalHandling on, sms links skip this branch and reach the generic
                // external handling below instead.
                Uri launchUri = IntentFactory.prepareUri(url, 5432);
                this.launchIntentForUri(launchUri, scheme);
                return true;
            }
            else if ("mailto".equals(scheme))
            {
                this.launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(url, 5418), R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme))
            {
                this.launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(url, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme))
            {
                this.launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(url, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme))
            {
                this.launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(url, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            else if (Htmlarchive_1613404487_67969eabfa.this.externalHandling)
            {
                String fallbackUriString = null;
                Uri fallbackUri = null;
                try
                {
                    // URLs the WebView can show itself still load inside it. Anything else is
                    // converted and opened in another app, and the method returns true even when
                    // no app was found.
                    if (UriUtils.shouldLoadInWebView(url))
                    {
                        this.lastUrl = urlString;
                        return false;
                    }
                    else
                    {
                        fallbackUri = IntentFactory.toExternalUri(url);
                        fallbackUriString = fallbackUri.toString();
                        try
                        {
                            IntentHelper.openInExternalApp(view.getContext(), fallbackUriString);
                        }
                        catch (ActivityNotFoundException ex)
                        {
                            Toast.makeText(Htmlarchive_1613404487_67969eabfa.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        this.lastUrl = fallbackUriString;
                        return true;
                    }
                }
                catch (Exception ex)
                {
                    // On any failure the toast names what could not be opened. That is the
                    // shortened original URL if it was meant for the WebView, the converted URI if
                    // conversion had succeeded, and the original URL otherwise. All three paths
                    // return true, so the WebView does not load it.
                    if (UriUtils.shouldLoadInWebView(url))
                    {
                        Toast.makeText(Htmlarchive_1613404487_67969eabfa.this.getApplicationContext(), (CharSequence)Htmlarchive_1613404487_67969eabfa.this.getString(R.string.failed_to_open_url, new Object[] { UriUtils.shortenForDisplay(UriUtils.toDisplayString(url)) }), Toast.LENGTH_SHORT).show();
                    }
                    else if (fallbackUri != null)
                    {
                        Toast.makeText(Htmlarchive_1613404487_67969eabfa.this.getApplicationContext(), (CharSequence)Htmlarchive_1613404487_67969eabfa.this.getString(R.string.failed_to_open_url, new Object[] { UriUtils.toDisplayString(fallbackUri) }), Toast.LENGTH_SHORT).show();
                        this.lastUrl = fallbackUriString;
                        return true;
                    }
                    else
                    {
                        Toast.makeText(Htmlarchive_1613404487_67969eabfa.this.getApplicationContext(), (CharSequence)Htmlarchive_1613404487_67969eabfa.this.getString(R.string.failed_to_open_url, new Object[] { UriUtils.toDisplayString(url) }), Toast.LENGTH_SHORT).show();
                    }
                    this.lastUrl = urlString;
                    return true;
                }
            }
            else if ("file:///android_asset/webkit/".equals(urlString))
            {
                // This internal WebView asset URL is let through without touching lastUrl.
                return false;
            }
            else if ("about:blank".equalsIgnoreCase(urlString))
            {
                // Re-dispatch the last special-scheme link, otherwise reload the last page.
                Uri linkUri = null;
                boolean b;
                if ((linkUri = Uri.parse(this.lastUrl)) != null)
                {
                    final String linkScheme = linkUri.getScheme();
                    b = ("andromo".equals(linkScheme) || "tel".equals(linkScheme) || "mailto".equals(linkScheme) || "geo".equals(linkScheme) || "market".equals(linkScheme) || "vnd.youtube".equals(linkScheme) || "sms".equals(linkScheme) || "smsto".equals(linkScheme));
                }
                else
                {
                    b = false;
                }
                if (b)
                {
                    this.handleUrlOverride(view, linkUri);
                }
                else
                {
                    view.loadUrl(this.lastUrl);
                }
                // The about:blank navigation itself is always blocked here.
                return true;
            }
            else
            {
                // Any other URL loads in the WebView and is remembered in lastUrl.
                this.lastUrl = urlString;
                return false;
            }
        }

        /**
         * Records the URI in lastUrl before starting, so an about:blank navigation can replay it.
         * Returns false when starting fails, and a zero errorMsgResource suppresses the toast.
         */
        private boolean launchIntent(final String action, final Uri uri, final int errorMsgResource)
        {
            this.lastUrl = uri.toString();
            try
            {
                final Intent i = new Intent(action, uri);
                Htmlarchive_1613404487_67969eabfa.this.startActivity(i);
                return true;
            }
            catch (Exception ex)
            {
                if (errorMsgResource != 0)
                {
                    Toast.makeText(Htmlarchive_1613404487_67969eabfa.this.getApplicationContext(), errorMsgResource, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        @Override
        public final void onLoadResource(final WebView view, final String url)
        {
        }

        @Override
        public final void onPageFinished(final WebView view, final String url)
        {
            // Clears the loading state set in onPageStarted and flushes cookies after every
            // finished page.
            Htmlarchive_1613404487_67969eabfa.this.pageLoading = false;
            if (Htmlarchive_1613404487_67969eabfa.this.refreshItem != null)
            {
                android.support.v4.view.MenuItemCompat.collapseActionView(Htmlarchive_1613404487_67969eabfa.this.refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            // Clearing history on the blank error page leaves nothing behind it. onKeyDown's
            // canGoBack check is then false, and Back leaves the activity instead of returning to
            // the failed page.
            if (url.equals("about:blank"))
            {
                view.clearHistory();
            }
        }

        @Override
        public final void onPageStarted(final WebView view, final String url, final Bitmap favicon)
        {
            // about:blank is not recorded, so currentUrl keeps the page that failed and Retry or
            // refresh can reload it.
            if (!url.equals("about:blank"))
            {
                Htmlarchive_1613404487_67969eabfa.this.currentUrl = url;
            }
            Htmlarchive_1613404487_67969eabfa.this.pageLoading = true;
            Htmlarchive_1613404487_67969eabfa.this.updateRefreshItem();
        }

        @Override
        public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl)
        {
            // Both error callbacks lead to showNoInternetDialog; this older one passes the failing
            // URL directly.
            this.showNoInternetDialog(view, failingUrl);
        }

        @Override
        @TargetApi(24)
        public final void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error)
        {
            error.getErrorCode();
            // This callback reports errors for any request, so the URL comparison in
            // showNoInternetDialog is what limits the dialog to the main page.
            this.showNoInternetDialog(view, request.getUrl().toString());
        }

        @Override
        public final boolean onRenderProcessGone(final WebView view, final RenderProcessGoneDetail detail)
        {
            // The WebView whose renderer died is destroyed and the field cleared, and returning
            // true marks the loss as handled. The lifecycle, key and menu handlers check webView
            // for null before using it.
            if (Htmlarchive_1613404487_67969eabfa.this.webView != null)
            {
                Htmlarchive_1613404487_67969eabfa.this.webView.destroy();
                Htmlarchive_1613404487_67969eabfa.this.webView = null;
            }
            return true;
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(final WebView view, final String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest req)
        {
            // Both overloads share handleUrlOverride, so old and new API levels follow the same
            // routing.
            return this.handleUrlOverride(view, req.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(final WebView view, final String url)
        {
            // A null or empty URL is blocked and stored as lastUrl without being parsed.
            if (url != null && !url.equals(""))
            {
                return this.handleUrlOverride(view, Uri.parse(url));
            }
            this.lastUrl = url;
            return true;
        }
    }

    /**
     * Handles browser-level requests from pages: it grows the storage quota and resolves
     * geolocation prompts.
     */
    final class ArchiveChromeClient extends WebChromeClient
    {
        @Override
        public final void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long currentQuota, final long estimatedSize, final long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater)
        {
            // The quota is set to twice the size the page estimates it needs; for example, an
            // estimate of 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2L);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            // With geolocationEnabled false, every prompt is denied at once.
            if (Htmlarchive_1613404487_67969eabfa.this.geolocationEnabled)
            {
                int checkFineLoc = ContextCompat.checkSelfPermission((Context)Htmlarchive_1613404487_67969eabfa.this, "android.permission.ACCESS_FINE_LOCATION");
                int checkCoarseLoc = ContextCompat.checkSelfPermission((Context)Htmlarchive_1613404487_67969eabfa.this, "android.permission.ACCESS_COARSE_LOCATION");
                // The origin is allowed immediately, without retaining the choice, only when both
                // fine and coarse location are already granted.
                if (checkFineLoc == PackageManager.PERMISSION_GRANTED && checkCoarseLoc == PackageManager.PERMISSION_GRANTED)
                {
                    callback.invoke(origin, true, false);
                }
                else
                {
                    // The callback and origin are parked until onRequestPermissionsResult or the
                    // dialog below answers them.
                    Htmlarchive_1613404487_67969eabfa.this.geoCallback = callback;
                    Htmlarchive_1613404487_67969eabfa.this.geoOrigin = origin;
                    // When no rationale needs showing, the permissions are requested directly;
                    // otherwise a dialog with the location_permission_request text comes first.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity)Htmlarchive_1613404487_67969eabfa.this, "android.permission.ACCESS_FINE_LOCATION") && !ActivityCompat.shouldShowRequestPermissionRationale((Activity)Htmlarchive_1613404487_67969eabfa.this, "android.permission.ACCESS_COARSE_LOCATION"))
                    {
                        ActivityCompat.requestPermissions((Activity)Htmlarchive_1613404487_67969eabfa.this, Htmlarchive_1613404487_67969eabfa.locationPermissions, 1);
                    }
                    else
                    {
                        final String locationPermissionRequest = Htmlarchive_1613404487_67969eabfa.this.getString(R.string.location_permission_request);
                        final DialogInterface.OnClickListener onClickListener = (DialogInterface.OnClickListener)new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(final DialogInterface dialog, final int which)
                            {
                                // The positive button requests the permissions with code 1, and
                                // the negative button denies the parked origin without clearing
                                // geoCallback.
                                switch (which)
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                    {
                                        ActivityCompat.requestPermissions((Activity)Htmlarchive_1613404487_67969eabfa.this, Htmlarchive_1613404487_67969eabfa.locationPermissions, 1);
                                        return;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    {
                                        Htmlarchive_1613404487_67969eabfa.this.geoCallback.invoke(Htmlarchive_1613404487_67969eabfa.this.geoOrigin, false, false);
                                        return;
                                    }
                                }
                            }
                        };
                        final DialogInterface.OnCancelListener onCancelListener = (DialogInterface.OnCancelListener)new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(final DialogInterface dialog)
                            {
                                // Cancelling the dialog denies the origin the same way as the
                                // negative button.
                                Htmlarchive_1613404487_67969eabfa.this.geoCallback.invoke(Htmlarchive_1613404487_67969eabfa.this.geoOrigin, false, false);
                            }
                        };
                        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder((Context)Htmlarchive_1613404487_67969eabfa.this);
                        builder.setMessage(locationPermissionRequest).a(onClickListener).b(onClickListener).setOnCancelListener(onCancelListener).create().show();
                    }
                }
            }
            else
            {
                callback.invoke(origin, false, false);
            }
        }
    }
}
