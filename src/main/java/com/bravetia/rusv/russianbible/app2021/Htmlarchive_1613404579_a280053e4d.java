/*
 * Shows pages of a bundled HTML archive, or a start page from a string resource, in a WebView
 * inside an ad-capable activity, and hands special links and downloads to other apps. onCreate
 * configures the WebView, installs the chrome and view clients, and picks the first page: a path
 * from an intent extra, then saved state, then the resource URL. The view client keeps currentUrl
 * and lastUrl up to date during navigation, drives the refresh item while loading, and swaps a
 * failed main page for a blank one with a retry dialog. The chrome client and
 * onRequestPermissionsResult share a pending geolocation callback and origin, which a permission
 * request with code 1 completes.
 */
package com.bravetia.rusv.russianbible.app2021;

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

public class Htmlarchive_1613404579_a280053e4d extends AndromoActivity
{
  /**
   * Both location permissions are requested together under request code 1, the code
   * onRequestPermissionsResult matches.
   */
  private static String[] locationPermissions = { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };
  /**
   * A single helper shared by all instances; shouldShowAds is its only user here.
   */
  private static AndromoActivity.AdHelper helper = new AndromoActivity.AdHelper();

  /**
   * The last URL other than about:blank that a page started loading. Refresh and the retry dialog
   * reload it, and handleLoadError compares failing URLs against it.
   */
  private String currentUrl;
  int index = -1;
  MenuItem refreshItem;
  private int savedIndex = -1;
  /**
   * While false, sms and smsto links go to launchExternalUri and the external-app branch of
   * handleUrlOverride is skipped. While true, those links fall through to that branch instead.
   */
  private boolean externalHandling = false;
  /**
   * True from onPageStarted to onPageFinished. onCreateOptionsMenu reads it so the refresh item
   * still shows a load that began before the menu existed.
   */
  private boolean loading = false;
  /**
   * True between onResume and onPause. The error dialog appears only while it is true, so a
   * background activity raises no dialog.
   */
  private boolean resumed;
  /**
   * While false, onCreate leaves WebView geolocation off and the chrome client denies each origin
   * without asking the user.
   */
  private boolean geolocationEnabled = false;
  /**
   * Drives the built-in zoom, zoom support, overview mode and wide viewport settings in onCreate.
   */
  private boolean zoomEnabled = true;
  WebView webView;
  /**
   * Set when a location request has to wait for the user. onRequestPermissionsResult answers the
   * callback for the stored origin and then clears both fields.
   */
  private GeolocationPermissions.Callback pendingLocationCallback = null;
  private String pendingLocationOrigin = null;

  // Invokes a no-argument WebView method by name, ignoring any failure.
  private void callWebViewMethod(String methodName)
  {
    // webView is null after onRenderProcessGone has destroyed it, so lifecycle forwarding then
    // does nothing.
    if (this.webView == null)
      return;
    try
    {
      // Looks up a public no-argument method by name. onPause and onResume use it to forward their
      // lifecycle step, and any reflection failure is silently dropped.
      WebView.class.getMethod(methodName).invoke(this.webView, new Object[0]);
      return;
    }
    catch (NoSuchMethodException noSuchMethodException)
    {
      return;
    }
    catch (IllegalAccessException illegalAccessException)
    {
      return;
    }
    catch (InvocationTargetException invocationTargetException)
    {
    }
  }

  @Override
  public final String[] getActivityClassNames()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected final String getActivityTypeName()
  {
    return "HTML Archive";
  }

  @Override
  protected final String getActivityTitle()
  {
    return getString(R.string.Htmlarchive_1613404579_a280053e4d_activity_title);
  }

  @Override
  protected final boolean shouldShowAds()
  {
    return helper.isEnabled(this, "none");
  }

  @Override
  protected final void setContentLayout()
  {
    setContentView(R.layout.webview_main);
  }

  @Override
  public final void loadAds()
  {
    super.loadAds();
    // After the superclass has loaded its ads, a content banner also goes into contentAdLayout.
    AdLoader.loadBannerAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
  }

