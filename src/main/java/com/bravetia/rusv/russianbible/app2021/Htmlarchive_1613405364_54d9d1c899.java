/*
 * Shows bundled HTML pages or a URL from a string resource in a WebView, and sends links with
 * non-web schemes to other apps instead of loading them. onCreate configures the WebView and picks
 * what to load first. From then on two inner clients take over: the chrome client answers
 * storage-quota and geolocation prompts, and the view client decides for each URL whether the
 * WebView loads it or an intent is launched. Shared fields tie the clients to the activity:
 * currentUrl drives refresh and the retry dialog, loading and refreshMenuItem keep the refresh
 * action expanded during a load, and pendingGeoCallback with pendingGeoOrigin hold a geolocation
 * prompt until onRequestPermissionsResult answers it.
 */
package com.bravetia.rusv.russianbible.app2021;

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

public class Htmlarchive_1613405364_54d9d1c899 extends AndromoActivity {
	WebView webView;

	MenuItem refreshMenuItem;
	int menuIndex = -1;
	private int savedIndex = -1;
	/**
	 * When true, handleUrl stops treating sms and smsto specially and sends any URL that the
	 * WebView should not load to an external app.
	 */
	private boolean customSchemeHandling = false;
	private boolean loading = false;
	/**
	 * True only between onResume and onPause; showNoInternetDialog shows its dialog only while
	 * this holds.
	 */
	private boolean activityResumed;
	/**
	 * Gates both the WebView geolocation setting in onCreate and the answer to every geolocation
	 * prompt; while false, every prompt is denied.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Applied to the five zoom and viewport settings in onCreate, so one flag turns pinch zoom and
	 * overview layout on or off together.
	 */
	private boolean zoomEnabled = true;

