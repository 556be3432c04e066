/*
 * Shows an HTML page in a WebView inside the activity, sends links with dialer, mail, map, store,
 * video and SMS schemes to other apps, and lets the WebView load the rest. onCreate sets up the
 * WebView and attaches a chrome client for storage quotas and location prompts and a view client
 * for navigation, load progress and errors. It then loads a page from the intent extra, the saved
 * state or a string resource. The view client keeps currentUrl, used by refresh and retry, and
 * lastUrl, used to re-handle a link when about:blank is requested. The lifecycle methods pause and
 * resume the WebView and cookie syncing and keep isResumed, which gates the retry dialog.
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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Htmlarchive_1613406436_14248b0fdd extends AndromoActivity
{
	/**
	 * Set to null by onRenderProcessGone after the view is destroyed; onKeyDown, refresh,
	 * loadWebViewAction and state saving check for null before using it.
	 */
	WebView webView;
	/**
	 * Null until onCreateOptionsMenu runs; its action view is expanded while a page loads and
	 * collapsed in onPageFinished.
	 */
	MenuItem refreshItem;
	/**
	 * Last non-blank URL whose load started; refresh and the retry dialog reload it, and only
	 * failures of this URL show the retry dialog.
	 */
	private String currentUrl;
	/**
	 * Requested together under request code 1, the code onRequestPermissionsResult checks for.
	 */
	private static final String LOCATION_PERMISSIONS[] = new String[] {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};
	int lastKeyCode = -1;
	private int requestCode = -1;
	/**
	 * Fixed at false here, so sms and smsto links take the SMS intent branch of handleUrlScheme
	 * and its general external-app branch is not reached.
	 */
	private boolean allowExternalSchemes = false;
	private boolean isLoading = false;
	/**
	 * False here, so every location prompt is refused at once and the WebView's geolocation
	 * setting is left alone.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives the built-in zoom, zoom support, overview mode and wide viewport settings in
	 * onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * True between onResume and onPause; the retry dialog is only shown while it is true.
	 */
	private boolean isResumed;
	/**
	 * Pending location request, set when the runtime permission must be asked for and cleared
	 * after onRequestPermissionsResult answers it.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	/**
	 * Calls the no-argument public WebView method with the given name via reflection; a missing
	 * method, an access failure or an exception thrown inside it are ignored, and nothing happens
	 * once webView is null.
	 */
	private void loadWebViewAction(String actionName) {
		if (webView != null) {
			try {
				Class<?> c = WebView.class;
				Method m = c.getMethod(actionName);
				m.invoke(webView);
			}
			catch (NoSuchMethodException e) {
				// Ignore, Mainly for WebView.onPause() and onResume()
			}
			catch (IllegalAccessException e) {
				// Ignore, Mainly for WebView.onPause() and onResume()
			}
			catch (InvocationTargetException e) {
				// Ignore, Mainly for WebView.onPause() and onResume()
			}
		}
	}

	@Override
	public final String[] getActivityClassNames()
	{
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityTypeName()
	{
		return "HTML Archive";
	}

	@Override
	protected final String getActivityTitle()
	{
		return this.getString(R.string.Htmlarchive_1613406436_14248b0fdd_activity_title);
	}

	@Override
	protected final boolean shouldShowAds()
	{
		return sharedHelper.isEnabled(this, "none");
	}

	/**
	 * One helper is shared by every instance of this activity.
	 */
	private static AdHelper sharedHelper = new AdHelper();

	@Override
	protected final void setContentLayout()
	{

		this.setContentView(R.layout.webview_main);
	}

	@Override
	public final void loadAds()
	{
		super.loadAds();

		LinearLayout adLayout = LinearLayout.class.cast(findViewById(R.id.contentAdLayout));
		AdLoader.loadBannerAd(this, adLayout, com.bravetia.rusv.russianbible.app2021.AdConfig.CONTENT);

	}

	/**
	 * Expanding the refresh item's action view serves as the loading indicator; before the menu
	 * exists this does nothing, and onCreateOptionsMenu calls it again if a load is already
	 * running.
	 */
	protected final void updateRefreshItem() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	public void onBackPressed()
	{
		// WebView back history is handled earlier in onKeyDown; this only runs when there is no
		// page to go back to.
		super.onBackPressed();

	}

	final class ArchiveChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size whatever the current or total quota, e.g. an
			// estimate of 5 MB yields a 10 MB quota.
			long newQuota = estimatedSize * 2;
			quotaUpdater.updateQuota(newQuota);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
			// Geolocation is disabled for this activity
			if (!geolocationEnabled) {
				// Denies the origin without asking the WebView to remember the answer.
				callback.invoke(origin, false, false);
				return;
			}

			// Check if user has granted permission to this application
			// using the Android permission system
			if (android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1613406436_14248b0fdd.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1613406436_14248b0fdd.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// Both runtime permissions are already held, so the origin is allowed at once,
				// again without remembering it.
				callback.invoke(origin, true, false);
				return;
			}

			// Android permission not granted, request permission or explain
			// to the user why it is needed
			geoCallback = callback;
			// Stored with the callback so the answer, which arrives later in
			// onRequestPermissionsResult or the dialog, reaches this origin; a second prompt
			// before then replaces the first.
			geoOrigin = origin;

			// When no rationale is needed the system dialog is requested directly; otherwise an
			// explanation dialog comes first and only its positive button requests the
			// permissions.
			if (!ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406436_14248b0fdd.this, Manifest.permission.ACCESS_FINE_LOCATION)
					&& !ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406436_14248b0fdd.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				ActivityCompat.requestPermissions(Htmlarchive_1613406436_14248b0fdd.this, LOCATION_PERMISSIONS, 1);
			} else {
				String message = getString(R.string.location_permission_request);
				final DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Negative and cancel both deny the stored origin; positive leaves the
						// callback pending until onRequestPermissionsResult.
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Htmlarchive_1613406436_14248b0fdd.this, LOCATION_PERMISSIONS, 1);
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							geoCallback.invoke(geoOrigin, false, false);
							break;
						}
					}
				};

				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613406436_14248b0fdd.this);
				builder.setMessage(message)
						.a(handler)
						.b(handler)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								geoCallback.invoke(geoOrigin, false, false);
							}
						}).create().show();
			}

		}
	}

	final class ArchiveWebViewClient extends WebViewClient {
		/**
		 * Last link this client handled or let load; the about:blank branch of handleUrlScheme
		 * re-handles or reloads it.
		 */
		String lastUrl = "";

		/**
		 * Subresource failures are ignored because only a failing URL equal to currentUrl passes
		 * the first check; the failed page is then replaced with about:blank.
		 */
		private void showRetryDialog(final WebView view, String url) {
			// Only show this alert dialog for the main request
			if (currentUrl == null || !currentUrl.equals(url)) {
				return;
			}

			// Replace the failed page with a blank one
			view.loadUrl("about:blank");

			// The dialog is skipped while the activity is paused or finishing, so no window is
			// opened for an activity that is not in front.
			if (isResumed && !isFinishing()) {
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613406436_14248b0fdd.this);
				builder.setTitle("No Internet connection");
				builder.setMessage("Please check your connection and try again.");
				builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Works because onPageStarted never stores about:blank, so currentUrl
						// still holds the page that failed.
						if (currentUrl != null) {
							view.loadUrl(currentUrl);
						}
					}
				});
				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		}

		/**
		 * Returns true when the link has been dealt with here and the WebView must not load it,
		 * false to let the WebView load it; the branches are tested in order, so app links win
		 * over every scheme check.
		 */
		private boolean handleUrlScheme(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String urlString = uri.toString();

			// Check for scheme based actions
			if (UriUtils.isAppLink(uri)) {
				if (!IntentHelper.openAppLink(Htmlarchive_1613406436_14248b0fdd.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(com.bravetia.rusv.russianbible.app2021.R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				// The app link is consumed even when opening it failed; only a toast reports the
				// failure.
				return true;
			} else if ("tel".equals(scheme)) {
				startIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), com.bravetia.rusv.russianbible.app2021.R.string.dialer_not_available);
				return true;
			} else if (allowExternalSchemes == false && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				startIntent(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), com.bravetia.rusv.russianbible.app2021.R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), com.bravetia.rusv.russianbible.app2021.R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), com.bravetia.rusv.russianbible.app2021.R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), com.bravetia.rusv.russianbible.app2021.R.string.no_app_found_to_open_url);
				return true;
			} else if (allowExternalSchemes) {
				Uri newUri = null;
				String newUrlString = null;
				try {
					if (UriUtils.shouldLoadInWebView(uri)) {
						// Handle by WebView
						lastUrl = urlString;
						return false;
					} else {
						newUri = IntentFactory.toExternalUri(uri);
						newUrlString = newUri.toString();
					}
					try {
						IntentHelper.openInExternalApp(view.getContext(), newUrlString);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), com.bravetia.rusv.russianbible.app2021.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = newUrlString;
					return true;
				} catch (Exception e) {
					// Error message will be shown below
				}

				if (UriUtils.shouldLoadInWebView(uri)) {
					Toast.makeText(getApplicationContext(), getString(com.bravetia.rusv.russianbible.app2021.R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
				} else {
					// A non-null newUri means the conversion worked and only opening it threw.
					if (newUri != null) {
						Toast.makeText(getApplicationContext(), getString(com.bravetia.rusv.russianbible.app2021.R.string.failed_to_open_url, UriUtils.toDisplayString(newUri)), Toast.LENGTH_SHORT).show();
						lastUrl = newUrlString;
						return true;
					}
					Toast.makeText(getApplicationContext(), getString(com.bravetia.rusv.russianbible.app2021.R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}

				// Prevent a retry
				lastUrl = urlString;
				return true;
			} else if ("file:///android_asset/webkit/".equals(urlString)) {
				// Handle by WebView
				return false;
			} else if ("about:blank".equalsIgnoreCase(urlString)) {
				// Re-handle the last URL instead of showing a blank page
				Uri lastUri = Uri.parse(lastUrl);
				// After an external link, lastUrl holds that link's URI, so a following
				// about:blank re-runs the matching scheme branch instead of loading it into the
				// WebView; any other lastUrl is simply reloaded. The blank page itself is never
				// shown through this path.
				boolean isBadUri = false;
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					isBadUri = "andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme)
							|| "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme) || "smsto".equals(lastScheme);
				}
				if (isBadUri) {
					handleUrlScheme(view, lastUri);
				} else {
					view.loadUrl(lastUrl);
				}
				return true;
			}

			// Handle by WebView
			lastUrl = urlString;
			return false;
		}

		/**
		 * lastUrl is recorded before the launch so about:blank re-handling sees the link even if
		 * the launch fails; any exception becomes a toast and a false result.
		 */
		private boolean startIntent(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createSmsIntent(uri, scheme);
				Htmlarchive_1613406436_14248b0fdd.this.startActivity(intent);
				return true;
			} catch (Exception e) {
				// Invalid URL
				Toast.makeText(getApplicationContext(), com.bravetia.rusv.russianbible.app2021.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * An errorMessageId of 0 suppresses the toast on failure; lastUrl is recorded first, as in
		 * startIntent.
		 */
		private boolean startIntentWithFallback(String action, Uri data, int errorMessageId) {
			lastUrl = data.toString();
			try {
				Intent intent = new Intent(action, data);
				Htmlarchive_1613406436_14248b0fdd.this.startActivity(intent);
				return true;
			} catch (Exception e) {
				if (errorMessageId != 0) {
					Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				}

				return false;
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Ends the loading state, collapses the indicator and flushes cookies to storage.
			isLoading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
			if (url.equals("about:blank")) {
				// After the error placeholder loads, history is cleared so the back key in
				// onKeyDown cannot step back onto the failed page.
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Keeping about:blank out of currentUrl lets refresh and retry target the real page
			// after showRetryDialog blanks the view.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}

			isLoading = true;
			updateRefreshItem();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showRetryDialog(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();

			// The request may be for a subresource; showRetryDialog filters it out unless it
			// equals currentUrl.
			showRetryDialog(view, request.getUrl().toString());
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Release the WebView whose renderer process is gone
			if (webView != null) {
				webView.destroy();
				webView = null;
			}

			// Returning true reports the renderer loss as handled so the app process keeps running
			// without this WebView.
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String urlString) {
			return super.shouldInterceptRequest(view, urlString);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Both overloads route through handleUrlScheme, so scheme handling is the same on
			// every API level.
			return handleUrlScheme(view, request.getUrl());
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
			// A null or empty URL is consumed and never loaded.
			if (urlString == null || urlString.equals("")) {
				lastUrl = urlString;
				return true;
			}

			Uri uri = Uri.parse(urlString);
			return handleUrlScheme(view, uri);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setActivityTitle(R.string.Htmlarchive_1613406436_14248b0fdd_activity_title);

		// Create single cookie sync manager to ensure sync occurs between CookieManager and WebView objects
		CookieSyncManager.createInstance(this);

		// The layout set by setContentLayout must contain webView1; the calls below assume it was
		// found.
		webView = WebView.class.cast(findViewById(R.id.webView1));
		webView.setWebChromeClient(new ArchiveChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new ArchiveWebViewClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		// Database
		webView.getSettings().setDatabaseEnabled(true);
		// Storage goes under the app's own data directory, built from the package name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

		// DOM Storage
		webView.getSettings().setDomStorageEnabled(true);

		// Configure cookie manager for any in App widgets
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager cookieManager = CookieManager.getInstance();
		CookieManager.setAcceptFileSchemeCookies(true);
		// On Lollipop and later, mixed content is allowed in compatibility mode and third-party
		// cookies are accepted for this view.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// Enable pinch zoom
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Pinch zoom follows zoomEnabled while the on-screen zoom buttons stay hidden.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Listen for download events
		webView.setDownloadListener(new DownloadListener() {
			// Tries a typed view intent first, then opening the bare URL externally, and shows a
			// toast if neither finds an app; only a missing activity is caught.
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long size) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);

				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					try {
						IntentHelper.openInExternalApp(webView.getContext(), url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), com.bravetia.rusv.russianbible.app2021.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// Get the local page to display
		String page = "";
		Intent intent = getIntent();
		if (intent != null) {
			page = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
		}

		// Order of precedence: an intent page, then saved WebView state, then the default page
		// from resources; with an intent page, saved history is not restored.
		if (page != null && !page.equals("")) {
			// Load a local page, this is given to us from intent
			String htmlPage = "file:///android_asset/Htmlarchive_1613406436_14248b0fdd" + page;
			webView.loadUrl(htmlPage);
		} else if (savedInstanceState != null) {
			// Restore WebView state of bundle data is avilable
			webView.restoreState(savedInstanceState);
		} else {
			// Load the default page content
			webView.loadUrl(getString(R.string.Htmlarchive_1613406436_14248b0fdd_webview_content));
		}

		// Load ads
		LinearLayout adLayout = LinearLayout.class.cast(findViewById(R.id.contentAdLayout));
		AdLoader.loadBannerAd(this, adLayout, com.bravetia.rusv.russianbible.app2021.AdConfig.CONTENT);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

		refreshItem = menu.findItem(R.id.refresh);

		// A load may have started before the menu existed, so the indicator is shown now.
		if (isLoading) {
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
		// Back steps through WebView history first and only leaves the activity when none is left.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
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
				if (currentUrl != null) {
					// Loading currentUrl instead of reloading matters after an error, when the
					// view shows about:blank and reload would only reload the blank page.
					webView.loadUrl(currentUrl);
				} else {
					webView.reload();
				}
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

		// Tell the webview that we are leaving focus of it
		loadWebViewAction("onPause");

		CookieSyncManager.getInstance().stopSync();
		// Dialogs requested while paused are suppressed from here on.
		this.isResumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results for other request codes, or with no pending location callback, go to the
		// superclass.
		if (requestCode != 1 || this.geoCallback == null || this.geoOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		boolean hasPermission = false;

		// Determine if user has granted all permissions
		if (grantResults.length > 0) {
			hasPermission = true;
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					hasPermission = false;
					break;
				}
			}
		}

		// Call callback with permission result and reset state
		geoCallback.invoke(geoOrigin, hasPermission, false);
		// Cleared so a later result cannot answer a prompt that was already handled.
		geoCallback = null;
		geoOrigin = null;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Tell the webview that we have focus
		loadWebViewAction("onResume");

		CookieSyncManager.getInstance().startSync();
		// Set last, after the WebView and cookie sync are running again.
		this.isResumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// After the renderer process is gone, webView is null and no WebView state is saved.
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