  protected final void invalidateRefreshItem()
  {
    // Expanding the refresh item's action view marks a load in progress; onPageFinished collapses
    // it again. A null item means the menu has not been built yet.
    if (this.refreshItem != null)
      android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setActivityTitle(R.string.Htmlarchive_1613404579_a280053e4d_activity_title);
    // Creates the sync manager that onPause, onResume and onPageFinished later reach through
    // getInstance.
    CookieSyncManager.createInstance(this);
    this.webView = ((WebView)findViewById(R.id.webView1));
    this.webView.setWebChromeClient(new HtmlChromeClient());
    if (this.geolocationEnabled)
      this.webView.getSettings().setGeolocationEnabled(true);
    this.webView.setWebViewClient(new HtmlWebViewClient());
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    this.webView.getSettings().setLightTouchEnabled(true);
    this.webView.getSettings().setDatabaseEnabled(true);
    // The path is built from the package name, so for a package com.example it is
    // /data/data/com.example/databases/.
    this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    this.webView.getSettings().setDomStorageEnabled(true);
    CookieManager.getInstance().setAcceptCookie(true);
    CookieManager.getInstance().setAcceptFileSchemeCookies(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      // The compatibility mode lets some insecure resources load on secure pages. This API exists
      // only from level 21.
      this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
    }
    // The plugin state is set only above API level 7.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
      this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
    // Zoom gestures follow zoomEnabled, but the on-screen zoom buttons stay hidden either way.
    this.webView.getSettings().setDisplayZoomControls(false);
    this.webView.getSettings().setSupportZoom(this.zoomEnabled);
    this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
    this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
    // The WebView does not save downloads itself. The URL goes first to an app that views its MIME
    // type, then to any app through IntentHelper, and only when both fail does a toast appear.
    this.webView.setDownloadListener(new DownloadListener()
    {
      @Override
      public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength)
      {
        Intent viewIntent = new Intent("android.intent.action.VIEW");
        viewIntent.setDataAndType(Uri.parse(url), mimeType);
        try
        {
          Htmlarchive_1613404579_a280053e4d.this.startActivity(viewIntent);
          return;
        }
        catch (ActivityNotFoundException activityNotFoundException)
        {
          try
          {
            IntentHelper.openInExternalApp(Htmlarchive_1613404579_a280053e4d.this.webView.getContext(), url);
          }
          catch (ActivityNotFoundException e2)
          {
            Toast.makeText(Htmlarchive_1613404579_a280053e4d.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
          }
        }
      }
    });
    String page = "";
    Intent intent = getIntent();
    if (intent != null)
      page = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
    if ((page != null) && (!page.equals("")))
    {
      this.webView.loadUrl("file:///android_asset/Htmlarchive_1613404579_a280053e4d" + page);
      AdLoader.loadBannerAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
      return;
    }
    // History is restored only when no page extra was given, so an explicit page wins over the
    // restored state.
    if (savedInstanceState != null)
    {
      this.webView.restoreState(savedInstanceState);
      AdLoader.loadBannerAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
      return;
    }
    this.webView.loadUrl(getString(R.string.Htmlarchive_1613404579_a280053e4d_webview_content));
    AdLoader.loadBannerAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.webview_options_menu, menu);
    // The item is kept so that page callbacks can expand or collapse it later.
    this.refreshItem = menu.findItem(R.id.refresh);
    if (this.loading)
      invalidateRefreshItem();
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back steps back in page history first and leaves the activity only when there is none.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.webView != null) && (this.webView.canGoBack()))
    {
      this.webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() != R.id.refresh)
      return super.onOptionsItemSelected(item);
    // With a WebView present, refresh loads currentUrl when it is known. That brings back the
    // failed page even while about:blank is showing after an error. Without a known URL it reloads
    // whatever is currently displayed.
    if (this.webView != null)
      if (this.currentUrl != null)
        this.webView.loadUrl(this.currentUrl);
    else
      this.webView.reload();
    return true;
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Pauses the WebView and stops cookie syncing. onResume undoes both steps.
    callWebViewMethod("onPause");
    CookieSyncManager.getInstance().stopSync();
    this.resumed = false;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Handles only request code 1, and only while a location prompt is waiting. Every other result
    // goes to the superclass.
    if ((requestCode == 1) && (this.pendingLocationCallback != null) && (this.pendingLocationOrigin != null))
    {
      boolean granted = true;
      if (grantResults.length > 0)
      {
        int length = grantResults.length;
        // Every entry of grantResults has to be PERMISSION_GRANTED for the WebView origin to get
        // location. The first other entry ends the loop with granted set to false.
        // Running past the end leaves it true.
        for (int resultIndex = 0; ; resultIndex++)
        {
          if (resultIndex < length)
          {
            if (grantResults[resultIndex] == PackageManager.PERMISSION_GRANTED)
              continue;
            granted = false;
          }
          // The origin gets the combined result, and false for retain means the WebView does not
          // remember the decision.
          this.pendingLocationCallback.invoke(this.pendingLocationOrigin, granted, false);
          this.pendingLocationCallback = null;
          this.pendingLocationOrigin = null;
          return;
        }
      }
      // An empty grantResults, which Android reports when the request is interrupted, counts as a
      // denial.
      granted = false;
      this.pendingLocationCallback.invoke(this.pendingLocationOrigin, granted, false);
      this.pendingLocationCallback = null;
      this.pendingLocationOrigin = null;
      return;
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Resumes the WebView and restarts cookie syncing, then marks the activity as resumed for the
    // error dialog.
    callWebViewMethod("onResume");
    CookieSyncManager.getInstance().startSync();
    this.resumed = true;
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // The WebView's own state goes into the bundle along with the superclass's.
    if (this.webView != null)
      this.webView.saveState(outState);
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

  final class HtmlChromeClient extends WebChromeClient
  {
    private HtmlChromeClient()
    {
    }

    @Override
    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater)
    {
      // Each request for more database space gets twice the estimated size, so an estimate of 5 MB
      // yields a 10 MB quota.
      quotaUpdater.updateQuota(2L * estimatedDatabaseSize);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
    {
      if (Htmlarchive_1613404579_a280053e4d.this.geolocationEnabled)
      {
        // The origin is answered at once only when both location permissions are already held.
        if ((ContextCompat.checkSelfPermission(Htmlarchive_1613404579_a280053e4d.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(Htmlarchive_1613404579_a280053e4d.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED))
        {
          callback.invoke(origin, true, false);
          return;
        }
        // The callback and origin are stored before asking, so the dialog or
        // onRequestPermissionsResult can answer them later.
        Htmlarchive_1613404579_a280053e4d.this.pendingLocationCallback = callback;
        Htmlarchive_1613404579_a280053e4d.this.pendingLocationOrigin = origin;
        // A rationale dialog is shown when the system advises one for either permission. Otherwise
        // the permissions are requested directly.
        if ((ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613404579_a280053e4d.this, "android.permission.ACCESS_FINE_LOCATION")) || (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613404579_a280053e4d.this, "android.permission.ACCESS_COARSE_LOCATION")))
        {
          String message = Htmlarchive_1613404579_a280053e4d.this.getString(R.string.location_permission_request);
          DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
          {
            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
              // Positive requests the permissions, negative denies the origin, and any other button
              // does nothing.
              switch (which)
              {
              default:
                return;
              case DialogInterface.BUTTON_NEGATIVE:
                Htmlarchive_1613404579_a280053e4d.this.pendingLocationCallback.invoke(Htmlarchive_1613404579_a280053e4d.this.pendingLocationOrigin, false, false);
                return;
              case DialogInterface.BUTTON_POSITIVE:
              }
              // Only the positive button reaches this point, by leaving the switch.
              ActivityCompat.requestPermissions(Htmlarchive_1613404579_a280053e4d.this, Htmlarchive_1613404579_a280053e4d.locationPermissions, 1);
            }
          };
          // Dismissing the dialog without pressing a button denies the origin.
          DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
          {
            @Override
            public final void onCancel(DialogInterface dialog)
            {
              Htmlarchive_1613404579_a280053e4d.this.pendingLocationCallback.invoke(Htmlarchive_1613404579_a280053e4d.this.pendingLocationOrigin, false, false);
            }
          };
          new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613404579_a280053e4d.this).setMessage(message).a(clickListener).b(clickListener).setOnCancelListener(cancelListener).create().show();
          return;
        }
        ActivityCompat.requestPermissions(Htmlarchive_1613404579_a280053e4d.this, Htmlarchive_1613404579_a280053e4d.locationPermissions, 1);
        return;
      }
      // Geolocation is switched off for this activity, so the origin is denied and the decision is
      // not kept.
      callback.invoke(origin, false, false);
    }
  }

  final class HtmlWebViewClient extends WebViewClient
  {
    /**
     * The last URL that was handed to the WebView or to another app. An about:blank navigation
     * replays it.
     */
    String lastUrl = "";

    private HtmlWebViewClient()
    {
    }

    // Replaces a failed current page with a blank one and offers a retry.
    private void handleLoadError(final WebView view, final String failingUrl)
    {
      // Only a failure of the main page, the one held in currentUrl, counts. Failures of other
      // URLs are ignored.
      if ((Htmlarchive_1613404579_a280053e4d.this.currentUrl != null) && (Htmlarchive_1613404579_a280053e4d.this.currentUrl.equals(failingUrl)))
      {
        // The blank page leaves currentUrl unchanged, because onPageStarted skips about:blank, so
        // Retry can still reload the failed page. onPageFinished then clears history so Back does
        // not return to the blank page.
        view.loadUrl("about:blank");
        if ((Htmlarchive_1613404579_a280053e4d.this.resumed) && (!Htmlarchive_1613404579_a280053e4d.this.isFinishing()))
        {
          android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613404579_a280053e4d.this);
          builder.setTitle("No Internet connection");
          builder.setMessage("Please check your connection and try again.");
          builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
          {
            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
              if (Htmlarchive_1613404579_a280053e4d.this.currentUrl != null)
                view.loadUrl(Htmlarchive_1613404579_a280053e4d.this.currentUrl);
            }
          });
          builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
          {
            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
              dialog.dismiss();
            }
          });
          builder.create().show();
        }
      }
    }

    /**
     * Used for sms and smsto links. lastUrl is set before the launch, and any exception leads to a
     * toast and a false result.
     */
    private boolean launchExternalUri(Uri uri, String scheme)
    {
      this.lastUrl = uri.toString();
      try
      {
        Intent intent = IntentHelper.createSmsIntent(uri, scheme);
        Htmlarchive_1613404579_a280053e4d.this.startActivity(intent);
        return true;
      }
      catch (Exception exception)
      {
      }
      Toast.makeText(Htmlarchive_1613404579_a280053e4d.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
      return false;
    }

    /**
     * Returns true when the link is dealt with outside the WebView and false to let the WebView
     * load it. Checks run in order: app links, tel, sms, mailto, geo, market, vnd.youtube,
     * external handling, the asset webkit URL, about:blank, and finally ordinary URLs.
     */
    private boolean handleUrlOverride(WebView view, Uri uri)
    {
      String scheme = uri.getScheme();
      String url = uri.toString();
      // App links are always consumed, and a toast names the URI when it could not be opened.
      if (UriUtils.isAppLink(uri))
      {
        if (!IntentHelper.openAppLink(Htmlarchive_1613404579_a280053e4d.this, uri))
        {
          Context context = Htmlarchive_1613404579_a280053e4d.this.getApplicationContext();
          Htmlarchive_1613404579_a280053e4d activity = Htmlarchive_1613404579_a280053e4d.this;
          Object[] formatArgs = new Object[1];
          formatArgs[0] = UriUtils.toDisplayString(uri);
          Toast.makeText(context, activity.getString(R.string.failed_to_open_url, formatArgs), Toast.LENGTH_SHORT).show();
        }
        this.lastUrl = uri.toString();
        return true;
      }
      if ("tel".equals(scheme))
      {
        // Phone numbers are normalized first. ACTION_DIAL then opens the dialer without placing
        // the call.
        Uri telUri = IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432);
        int messageId = R.string.dialer_not_available;
        launchIntent("android.intent.action.DIAL", telUri, messageId);
        return true;
      }
      if ((!Htmlarchive_1613404579_a280053e4d.this.externalHandling) && (("sms".equals(scheme)) || ("smsto".equals(scheme))))
      {
        Uri smsUri = IntentFactory.prepareUri(uri, 5432);
        launchExternalUri(smsUri, scheme);
        return true;
      }
      if ("mailto".equals(scheme))
      {
        Uri mailUri = IntentFactory.prepareUri(uri, 5418);
        int messageId = R.string.no_email_clients_configured;
        launchIntent("android.intent.action.VIEW", mailUri, messageId);
        return true;
      }
      if ("geo".equals(scheme))
      {
        Uri geoUri = IntentFactory.prepareUri(uri, 5418);
        int messageId = R.string.no_app_found_to_open_map_location;
        launchIntent("android.intent.action.VIEW", geoUri, messageId);
        return true;
      }
      if ("market".equals(scheme))
      {
        Uri marketUri = IntentFactory.prepareUri(uri, 5432);
        int messageId = R.string.no_app_found_to_open_market_link;
        launchIntent("android.intent.action.VIEW", marketUri, messageId);
        return true;
      }
      if ("vnd.youtube".equals(scheme))
      {
        Uri youtubeUri = IntentFactory.prepareUri(uri, 5383);
        int messageId = R.string.no_app_found_to_open_url;
        launchIntent("android.intent.action.VIEW", youtubeUri, messageId);
        return true;
      }
      // Links the WebView should not load itself are handed to other apps.
      if (Htmlarchive_1613404579_a280053e4d.this.externalHandling)
      {
        String externalUrl = null;
        Uri externalUri = null;
        // The labeled block lets a failure in toExternalUri skip the launch attempt. When
        // that happens, externalUri stays null and the generic failure toast is shown.
        resolve:
        {
          try
          {
            // Even with external handling on, URIs that UriUtils accepts still load in the
            // WebView.
            if (UriUtils.shouldLoadInWebView(uri))
            {
              this.lastUrl = url;
              return false;
            }
            externalUri = IntentFactory.toExternalUri(uri);
            externalUrl = externalUri.toString();
          }
          catch (Exception exception)
          {
            break resolve;
          }
          try
          {
            try
            {
              // A missing app only produces a toast; the link still counts as handled and lastUrl
              // becomes the external URL.
              IntentHelper.openInExternalApp(view.getContext(), externalUrl);
            }
            catch (ActivityNotFoundException activityNotFoundException)
            {
              Toast.makeText(Htmlarchive_1613404579_a280053e4d.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            this.lastUrl = externalUrl;
            return true;
          }
          catch (Exception exception)
          {
          }
        }
        // Reached when either try block throws. The toast names the shortened original URI if it
        // may load in the WebView, otherwise the converted URI when one exists, otherwise the
        // original.
        Context context = Htmlarchive_1613404579_a280053e4d.this.getApplicationContext();
        Htmlarchive_1613404579_a280053e4d activity = Htmlarchive_1613404579_a280053e4d.this;
        Object[] formatArgs;
        if (UriUtils.shouldLoadInWebView(uri))
        {
          formatArgs = new Object[] { UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri)) };
        }
        else
        {
          if (externalUri != null)
          {
            Toast.makeText(context, activity.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
            this.lastUrl = externalUrl;
            return true;
          }
          formatArgs = new Object[] { UriUtils.toDisplayString(uri) };
        }
        Toast.makeText(context, activity.getString(R.string.failed_to_open_url, formatArgs), Toast.LENGTH_SHORT).show();
        this.lastUrl = url;
        return true;
      }
      // This asset URL always loads in the WebView.
      if ("file:///android_asset/webkit/".equals(url))
        return false;
      // about:blank replays lastUrl. If its scheme is one of those listed, it goes back through
      // handleUrlOverride; otherwise the WebView loads it. For example, after a tel link lastUrl
      // holds the dialer URI, so a later blank navigation sends it through the tel branch again.
      if ("about:blank".equalsIgnoreCase(url))
      {
        Uri previousUri = Uri.parse(this.lastUrl);
        boolean handledScheme = false;
        if (previousUri != null)
        {
          String previousScheme = previousUri.getScheme();
          if (("andromo".equals(previousScheme)) || ("tel".equals(previousScheme)) || ("mailto".equals(previousScheme))
              || ("geo".equals(previousScheme)) || ("market".equals(previousScheme)) || ("vnd.youtube".equals(previousScheme))
              || ("sms".equals(previousScheme)) || ("smsto".equals(previousScheme)))
            handledScheme = true;
        }
        if (handledScheme)
          handleUrlOverride(view, previousUri);
        else
          view.loadUrl(this.lastUrl);
        return true;
      }
      // Ordinary URLs are recorded and left for the WebView to load.
      this.lastUrl = url;
      return false;
    }

    /**
     * lastUrl is set before the launch attempt. A messageId of 0 would suppress the toast, but
     * every caller here passes a resource id.
     */
    private boolean launchIntent(String action, Uri uri, int messageId)
    {
      this.lastUrl = uri.toString();
      try
      {
        Intent intent = new Intent(action, uri);
        Htmlarchive_1613404579_a280053e4d.this.startActivity(intent);
        return true;
      }
      catch (Exception exception)
      {
        if (messageId != 0)
          Toast.makeText(Htmlarchive_1613404579_a280053e4d.this.getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
      }
      return false;
    }

    @Override
    public final void onLoadResource(WebView view, String url)
    {
    }

    @Override
    public final void onPageFinished(WebView view, String url)
    {
      // Ends the loading state and collapses the refresh item that onPageStarted expanded.
      Htmlarchive_1613404579_a280053e4d.this.loading = false;
      if (Htmlarchive_1613404579_a280053e4d.this.refreshItem != null)
        android.support.v4.view.MenuItemCompat.collapseActionView(Htmlarchive_1613404579_a280053e4d.this.refreshItem);
      // Cookies are flushed after each finished page.
      CookieSyncManager.getInstance().sync();
      // Clearing history on the blank error page makes canGoBack false, so the Back key then
      // leaves the activity.
      if (url.equals("about:blank"))
        view.clearHistory();
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon)
    {
      // The blank page never replaces currentUrl, which keeps the retry target intact.
      if (!url.equals("about:blank"))
        Htmlarchive_1613404579_a280053e4d.this.currentUrl = url;
      Htmlarchive_1613404579_a280053e4d.this.loading = true;
      Htmlarchive_1613404579_a280053e4d.this.invalidateRefreshItem();
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
      // The older error callback and the request-based overload both pass the failing URL to
      // handleLoadError.
      handleLoadError(view, failingUrl);
    }

    @Override
    @TargetApi(24)
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
      error.getErrorCode();
      handleLoadError(view, request.getUrl().toString());
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
    {
      // Destroys the crashed WebView and clears the field. The null checks in callWebViewMethod,
      // onKeyDown, refresh and onSaveInstanceState then skip it. Returning true tells the system
      // the crash was handled.
      if (Htmlarchive_1613404579_a280053e4d.this.webView != null)
      {
        Htmlarchive_1613404579_a280053e4d.this.webView.destroy();
        Htmlarchive_1613404579_a280053e4d.this.webView = null;
      }
      return true;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
    {
      return super.shouldInterceptRequest(view, url);
    }

    @Override
    @TargetApi(24)
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
      // Routes the request's URI through the same handling as the string overload.
      return handleUrlOverride(view, request.getUrl());
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      // A null or empty URL is consumed, so the WebView loads nothing.
      if ((url == null) || (url.equals("")))
      {
        this.lastUrl = url;
        return true;
      }
      return handleUrlOverride(view, Uri.parse(url));
    }
  }
}
