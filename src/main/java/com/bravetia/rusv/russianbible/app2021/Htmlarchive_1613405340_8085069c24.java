/*
 * Shows HTML content in a WebView and decides, link by link, whether a URL loads in place or goes
 * to another app through an intent. onCreate sets up the view and picks the first page: an asset
 * page named by an intent extra, then saved state, then a default URL from resources.
 * ArchiveWebViewClient routes each navigation through handleUrl and tracks shared fields: lastUrl
 * (the last real page started), loading, and the refresh menu item. ArchiveChromeClient answers
 * location prompts, storing the pending callback and origin until onRequestPermissionsResult
 * replies for request code 1. The activity's pause and resume forward to the WebView and start or
 * stop cookie syncing.
 */
package com.bravetia.rusv.russianbible.app2021;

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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Supplies the layout, title, type name and ad policy that AndromoActivity asks for through the
 * overrides below, and owns the single WebView that both inner clients act on.
 */
public class Htmlarchive_1613405340_8085069c24 extends AndromoActivity {

	final class ArchiveChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String origin, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size whenever a database outgrows its quota, so an
			// estimate of 5 MB yields a 10 MB quota; the current and total quotas are not
			// consulted.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// geolocationEnabled is private and keeps its initial false in this class, so this
			// branch denies every prompt without asking the user.
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
				return;
			}

			// Check whether the location permissions are already granted
			if (ContextCompat.checkSelfPermission(Htmlarchive_1613405340_8085069c24.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(Htmlarchive_1613405340_8085069c24.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// Both fine and coarse location must already be held; the final false means
				// WebView does not remember the decision for the origin.
				callback.invoke(origin, true, false);
			} else {
				// The answer arrives later, in a dialog listener or onRequestPermissionsResult, so
				// the callback and origin are parked in fields; a second prompt before then
				// overwrites them.
				geoCallback = callback;
				geoOrigin = origin;

				if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405340_8085069c24.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
					ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405340_8085069c24.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
					// Show an explanation to the user *asynchronously* -- don't block
					// this thread waiting for the user's response! After the user
					// sees the explanation, try again to request the permission.
					String rationale = getString(R.string.location_permission_request);
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Positive starts the system request with code 1, which
							// onRequestPermissionsResult matches; negative denies the page at
							// once.
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Htmlarchive_1613405340_8085069c24.this, locationPermissions, 1);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								geoCallback.invoke(geoOrigin, false, false);
								break;
							}
						}
					};

					// Dismissing the dialog without a button also denies, so the page's request
					// never stays unanswered.
					DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							geoCallback.invoke(geoOrigin, false, false);
						}
					};
					(new AlertDialog.Builder(Htmlarchive_1613405340_8085069c24.this)).setMessage(rationale).a(listener).b(listener).setOnCancelListener(cancelListener).create().show();
				} else {
					// No explanation needed, we can request the permission.
					ActivityCompat.requestPermissions(Htmlarchive_1613405340_8085069c24.this, locationPermissions, 1);
				}
			}
		}
	}

	/**
	 * Routes every navigation and reports load progress and errors back to the activity's fields;
	 * currentUrl records the latest URL it handled, which the about:blank branch of handleUrl uses
	 * to redo that navigation.
	 */
	final class ArchiveWebViewClient extends WebViewClient {
		String currentUrl = "";

		/**
		 * Acts only when the failing URL is lastUrl, the page being shown, so errors for any other
		 * URL leave the display alone.
		 */
		private void handleLoadError(WebView webView, String failingUrl) {
			if (lastUrl != null && lastUrl.equals(failingUrl)) {
				// Replaces the error page with a blank one; onPageStarted skips about:blank, so
				// lastUrl keeps the failed address for Retry and the refresh item.
				webView.loadUrl("about:blank");
				// The dialog is skipped while the activity is paused or finishing, so no window is
				// shown from an activity that is in the background or closing.
				if (resumed && !isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Htmlarchive_1613405340_8085069c24.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (lastUrl != null) {
								webView.loadUrl(lastUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}

		/**
		 * Records the URI as currentUrl even when the launch fails; returns true if an activity
		 * started, otherwise shows the fallback message when the resource id is nonzero and
		 * returns false. handleUrl ignores the result.
		 */
		private boolean launchIntentWithFallback(String action, Uri data, int fallbackResId) {
			currentUrl = data.toString();
			try {
				Intent intent = new Intent(action, data);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (fallbackResId != 0) {
					Toast.makeText(getApplicationContext(), fallbackResId, Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}

		/**
		 * Same pattern as launchIntentWithFallback, but the intent comes from
		 * IntentHelper.createSmsIntent with the link's scheme and the failure message is fixed.
		 */
		private boolean launchUriIntent(Uri uri, String scheme) {
			currentUrl = uri.toString();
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
		 * Returns true when the navigation has been consumed by an intent, a message or a reload,
		 * and false to let the WebView load the URI itself. Order matters: app links and the
		 * special schemes are tried first, then the externalLinksOnly policy, then the asset root,
		 * then about:blank.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String urlString = uri.toString();

			if (UriUtils.isAppLink(uri)) {
				if (!IntentHelper.openAppLink(Htmlarchive_1613405340_8085069c24.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				currentUrl = uri.toString();
				return true;
			} else if ("tel".equals(scheme)) {
				// ACTION_DIAL opens the dialer with the normalized number filled in; it does not
				// place the call.
				launchIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
				return true;
			} else if (!(externalLinksOnly) && ("sms".equals(scheme) || "smsto".equals(scheme) )) {
				launchUriIntent(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}

			// externalLinksOnly keeps its initial false in this class; when set, every other URI
			// leaves the app unless UriUtils.shouldLoadInWebView says to keep it in place.
			if (externalLinksOnly) {
				Uri externalUri = null;
				String externalUrl = null;
				try {
					if (UriUtils.shouldLoadInWebView(uri)) {
						currentUrl = urlString;
						return false;
					}

					externalUri = IntentFactory.toExternalUri(uri);
					externalUrl = externalUri.toString();
					try {
						IntentHelper.openInExternalApp(view.getContext(), externalUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					currentUrl = externalUrl;
					return true;
				} catch (Exception e) {
				}

				// Reached only if something in the try threw; the message shown depends on whether
				// the URI belonged in the WebView and whether an external form had already been
				// built.
				if (UriUtils.shouldLoadInWebView(uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					currentUrl = urlString;
					return true;
				} else {
					if (externalUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
						currentUrl = externalUrl;
						return true;
					}

					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}

				currentUrl = urlString;
				return true;
			} else if ("file:///android_asset/webkit/".equals(urlString) ) {
				return false;
			} else if ("about:blank".equalsIgnoreCase(urlString)) {
				boolean isSpecialUri = false;

				// Get last URL
				uri = Uri.parse(currentUrl);
				if (uri != null) {
					scheme = uri.getScheme();
					if ("andromo".equals(scheme) ||
							"tel".equals(scheme) ||
							"mailto".equals(scheme) ||
							"geo".equals(scheme) ||
							"market".equals(scheme) ||
							"vnd.youtube".equals(scheme) ||
							"sms".equals(scheme) ||
							"smsto".equals(scheme)) {
						isSpecialUri = true;
					}
				}

				// Reload special URI with intent
				if (isSpecialUri) {
					handleUrl(view, uri);
				} else {
					view.loadUrl(currentUrl);
				}
				return true;
			}
			
			currentUrl = urlString;
			return false;
		}

		@Override
		public void onLoadResource(final WebView view, final String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clears loading and collapses the refresh action view that onPageStarted expanded
			// through updateRefreshItem.
			loading = false;
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}
			// Flushes cookies to persistent storage after each page; this relies on the instance
			// created in onCreate.
			CookieSyncManager.getInstance().sync();
			if (url.equals("about:blank")) {
				// After the blank page shown on a load error, the back/forward list is emptied, so
				// onKeyDown finds no history and back falls to the activity.
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
			// about:blank is excluded so lastUrl stays the real page used for error matching,
			// Retry and refresh.
			if (!url.equals("about:blank")) {
				lastUrl = url;
			}
			loading = true;
			// If the menu is not inflated yet this is a no-op; onCreateOptionsMenu checks loading
			// and expands the item then.
			Htmlarchive_1613405340_8085069c24.this.updateRefreshItem();
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Older error callback; both overloads funnel into handleLoadError with the failing
			// URL.
			handleLoadError(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			handleLoadError(view, request.getUrl().toString());
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Returning true tells the system the crash was handled; the destroyed view is nulled
			// and the null checks elsewhere skip it.
			if (webView != null) {
				// Destroy the WebView whose renderer is gone
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// On newer platforms the request's Uri goes straight to handleUrl; the string overload
			// parses it first.
			return handleUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed so nothing loads.
			if (url == null || url.equals("")) {
				currentUrl = url;
				return true;
			}
			return handleUrl(view, Uri.parse(url));
		}
	}

	/**
	 * Both permissions are requested together under request code 1.
	 */
	private static String[] locationPermissions = {
		android.Manifest.permission.ACCESS_FINE_LOCATION,
		android.Manifest.permission.ACCESS_COARSE_LOCATION
	};

	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();
	/**
	 * Most recent page start other than about:blank; null until the first page starts.
	 */
	private String lastUrl;
	int menuIndex = -1;
	MenuItem refreshItem;
	/**
	 * True only between onResume and onPause; handleLoadError reads it before showing its dialog.
	 */
	private boolean resumed;
	private int savedIndex = -1;

	WebView webView;
	private boolean externalLinksOnly = false;
	private boolean loading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	/**
	 * Calls a no-argument public WebView method by name through reflection; a missing method or
	 * failed invocation is silently ignored, and nothing happens once webView is null, such as
	 * after a renderer crash.
	 */
	private void callWebViewMethod(String name) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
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
		return getString(R.string.Htmlarchive_1613405340_8085069c24_activity_title);
	}

	@Override
	protected final boolean shouldShowAds() {
		return Htmlarchive_1613405340_8085069c24.adHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	/**
	 * Expands the refresh item's action view while a page loads; a no-op before the menu exists.
	 */
	protected final void updateRefreshItem() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActivityTitle(R.string.Htmlarchive_1613405340_8085069c24_activity_title);

		// The CookieSyncManager instance must exist before getInstance is called in
		// onPageFinished, onPause and onResume.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);

		webView.setWebChromeClient(new ArchiveChromeClient());
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);

		webView.setWebViewClient(new ArchiveWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // Mixed content and third-party cookie settings exist only from Lollipop on, so older
        // devices skip them.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1)
        	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// zoomEnabled drives five settings together; built-in zoom is on but the on-screen buttons
		// are hidden, leaving pinch zoom.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Add download listener
        webView.setDownloadListener(new DownloadListener() {
            // A download is offered to any app that views the URL with its MIME type; failing
            // that, the bare URL goes to IntentHelper.openInExternalApp, and a message is shown
            // only if both fail.
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				intent.setDataAndType(uri, mimetype);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					try {
						IntentHelper.openInExternalApp(webView.getContext(), url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
            }
        });

		// Check if a page within the asset has been specified
		Intent intent = getIntent();
		String page = "";
		if (intent != null) {
			page = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
		}

		// Load content view
		if (page != null && !page.equals("")) {
			String url = "file:///android_asset/" + "Htmlarchive_1613405340_8085069c24" + page;
			webView.loadUrl(url);
		} else {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Htmlarchive_1613405340_8085069c24_webview_content));
			}
		}

		// Load ads
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// The item is kept for later expand and collapse; if a page is already loading when the
		// menu appears, it is expanded now.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading) {
			updateRefreshItem();
		}
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first; only when none is left does the activity
		// handle the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) {
					// lastUrl is preferred because after an error the view shows about:blank, and
					// reload would only reload the blank page.
					if (lastUrl != null) {
						webView.loadUrl(lastUrl);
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
		// Pauses the WebView, stops cookie syncing, and marks the activity as not resumed, so load
		// errors raise no dialog.
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// If request is cancelled, the result arrays are empty.
		switch (requestCode) {
		case 1: // Geolocation
			// Only a pending location prompt is answered; otherwise the result falls through to
			// the superclass.
			if (geoCallback != null && geoOrigin != null) {
				// Granted only if every requested permission has been granted
				boolean success = true;
				// An empty result array means the request was cancelled and counts as a denial.
				if (grantResults.length > 0) {
					for (int result : grantResults) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							success = false;
							break;
						}
					}
				} else {
					success = false;
				}
				
				// Notify callback of permission request outcome
				geoCallback.invoke(geoOrigin, success, false);

				// Cleared so that a later result for code 1 is not delivered to a stale callback.
				geoCallback = null;
				geoOrigin = null;

				return;
			}
			// Fall through to default
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Mirrors onPause: resumes the WebView, restarts cookie syncing, and allows error dialogs
		// again.
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The WebView state is saved in the bundle along with the superclass's.
		if (webView != null) {
			// The WebView's back/forward state goes into the same bundle; onCreate restores it
			// only when no page extra is present.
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
