/*
 * Shows bundled HTML pages from the app's assets in a WebView and hands links with non-web schemes
 * to other apps. onCreate sets up the WebView and picks the first page: an asset path built from a
 * launch extra, else saved history from the bundle, else a URL from a string resource.
 * CustomWebViewClient tracks currentUrl and lastUrl as pages load, routes tel, sms, mailto, geo,
 * market and similar links to intents, and shows a retry dialog when the current page fails.
 * CustomWebChromeClient and onRequestPermissionsResult share geoCallback and geoOrigin to answer a
 * page's location request after a runtime permission prompt.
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

public class Htmlarchive_1613404928_bd3b35cd9f extends AndromoActivity
{
	/**
	 * Requested together under request code 1; onRequestPermissionsResult counts the request as
	 * granted only when every entry is granted.
	 */
	private static String[]			LOCATION_PERMISSIONS		= { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };
	/**
	 * Static, so one helper is shared by every instance of this activity; shouldShowAds asks it
	 * with the key "none".
	 */
	private static AndromoActivity.AdHelper activityHelper = new AndromoActivity.AdHelper();

    @Override
    protected final boolean shouldShowAds()
    {
        return activityHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.webview_main);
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
        return getString(R.string.Htmlarchive_1613404928_bd3b35cd9f_activity_title);
    }

	/**
	 * Last non-blank URL whose load started; refresh and Retry reload it, and
	 * showNoConnectionDialog reacts only to failures of this URL.
	 */
	private java.lang.String currentUrl;
	int		 pageIndex			= -1;
	private int	 lastErrorCode			= -1;
	/**
	 * While false, sms and smsto links go to launchExternalIntent and handleUrl skips its
	 * custom-scheme branch.
	 */
	private boolean	useCustomSchemes		= false;
	/**
	 * True from onPageStarted until onPageFinished; onCreateOptionsMenu reads it to show the
	 * loading state on a menu built mid-load.
	 */
	private boolean	pageLoading			= false;
	/**
	 * When false, WebView geolocation stays off and every page prompt is denied.
	 */
	private boolean	geolocationEnabled		= false;
	/**
	 * Drives the zoom and wide-viewport settings set in onCreate.
	 */
	private boolean	zoomEnabled			= true;
	
	/**
	 * Set by onResume and cleared by onPause, so the no-connection dialog is only built while the
	 * activity is in the foreground.
	 */
	private boolean resumed;
	
	WebView webView;
	MenuItem refreshItem;
	
	/**
	 * Hold a page's pending location request while the runtime permission prompt is open;
	 * onRequestPermissionsResult answers and clears them.
	 */
	private GeolocationPermissions.Callback	geoCallback = null;
	private String									geoOrigin = null;

	@Override
	public void onCreate(android.os.Bundle bundle)
	{
		super.onCreate(bundle);
		
        setActivityTitle(R.string.Htmlarchive_1613404928_bd3b35cd9f_activity_title);
		
		// The sync manager must exist before onPause, onResume and onPageFinished call
		// CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);

		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new CustomWebChromeClient());
		
		if (geolocationEnabled) 
			webView.getSettings().setGeolocationEnabled(true);
		
		webView.setWebViewClient(new CustomWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Web SQL databases go under the app's private data directory.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		
		// Mixed-content mode and third-party cookie settings exist only from Lollipop onward.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
		{
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// Pinch zoom follows zoomEnabled while the on-screen zoom buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		// Downloads are handed off rather than saved: first an ACTION_VIEW intent with the served
		// MIME type, then IntentHelper.openInExternalApp, then a toast if no app accepts either.
		webView.setDownloadListener(new DownloadListener()
			{
				public void onDownloadStart(java.lang.String url, java.lang.String userAgent, java.lang.String contentDisposition, java.lang.String mimetype,
					long contentLength)
				{
					android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(android.net.Uri.parse(url), mimetype);
					try
					{
						startActivity(intent);
					}
					catch (android.content.ActivityNotFoundException e)
					{
						try
						{
							IntentHelper.openInExternalApp(webView.getContext(), url);
						}
						catch (ActivityNotFoundException e2)
						{
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		
		// Launch initial page
		String target = "";
		Intent callingIntent = getIntent();
		if (callingIntent != null) 
		{
			target = callingIntent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
		}
		
		if (target != null && !target.equals("")) 
		{
			String url = "file:///android_asset/Htmlarchive_1613404928_bd3b35cd9f" + target;
			webView.loadUrl(url);
		}
		else if (bundle != null) 
		{
			// Restore WebView history 
			webView.restoreState(bundle);
		}
		else 
		{
			webView.loadUrl(getString(R.string.Htmlarchive_1613404928_bd3b35cd9f_webview_content));
		}
		
		
		// Ads
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.bravetia.rusv.russianbible.app2021.AdConfig.CONTENT);
	}

    @Override
    public final void loadAds()
    {
        super.loadAds();
        // Reloads the banner into the same layout used in onCreate.
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.bravetia.rusv.russianbible.app2021.AdConfig.CONTENT);
    }

    // invokes WebView lifecycle methods via reflection
	private void invokeWebViewMethod(String methodName)
	{
		// Looks up a public no-argument WebView method by name and calls it; a missing method or
		// any exception it throws is swallowed, so the call then does nothing.
		if (webView != null)
		{
			try
			{

				Method m = WebView.class.getMethod(methodName);
				m.invoke(webView);
			}
			catch (NoSuchMethodException e)
			{
				// ignore
			}
			catch (IllegalAccessException e)
			{
				// ignore
			}
			catch (InvocationTargetException e)
			{
				// ignore
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		invokeWebViewMethod("onPause");
		// Cookie syncing pauses with the activity and restarts in onResume.
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	public void onResume()
	{
		super.onResume();
		
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			// Back first walks WebView history; only at its first page does the key fall through
			// to the default handling.
			if (webView != null && webView.canGoBack())
			{
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	final class CustomWebViewClient extends WebViewClient
	{
		/**
		 * Last URL handleUrl consumed or let through; an about:blank load replays it.
		 */
		String lastUrl = "";

		@Override
		public void onPageStarted(WebView view, String sUrl, Bitmap favicon)
		{
			// about:blank is skipped so blanking a failed page keeps currentUrl pointing at the
			// page Retry must reload.
			if (!sUrl.equals("about:blank")) currentUrl = sUrl;
				
			pageLoading = true;
			// Puts the refresh item into its loading state; onPageFinished collapses it again.
			stopRefreshing();
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			pageLoading = false;
			
			
			// Adjust refresh button icon
			if (refreshItem != null) 
			{
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			
			// Flush cookies
			CookieSyncManager.getInstance().sync();

			// Clearing history after the blank error page keeps Back from returning to it.
			if (url.equals("about:blank"))
			{
				view.clearHistory();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// Both error callbacks, this older one and the request-based one below, funnel into
			// showNoConnectionDialog with the failing URL.
			showNoConnectionDialog(view, failingUrl);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			error.getErrorCode();
			showNoConnectionDialog(view, request.getUrl().toString());
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		{
			// The dead WebView is destroyed and the field nulled; returning true reports the loss
			// as handled, and later code checks webView for null.
			if (webView != null)
			{
				webView.destroy();
				webView = null;
			}
			return true;
		}

		public void onLoadResource(WebView view, String url)
		{
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}

		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			Uri uri = request.getUrl();
			return handleUrl(view, uri);
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// An empty or null URL is recorded and consumed, so nothing loads.
			if ((url == null) || url.equals("")) { lastUrl = url; return true; }
			Uri uri = Uri.parse(url);
			return handleUrl(view, uri);
		}

		/**
		 * Returns true once an SMS intent starts; any failure shows a toast and returns false, a
		 * result handleUrl ignores.
		 */
		private boolean launchExternalIntent(Uri uri, String scheme)
		{
			lastUrl = uri.toString();
			
			try
			{
				Intent intent = IntentHelper.createSmsIntent(uri, scheme);
				startActivity(intent);
				return true;
			}
			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}

			return false;
		}

		private boolean launchIntentWithFallback(String action, Uri uri, int fallbackMessageId)
		{
			lastUrl = uri.toString();
			
			try
			{
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			}
			catch (Exception e)
			{
				// A fallback id of 0 makes failure silent.
				if (fallbackMessageId != 0)
					Toast.makeText(getApplicationContext(), fallbackMessageId, Toast.LENGTH_SHORT).show();
			}

			return false;
		}

		/**
		 * Returns true when the app consumed the link and false to let the WebView load it. Checks
		 * run in order: app links, tel, sms or smsto (without custom schemes), mailto, geo,
		 * market, vnd.youtube, the custom-scheme branch, the bundled webkit asset folder,
		 * about:blank, then any other URL.
		 */
		private boolean handleUrl(WebView view, Uri uri)
		{
			
			String scheme = uri.getScheme();
			
			String uriString = uri.toString();
			if (UriUtils.isAppLink(uri)) 
			{
				if (!IntentHelper.openAppLink(Htmlarchive_1613404928_bd3b35cd9f.this, uri))
				{   
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}

				lastUrl = uri.toString();
				return true;
			}
			else if ("tel".equals(scheme))
			{
				// The phone URI is normalized first; ACTION_DIAL opens the dialer without placing
				// the call.
				launchIntentWithFallback(android.content.Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
				// Consumed even if no dialer starts, so the WebView never tries to load a tel URL.
				return true;
			}
			else if ((!useCustomSchemes) && ("sms".equals(scheme) || "smsto".equals(scheme)))
			{

				launchExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			}
			else if ("mailto".equals(scheme))
			{
				// 'mailto' scheme launches send email intent
				launchIntentWithFallback(android.content.Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme))
			{
				// 'geo' scheme launches map view intent
				launchIntentWithFallback(android.content.Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme))
			{
				// 'market' scheme launches app store intent
				launchIntentWithFallback(android.content.Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme))
			{
				// 'vnd.youtube' scheme launches YouTube app intent
				launchIntentWithFallback(android.content.Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			else if (useCustomSchemes)
			{
				String url = null;
				Uri intentUri = null;
				try
				{
					// Links UriUtils marks for the WebView load normally; the rest are converted
					// by IntentFactory.toExternalUri and opened outside.
					if (UriUtils.shouldLoadInWebView(uri)) 
					{
						lastUrl = uriString;
						return false;
					}

					intentUri = IntentFactory.toExternalUri(uri);
					url = intentUri.toString();

					try
					{
						IntentHelper.openInExternalApp(view.getContext(), url);
					}
					catch (ActivityNotFoundException e)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = url;
					return true;
				}
				catch (Exception e)
				{
					// On failure the toast names the best URI known: the original when it was
					// meant for the WebView, else the converted one if conversion finished, else
					// the original.
					if (UriUtils.shouldLoadInWebView(uri))
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					}
					else if (intentUri != null)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();

						lastUrl = url;
						return true;
					}
					else
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					}

					lastUrl = uriString;
					return true;
				}
			}
			else if ("file:///android_asset/webkit/".equals(uriString))
			{
				return false;
			}
			else if ("about:blank".equalsIgnoreCase(uriString))
			{
				// Revert to the last loaded url
				Uri lastUri = Uri.parse(lastUrl);
				boolean isSpecial = false;
				if (lastUri != null) 
				{
					String lastScheme = lastUri.getScheme();
					isSpecial = ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || 
							"geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) ||
							"sms".equals(lastScheme) || "smsto".equals(lastScheme));
				}
				
				if (isSpecial)
					handleUrl(view, lastUri);
				else
					view.loadUrl(lastUrl);
				return true;
			}

			// Ordinary links are remembered and left to the WebView.
			lastUrl = uriString;
			return false;
		}
	}

	final class CustomWebChromeClient extends WebChromeClient
	{
		@SuppressWarnings("unused")
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants twice the page's estimate: an estimate of 5 MB gets a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback)
		{
			if (geolocationEnabled)
			{
				// Both fine and coarse location must already be granted to answer at once.
				boolean hasPermission = ((ContextCompat.checkSelfPermission(Htmlarchive_1613404928_bd3b35cd9f.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(Htmlarchive_1613404928_bd3b35cd9f.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED));
				if (hasPermission)
				{
					// already granted
					callback.invoke(origin, true, false);
				}
				else
				{
					// need to ask on runtime
					geoCallback = callback;
					geoOrigin = origin;

					// When the system says an explanation is due, a dialog runs first: the
					// positive button requests the permissions, while the negative button or
					// cancelling denies the page.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613404928_bd3b35cd9f.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613404928_bd3b35cd9f.this, Manifest.permission.ACCESS_COARSE_LOCATION))
					{
						android.content.DialogInterface.OnClickListener okListener = new android.content.DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								switch (which)
								{
									case DialogInterface.BUTTON_POSITIVE:
										// ask permission
										ActivityCompat.requestPermissions(Htmlarchive_1613404928_bd3b35cd9f.this, LOCATION_PERMISSIONS, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										geoCallback.invoke(geoOrigin, false, false);
										break;
								}

							}
						};
						new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613404928_bd3b35cd9f.this).setMessage(getString(R.string.location_permission_request)).a(okListener).b(okListener).setOnCancelListener(new DialogInterface.OnCancelListener()
									{
										@Override
										public void onCancel(DialogInterface dialog)
										{
											geoCallback.invoke(geoOrigin, false, false);
										}
									}).create().show();
					}
					else
					{
						// no explanation needed, we can request the permission
						ActivityCompat.requestPermissions(Htmlarchive_1613404928_bd3b35cd9f.this, LOCATION_PERMISSIONS, 1);
					}
				}
			}
			else
			{
				// With geolocation disabled the page is denied, and the false retain flag keeps
				// the answer from being remembered.
				callback.invoke(origin, false, false);
			}
		}
	}
		
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// webView may be null after a render-process loss.
		if (webView != null) webView.saveState(outState);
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

	@Override
    public void onBackPressed()
    {
            super.onBackPressed();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);

		refreshItem = menu.findItem(R.id.refresh);
		// A menu built during a load shows the loading state at once.
		if (pageLoading) stopRefreshing();
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.refresh)
		{
			if (webView != null) 
			{
				// currentUrl is preferred because after an error the WebView holds about:blank,
				// which reload() would just reload.
				if (currentUrl != null) 
					webView.loadUrl(currentUrl);
				else
					webView.reload();
			}					
			return true;
		}
		else 
			return super.onOptionsItemSelected(item);
	}	
	
	protected final void stopRefreshing() 
	{
		if (refreshItem != null) android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, java.lang.String[] permissions, int[] grantResults)
	{
		// Request code 1 plus a pending callback marks the location request; any other result goes
		// to the superclass.
		if ((requestCode == 1) && (geoCallback != null) && (geoOrigin != null))
		{
			// granted only if every requested permission was granted
			boolean granted = grantResults.length > 0;
			for (int r : grantResults)
			{
				if (r != PackageManager.PERMISSION_GRANTED) granted = false;
			}

			geoCallback.invoke(geoOrigin, granted, false);
			// Clearing both keeps a later result from answering the same callback twice.
			geoCallback = null;
			geoOrigin = null;
		}
		else
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	private void showNoConnectionDialog(final android.webkit.WebView view, String url)
	{
		// Only a failure of the current page counts. Example: a failing image at another URL
		// leaves the page and shows no dialog.
		if ((currentUrl != null) && (currentUrl.equals(url))) 
		{
			// Clear current page
			view.loadUrl("about:blank");
		
			// The dialog is skipped when the activity is paused or finishing, so none is attached
			// to a window that is going away.
			if (resumed && !isFinishing())
			{
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613404928_bd3b35cd9f.this);
				builder.setTitle("No Internet connection");
				builder.setMessage("Please check your connection and try again.");
				builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Retry reloads currentUrl, which was left unchanged when the page was
						// blanked.
						if (currentUrl != null) 
							view.loadUrl(currentUrl);
					}
					});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					});
				builder.create().show();
			}
		} 
	}
	
	

}
