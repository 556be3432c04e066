/*
 * Shows HTML content from the app's assets or a configured URL in a WebView screen, with a banner
 * ad, a refresh menu item and location prompts for pages that ask. onCreate configures the WebView
 * and attaches ArchiveChromeClient and ArchiveWebViewClient. It then loads the asset page named in
 * the launching intent, the saved WebView state, or the default content string.
 * ArchiveWebViewClient records lastUrl as pages start, sends schemes such as tel, mailto, geo and
 * market to other apps, and offers a retry dialog when the last requested page fails. Location
 * requests pass from ArchiveChromeClient through geoCallback and geoOrigin to
 * onRequestPermissionsResult under request code 1, while the lifecycle methods keep resumed,
 * WebView pausing and cookie syncing in step.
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

public class Htmlarchive_1613404007_baf80e4869 extends AndromoActivity {

	/**
	 * The two permissions requested together under code 1 when a page asks for location;
	 * onRequestPermissionsResult needs every entry granted.
	 */
	private static String[] locationPermissions = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
	};

	// Shared ad helper
	private static AndromoActivity.AdHelper appHelper = new AndromoActivity.AdHelper();

	/**
	 * Set in onCreate and reset to null after a renderer crash in onRenderProcessGone, which is
	 * why later code checks it for null.
	 */
	WebView webView;

	/**
	 * Null until onCreateOptionsMenu runs; its action view is expanded while a page loads and
	 * collapsed when loading finishes.
	 */
	MenuItem refreshItem;

	/**
	 * Last non-blank URL whose load started; used by the offline dialog's match check, by Retry
	 * and by the refresh item.
	 */
	private String lastUrl;
	/**
	 * True between onResume and onPause; the offline dialog is only shown while it is true.
	 */
	private boolean resumed;

	/**
	 * Calls a public no-argument WebView method by name through reflection. Nothing happens when
	 * the WebView is null, and every reflective failure is swallowed.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
				// Missing methods are ignored
			} catch (IllegalAccessException e) {
				// Ignored
			} catch (InvocationTargetException e) {
				// Failures in the invoked method are ignored
			}
		}
	}



	@Override
	public final String[] getActivityClassNames() {
		return getResources().getStringArray(com.bravetia.rusv.russianbible.app2021.R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityTypeName() {
		return "HTML Archive";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(com.bravetia.rusv.russianbible.app2021.R.string.Htmlarchive_1613404007_baf80e4869_activity_title);
	}

	@Override
	protected final boolean shouldShowAds() {
		return appHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(com.bravetia.rusv.russianbible.app2021.R.layout.webview_main);
	}

	@Override
	public final void loadAds() {
		// Runs the superclass's ad loading first, then loads a content banner into
		// contentAdLayout, the same call onCreate makes.
		super.loadAds();

		// Setup ad view if exists
		LinearLayout adLayout = (LinearLayout) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.contentAdLayout);
		AdLoader.loadBannerAd(this, adLayout, com.bravetia.rusv.russianbible.app2021.AdConfig.CONTENT);
	}


	int pendingCode = -1;
	private int unusedCounter = -1;
	/**
	 * Fixed at false here, so handleUrlLoad takes its in-WebView branch and sms links go to
	 * launchUriIntent.
	 */
	private boolean externalSchemesEnabled = false;
	/**
	 * True from onPageStarted until onPageFinished, so onCreateOptionsMenu can show the indicator
	 * for a load that began before the menu existed.
	 */
	private boolean pageLoading = false;
	/**
	 * False here, so geolocation stays off in the WebView settings and ArchiveChromeClient denies
	 * every site prompt at once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives the four zoom and viewport settings in onCreate; the on-screen zoom buttons stay
	 * hidden either way.
	 */
	private boolean zoomEnabled = true;

	final class ArchiveChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
											long currentQuota, long estimatedSize,
											long totalUsedQuota,
											WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size whatever the current quota, e.g. an estimate of 5 MB
			// gives a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
													   GeolocationPermissions.Callback callback) {

			// The third argument false means the answer is not retained, so the page can ask again
			// later.
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
				return;
			}

			// Location permissions already granted
			if (ContextCompat.checkSelfPermission(Htmlarchive_1613404007_baf80e4869.this,
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(
					Htmlarchive_1613404007_baf80e4869.this,
					Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
				// Both permissions are already held, so the origin is allowed at once without
				// retaining the decision.
				callback.invoke(origin, true, false);
				return;
			}

			// Kept so that the dialog listeners and onRequestPermissionsResult can answer the page
			// later; a second prompt before that answer overwrites the pair.
			geoCallback = callback;
			geoOrigin = origin;

			// When the system asks for a rationale for either permission, a dialog explains the
			// request first; otherwise the system request goes out directly.
			if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613404007_baf80e4869.this,
					Manifest.permission.ACCESS_FINE_LOCATION) ||
					ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613404007_baf80e4869.this,
							Manifest.permission.ACCESS_COARSE_LOCATION)) {
				String allowSite = getString(com.bravetia.rusv.russianbible.app2021.R.string.location_permission_request);
				DialogInterface.OnClickListener listener =
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								// Positive starts the permission request with code 1 and leaves
								// the answer to onRequestPermissionsResult; negative denies the
								// stored origin at once.
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// User allowed site to see location
										ActivityCompat.requestPermissions(Htmlarchive_1613404007_baf80e4869.this,
												locationPermissions, 1);
										return;
									case DialogInterface.BUTTON_NEGATIVE:
										// The user denied access
										geoCallback.invoke(geoOrigin, false, false);
										break;
									default:
										break;
								}
							}
						};
				// Deny the request if the dialog is cancelled
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						geoCallback.invoke(geoOrigin, false, false);
					}
				};
				// The same listener is passed to a and b, so its which argument picks the outcome;
				// cancelling denies through cancelListener.
				new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613404007_baf80e4869.this)
						.setMessage(allowSite)
						.a(listener)
						.b(listener)
						.setOnCancelListener(cancelListener)
						.create()
						.show();
			} else {
				// No rationale is needed, so both permissions are requested under code 1 and the
				// stored callback is answered in onRequestPermissionsResult.
				ActivityCompat.requestPermissions(Htmlarchive_1613404007_baf80e4869.this, locationPermissions,
						1);
			}
		}
	}

	final class ArchiveWebViewClient extends WebViewClient {
		/**
		 * Most recent URL this client handed to an app or let load; a later navigation to
		 * about:blank replays it. shouldOverrideUrlLoading can set it to null or empty.
		 */
		String lastOpenedUrl = "";

		// Handles missing pages etc
		private void showOfflineDialog(final WebView view, String failingUrl) {
			// Only act if the failed URL matches the last URL provided
			if (lastUrl == null || !lastUrl.equals(failingUrl)) {
				// For example, a failing image whose URL differs from lastUrl triggers no dialog
				// and the page stays as it is.
				return;
			}
			// Clear any partially loaded page
			view.loadUrl("about:blank");
			// If the view is not resumed (not visible) don't show the dialog
			if (!resumed || isFinishing()) {
				// The blank page is loaded even when no dialog follows, so a failed page never
				// stays on screen. onPageStarted skips about:blank, so lastUrl still names the
				// failed URL.
				return;
			}
			// Build dialog
			android.support.v7.app.AlertDialog.Builder d = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613404007_baf80e4869.this);
			d.setTitle("No Internet connection");
			d.setMessage("Please check your connection and try again.");
			d.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (lastUrl != null) {
						// Retry reloads the failed page, because the blank page loaded above never
						// replaced lastUrl.
						view.loadUrl(lastUrl);
					}
				}
			});
			d.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// Show dialog
			android.support.v7.app.AlertDialog ad = d.create();
			ad.show();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is skipped so the blank page loaded after an error keeps the URL that
			// Retry and refresh need.
			if (!url.equals("about:blank")) {
				lastUrl = url;
			}
			pageLoading = true;
			showRefreshIndicator();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pageLoading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			// Flushes cookies to storage after each page finishes.
			CookieSyncManager.getInstance().sync();

			if (url.equals("about:blank")) {
				// Clearing history once the blank page is shown leaves nothing for onKeyDown to go
				// back to, so Back then leaves the activity.
				view.clearHistory();
			}
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Destroys and drops the crashed WebView; returning true tells the system the app
			// handled the loss, so the app process is not killed.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@Override
		public void onReceivedError(final WebView view, int errorCode, String description,
				String failingUrl) {
			// Older error callback; both versions go through the same URL match in
			// showOfflineDialog.
			showOfflineDialog(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(final WebView view, WebResourceRequest req, WebResourceError rerr) {
			rerr.getErrorCode();
			// This callback also fires for subresource requests, and the URL match in
			// showOfflineDialog filters those out.
			showOfflineDialog(view, req.getUrl().toString());
		}

		/**
		 * Builds the intent through the helper with the scheme as source. Any failure shows a
		 * toast and returns false; the URL is recorded first so about:blank can replay it.
		 */
		private boolean launchUriIntent(Uri uri, String source) {
			lastOpenedUrl = uri.toString();
			try {
				Intent launchIntent = IntentHelper.createSmsIntent(uri, source);
				Htmlarchive_1613404007_baf80e4869.this.startActivity(launchIntent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), com.bravetia.rusv.russianbible.app2021.R.string.no_app_found_to_open_url,
						Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}

		/**
		 * Starts an intent with the given action and URI; a failMsgId of 0 suppresses the failure
		 * toast.
		 */
		private boolean launchIntentWithFallback(String defaultString,
											   Uri uri, int failMsgId) {
			lastOpenedUrl = uri.toString();
			try {
				Intent in = new Intent(defaultString, uri);
				Htmlarchive_1613404007_baf80e4869.this.startActivity(in);
			} catch (Exception e) {
				if (failMsgId != 0) {
					Toast.makeText(getApplicationContext(),
							failMsgId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
			return true;
		}

		/**
		 * Returns false to let the WebView load the URI itself, true when the app takes it over.
		 * Checks run in a fixed order: app links, tel, sms and smsto, mailto, geo, market,
		 * vnd.youtube, then the external or in-WebView branch. Each scheme branch returns true
		 * even when no app could open it, so the WebView never loads those URIs.
		 */
		private boolean handleUrlLoad(final WebView view, Uri uriToOpen) {
			String scheme = uriToOpen.getScheme();
			String url = uriToOpen.toString();
			// Handle app links first
			if (UriUtils.isAppLink(uriToOpen)) {
				if (!IntentHelper.openAppLink(
						Htmlarchive_1613404007_baf80e4869.this, uriToOpen)) {
					Toast.makeText(getApplicationContext(),
							getString(com.bravetia.rusv.russianbible.app2021.R.string.failed_to_open_url,
							UriUtils.toDisplayString(uriToOpen)), Toast.LENGTH_SHORT).show();
				}
				lastOpenedUrl = uriToOpen.toString();
				// Returns true even after a failed open, so the link never loads inside the page.
				return true;
			}
			if ("tel".equals(scheme)) {
				// The phone URI is normalised before being prepared; ACTION_DIAL opens the dialer
				// without placing the call.
				launchIntentWithFallback(Intent.ACTION_DIAL,
						IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uriToOpen), 5432),
						com.bravetia.rusv.russianbible.app2021.R.string.dialer_not_available);
				return true;
			}
			// sms links are taken here only while external handling is off; with it on they reach
			// the external branch below.
			if (!externalSchemesEnabled &&
					("sms".equals(scheme) || "smsto".equals(scheme))) {
				final Uri sendUri = IntentFactory.prepareUri(uriToOpen, 5432);
				launchUriIntent(sendUri, scheme);
				return true;
			}
			// Special case mailto:
			if ("mailto".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uriToOpen, 5418),
						com.bravetia.rusv.russianbible.app2021.R.string.no_email_clients_configured);
				return true;
			}
			// Handle geo: links
			if ("geo".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uriToOpen, 5418),
						com.bravetia.rusv.russianbible.app2021.R.string.no_app_found_to_open_map_location);
				return true;
			}
			// Handle market: links
			if ("market".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uriToOpen, 5432),
						com.bravetia.rusv.russianbible.app2021.R.string.no_app_found_to_open_market_link);
				return true;
			}
			// Handle vnd.youtube: links
			if ("vnd.youtube".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uriToOpen, 5383),
						com.bravetia.rusv.russianbible.app2021.R.string.no_app_found_to_open_url);
				return true;
			}
			// Optionally hand other links to external apps
			if (externalSchemesEnabled) {
				// Both start null so the catch can tell whether the failure came before or after
				// the external URI was built.
				Uri externUri = null;
				String externalUrl = null;
				try {
					// Web links stay in the WebView
					if (UriUtils.shouldLoadInWebView(uriToOpen)) {
						lastOpenedUrl = url;
						// Web links return false so the WebView loads them itself.
						return false;
					}
					externUri = IntentFactory.toExternalUri(uriToOpen);
					externalUrl = externUri.toString();
					try {
						// A missing target app only shows a toast; the navigation still counts as
						// handled.
						IntentHelper.openInExternalApp(view.getContext(), externalUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(),
								com.bravetia.rusv.russianbible.app2021.R.string.no_app_found_to_open_url,
								Toast.LENGTH_SHORT).show();
					}
					lastOpenedUrl = externalUrl;
					return true;
				} catch (Exception e) {
					// Three fallbacks: a web link gets a shortened message, a built external URI
					// is named in its own message and returned at once, and otherwise the original
					// URI is named.
					if (UriUtils.shouldLoadInWebView(uriToOpen)) {
						Toast.makeText(getApplicationContext(),
								getString(com.bravetia.rusv.russianbible.app2021.R.string.failed_to_open_url,
										UriUtils.shortenForDisplay(
												UriUtils.toDisplayString(uriToOpen))), Toast.LENGTH_SHORT).show();
					} else if (externUri != null) {
						Toast.makeText(getApplicationContext(),
								getString(com.bravetia.rusv.russianbible.app2021.R.string.failed_to_open_url,
										UriUtils.toDisplayString(externUri)), Toast.LENGTH_SHORT).show();
						lastOpenedUrl = externalUrl;
						return true;
					} else {
						Toast.makeText(getApplicationContext(),
								getString(com.bravetia.rusv.russianbible.app2021.R.string.failed_to_open_url,
										UriUtils.toDisplayString(uriToOpen)), Toast.LENGTH_SHORT).show();
					}
				}
				// Reached from the first and third fallbacks; the URL is still kept out of the
				// WebView.
				lastOpenedUrl = url;
				return true;
			} else {
				// Allow the bundled webkit asset page to load internally
				if ("file:///android_asset/webkit/".equals(url)) {
					// This exact asset folder URL loads in the WebView without being recorded in
					// lastOpenedUrl.
					return false;
				}
				// A navigation to about:blank replays the previous one, e.g. after a mailto link
				// it sends that mailto URI through handleUrlLoad again, while an ordinary web URL
				// is reloaded in the WebView.
				if ("about:blank".equalsIgnoreCase(url)) {
					Uri lastUri = Uri.parse(lastOpenedUrl);
					boolean uriHandled = false;
					if (lastUri != null) {
						String lastScheme = lastUri.getScheme();
						if ("andromo".equals(lastScheme) ||
								"tel".equals(lastScheme) ||
								"mailto".equals(lastScheme) ||
								"geo".equals(lastScheme) ||
								"market".equals(lastScheme) ||
								"vnd.youtube".equals(lastScheme) ||
								"sms".equals(lastScheme) ||
								"smsto".equals(lastScheme)) {
							uriHandled = true;
						}
					}
					if (uriHandled) {
						// The replay does not recurse further, since a URI with one of these
						// schemes is never about:blank.
						handleUrlLoad(view, lastUri);
					} else {
						view.loadUrl(lastOpenedUrl);
					}
					return true;
				}
				// Any other URL loads in the WebView and becomes the URL replayed after
				// about:blank.
				lastOpenedUrl = url;
				return false;
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {

			// A null or empty URL is blocked and recorded as it is.
			if (null == url || url.equals("")) {
				lastOpenedUrl = url;
				return true;
			}

			Uri uriToOpen = Uri.parse(url);
			return handleUrlLoad(view, uriToOpen);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {

			// Passes the request URI straight on; the null and empty check exists only in the
			// string version.
			Uri uriToOpen = request.getUrl();
			return handleUrlLoad(view, uriToOpen);
		}
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
														  String url) {
			return super.shouldInterceptRequest(view, url);
		}
	}

	/**
	 * Pending location prompt, set by ArchiveChromeClient and cleared once
	 * onRequestPermissionsResult answers it; dialog answers leave it set.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	/**
	 * Does nothing until the menu exists; onCreateOptionsMenu calls it again for a load already
	 * running.
	 */
	protected final void showRefreshIndicator() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Set action bar title
		setActivityTitle(com.bravetia.rusv.russianbible.app2021.R.string.Htmlarchive_1613404007_baf80e4869_activity_title);

		// Creates the sync manager that onPageFinished, onPause and onResume later fetch with
		// getInstance.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.webView1);
		webView.setWebChromeClient(new ArchiveChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new ArchiveWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		// Enable database related support
		webView.getSettings().setDatabaseEnabled(true);
		// Points WebView database storage at the app's databases folder, built from the package
		// name.
		webView.getSettings().setDatabasePath("/data/data/" +
						getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		// Enable cookies, including 3rd party cookies if supported
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Compatibility mode lets some insecure content load on secure pages; third-party
			// cookies are enabled per WebView on these versions.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		// Enable Plugin support
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// Enable/disable zoom controls
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Pinch zoom follows zoomEnabled while the on-screen buttons stay hidden.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A download first goes to an app that can view the URL with its MIME type, then to a
		// plain external open, and only then to a toast.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					Htmlarchive_1613404007_baf80e4869.this.startActivity(i);
				} catch (ActivityNotFoundException ex) {
					try {
						IntentHelper.openInExternalApp(webView.getContext(), url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), com.bravetia.rusv.russianbible.app2021.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		String webUrl = "";
		Intent intent = getIntent();
		if (null != intent) {
			webUrl = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
		}
		if (null != webUrl && !webUrl.equals("")) {
			// A navigation page was passed in
			webUrl = "file:///android_asset/" + "Htmlarchive_1613404007_baf80e4869" + webUrl;
			webView.loadUrl(webUrl);
		} else { // get the url from resources
			// Saved state is used only when no page was passed in, so an explicit page wins over a
			// restored one.
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(com.bravetia.rusv.russianbible.app2021.R.string.Htmlarchive_1613404007_baf80e4869_webview_content));
			}
		}

		// Setup ad view if exists
		LinearLayout adLayout = (LinearLayout) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.contentAdLayout);
		AdLoader.loadBannerAd(this, adLayout, com.bravetia.rusv.russianbible.app2021.AdConfig.CONTENT);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(com.bravetia.rusv.russianbible.app2021.R.menu.webview_options_menu, menu);
		// Kept so the page callbacks can expand or collapse the item.
		refreshItem = menu.findItem(com.bravetia.rusv.russianbible.app2021.R.id.refresh);
		if (pageLoading) {
			showRefreshIndicator();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history before leaving the activity. webView is checked for
		// null because it becomes null after a renderer crash.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case com.bravetia.rusv.russianbible.app2021.R.id.refresh:
				if (webView != null) {
					// Refresh reloads lastUrl rather than the current page, so after an error it
					// retries the failed URL instead of the blank page.
					if (lastUrl != null) {
						webView.loadUrl(lastUrl);
					} else {
						webView.reload();
					}
				}
				return true;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pauses the WebView, stops cookie syncing and holds back the offline dialog until
		// onResume.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();

		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {

		switch (requestCode) {
			// Code 1 is the location request; with no pending prompt the result goes to the
			// superclass.
			case 1: {
				if (geoCallback != null && geoOrigin != null) {
					// If request is cancelled, the result arrays are empty.
					boolean permitted = grantResults.length > 0;
					// Make sure permission is granted
					for (int code : grantResults) {
						// Any denied entry makes the result false, e.g. fine denied and coarse
						// granted gives false; an empty array from a cancelled request also gives
						// false.
						if (code == PackageManager.PERMISSION_GRANTED) {
							continue;
						}
						permitted = false;
					}
					// Invoke geo callback on result
					geoCallback.invoke(geoOrigin, permitted, false);
					// Cleared so a later result with code 1 cannot answer the same prompt twice.
					geoCallback = null;
					geoOrigin = null;
					return;
				}
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				return;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Mirrors onPause: resumes the WebView and cookie syncing, then allows the offline dialog
		// again.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();

		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The WebView state is saved along with the superclass's.
		if (webView != null) {
			// Skipped once a renderer crash has dropped the WebView.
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
