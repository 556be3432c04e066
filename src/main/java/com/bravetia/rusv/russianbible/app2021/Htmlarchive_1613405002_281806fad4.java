/*
 * Shows bundled HTML pages in a WebView inside an ad-supported activity. The start page comes from
 * a navigation extra, then saved state, then a string resource. PageChromeClient grows storage
 * quotas and handles geolocation prompts; a prompt it cannot answer at once parks its callback in
 * geoCallback/geoOrigin until onRequestPermissionsResult (request code 1) answers it.
 * PageViewClient tracks currentUrl and lastUrl, drives the refresh animation through pageLoading
 * and refreshItem, and sends special schemes to other apps. When the main page fails it blanks the
 * WebView and, only while resumed, offers a retry dialog.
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

public class Htmlarchive_1613405002_281806fad4 extends AndromoActivity {

	/**
	 * Set to null by onRenderProcessGone, which is why the lifecycle, key, menu and save-state
	 * code check it for null before use.
	 */
	WebView webView;
	MenuItem refreshItem;
	int counter = -1;
	/**
	 * Last non-blank URL that started loading; Refresh, Retry and the offline-dialog match all
	 * rely on it keeping the failed URL after the view is blanked.
	 */
	private String currentUrl;
	private int pendingCode = -1;
	/**
	 * True only between onResume and onPause; the offline dialog is shown only while this holds.
	 */
	private boolean resumed;
	/**
	 * While false, sms/smsto links go through launchIntent and the generic external-app branch in
	 * handleUrl is skipped.
	 */
	private boolean useNativeIntents = false;
	/**
	 * pageLoading lets onCreateOptionsMenu start the animation if the menu is built mid-load;
	 * zoomEnabled drives the four zoom settings in onCreate.
	 */
	private boolean pageLoading = false, geolocationEnabled = false, zoomEnabled = true;

	/**
	 * Non-null only while a location permission request is pending; onRequestPermissionsResult
	 * answers and clears both.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	/**
	 * Always requested together under request code 1, the code onRequestPermissionsResult matches
	 * on.
	 */
	private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static AndromoActivity.AdHelper andromo = new AndromoActivity.AdHelper();

    @Override
    protected final String getActivityTypeName() {
        return "HTML Archive";
    }

    @Override
	public final String[] getActivityClassNames() { 
		return this.getResources().getStringArray(R.array.activity_000_classes); 
	}

    @Override
	protected final String getActivityTitle() {
		return getString(R.string.Htmlarchive_1613405002_281806fad4_activity_title);
	}
	
	@Override
	protected final boolean shouldShowAds() { 
		return andromo.isEnabled(this, "none"); 
	}

	@Override
	protected final void setContentLayout() {
		this.setContentView(R.layout.webview_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	// Calls a WebView lifecycle method by name, ignoring failures
	private void invokeWebViewMethod(String methodName) {
		if (this.webView != null) {
			try {
				// getMethod finds only a public no-argument method; if it is absent, inaccessible
				// or throws, the exception is swallowed and the call does nothing.
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			// An expanded action view marks the refresh item as loading; onPageFinished collapses
			// it again.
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

		setActivityTitle(R.string.Htmlarchive_1613405002_281806fad4_activity_title);
		// Must run before the CookieSyncManager.getInstance() calls in onResume, onPause and
		// onPageFinished.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new PageChromeClient());
		// geolocationEnabled starts false, so the WebView setting is left off and every prompt is
		// denied.
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);

		// Mixed-content mode and third-party cookies are set only on API 21 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		// Display controls stay off, so with zoomEnabled true zoom works by pinch only.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are handed out: first an ACTION_VIEW intent with the server's MIME type, then
		// IntentHelper.openInExternalApp, and a toast only if that also finds no app.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
				Intent intent;
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimeType);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					try {
						IntentHelper.openInExternalApp(Htmlarchive_1613405002_281806fad4.this.webView.getContext(), url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		String page = "";
		Intent intent = getIntent();
		if (intent != null) {
			page = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
		}

		if (page != null && !page.equals("")) {
			page = "file:///android_asset/Htmlarchive_1613405002_281806fad4" + page;
			webView.loadUrl(page);
		} else if (savedInstanceState != null) {
			// A non-empty navigation extra wins even on recreation, so saved history is restored
			// only when no extra was passed.
			webView.restoreState(savedInstanceState);

		} else {
			webView.loadUrl(getString(R.string.Htmlarchive_1613405002_281806fad4_webview_content));
		}

		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

    final class PageChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Asks for double the estimated size, e.g. an estimate of 5 MB yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
			// With both location permissions already granted the origin is allowed at once; the
			// third argument false keeps the answer from being remembered.
			if (Htmlarchive_1613405002_281806fad4.this.geolocationEnabled) {
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1613405002_281806fad4.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1613405002_281806fad4.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);

				} else {
					// Stored because the answer arrives later, from the rationale dialog or from
					// onRequestPermissionsResult.
					Htmlarchive_1613405002_281806fad4.this.geoCallback = callback;
					Htmlarchive_1613405002_281806fad4.this.geoOrigin = origin;

					if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405002_281806fad4.this, Manifest.permission.ACCESS_FINE_LOCATION)
							|| ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405002_281806fad4.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// One listener serves both dialog buttons; the which value tells
								// them apart, so positive asks the system and negative denies.
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Htmlarchive_1613405002_281806fad4.this, Htmlarchive_1613405002_281806fad4.locationPermissions, 1);
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										Htmlarchive_1613405002_281806fad4.this.geoCallback.invoke(Htmlarchive_1613405002_281806fad4.this.geoOrigin, false, false);
										break;
								}
							}
						};

						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Dismissing the dialog also denies, so the page is never left
								// without an answer.
								Htmlarchive_1613405002_281806fad4.this.geoCallback.invoke(Htmlarchive_1613405002_281806fad4.this.geoOrigin, false, false);
							}
						};

						new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613405002_281806fad4.this).setMessage(message).a(clickListener).b(
								clickListener).setOnCancelListener(cancelListener).create().show();

					} else {
						ActivityCompat.requestPermissions(Htmlarchive_1613405002_281806fad4.this, Htmlarchive_1613405002_281806fad4.locationPermissions, 1);
					}
				}

			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Captured for the refresh animation; if a page is already loading when the menu is built,
		// the animation starts now.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading) {
			startRefreshAnimation();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event)  { 
	    // Back walks the WebView history first and only leaves the activity when there is nothing
	    // to go back to.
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
					// currentUrl is preferred to reload() because after an error the view shows
					// about:blank, and reload() would just reload that blank page.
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
		// Called after super.onPause, mirroring onResume, so the page is paused while cookie sync
		// stops.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	// Results are handled here only for request code 1 with a pending callback; anything else
    	// goes to the superclass.
    	if (requestCode != 1 || geoCallback == null || geoOrigin == null) {
    		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    		
    	} else {
	    	// Every result must be granted to allow; one denial, or an empty array from an
	    	// interrupted request, denies.
	    	if (grantResults.length > 0) {
	    		for (int grantResult : grantResults) {
	    			if (grantResult != PackageManager.PERMISSION_GRANTED) {
	    				geoCallback.invoke(geoOrigin, false, false);

	    				geoCallback = null;
	    				geoOrigin = null;

	    				return;
	    			}
	    		}

	    		geoCallback.invoke(geoOrigin, true, false);

	    	} else {
	    		geoCallback.invoke(geoOrigin, false, false);
	    	}

    		// Cleared so a later result cannot answer a callback twice.
    		geoCallback = null;
    		geoOrigin = null;
    	}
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
    	// The WebView can be null after its renderer was destroyed, so saving its state is skipped
    	// then.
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

	final class PageViewClient extends WebViewClient {
		/**
		 * Last URL routed by shouldOverrideUrlLoading or the launch helpers; loading about:blank
		 * replays it.
		 */
		String lastUrl = "";

		private void showOfflineDialog(final WebView view, final String failureUrl) {
			// Only a failure of the page being shown counts, e.g. a failed image with a different
			// URL than currentUrl leaves the page alone.
			if (Htmlarchive_1613405002_281806fad4.this.currentUrl != null && Htmlarchive_1613405002_281806fad4.this.currentUrl.equals(failureUrl)) {
				// Replaces the error page; onPageStarted ignores about:blank, so currentUrl keeps
				// the failed URL for Retry, and onPageFinished then clears history.
				view.loadUrl("about:blank");
				// The dialog is skipped when the activity is paused or finishing.
				if (Htmlarchive_1613405002_281806fad4.this.resumed && !Htmlarchive_1613405002_281806fad4.this.isFinishing()) {
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613405002_281806fad4.this);
					builder.setTitle("No Internet connection")
							.setMessage("Please check your connection and try again.")
							.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (Htmlarchive_1613405002_281806fad4.this.currentUrl != null) {
										view.loadUrl(Htmlarchive_1613405002_281806fad4.this.currentUrl);
									}
								}
							}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			//do nothing
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pageLoading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}

			// Pushes cookies set by the finished page to storage.
			CookieSyncManager.getInstance().sync();
			if (url.equals("about:blank")) {
				// Clearing history after the blank page keeps Back from returning to it or the
				// failed page.
				view.clearHistory();
			}
		}

		@Override 
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is excluded so it never replaces the real URL that Refresh and Retry
			// reload.
			if (!url.equals("about:blank")) {
				Htmlarchive_1613405002_281806fad4.this.currentUrl = url;
			}
			
			pageLoading = true;
			startRefreshAnimation();
		}

		@Override 
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { 
			showOfflineDialog(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();

			// Both error overloads funnel into showOfflineDialog with the failing URL.
			showOfflineDialog(view, request.getUrl().toString());
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// The dead WebView is destroyed and dropped; returning true tells the system the app
			// handled the crash, so it is not killed.
			if (Htmlarchive_1613405002_281806fad4.this.webView != null) {
				Htmlarchive_1613405002_281806fad4.this.webView.destroy();
				Htmlarchive_1613405002_281806fad4.this.webView = null;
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
			return handleUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed without loading anything and recorded in lastUrl.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}

			return handleUrl(view, Uri.parse(url));
		}

		/**
		 * Returns true when the URL is consumed here and false to let the WebView load it. Checks
		 * run in order: app links, tel, sms/smsto, mailto, geo, market, vnd.youtube, the
		 * native-intent branch, the webkit asset URL, about:blank, then the default load.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();

			if (UriUtils.isAppLink(uri)) {
				if (!IntentHelper.openAppLink(Htmlarchive_1613405002_281806fad4.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}

				lastUrl = uri.toString();
				return true;
			}

			if ("tel".equals(scheme)) {
				// ACTION_DIAL opens the dialer with the number filled in without placing a call.
				launchActionWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
				return true;

			} else if (!useNativeIntents && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchIntent(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;

			} else if ("mailto".equals(scheme)) {
				launchActionWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;

			} else if ("geo".equals(scheme)) {
				launchActionWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;

			} else if ("market".equals(scheme)) {
				launchActionWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;

			} else if ("vnd.youtube".equals(scheme)) {
				launchActionWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;

			} else if (useNativeIntents) {
				// Declared outside the try so the catch path can still tell how far the conversion
				// got.
				Uri nativeUri = null;
				String nativeUrl = null;

				try {
					// Inside this branch, URLs UriUtils says belong in the WebView are loaded
					// normally; all others are converted and opened externally.
					if (UriUtils.shouldLoadInWebView(uri)) {
						lastUrl = url;
						return false;
					}

					nativeUri = IntentFactory.toExternalUri(uri);
					nativeUrl = nativeUri.toString();

					try {
						IntentHelper.openInExternalApp(view.getContext(), nativeUrl);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}

					lastUrl = nativeUrl;
					return true;

				} catch (Exception e) {}

				// Any exception above lands here; the toast names the original URI, the converted
				// one if conversion succeeded, or the original again.
				if (UriUtils.shouldLoadInWebView(uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();

				} else if (nativeUri != null) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(nativeUri)), Toast.LENGTH_SHORT).show();

					lastUrl = nativeUrl;
					return true;

				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}

				lastUrl = url;
				return true;

			} else if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}

			// A request for about:blank replays lastUrl: external schemes go back through
			// handleUrl (a failed mailto: link reopens the mail client), anything else is loaded
			// into the WebView.
			if ("about:blank".equalsIgnoreCase(url)) {
				boolean externalScheme = false;
				uri = Uri.parse(lastUrl);
				if (uri != null) {
					scheme = uri.getScheme();
					externalScheme = "andromo".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(
							scheme) || "sms".equals(scheme) || "smsto".equals(scheme);
				}

				if (externalScheme) {
					handleUrl(view, uri);
				} else {
					view.loadUrl(lastUrl);
				}

				return true;

			} else {
				// Default: record the URL and return false so the WebView loads it itself.
				lastUrl = url;
				return false;
			}
		}

		private boolean launchActionWithFallback(String actionName, Uri uri, int noAppsErrorMessageResource) {
			// lastUrl is set before the attempt, so an about:blank replay retries the same action
			// even if it failed.
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(actionName, uri);
				startActivity(intent);
			} catch (Exception ex) {
				// A resource id of 0 suppresses the toast; false is returned on any failure.
				if (noAppsErrorMessageResource != 0) {
					Toast.makeText(getApplicationContext(), noAppsErrorMessageResource, Toast.LENGTH_SHORT).show();
				}

				return false;
			}

			return true;
		}

		private boolean launchIntent(Uri uri, String fallbackScheme) {
			// Like launchActionWithFallback, lastUrl is set first; intent building is left to
			// IntentHelper.createSmsIntent with the link's scheme, and any failure shows a toast.
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createSmsIntent(uri, fallbackScheme);
				startActivity(intent);
			} catch (Exception ex) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}

			return true;
		}

	}
	
}
