/*
 * Shows a bundled HTML archive in a WebView inside an ad-supported activity, taking the start page
 * from an intent extra, from saved state, or from a string resource. onCreate configures the
 * WebView and installs two inner clients. ArchiveWebChromeClient answers storage quota and
 * geolocation prompts. ArchiveWebViewClient sends every navigation through handleUrl, which passes
 * special schemes to other apps and lets ordinary pages load. The clients share activity fields:
 * currentUrl keeps the last real page for refresh and retry, pageLoading and refreshItem drive the
 * loading indicator, resumed gates the error dialog, and geoCallback with geoOrigin hold a pending
 * geolocation prompt until onRequestPermissionsResult answers it.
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

public class Htmlarchive_1613405831_de9b935691 extends AndromoActivity {
  // Activity helper
  private static AdHelper activityHelper = new AdHelper();

  /**
   * Set by onPageStarted for every URL except about:blank. After an error swaps the page for
   * about:blank it still names the failed page, which Retry and the refresh item reload.
   */
  private String currentUrl;
  /**
   * True between onResume and onPause; the connection error dialog is built only while this is
   * true.
   */
  private boolean resumed;
  int pendingIndex = -1;
  private int cachedIndex = -1;
  /**
   * When true, handleUrl hands links that UriUtils does not keep in the WebView to an external app
   * and skips the sms branch; when false, such links fall through to the in-view path.
   */
  private boolean externalLinkMode = false;
  /**
   * Set in onPageStarted and cleared in onPageFinished, so a menu inflated mid-load can still show
   * the loading indicator.
   */
  private boolean pageLoading = false;
  /**
   * Gates both the WebView geolocation setting in onCreate and the prompt handler; while false,
   * every site prompt is denied at once.
   */
  private boolean geolocationEnabled = false;
  /**
   * Feeds five zoom and viewport settings in onCreate.
   */
  private boolean zoomEnabled = true;
  /**
   * Both permissions are requested together under request code 1, which onRequestPermissionsResult
   * matches.
   */
  private static String locationPermissions[] = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
  /**
   * Holds the WebView callback while a permission request or explanation dialog is pending, so the
   * asynchronous answer can reach the page; cleared after the result is delivered.
   */
  private  GeolocationPermissions.Callback geoCallback = null;
  private String geoOrigin = null;

  WebView webView;
  MenuItem refreshItem;

  /**
   * Looks up a public no-argument WebView method by name through reflection and calls it. A
   * missing method, access failure or exception thrown inside it is swallowed, so the call does
   * nothing; it also does nothing once webView is null after a render process crash.
   */
  private void invokeWebViewMethod(String method) {
    if (webView != null) {
      try {
        Method m = WebView.class.getMethod(method);
        m.invoke(webView);
      } catch (NoSuchMethodException e) {
      } catch (IllegalAccessException e) {
      } catch (InvocationTargetException e) {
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
    return getString(R.string.Htmlarchive_1613405831_de9b935691_activity_title);
  }

  @Override
  protected final boolean shouldShowAds() {
    return activityHelper.isEnabled(this, "none");
  }

  @Override
  protected final void setContentLayout() {
    setContentView(R.layout.webview_main);
  }

  @Override
  public final void loadAds() {
    super.loadAds();

    // Places a content banner in contentAdLayout; onCreate loads the same banner directly as well.
    AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
  }

  /**
   * Expands the refresh item's action view as a loading indicator; onPageFinished collapses it.
   * refreshItem is null until the menu is inflated, which is why onCreateOptionsMenu calls this
   * again when a load is already running.
   */
  protected final void refreshMenuState() {
    if (refreshItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setActivityTitle(R.string.Htmlarchive_1613405831_de9b935691_activity_title);

    // The sync manager must exist before onResume, onPause and onPageFinished call
    // CookieSyncManager.getInstance, so it is created before any page loads.
    CookieSyncManager.createInstance(this);

    webView = (WebView) findViewById(R.id.webView1);
    // The chrome client must be installed for the quota and geolocation callbacks below to reach
    // this activity.
    webView.setWebChromeClient(new ArchiveWebChromeClient());
    if (geolocationEnabled) {
      webView.getSettings().setGeolocationEnabled(true);
    }
    webView.setWebViewClient(new ArchiveWebViewClient());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLightTouchEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);
    // Points WebView databases at the app's own databases directory, built from the package name.
    webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    webView.getSettings().setDomStorageEnabled(true);
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
    CookieManager.getInstance().setAcceptCookie(true);
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }
    CookieManager.getInstance().setAcceptFileSchemeCookies(true);
    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }
    // Pinch zoom is enabled by zoomEnabled, while the on-screen zoom buttons are always hidden.
    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setSupportZoom(zoomEnabled);
    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    webView.getSettings().setUseWideViewPort(zoomEnabled);
    // A download first tries an ACTION_VIEW intent with the URL and its MIME type. If no activity
    // matches, it retries with the URL alone through IntentHelper, and only if that also fails
    // shows a toast.
    webView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent,
          String contentDisposition, String mimetype,
          long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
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

    // Check intent for startup page url
    String startupPage = "";
    Intent intent = getIntent();
    if (intent != null) {
      startupPage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
    }

    if (startupPage != null && !startupPage.equals("")) {
      startupPage = "file:///android_asset/Htmlarchive_1613405831_de9b935691"
        + startupPage;
      webView.loadUrl(startupPage);
    }
    else if (savedInstanceState != null) {
      webView.restoreState(savedInstanceState);
    } else {
      webView.loadUrl(getString(R.string.Htmlarchive_1613405831_de9b935691_webview_content));
    }

    AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
  }

  final class ArchiveWebChromeClient extends WebChromeClient {
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                        long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
      // Grants double the size the page estimated it needs; for example, an estimate of 5 MB
      // yields a 10 MB quota.
      quotaUpdater.updateQuota(estimatedSize * 2);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
      if (!geolocationEnabled) {
        callback.invoke(origin, false, false);
        return;
      }

      // Geolocation is allowed immediately only when both fine and coarse location are already
      // granted. The last argument of invoke is false, so the WebView does not retain the decision
      // and will ask again.
      boolean fineLocationGranted = ContextCompat.checkSelfPermission(
        Htmlarchive_1613405831_de9b935691.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
      boolean coarseLocationGranted = ContextCompat.checkSelfPermission(
        Htmlarchive_1613405831_de9b935691.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
      // Check if permissions are already granted
      if (fineLocationGranted && coarseLocationGranted) {
        // Permissions already given, allow geolocation
        callback.invoke(origin, true, false);
        return;
      }

      // Stored before asking because the answer arrives later, in onRequestPermissionsResult or in
      // the dialog listeners below.
      geoCallback = callback;
      geoOrigin = origin;

      // True when either permission should show a rationale. That is the case when the user denied
      // it before without choosing to stop being asked.
      boolean showRational = ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405831_de9b935691.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
        || ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405831_de9b935691.this, Manifest.permission.ACCESS_COARSE_LOCATION);

      if (!showRational) {
        // No explanation needed, ask for the permissions directly
        ActivityCompat.requestPermissions(Htmlarchive_1613405831_de9b935691.this,
          locationPermissions, 1);
        return;
      }

      // Show explanation for permission request
      String message = getString(R.string.location_permission_request);
      // Positive re-requests both permissions, negative denies the page, and any other button
      // leaves the callback pending.
      DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          switch(which) {
            case DialogInterface.BUTTON_POSITIVE:
              // Try again to get location permissions
              ActivityCompat.requestPermissions(Htmlarchive_1613405831_de9b935691.this,
                locationPermissions, 1);
              break;

            case DialogInterface.BUTTON_NEGATIVE:
              geoCallback.invoke(geoOrigin, false, false);
              break;

            default:
              return;
          }

        }
      };

      // Dismissing the dialog any other way also denies the page, so the prompt is not left
      // unanswered.
      DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          // User cancelled dialog, invoke callback that geolocation is not allowed
          geoCallback.invoke(geoOrigin, false, false);
        }
      };

      new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613405831_de9b935691.this)
        .setMessage(message).a(buttonListener)
        .b(buttonListener)
        .setOnCancelListener(cancelListener)
        .create()
        .show();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    // Code 1 is the only request code used by the geolocation flow; any other code goes to the
    // superclass.
    switch (requestCode) {
      case 1: {
        // With no pending prompt stored there is nothing to answer, so control falls through to
        // the superclass.
        if (geoCallback == null || geoOrigin == null) {
          // Make sure geocallback, geoorigin has been set
          break;
        }

        boolean locationAllowed = false;
        // Location is allowed only if at least one result came back and all of them are granted.
        // An empty array, as with an interrupted request, denies it, and {GRANTED, DENIED} also
        // gives false.
        if (grantResults.length > 0) {
          locationAllowed = true;
          for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
              // Permission denied
              locationAllowed = false;
              break;
            }
          }
        }
        // Clearing both fields after answering stops a later code-1 result from reusing a stale
        // callback; the return skips the superclass.
        geoCallback.invoke(geoOrigin, locationAllowed, false);
        geoCallback = null;
        geoOrigin = null;
        return;
      }

      default:
        break;
    }

    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  final class ArchiveWebViewClient extends WebViewClient {
    /**
     * The last URL this client handled or passed out. handleUrl replays it when a navigation to
     * about:blank arrives.
     */
    String lastUrl = "";

    /**
     * Acts only when the failing URL is the main page in currentUrl, so failed images or scripts
     * do not replace the page. It loads about:blank to hide the error page; onPageStarted leaves
     * currentUrl unchanged for about:blank, so Retry reloads the page that failed.
     */
    private void showConnectionErrorDialog(final WebView view, String failingUrl) {
      if (currentUrl == null || !currentUrl.equals(failingUrl)) {
        return;
      }

      view.loadUrl("about:blank");
      // The dialog is shown only while the activity is resumed and not finishing. The blank page
      // is loaded either way.
      if (resumed && !isFinishing()) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613405831_de9b935691.this);
        builder.setTitle("No Internet connection");
        builder.setMessage("Please check your connection and try again.");
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            if (currentUrl != null) {
              view.loadUrl(currentUrl);
            }
          }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        });
        builder.create().show();
      }
    }

    /**
     * Records the URI in lastUrl even when starting the intent fails. Any exception shows the
     * given toast unless failErrorRes is 0. The handleUrl branches ignore the returned success
     * flag and report the URL as handled.
     */
    private boolean startIntentWithFallback(String action, Uri uri, int failErrorRes) {
      lastUrl = uri.toString();
      
      try {
        Intent intent = new Intent(action, uri);
        startActivity(intent);

        return true;
      } catch (Exception e) {
        if (failErrorRes != 0) {
          Toast.makeText(getApplicationContext(), failErrorRes, Toast.LENGTH_SHORT).show();
        }

        return false;
      }
    }

    /**
     * Builds the SMS intent through IntentHelper from the URI and its scheme, and shows the
     * generic toast if it cannot be started.
     */
    private boolean openExternalUri(Uri uri, String scheme) {
      lastUrl = uri.toString();

      try {
        Intent intent = IntentHelper.createSmsIntent(uri, scheme);
        startActivity(intent);

        return true;
      } catch (Exception e) {
        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
      }

      return false;
    }

    /**
     * Returns true when the URL has been handled elsewhere and the WebView must not load it, false
     * to let the WebView load it. Checks run in order: app links, tel, sms and smsto, mailto, geo,
     * market, vnd.youtube, external-link mode, the webkit asset root, about:blank, and finally
     * ordinary loading.
     */
    private boolean handleUrl(WebView view, Uri uri) {
      String scheme = uri.getScheme();
      String uriString = uri.toString();

      // App links are always consumed; if IntentHelper reports failure, a toast names the link in
      // display form.
      if (UriUtils.isAppLink(uri)) {
        if (!IntentHelper.openAppLink(Htmlarchive_1613405831_de9b935691.this, uri)) {
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
        }

        lastUrl = uri.toString();

        return true;
      }

      /* Handle intents first */
      if ("tel".equals(scheme)) {
        // The phone URI is normalized before the dial action, which opens the dialer rather than
        // placing a call.
        startIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
        return true;
      }
      else if (!externalLinkMode && ("sms".equals(scheme) || "smsto".equals(scheme))) {
        openExternalUri(IntentFactory.prepareUri(uri, 5432), scheme);
        return true;
      }
      else if ("mailto".equals(scheme)) {
        startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
        return true;
      }
      else if ("geo".equals(scheme)) {
        startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
        return true;
      }
      else if ("market".equals(scheme)) {
        startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
        return true;
      }
      else if ("vnd.youtube".equals(scheme)) {
        startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
        return true;
      }
      else if (externalLinkMode) {
        // External link. Load url externally
        Uri outUri = null;
        String outUriString = null;
        // outUri and outUriString live outside the try so the catch can tell whether the failure
        // happened before or after conversion to an external URI.
        try {
          // Links that stay inside the web view
          if (UriUtils.shouldLoadInWebView(uri)) {
            lastUrl = uriString;
            return false;
          }

          // Once converted, the link is always consumed; an ActivityNotFoundException only shows a
          // toast.
          outUri = IntentFactory.toExternalUri(uri);
          outUriString = outUri.toString();

          try {
            IntentHelper.openInExternalApp(view.getContext(), outUriString);
          } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
          }

          lastUrl = outUriString;
          return true;
        } catch (Exception e) {
          // Failed to open external url
          if (UriUtils.shouldLoadInWebView(uri)) {
            // If the link was meant for the WebView, a shortened display form is reported; if
            // conversion succeeded, the converted URI is reported and recorded; otherwise the
            // original is reported. Every path consumes the link.
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
          }
          else if (outUri != null) {
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(outUri)), Toast.LENGTH_SHORT).show();

            lastUrl = outUriString;
            return true;
          }
          else {
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
          }

          lastUrl = uriString;
          return true;
        }
      }

      // The webkit asset root loads in the view without updating lastUrl.
      if ("file:///android_asset/webkit/".equals(uriString)) {
        return false;
      }

      // about:blank is never loaded here; the last URL is replayed instead. If lastUrl had a
      // special scheme such as mailto, it is dispatched through handleUrl again and reopens the
      // external app; otherwise the view loads lastUrl directly.
      if ("about:blank".equalsIgnoreCase(uriString)) {
        Uri lastUri = Uri.parse(lastUrl);
        String lastScheme = null;
        boolean isSpecialUri = lastUri != null &&
                ("andromo".equals(lastScheme = lastUri.getScheme()) || "tel".equals(lastScheme)
                        || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme)
                        || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme));
        if (isSpecialUri) {
          handleUrl(view, lastUri);
        }
        else {
          view.loadUrl(lastUrl);
        }

        return true;
      }

      // Any other URL is recorded and left for the WebView to load.
      lastUrl = uriString;
      return false;
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
      // Clears the loading state, collapses the indicator and flushes cookies after each finished
      // page.
      pageLoading = false;
      if (refreshItem != null) {
        android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
      }

      CookieSyncManager.getInstance().sync();
      
      // Clearing history after the blank page keeps the back key from returning to the blank or
      // failed page.
      if (url.equals("about:blank")) {
        view.clearHistory();
      }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      // about:blank is skipped so refresh and Retry keep targeting the real page.
      if (!url.equals("about:blank")) {
        currentUrl = url;
      }

      pageLoading = true;
      refreshMenuState();
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode,
        String description, String failingUrl) {
      // Both onReceivedError overloads pass the failing URL string to showConnectionErrorDialog.
      showConnectionErrorDialog(view, failingUrl);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      error.getErrorCode();
      showConnectionErrorDialog(view, request.getUrl().toString());
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
      // webView is destroyed and set to null, and returning true tells the system the crash was
      // handled so the app process is not killed. The other methods check webView for null before
      // using it.
      if(webView != null) {
        webView.destroy();
        webView = null;
      }

      return true;
    }


    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      return super.shouldInterceptRequest(view, url);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      return handleUrl(view, request.getUrl());
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      // A null or empty URL is consumed without loading and stored as lastUrl.
      if (url == null || url.equals("")) {
        lastUrl = url;
        return true;
      }
      else {
        return handleUrl(view, Uri.parse(url));
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.webview_options_menu, menu);
    
    // The refresh item is kept for the loading indicator; if a page is already loading when the
    // menu appears, it is expanded at once.
    refreshItem = menu.findItem(R.id.refresh);
    if (pageLoading) {
      refreshMenuState();
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key walks the WebView history first; only when no history is left does the activity
    // handle it.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
      webView.goBack();

      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.refresh:
        if (webView != null) {
          // Use the current url to force refreshing of page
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

    // Pauses the WebView through reflection and stops cookie syncing; onResume reverses all three
    // steps.
    invokeWebViewMethod("onPause");
    CookieSyncManager.getInstance().stopSync();
    resumed = false;
  }

  @Override
  public void onResume() {
    super.onResume();

    invokeWebViewMethod("onResume");
    CookieSyncManager.getInstance().startSync();
    resumed = true;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Save webview state
    if (webView != null) {
      // Writes WebView state into the bundle that onCreate restores when no navigation extra is
      // given.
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
