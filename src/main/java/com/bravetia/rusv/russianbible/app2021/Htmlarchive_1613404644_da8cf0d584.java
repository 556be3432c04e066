/*
 * Hosts a WebView that shows bundled HTML pages or a start URL, and sends every link the page
 * follows through handleUrl, which either lets the WebView load it or hands it to another app by
 * scheme. The chrome client answers geolocation prompts, parking the callback and origin in
 * pendingCallback and pendingOrigin until onRequestPermissionsResult or the rationale dialog
 * settles them. The web client and the activity share currentUrl, loading, resumed and
 * refreshMenuItem: page start and finish toggle the refresh action view, and load errors blank the
 * page and offer a retry of currentUrl. onCreate must run first, since it builds the WebView and
 * installs both clients before any page loads, and the lifecycle callbacks pause and resume the
 * WebView and cookie syncing.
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

public class Htmlarchive_1613404644_da8cf0d584 extends AndromoActivity {
/**
 * Static, so one helper serves every instance; shouldShowAds is its only use here.
 */
private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

	/**
	 * Handles web storage quota requests and geolocation prompts for the WebView built in
	 * onCreate.
	 */
	final class ArchiveChromeClient extends WebChromeClient
	{
		/**
		 * When a database quota is exceeded, this will automatically increase it
		 */
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants twice the page's own estimate, ignoring currentQuota and totalUsedQuota: an
			// estimate of 5 MB yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
		{
			// When the flag is off, every origin is refused at once without asking the user.
			if(geolocationEnabled)
			{
				// Both location permissions must already be held to allow the origin immediately;
				// the last argument false means the WebView does not retain the decision.
				if(ContextCompat.checkSelfPermission(Htmlarchive_1613404644_da8cf0d584.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
						ContextCompat.checkSelfPermission(Htmlarchive_1613404644_da8cf0d584.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				{
					callback.invoke(origin, true, false);
					return;
				}

				// Parked so onRequestPermissionsResult or the dialog can answer later; a second
				// prompt before then overwrites the first.
				pendingCallback = callback;
				pendingOrigin = origin;

				// With no rationale needed for either permission, the system request is made
				// straight away with code 1, the only code onRequestPermissionsResult answers.
				if(!ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613404644_da8cf0d584.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
						!ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613404644_da8cf0d584.this, Manifest.permission.ACCESS_COARSE_LOCATION))
				{
					ActivityCompat.requestPermissions(Htmlarchive_1613404644_da8cf0d584.this, LOCATION_PERMISSIONS, 1);
				}
				else
				{

					// Otherwise a rationale message is shown first and the system request waits
					// for the positive button.
					String request = getString(R.string.location_permission_request);
					

					DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Positive asks the system for the permissions; negative denies the
							// origin at once; any other button does nothing.
							switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Htmlarchive_1613404644_da8cf0d584.this, LOCATION_PERMISSIONS, 1);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									pendingCallback.invoke(pendingOrigin, false, false);
									break;
							}

						}
					};

					// Dismissing the dialog without a button counts as a denial, so the page is
					// not left waiting on its callback.
					DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							pendingCallback.invoke(pendingOrigin, false, false);
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(Htmlarchive_1613404644_da8cf0d584.this).setMessage(request)
							.a(clickListener)
							.b(clickListener)
							.setOnCancelListener(cancelListener);

					builder.create().show();
				}

				// The callback stays unanswered here and is settled later by the dialog or the
				// permission result.
				return;
			}
			else
			{
				// Refused without retaining the decision, so the page may prompt again.
				callback.invoke(origin, false, false);
				return;
			}
		}
	}

	/**
	 * Decides for each URL whether the WebView loads it or another app opens it, remembers the
	 * last routed URL, and reports load errors.
	 */
	final class ArchiveWebViewClient extends WebViewClient
	{
		/**
		 * The last URL routed, opened externally or handed to the WebView; a later request for
		 * about:blank replays it.
		 */
		String lastUrl;

		ArchiveWebViewClient()
		{
			lastUrl = "";
		}

		/**
		 * Show an error page for the respective URL.
		 */
		private void showErrorPage(final WebView view, final String url)
		{
			// Load a blank page in the WebView to clear it, then show the error dialog
			// if the error is for the current URL
			if(currentUrl != null && currentUrl.equals(url))
			{
				// Only an error for currentUrl is acted on, so failures of other URLs are ignored;
				// onPageStarted skips about:blank, so currentUrl still holds the failed URL for
				// Retry.
				view.loadUrl("about:blank");

				// The dialog is shown only while the activity is resumed and not finishing.
				if(resumed)
				{
					if(!isFinishing())
					{

						AlertDialog.Builder builder = new AlertDialog.Builder(Htmlarchive_1613404644_da8cf0d584.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if(currentUrl != null)
								view.loadUrl(currentUrl);
						}
					});

					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					builder.create().show();
					}
				}
			}
		}

		/**
		 * Open an external activity with the specified URL and scheme.
		 */
		private boolean openExternal(Uri uri, String scheme)
		{
			// lastUrl is recorded before the launch, so it is kept even when no app handles the
			// intent and false is returned.
			lastUrl = uri.toString();

			try
			{
				Intent intent = IntentHelper.createSmsIntent(uri, scheme);
				startActivity(intent);
				return true;
			}
			catch(Exception e)
			{
				Toast.makeText(Htmlarchive_1613404644_da8cf0d584.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}


		/**
		 * Handle URL from web page.
		 */
		private boolean handleUrl(WebView view, Uri uri)
		{
			// Returns true when the URL was consumed here and false to let the WebView load it.
			// Order matters: app links and the tel, sms, mailto, geo, market and vnd.youtube
			// schemes are tried before the external handler, so sms links reach the external
			// handler only when handleExternally is true.
			String scheme = uri.getScheme();
			String request = uri.toString();

			if(UriUtils.isAppLink(uri))
			{
				if(!IntentHelper.openAppLink(Htmlarchive_1613404644_da8cf0d584.this, uri))
					Toast.makeText(Htmlarchive_1613404644_da8cf0d584.this.getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				lastUrl = uri.toString();
				return true;
			}
			else if("tel".equals(scheme))
			{
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call.
				Uri parsedUri = IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432);
				launchIntent(Intent.ACTION_DIAL, parsedUri, R.string.dialer_not_available);
				return true;
			}
			else if(!handleExternally && ("sms".equals(scheme) || "smsto".equals(scheme)))
			{
				Uri parsedUri = IntentFactory.prepareUri(uri, 5432);
				openExternal(parsedUri, scheme);
				return true;
			}
			else if("mailto".equals(scheme))
			{
				Uri parsedUri = IntentFactory.prepareUri(uri, 5418);
				launchIntent(Intent.ACTION_VIEW, parsedUri, R.string.no_email_clients_configured);
				return true;
			}
			else if("geo".equals(scheme))
			{
				Uri parsedUri = IntentFactory.prepareUri(uri, 5418);
				launchIntent(Intent.ACTION_VIEW, parsedUri, R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if("market".equals(scheme))
			{
				Uri parsedUri = IntentFactory.prepareUri(uri, 5432);
				launchIntent(Intent.ACTION_VIEW, parsedUri, R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if("vnd.youtube".equals(scheme))
			{
				Uri parsedUri = IntentFactory.prepareUri(uri, 5383);
				launchIntent(Intent.ACTION_VIEW, parsedUri, R.string.no_app_found_to_open_url);
				return true;
			}
			// External link handler
			else if(handleExternally)
			{
				// Declared outside the try so the catch can tell whether the external form was
				// built before the failure.
				Uri externalUri = null;
				String uriString = null;

				try
				{
					// URIs meant for the WebView return false before any conversion.
					if(UriUtils.shouldLoadInWebView(uri))
					{
						lastUrl = request;
						return false; // OK, let webview handle its URLs
					}

					externalUri = IntentFactory.toExternalUri(uri);
					uriString = externalUri.toString();

					try
					{
						// A missing app only shows a toast; the link still counts as handled.
						IntentHelper.openInExternalApp(view.getContext(), uriString);
					}
					catch(ActivityNotFoundException e)
					{
						Toast.makeText(Htmlarchive_1613404644_da8cf0d584.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					// In all cases (success or failure), store this as last attempted url
					lastUrl = uriString;
					return true; // handled
				}
				catch(Exception e)
				{
					// Chooses which form of the URI the toast shows; when the external form was
					// built, it is shown and remembered, and the method returns.
					if(UriUtils.shouldLoadInWebView(uri))
						Toast.makeText(Htmlarchive_1613404644_da8cf0d584.this.getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					else if(externalUri != null)
					{
						Toast.makeText(Htmlarchive_1613404644_da8cf0d584.this.getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
						lastUrl = uriString;
						return true;
					}
					else
						Toast.makeText(Htmlarchive_1613404644_da8cf0d584.this.getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();

					// Store this as last attempted url
					lastUrl = request;
					return true; // failed to load URL. but handled accordingly
				}
			}
			else if("file:///android_asset/webkit/".equals(request))
			{
				return false;
			}
			else if("about:blank".equalsIgnoreCase(request))
			{
				// Replays lastUrl: a special scheme goes back through handleUrl so its app opens
				// again, while anything else is reloaded in the WebView. For example, lastUrl
				// "tel:123" reopens the dialer. The blank request itself is always consumed.
				Uri lastUri = Uri.parse(lastUrl);
				boolean isSpecialUri = false;

				if(lastUri != null)
				{
					String lastScheme = lastUri.getScheme();

					if("andromo".equals(lastScheme) ||
							"tel".equals(lastScheme) ||
							"mailto".equals(lastScheme) ||
							"geo".equals(lastScheme) ||
							"market".equals(lastScheme) ||
							"vnd.youtube".equals(lastScheme) ||
							"sms".equals(lastScheme) ||
							"smsto".equals(lastScheme))
						isSpecialUri = true;
				}

				if(isSpecialUri)
					handleUrl(view, lastUri);
				else
					view.loadUrl(lastUrl);

				return true;
			}

			// Any other URL is remembered and left for the WebView to load.
			lastUrl = request;
			return false; // OK, let webview handle its URLs
		}

		/**
		 * Launch an activity with the specified intent action, URL and optional error message.
		 */
		private boolean launchIntent(String intentAction, Uri uri, int errorId)
		{
			// Recorded before the launch, as in openExternal; an errorId of 0 makes a failed
			// launch silent.
			lastUrl = uri.toString();

			try
			{
				Intent intent = new Intent(intentAction, uri);
				startActivity(intent);
				return true;
			}
			catch(Exception e)
			{
				if(errorId != 0)
					Toast.makeText(Htmlarchive_1613404644_da8cf0d584.this.getApplicationContext(), errorId, Toast.LENGTH_SHORT).show();

				return false;
			}
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Ends the loading state that onPageStarted began, collapsing the refresh action view
			// it expanded.
			loading = false;
			if(refreshMenuItem != null)
				MenuItemCompat.collapseActionView(refreshMenuItem);

			// This saves cookies
			CookieSyncManager.getInstance().sync();

			// Clearing history on the blank error page leaves canGoBack false, so Back in
			// onKeyDown leaves the activity instead of returning to the failed page.
			if(url.equals("about:blank"))
			{
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// about:blank is skipped so currentUrl keeps the real page for error handling, Retry
			// and Refresh.
			if(!url.equals("about:blank"))
				currentUrl = url;

			loading = true;
			updateRefreshItem();
		}

 			@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// Older error callback; it uses the same currentUrl check as the request-based one
			// below.
			showErrorPage(view, failingUrl);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}

		
		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// A null or empty URL is consumed without loading and stored as lastUrl.
			if(url != null && url.equals("")  == false)
			{
				Uri uri = Uri.parse(url);
				return handleUrl(view, uri);
			}
			else
			{
				lastUrl = url;
				return true;
			}
		}

		@SuppressWarnings("deprecation")
		@TargetApi(android.os.Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			
			// Request-based variant of the method above; its URL takes the same path through
			// handleUrl.
			Uri uri = request.getUrl();
			return handleUrl(view, uri);
		}
		
		@TargetApi(android.os.Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			int errorCode = error.getErrorCode();
			
			// Subresource failures carry their own URL, which does not match currentUrl, so they
			// show no dialog.
			showErrorPage(view, request.getUrl().toString());
		}
		
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		{
			// Returning true reports that the app handled the lost renderer; webView is nulled,
			// and the null checks in later handlers then skip it.
			if(webView != null)
			{
				webView.destroy();
				webView = null;
			}
			
			return true;
		}

	}

	/**
	 * Requested together under code 1, and checked together before a prompt is allowed.
	 */
	private static String[] LOCATION_PERMISSIONS = 
	{
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION,
	};
	
	/**
	 * Set when a prompt must wait for the user, and cleared once onRequestPermissionsResult
	 * answers it.
	 */
	private GeolocationPermissions.Callback pendingCallback = null;
	private String pendingOrigin = null;

	int currentIndex = -1;
	private int pendingIndex = -1;
	/**
	 * The last page started other than about:blank; used by showErrorPage, Retry and Refresh.
	 */
	private String currentUrl;
	/**
	 * When true, links that match none of the special schemes go through the external handler in
	 * handleUrl.
	 */
	private boolean handleExternally = false;
	private boolean loading = false;
	/**
	 * True between onResume and onPause; showErrorPage shows its dialog only while it is set.
	 */
	private boolean resumed;
	private boolean geolocationEnabled = false;
	/**
	 * Drives the built-in zoom, zoom support, overview mode and wide viewport settings in
	 * onCreate.
	 */
	private boolean zoomEnabled = true;

	MenuItem refreshMenuItem;
	WebView webView;

	/**
	 * Calls a public no-argument WebView method by name through reflection, such as "onPause"; it
	 * does nothing when webView is null, and lookup or invocation failures are swallowed.
	 */
	private void callWebViewMethod(String name)
	{
		if(webView != null)
		{
			try
			{
				java.lang.reflect.Method pause = WebView.class.getMethod(name);
				pause.invoke(webView);
			}
			catch(NoSuchMethodException e){}
			catch(IllegalAccessException e){}
			catch(InvocationTargetException e){}
		}
	}

	@Override
	public final String[] getActivityClassNames()
	{
		final String[] classes = getResources().getStringArray(R.array.activity_000_classes);

return classes;
	}

	@Override
	protected final String getActivityTypeName()
	{
		return "HTML Archive";
	}

	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Htmlarchive_1613404644_da8cf0d584_activity_title);
	}

	@Override
	protected final boolean shouldShowAds()
	{
		// Ads for this screen are switched by the helper under the key "none".
		return adHelper.isEnabled(this, "none");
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

		// Adds the content banner to contentAdLayout after the base class has loaded its own ads.
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	protected final void updateRefreshItem()
	{
		// Expanding the action view marks a load in progress; onPageFinished collapses it again.
		if(refreshMenuItem != null)
			MenuItemCompat.expandActionView(refreshMenuItem);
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

setActivityTitle(R.string.Htmlarchive_1613404644_da8cf0d584_activity_title);

// Must be created before the sync calls in onPageFinished, onResume and onPause.
CookieSyncManager.createInstance(this);

webView = (WebView) findViewById(R.id.webView1);
webView.setWebChromeClient(new ArchiveChromeClient());

// The WebView setting follows the same flag that the chrome client checks.
if(geolocationEnabled)
{
	webView.getSettings().setGeolocationEnabled(true);
}

webView.setWebViewClient(new ArchiveWebViewClient());
webView.getSettings().setJavaScriptEnabled(true);
webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
webView.getSettings().setLightTouchEnabled(true);
webView.getSettings().setDatabaseEnabled(true);
// Web databases are stored under the app's own data directory.
webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
webView.getSettings().setDomStorageEnabled(true);

CookieManager.getInstance().setAcceptCookie(true);
CookieManager.getInstance().setAcceptFileSchemeCookies(true);

// Mixed content in compatibility mode and third-party cookies are set only on Lollipop and later.
if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
{
	webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
	CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
}

if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
{
	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
}

// A single flag switches all four zoom and viewport settings; the on-screen zoom buttons stay
// hidden either way.
webView.getSettings().setBuiltInZoomControls(zoomEnabled);
webView.getSettings().setDisplayZoomControls(false);
webView.getSettings().setSupportZoom(zoomEnabled);
webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
webView.getSettings().setUseWideViewPort(zoomEnabled);

webView.setDownloadListener(new DownloadListener()
{
	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
	{
		// A download opens a viewer for its URL and MIME type; failing that, openInExternalApp
		// tries the URL alone, and only after both fail does a toast appear.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), mimetype);
		try
		{
			startActivity(intent);
		}
		catch(ActivityNotFoundException e)
		{
			try
			{
				IntentHelper.openInExternalApp(webView.getContext(), url);
			}
			catch (ActivityNotFoundException e2)
			{
				Toast.makeText(Htmlarchive_1613404644_da8cf0d584.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
		}
	}
});

String page = "";

Intent intent = getIntent();

if(intent != null)
	page = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");

if(page != null && page.equals("") == false)
{
	String uri = "file:///android_asset/Htmlarchive_1613404644_da8cf0d584" + page;
	webView.loadUrl(uri);
}
else if(savedInstanceState != null)
{
	webView.restoreState(savedInstanceState);
}
else
{
	webView.loadUrl(getString(R.string.Htmlarchive_1613404644_da8cf0d584_webview_content));
}


	
// Loads the content banner into the same layout that loadAds also fills.
AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);

}

@Override
public boolean onCreateOptionsMenu(Menu menu)
{
final MenuInflater inflater = getMenuInflater();

inflater.inflate(R.menu.webview_options_menu, menu);
// The menu may be built after a page has already started loading, so the spinner is expanded here
// too.
refreshMenuItem = menu.findItem(R.id.refresh);
if(loading)
	updateRefreshItem();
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
	// Back steps through the WebView history before falling back to the default activity
	// behaviour.
	if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack())
	{
		webView.goBack();
		return true;
	}

	return super.onKeyDown(keyCode, event);
}

@Override
public boolean onOptionsItemSelected(MenuItem item)
{
final int id = item.getItemId();

if(id == R.id.refresh)
{
	if(webView != null)
	{
		// Loading currentUrl instead of calling reload means that after an error, with the blank
		// page showing, Refresh retries the failed page.
		if(currentUrl != null)
		{
			webView.loadUrl(currentUrl);
		}else{
			webView.reload();
		}
	}

	return true;
}
else
{
	return super.onOptionsItemSelected(item);
}
}

@Override
public void onPause()
{
super.onPause();

// Pauses the WebView through reflection and stops cookie syncing; resumed then keeps error dialogs
// from opening while paused.
callWebViewMethod("onPause");

CookieSyncManager.getInstance().stopSync();

resumed = false;

}

@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
{
	// Answers only the location request: an empty result counts as a denial, and any denied entry,
	// as in [GRANTED, DENIED], refuses the origin.
	if(requestCode == 1 && pendingCallback != null && pendingOrigin != null)
	{
		boolean allGranted = true;
		
		if(grantResults.length > 0)
		{
			for (int grantResult : grantResults)
			{
				if (grantResult != PackageManager.PERMISSION_GRANTED)
				{
					allGranted = false;
					break;
				}
			}
		}
		else
		{
			allGranted = false;
		}
		

		pendingCallback.invoke(pendingOrigin, allGranted, false);
		// Cleared so that a later result with code 1 and no pending prompt falls through to the
		// superclass.
		pendingCallback = null;
		pendingOrigin = null;
	}
	else
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
}

@Override
public void onResume()
{
super.onResume();

// Mirrors onPause: resumes the WebView and cookie syncing and reopens the gate for error dialogs.
callWebViewMethod("onResume");

CookieSyncManager.getInstance().startSync();

resumed = true;

}

@Override
public void onSaveInstanceState(Bundle outState)
{
super.onSaveInstanceState(outState);
// The WebView state is saved along with the superclass's.
if(webView != null)
	webView.saveState(outState);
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

			}