	/**
	 * Holds the last URL whose load started, excluding about:blank, so refresh and Retry return to
	 * the page the user wanted rather than the blank error page.
	 */
	private String currentUrl;
	/**
	 * Held across the asynchronous permission request and cleared once onRequestPermissionsResult
	 * answers it.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	/**
	 * Index 0 is fine location and index 1 is coarse; the prompt is allowed at once only when both
	 * are already granted.
	 */
	private static String[] locationPermissions = {
			android.Manifest.permission.ACCESS_FINE_LOCATION,
			android.Manifest.permission.ACCESS_COARSE_LOCATION };

	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static AndromoActivity.AdHelper andromoHelper = new AndromoActivity.AdHelper();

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
		return getString(R.string.Htmlarchive_1613405364_54d9d1c899_activity_title);
	}

	@Override
	protected final boolean shouldShowAds() {
		return andromoHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBannerAd(this, adLayout, com.bravetia.rusv.russianbible.app2021.AdConfig.CONTENT);
	}

	/**
	 * The expanded action view serves as the loading indicator and is collapsed again in
	 * onPageFinished. This does nothing until the options menu has been inflated, which is why
	 * onCreateOptionsMenu calls it again if a load is already running.
	 */
	protected final void setRefreshLoading() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
		}
	}

	final class ArchiveWebChromeClient extends WebChromeClient {
		public final void onExceededDatabaseQuota(final String url,
		                                          final String databaseIdentifier, final long currentQuota,
		                                          final long estimatedSize, final long totalUsedQuota,
		                                          final WebStorage.QuotaUpdater quotaUpdater) {
			// Grants double the size the page asked for, so a 5 MB estimate gets a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2L);
		}

		/**
		 * Denies the prompt if geolocation is off, and allows it if both location permissions are
		 * held. Otherwise it keeps the callback and origin, then shows a rationale dialog or
		 * requests the permissions with request code 1. The final false passed to invoke means the
		 * WebView does not remember the decision for that origin.
		 */
		public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Htmlarchive_1613405364_54d9d1c899.this, locationPermissions[0]) != PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(Htmlarchive_1613405364_54d9d1c899.this, locationPermissions[1]) != PackageManager.PERMISSION_GRANTED) {
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;

					if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405364_54d9d1c899.this, locationPermissions[0])
							|| ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405364_54d9d1c899.this, locationPermissions[1])) {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {
								// The negative button denies the pending prompt at once; the
								// positive button starts the same permission request that the
								// no-rationale branch makes.
								switch (i) {
									case DialogInterface.BUTTON_NEGATIVE:
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Htmlarchive_1613405364_54d9d1c899.this, locationPermissions, 1);
										break;
								}
							}
						};
						// Dismissing the dialog without a button counts as a denial, so the page
						// is still given an answer.
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};
						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613405364_54d9d1c899.this);
						builder.setMessage(message).a(listener).b(listener).setOnCancelListener(cancelListener).create()
								.show();
					} else {
						ActivityCompat.requestPermissions(Htmlarchive_1613405364_54d9d1c899.this, locationPermissions, 1);
					}
				} else {
					callback.invoke(origin, true, false);
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	final class ArchiveWebViewClient extends WebViewClient {
		/**
		 * Records the last URL that was loaded or handed to another app. Starts empty; the
		 * about:blank branch uses it to repeat that navigation.
		 */
		String lastLoadedUrl = "";

		/**
		 * Returns true when this method has dealt with the URL and the WebView must not load it,
		 * and false to let the WebView load it. The checks run in order: app links, then fixed
		 * schemes, then the customSchemeHandling catch-all, then the asset and blank URLs, and
		 * finally ordinary URLs.
		 */
		private boolean handleUrl(final WebView view, final Uri url) {
			final String scheme = url.getScheme();
			final String urlString = url.toString();
			if (UriUtils.isAppLink(url)) {
				if (!IntentHelper.openAppLink(Htmlarchive_1613405364_54d9d1c899.this, url)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
				}
				// Recorded even when opening the link failed, so a later about:blank retries the
				// same link.
				lastLoadedUrl = url.toString();
				return true;
			} else if ("tel".equals(scheme)) {
				// The phone URI is normalized before it reaches the dialer; if no activity handles
				// DIAL, the dialer message is shown instead.
				launchIntentWithFallback("android.intent.action.DIAL", IntentFactory.prepareUri(UriUtils.normalizePhoneUri(url), 5432), R.string.dialer_not_available);
				return true;
			} else if (!customSchemeHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchUriIntent(IntentFactory.prepareUri(url, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				launchIntentWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(url, 5418), R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				launchIntentWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(url, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				launchIntentWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(url, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				launchIntentWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(url, 5383), R.string.no_app_found_to_open_url);
				return true;
			} else if (customSchemeHandling) {
				Uri intentUri = null;
				String intentUrl = null;
				try {
					if (UriUtils.shouldLoadInWebView(url)) {
						lastLoadedUrl = urlString;
						return false;
					}
					intentUri = IntentFactory.toExternalUri(url);
					intentUrl = intentUri.toString();
					try {
						IntentHelper.openInExternalApp(view.getContext(), intentUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastLoadedUrl = intentUrl;

					return true;
				} catch (Exception ex) {
					if (UriUtils.shouldLoadInWebView(url)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, (UriUtils.shortenForDisplay(UriUtils.toDisplayString(url)))), Toast.LENGTH_SHORT).show();
						lastLoadedUrl = urlString;
					} else if (intentUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
						lastLoadedUrl = intentUrl;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
						lastLoadedUrl = urlString;
					}

					return true;
				}
			} else if ("file:///android_asset/webkit/".equals(urlString)) {
				return false;
			} else if ("about:blank".equalsIgnoreCase(urlString)) {
				Uri lastSuccessfulUrl = Uri.parse(lastLoadedUrl);

				boolean launchedApp = false;
				if (lastSuccessfulUrl != null) {
					String lastScheme = lastSuccessfulUrl.getScheme();
					if ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
						launchedApp = true;
					}
				}
				if (launchedApp) {
					handleUrl(view, lastSuccessfulUrl);
				} else {
					view.loadUrl(lastLoadedUrl);
				}
				return true;
			} else {
				lastLoadedUrl = urlString;
				return false;
			}
		}

		/**
		 * The URI is recorded before the launch so that a later about:blank can repeat it. The
		 * method returns false and shows the fallback message if startActivity throws; a message
		 * id of 0 suppresses the toast.
		 */
		private boolean launchIntentWithFallback(String action, Uri uri, int fallbackMessageId) {
			lastLoadedUrl = uri.toString();

			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception exception) {
				if (fallbackMessageId != 0) {
					Toast.makeText(getApplicationContext(), fallbackMessageId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		private boolean launchUriIntent(Uri uri, String scheme) {
			lastLoadedUrl = uri.toString();

			try {
				// IntentHelper builds the SMS intent from both the URI and its scheme, so sms and
				// smsto links can differ.
				Intent intent = IntentHelper.createSmsIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception exception) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Acts only when the failing URL is the main page named by currentUrl, so a failed
		 * subresource leaves the page alone. The page is replaced with about:blank, and the dialog
		 * is shown only while the activity is resumed and not finishing. Retry reloads currentUrl,
		 * which the blank page never overwrites because onPageStarted skips it.
		 */
		private void showNoInternetDialog(final WebView view, String failedUrl) {
			if (currentUrl != null && currentUrl.equals(failedUrl)) {
				view.loadUrl("about:blank");
				if (activityResumed && !isFinishing()) {
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613405364_54d9d1c899.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");

					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialog, int which) {
							if (currentUrl != null) {
								view.loadUrl(currentUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					android.support.v7.app.AlertDialog alert = builder.create();
					alert.show();
				} else {
					return;
				}
			}
		}

		public final void onLoadResource(WebView view, String url) {
		}

		/**
		 * Ends the loading state, collapses the refresh indicator and flushes cookies. On
		 * about:blank the history is cleared, so Back no longer steps through earlier pages and
		 * falls through to the activity.
		 */
		public final void onPageFinished(WebView webView, String url) {
			loading = false;
			if (refreshMenuItem != null)
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
			CookieSyncManager.getInstance().sync();
			if (url.equals("about:blank"))
				webView.clearHistory();
		}

		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			loading = true;
			setRefreshLoading();
		}

		/**
		 * Older error callback, which supplies the failing URL as a string; both overloads route
		 * to showNoInternetDialog, which filters by URL.
		 */
		@SuppressWarnings("deprecation")
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showNoInternetDialog(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			int errorCode = error.getErrorCode();
			showNoInternetDialog(view, request.getUrl().toString());
		}

		@TargetApi(Build.VERSION_CODES.O)
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@TargetApi(Build.VERSION_CODES.N)
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}

		@SuppressWarnings("deprecation")
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// An empty or null URL is consumed without loading anything; lastLoadedUrl takes that
			// same value.
			if (url == null || url.equals("")) {
				lastLoadedUrl = url;
				return true;
			} else {
				return handleUrl(view, Uri.parse(url));
			}
		}
	}


	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActivityTitle(R.string.Htmlarchive_1613405364_54d9d1c899_activity_title);

		// Must run before any CookieSyncManager.getInstance call in onPageFinished, onResume or
		// onPause.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ArchiveWebChromeClient());

		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new ArchiveWebViewClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Keeps WebView databases under the app's private data directory for its package.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		// From Lollipop on, mixed content uses compatibility mode, and third-party cookies have to
		// be enabled per WebView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are offered first to a viewer for the URL and MIME type, then opened through
		// IntentHelper, and a toast appears only if both find no app.
		webView.setDownloadListener(new DownloadListener() {
			public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
				Intent viewer = new Intent(Intent.ACTION_VIEW);
				viewer.setDataAndType(Uri.parse(url), mimeType);
				try {
					startActivity(viewer);
				} catch (ActivityNotFoundException ex) {
					try {
						IntentHelper.openInExternalApp(webView.getContext(), url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		String pageName = "";
		Intent intent = getIntent();
		if (intent != null) {
			pageName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
		}

		if (pageName != null && !pageName.equals("")) {
			String url = "file:///android_asset/Htmlarchive_1613405364_54d9d1c899" + pageName;
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Htmlarchive_1613405364_54d9d1c899_webview_content));
		}

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBannerAd(this, adLayout, com.bravetia.rusv.russianbible.app2021.AdConfig.CONTENT);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// Cached so the view client can expand and collapse the refresh action; if a load started
		// before the menu existed, it is shown as loading now.
		this.refreshMenuItem = menu.findItem(R.id.refresh);
		if (this.loading) {
			setRefreshLoading();
		}
		return super.onCreateOptionsMenu(menu);
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through WebView history and leaves the activity only when there is
		// nothing to go back to or the WebView is gone.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView != null && this.webView.canGoBack()) {
			this.webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			if (this.webView != null) {
				// Loading currentUrl rather than calling reload matters after an error, because
				// the WebView is then showing about:blank and reload would only reload the blank
				// page.
				if (this.currentUrl != null) {
					webView.loadUrl(this.currentUrl);
				} else {
					webView.reload();
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onPause() {
		super.onPause();
		// Pauses the WebView and stops cookie syncing while the activity is in the background;
		// onResume reverses both.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		activityResumed = false;
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only handles request code 1 while a geolocation prompt is pending; every other result
		// goes to the superclass.
		if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		boolean granted = true;
		// Permission is granted only if every result is granted. An empty result array, returned
		// when the request is interrupted, counts as a denial.
		if (grantResults.length > 0) {
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					granted = false;
					break;
				}
			}
		} else {
			granted = false;
		}
		pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
		// Cleared so that a later result cannot answer the same prompt twice.
		pendingGeoCallback = null;
		pendingGeoOrigin = null;
	}

	public void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		activityResumed = true;
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// Saves the back/forward history that onCreate restores when no navigation extra is
			// given.
			this.webView.saveState(outState);
		}
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it. A method that is missing,
	 * inaccessible or throws is ignored without any message.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(methodName);
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}
}
