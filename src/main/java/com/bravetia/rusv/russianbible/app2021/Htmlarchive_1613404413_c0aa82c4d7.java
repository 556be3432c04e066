/*
 * Shows an HTML page in a WebView: a page from the bundled asset folder named by a launch-intent
 * extra, the WebView state from a saved bundle, or a URL from a string resource. LinkWebViewClient
 * decides for each link whether the WebView loads it or an outside app gets it through an intent,
 * keeping lastUrl and currentUrl for error recovery and refresh. ContentChromeClient answers
 * storage-quota and geolocation prompts. A geolocation prompt that needs a runtime permission
 * parks its callback and origin in fields until onRequestPermissionsResult answers them under
 * request code 1. Lifecycle methods pause and resume the WebView and cookie syncing, track
 * isResumed for the retry dialog, and save the WebView state.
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

public class Htmlarchive_1613404413_c0aa82c4d7 extends AndromoActivity
{
	WebView webView;
	MenuItem refreshItem;

	int pendingIndex = -1;
	private int unusedIndex = -1;
	/**
	 * When true, links that no earlier scheme branch takes go through the outside-app branch of
	 * handleUrlOverride, and sms/smsto links skip the SMS branch and land there too.
	 */
	private boolean externalHandling = false;
	private boolean isLoading = false;
	/**
	 * Last URL whose load started, never about:blank; the retry dialog and the refresh item reload
	 * it.
	 */
	private String currentUrl;
	/**
	 * True only between onResume and onPause; the retry dialog is shown only while this holds.
	 */
	private boolean isResumed;
	/**
	 * Left false here, so the WebView setting stays off and every geolocation prompt is denied at
	 * once.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Hold a geolocation prompt that is waiting for the permission result; both are cleared once
	 * it is answered.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	/**
	 * Rejects a page whose parsed path has any ".." segment, so a launch extra cannot step out of
	 * the asset folder. For example, "/../x.html" yields the segments of the folder, "..",
	 * "x.html" and returns false, while "/a/b.html" returns true. The page is appended with no
	 * separator, so only a page starting with "/" forms its own path segment.
	 */
	private static boolean isArchivePage(String page)
	{
		Uri uri = Uri.parse("file:///android_asset/Htmlarchive_1613404413_c0aa82c4d7" + page);
		for (String segment : uri.getPathSegments())
		{
			if ("..".equals(segment))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Looks up a public no-argument WebView method by name through reflection and calls it. A
	 * missing method or a failure inside it is swallowed, and nothing happens while webView is
	 * null, as after the render process is gone.
	 */
	private void invokeWebViewMethod(String name)
	{
		if (webView != null)
		{
			try
			{
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			}
			catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e)
			{
				// ignore
			}
		}
	}

	final class ContentChromeClient extends WebChromeClient
	{
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants twice the size the page asked for; an estimate of 5 MB yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			if (geolocationEnabled)
			{
				if (ContextCompat.checkSelfPermission(Htmlarchive_1613404413_c0aa82c4d7.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
						ContextCompat.checkSelfPermission(Htmlarchive_1613404413_c0aa82c4d7.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				{
					// We already have permission, so handle the request immediately
					callback.invoke(origin, true, false);
				}
				else
				{
					// Kept in fields because the answer arrives later, from the dialog listeners
					// or from onRequestPermissionsResult.
					geoCallback = callback;
					geoOrigin = origin;

					// A rationale dialog is shown when the system asks for one for either location
					// permission; otherwise the request goes out directly.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613404413_c0aa82c4d7.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613404413_c0aa82c4d7.this, Manifest.permission.ACCESS_COARSE_LOCATION))
					{
						final String message = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener()
						{
							public void onClick(final DialogInterface dialogInterface, final int which)
							{
								switch (which)
								{
									case DialogInterface.BUTTON_POSITIVE:
										// Request code 1 is the only code
										// onRequestPermissionsResult treats as a geolocation
										// answer.
										ActivityCompat.requestPermissions(Htmlarchive_1613404413_c0aa82c4d7.this, locationPermissions, 1);
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										// Declining the rationale denies the page without
										// remembering the choice, so the page may ask again.
										geoCallback.invoke(geoOrigin, false, false);
										break;
								}
							}
						};

						AlertDialog.Builder builder = new AlertDialog.Builder(Htmlarchive_1613404413_c0aa82c4d7.this);
						builder.setMessage(message);
						builder.a(buttonListener);
						builder.b(buttonListener);
						builder.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								// Dismissing the dialog without a button counts as a refusal, so
								// the page is not left waiting.
								geoCallback.invoke(geoOrigin, false, false);
							}
						});
						builder.create().show();
					}
					else
					{
						ActivityCompat.requestPermissions(Htmlarchive_1613404413_c0aa82c4d7.this, locationPermissions, 1);
					}
				}
			}
			else
			{
				// With geolocation off, each request is refused and the refusal is not retained.
				callback.invoke(origin, false, false);
			}
		}
	}

	final class LinkWebViewClient extends WebViewClient
	{
		/**
		 * Last link target this client handled; an about:blank request replays it.
		 */
		String lastUrl = "";

		/**
		 * Acts only when the failing URL is the one currently loading, so a failed image or script
		 * on the page does not raise the dialog. The error page is replaced with about:blank, and
		 * because onPageStarted skips about:blank, currentUrl still holds the failed address for
		 * Retry. The dialog is skipped while the activity is paused or finishing, since there is
		 * no visible window to show it in.
		 */
		private void showRetryDialog(final WebView view, String url)
		{
			if (currentUrl != null && currentUrl.equals(url))
			{
				view.loadUrl("about:blank");

				if (isResumed && !isFinishing())
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(Htmlarchive_1613404413_c0aa82c4d7.this);
					builder.setTitle("No Internet connection").setMessage("Please check your connection and try again.").setPositiveButton("Retry", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if (currentUrl != null)
							{
								view.loadUrl(currentUrl);
							}
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});

					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		}

		private boolean openInExternalApp(Uri uri, String scheme)
		{
			// Recorded before the attempt so that a later about:blank request can replay this link
			// even if opening it fails.
			lastUrl = uri.toString();
			try
			{
				// Any exception from building or starting the intent ends in the toast; callers
				// ignore the returned flag.
				Intent intent = IntentHelper.createSmsIntent(uri, scheme);
				startActivity(intent);
				return true;
			}
			catch (Exception e)
			{
				// Ignore, fallthrough
			}

			Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			return false;
		}

		/**
		 * Starts an activity for the action and URI. A resource id of 0 means failure is silent;
		 * any other id is shown as a toast when no activity starts.
		 */
		private boolean startActivityForUri(String action, Uri uri, int notFoundStringResId)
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
				// Ignore, fallthrough
			}

			if (notFoundStringResId != 0)
			{
				Toast.makeText(getApplicationContext(), notFoundStringResId, Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		/**
		 * Returns true when the link is consumed and the WebView must not load it, false when the
		 * WebView loads it itself. Order matters: app links are checked first, then the tel, sms,
		 * mailto, geo, market and vnd.youtube schemes, then the outside-app branch when
		 * externalHandling is on, and only then the webkit asset folder, about:blank and plain
		 * loading.
		 */
		private boolean handleUrlOverride(final WebView view, Uri uri)
		{
			boolean result = false;
			String scheme = uri.getScheme();
			String urlString = uri.toString();

			// Consumed whether or not the app link opened; a failure shows a toast with the link's
			// display form.
			if (UriUtils.isAppLink(uri))
			{
				if (!IntentHelper.openAppLink(Htmlarchive_1613404413_c0aa82c4d7.this, uri))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}

				lastUrl = uri.toString();
				result = true;
			}
			else if ("tel".equals(scheme))
			{
				// Dialer
				uri = UriUtils.normalizePhoneUri(uri);

				Uri dialUri = IntentFactory.prepareUri(uri, 5432);
				// Only the dial screen is opened, so the user still has to place the call.
				startActivityForUri(Intent.ACTION_DIAL, dialUri, R.string.dialer_not_available);
				result = true;
			}
			else if (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme)))
			{
				// SMS
				Uri smsUri = IntentFactory.prepareUri(uri, 5432);
				// Reached only with externalHandling off; otherwise SMS links fall through to the
				// outside-app branch.
				openInExternalApp(smsUri, scheme);
				result = true;
			}
			else if ("mailto".equals(scheme))
			{
				// Email
				Uri emailUri = IntentFactory.prepareUri(uri, 5418);
				startActivityForUri(Intent.ACTION_VIEW, emailUri, R.string.no_email_clients_configured);
				result = true;
			}
			else if ("geo".equals(scheme))
			{
				// GeoURI
				Uri geoUri = IntentFactory.prepareUri(uri, 5418);
				startActivityForUri(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
				result = true;
			}
			else if ("market".equals(scheme))
			{
				// Market
				Uri marketUri = IntentFactory.prepareUri(uri, 5432);
				startActivityForUri(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
				result = true;
			}
			else if ("vnd.youtube".equals(scheme))
			{
				// YouTube
				Uri mediaUri = IntentFactory.prepareUri(uri, 5383);
				startActivityForUri(Intent.ACTION_VIEW, mediaUri, R.string.no_app_found_to_open_url);
				result = true;
			}
			else if (externalHandling)
			{
				// Declared outside the try so the catch can tell how far conversion got before the
				// failure.
				Uri externalUri = null;
				String externalUriString = null;

				try
				{
					// Links the WebView can show itself stay in the view even in outside-app mode.
					if (UriUtils.shouldLoadInWebView(uri))
					{
						// Let the WebView load it itself
						lastUrl = urlString;
						result = false;
					}
					else
					{
						externalUri = IntentFactory.toExternalUri(uri);
						externalUriString = externalUri.toString();

						try
						{
							// A missing handler app only shows a toast; the link still counts as
							// consumed.
							IntentHelper.openInExternalApp(view.getContext(), externalUriString);
						}
						catch (ActivityNotFoundException e)
						{
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						lastUrl = externalUriString;
						result = true;
					}
				}
				catch (Exception e)
				{
					// The link could not be opened, report the failure
					if (UriUtils.shouldLoadInWebView(uri))
					{
						// Failure on a link the WebView could have shown reports a shortened
						// display form of it.
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
						lastUrl = urlString;
					}
					else if (externalUri != null)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
						lastUrl = externalUriString;
					}
					else
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
						lastUrl = urlString;
					}
					// Consumed even on failure, so the WebView does not try to load a link that
					// has just failed.
					result = true;
				}
			}
			else if ("file:///android_asset/webkit/".equals(urlString))
			{
				// Let the WebView load the bundled webkit folder itself
				result = false;
			}
			else if ("about:blank".equalsIgnoreCase(urlString))
			{
				// An about:blank request replays lastUrl. If its scheme is one the branches above
				// handle, such as mailto, it is sent through handleUrlOverride again; any other,
				// such as an http page, is loaded in the view.
				Uri lastUri = Uri.parse(lastUrl);
				boolean lastUseUriHandler = false;
				if (lastUri != null)
				{
					String lastScheme = lastUri.getScheme();

					lastUseUriHandler = "andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) ||
							"market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
				}

				if (lastUseUriHandler)
				{
					handleUrlOverride(view, lastUri);
				}
				else
				{
					view.loadUrl(lastUrl);
				}
				result = true;
			}
			else
			{
				// Ordinary links are recorded and left to the WebView.
				lastUrl = urlString;
				result = false;
			}
			return result;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// A null or empty URL is consumed without loading, and lastUrl takes that value.
			if (url != null && !url.equals(""))
			{
				return handleUrlOverride(view, Uri.parse(url));
			}
			else
			{
				lastUrl = url;
				return true;
			}
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			// Newer platforms call this form; it shares all handling with the string form.
			return handleUrlOverride(view, request.getUrl());
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Clearing isLoading and collapsing the refresh item ends the loading indicator that
			// onPageStarted turned on.
			isLoading = false;
			if (refreshItem != null)
			{
				MenuItemCompat.collapseActionView(refreshItem);
			}

			// Flushes cookies set by the page to storage after each load.
			CookieSyncManager.getInstance().sync();

			if (url.equals("about:blank"))
			{
				// After the blank page that replaces a failed load, history is cleared so the back
				// key leaves the activity instead of stepping back through earlier pages.
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			if (!url.equals("about:blank"))
			{
				// about:blank is skipped so an error placeholder never overwrites the address that
				// Retry and refresh reload.
				currentUrl = url;
			}
			isLoading = true;
			updateRefreshItem();
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
			// Ignore
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			showRetryDialog(view, failingUrl);
		}

		@TargetApi(24)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			error.getErrorCode();

			// The request URL is compared with currentUrl in showRetryDialog to tell main-page
			// failures from resource failures.
			showRetryDialog(view, request.getUrl().toString());
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		{
			// The dead WebView is destroyed and nulled; the null checks in onKeyDown, refresh,
			// onSaveInstanceState and invokeWebViewMethod guard later calls. Returning true tells
			// the system the crash was handled, so the app process is not killed.
			if (webView != null)
			{
				webView.destroy();
				webView = null;
			}
			return true;
		}
	}

	private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
	{
		// Only a geolocation request with a pending callback is handled here; any other result
		// goes to the superclass.
		if (requestCode != 1 || geoCallback == null || geoOrigin == null)
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		boolean granted = false;

		// An empty result array, as when the request is interrupted, counts as denied, and a
		// single denial denies all: {GRANTED, DENIED} gives false.
		if (grantResults.length > 0)
		{
			granted = true;
			for (int grantResult : grantResults)
			{
				if (grantResult != PackageManager.PERMISSION_GRANTED)
				{
					granted = false;
					break;
				}
			}
		}

		geoCallback.invoke(geoOrigin, granted, false);

		// Cleared so that a later result cannot answer the same prompt a second time.
		geoCallback = null;
		geoOrigin = null;
	}

	private static AdHelper andromoHelper = new AdHelper();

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
		return getString(R.string.Htmlarchive_1613404413_c0aa82c4d7_activity_title);
	}

	@Override
	protected final boolean shouldShowAds()
	{
		return andromoHelper.isEnabled(this, "none");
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
		AdLoader.loadBannerAd(Htmlarchive_1613404413_c0aa82c4d7.this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	/**
	 * Expands the refresh item's action view as a loading indicator; onPageFinished collapses it.
	 */
	protected final void updateRefreshItem()
	{
		if (refreshItem != null)
		{
			MenuItemCompat.expandActionView(refreshItem);
		}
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
		setActivityTitle(R.string.Htmlarchive_1613404413_c0aa82c4d7_activity_title);
		// Must run before the CookieSyncManager.getInstance calls in onPause, onResume and
		// onPageFinished, which fail without a created instance.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ContentChromeClient());

		if (geolocationEnabled)
		{
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new LinkWebViewClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		// Places the page's database storage under this app's private databases folder.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

		webView.getSettings().setDomStorageEnabled(true);

		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);

		// Mixed-content compatibility and third-party cookies exist only from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
		{
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// Zoom works through pinch gestures only, with the on-screen zoom buttons hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);

		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		webView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength)
			{
				// Hands the download URL and MIME type to an app that can view it; with no such
				// app, the bare URL is opened instead, and a toast shows if that fails too.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try
				{
					startActivity(i);
				}
				catch(ActivityNotFoundException e)
				{
					// If no application can handle the download, open the URL instead.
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

		// getStringExtra yields null when the extra is absent, which the check below treats like
		// an empty page.
		String page = "";
		Intent launchIntent = getIntent();
		if (launchIntent != null)
		{
			// We have been specified a page to open
			page = launchIntent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
		}

		// A valid page extra wins over saved state; the saved WebView state is restored only when
		// no page is named.
		if (page != null && !page.equals("") && isArchivePage(page))
		{
			String fullPage = "file:///android_asset/Htmlarchive_1613404413_c0aa82c4d7" + page;
			webView.loadUrl(fullPage);
		}
		else
		{
			if (savedInstanceState != null)
			{
				webView.restoreState(savedInstanceState);
			}
			else
			{
				String url = getString(R.string.Htmlarchive_1613404413_c0aa82c4d7_webview_content);
				webView.loadUrl(url);
			}
		}

		AdLoader.loadBannerAd(Htmlarchive_1613404413_c0aa82c4d7.this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);

		// The menu may be built after a load began, so the loading indicator is re-applied here.
		refreshItem = menu.findItem(R.id.refresh);

		if (isLoading)
		{
			updateRefreshItem();
		}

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
		// The back key steps through WebView history first and leaves the activity only when there
		// is nothing to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.refresh:
			{
				if (webView != null)
				{
					// After an error the view holds about:blank, so reload() would only reload the
					// blank page; loading currentUrl retries the failed address.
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
			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Pauses the WebView through reflection; resuming reverses this.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		isResumed = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		isResumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (webView != null)
		{
			// Pairs with restoreState in onCreate, which runs only when no page extra is given.
			webView.saveState(outState);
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
}
