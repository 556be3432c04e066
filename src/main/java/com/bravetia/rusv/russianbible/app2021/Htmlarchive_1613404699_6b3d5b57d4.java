/*
 * Shows a bundled HTML archive from the app's assets in a WebView, opening on a page named by the
 * launching intent, on the saved WebView state, or on a default URL resource, in that order of
 * preference. onCreate configures the WebView and attaches PageChromeClient, for storage quota and
 * geolocation prompts, and PageViewClient, for page progress, load errors and link routing. Links
 * with phone, SMS, mail, map, store, video or app-link schemes are handed to other apps through
 * intents, while ordinary pages stay in the WebView. The fields currentUrl, loading, resumed,
 * lastUrl and the pending geolocation pair carry state between the two clients, the options menu,
 * the lifecycle callbacks and the permission result.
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
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravetia.rusv.russianbible.app2021.AdConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Htmlarchive_1613404699_6b3d5b57d4 extends AndromoActivity {

	/**
	 * Fine and coarse location are checked and requested together; index 0 is fine and index 1 is
	 * coarse.
	 */
	private static String[] locationPermissions = new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};

	/**
	 * Static, so every instance of this activity shares one helper; shouldShowAds asks it about
	 * the "none" key.
	 */
	private static AndromoActivity.AdHelper helper = new AndromoActivity.AdHelper();
	WebView webView;
	MenuItem refreshItem;

	/**
	 * True only between onResume and onPause; showNoConnectionDialog shows its dialog only while
	 * this is true.
	 */
	private boolean resumed;
	/**
	 * Last URL that started loading, never about:blank; refresh and Retry load it again, and error
	 * handling compares the failing URL with it.
	 */
	private String currentUrl;
	int pendingIndex = -1;
	private int unusedIndex = -1;
	/**
	 * While false, SMS links go to openExternalUri and unknown links load in the WebView; when
	 * true, handleUrl's external branch decides instead.
	 */
	private boolean openExternally = false;
	/**
	 * Set when a page starts and cleared when it finishes, so a menu built mid-load can show the
	 * progress view at once.
	 */
	private boolean loading = false;
	/**
	 * While false, the WebView geolocation setting is never switched on and every page prompt is
	 * denied.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Callback and origin of a geolocation prompt that is waiting on a runtime permission request
	 * or the rationale dialog; onRequestPermissionsResult answers the callback and clears both.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	/**
	 * Rejects a URL whose path is null or has any segment equal to "..", after turning backslashes
	 * into slashes and trimming each segment. For example "/index.html" passes, while
	 * "/a/../b.html" and "/a\ .. \b" both fail.
	 */
	private static boolean isArchivePage(String url) {
		String path = Uri.parse(url).getPath();
		if (path == null) {
			return false;
		}
		for (String segment : path.replace('\\', '/').split("/")) {
			if (segment.trim().equals("..")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Looks up a public no-argument WebView method by name and invokes it; a missing method,
	 * access failure or exception thrown inside is silently ignored. Does nothing once webView is
	 * null, as after the render process is gone.
	 */
	private void callWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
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
		return getString(com.bravetia.rusv.russianbible.app2021.R.string.Htmlarchive_1613404699_6b3d5b57d4_activity_title);
	}

	@Override
	protected final boolean shouldShowAds() {
		// Ads follow whatever the shared helper reports for the "none" key.
		return helper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(com.bravetia.rusv.russianbible.app2021.R.layout.webview_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		// onCreate also loads this banner directly into the same layout.
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.contentAdLayout), AdConfig.CONTENT);
	}

	/**
	 * Expands the refresh item's action view as a loading indicator; onPageFinished collapses it.
	 * Before the menu exists refreshItem is null and this does nothing.
	 */
	protected final void updateRefreshIcon() {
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
		setActivityTitle(com.bravetia.rusv.russianbible.app2021.R.string.Htmlarchive_1613404699_6b3d5b57d4_activity_title);

		// The sync manager must exist before onResume, onPause and onPageFinished call getInstance
		// on it.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.webView1);

		WebChromeClient webChromeClient = new PageChromeClient();
		webView.setWebChromeClient(webChromeClient);

		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		WebViewClient webViewClient = new PageViewClient();
		webView.setWebViewClient(webViewClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		// HTML5 database
		webView.getSettings().setDatabaseEnabled(true);

		// HTML5 databases are stored in the app's own databases folder.
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");

		webView.getSettings().setDomStorageEnabled(true);

		CookieManager.getInstance().setAcceptCookie(true);
		android.webkit.CookieManager.getInstance().setAcceptFileSchemeCookies(true);

		// Mixed-content mode and third-party cookies are set only on Lollipop and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}


		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(android.webkit.WebSettings.PluginState.ON);
		}
		// zoomEnabled drives all four zoom settings; the on-screen zoom buttons stay hidden, so
		// zooming is by gesture only.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);

		webView.getSettings().setDisplayZoomControls(false);

		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads first try ACTION_VIEW with the URL and its MIME type; if no activity accepts
		// that, the bare URL is opened externally, and if that fails too a toast is shown.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try  {
					startActivity(i);
				}  catch (ActivityNotFoundException e) {
					// No app handles this type; open the URL instead
					try {
						IntentHelper.openInExternalApp(webView.getContext(), url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), com.bravetia.rusv.russianbible.app2021.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}

		});

		// A page inside the archive may be requested through the intent
		String navPage = "";

		Intent intent = getIntent();
		if (intent != null) {
			// getStringExtra returns null when the extra is absent, so navPage may be null here;
			// the next check covers both null and empty.
			navPage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
		}

		String htmlUrl = null;
		if (navPage != null && !navPage.equals("")) {
			htmlUrl = "file:///android_asset/Htmlarchive_1613404699_6b3d5b57d4" + navPage;
			if (!isArchivePage(htmlUrl)) {
				htmlUrl = null;
			}
		}

		if (htmlUrl != null) {
			webView.loadUrl(htmlUrl);
		} else {
			// With no requested page, a saved WebView history wins over the default start URL.
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);

			} else {
				webView.loadUrl(getString(com.bravetia.rusv.russianbible.app2021.R.string.Htmlarchive_1613404699_6b3d5b57d4_webview_content));

			}
		}

		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(com.bravetia.rusv.russianbible.app2021.R.id.contentAdLayout), AdConfig.CONTENT);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(com.bravetia.rusv.russianbible.app2021.R.menu.webview_options_menu, menu);
		// Kept so the page callbacks can expand and collapse the progress view.
		refreshItem = menu.findItem(com.bravetia.rusv.russianbible.app2021.R.id.refresh);
		if (loading) {
			updateRefreshIcon();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Back function for the webview
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			// Back first walks the WebView history and reaches the activity only when there is
			// none.
			webView.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history, bubble up to the default
		// system behavior
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		if (itemId == com.bravetia.rusv.russianbible.app2021.R.id.refresh) {
			if (webView != null) {
				// currentUrl is preferred over reload() because after a failed load the WebView
				// shows about:blank, which reload() would simply load again.
				if (currentUrl != null) {
					webView.loadUrl(currentUrl);
				} else {
					webView.reload();
				}
			}
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// WebView pausing and cookie syncing stop together, and resumed turns false so no error
		// dialog opens in the background.
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 1 is the one used by PageChromeClient. Location is allowed only if the
		// result array is non-empty and every entry is granted; an empty array, as from an
		// interrupted request, denies.
		if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
			boolean allow = false;
			if (grantResults.length > 0) {
				allow = true;
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						allow = false;
						break;
					}
				}
			}

			// The last argument false tells the WebView not to remember the decision, so a later
			// prompt asks again.
			pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	/**
	 * The WebView state is saved along with the superclass's.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// The WebView history is written into the same bundle and restored in onCreate when no
			// page is named by the intent.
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

	final class PageChromeClient extends WebChromeClient {
		@Override
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants double the estimated size, ignoring the current quota; an estimate of 5 MB
			// yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Htmlarchive_1613404699_6b3d5b57d4.this, locationPermissions[0]) != PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(Htmlarchive_1613404699_6b3d5b57d4.this, locationPermissions[1]) != PackageManager.PERMISSION_GRANTED) {
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613404699_6b3d5b57d4.this, locationPermissions[0]) || ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613404699_6b3d5b57d4.this, locationPermissions[1])) {
						final String message = getString(com.bravetia.rusv.russianbible.app2021.R.string.location_permission_request);
						final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// The system result then arrives in
										// onRequestPermissionsResult with request code 1.
										ActivityCompat.requestPermissions(Htmlarchive_1613404699_6b3d5b57d4.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										// Refusal in the dialog denies the page without
										// remembering the choice.
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
								}
							}
						};
						final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								// Dismissing the dialog counts as a refusal.
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};
						new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613404699_6b3d5b57d4.this).setMessage(message).a(onClickListener).b(onClickListener).setOnCancelListener(cancelListener).create().show();
					} else {
						ActivityCompat.requestPermissions(Htmlarchive_1613404699_6b3d5b57d4.this, locationPermissions, 1);
					}
				} else {
					callback.invoke(origin, true, false);
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	final class PageViewClient extends android.webkit.WebViewClient {
		String lastUrl = "";

		@Override
		public final void onLoadResource(WebView view, String url) {
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			// Clears the loading state, collapses the progress view and flushes cookies to
			// storage.
			loading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();

			// about:blank is what showNoConnectionDialog loads after an error; clearing history
			// here keeps Back from landing on that blank page.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Skipping about:blank keeps currentUrl on the real page, so refresh and Retry go back
			// there.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			loading = true;
			updateRefreshIcon();
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Both error callbacks send the failing URL to showNoConnectionDialog, which decides
			// whether the error concerns the main page.
			showNoConnectionDialog(view, failingUrl);
		}

		@Override
		@TargetApi(24)
		public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			int errorCode = error.getErrorCode();
			showNoConnectionDialog(view, request.getUrl().toString());
		}

		@Override
		public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Returning true keeps the app running when the renderer dies; the WebView is
			// destroyed and nulled, and the null checks in callWebViewMethod, onKeyDown, refresh
			// and onSaveInstanceState then skip it.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		@TargetApi(24)
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// API 24 and later deliver a request object; both overloads end in handleUrl.
			Uri uri = request.getUrl();
			return handleUrl(view, uri);
		}

		@Override
		public final boolean shouldOverrideUrlLoading(final WebView view, String urlString) {
			// A null or empty URL is consumed so the WebView does not load it.
			if (urlString == null || urlString.equals("")) {
				lastUrl = urlString;
				return true;
			}

			Uri uri = Uri.parse(urlString);
			return handleUrl(view, uri);
		}

		/**
		 * Returns true when the app has dealt with the link and the WebView must not load it,
		 * false when the WebView should load it. App links are checked first, then the fixed
		 * schemes, then the openExternally branch, then the in-WebView rules.
		 */
		private boolean handleUrl(final WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String urlString = uri.toString();

			if (UriUtils.isAppLink(uri)) {
				if (!IntentHelper.openAppLink(Htmlarchive_1613404699_6b3d5b57d4.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(com.bravetia.rusv.russianbible.app2021.R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}

				// lastUrl is updated even when opening the app link failed.
				lastUrl = uri.toString();
				return true;
			}

			if ("tel".equals(scheme)) {
				// Phone links are normalized and opened in the dialer rather than called directly.
				startIntentOrToast(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), com.bravetia.rusv.russianbible.app2021.R.string.dialer_not_available);
				return true;
			} else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				openExternalUri(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				startIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), com.bravetia.rusv.russianbible.app2021.R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				startIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), com.bravetia.rusv.russianbible.app2021.R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				startIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), com.bravetia.rusv.russianbible.app2021.R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				startIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), com.bravetia.rusv.russianbible.app2021.R.string.no_app_found_to_open_url);
				return true;
			} else if (openExternally) {
				Uri parsed = null;
				String s = null;

				try {
					// URLs that UriUtils says belong in the WebView are loaded there; any other
					// URL is converted and opened in another app.
					if (UriUtils.shouldLoadInWebView(uri)) {
						lastUrl = urlString;
						return false;
					}

					parsed = IntentFactory.toExternalUri(uri);
					s = parsed.toString();

					try {
						IntentHelper.openInExternalApp(view.getContext(), s);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), com.bravetia.rusv.russianbible.app2021.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = s;
					return true;
				} catch (Exception e) {
					// Reported below
				}

				// Reached only when conversion or opening threw. A converted URL is shown in the
				// toast when one exists; otherwise the original URL is shown, shortened if it is a
				// WebView URL.
				if (UriUtils.shouldLoadInWebView(uri)) {
					Toast.makeText(getApplicationContext(), getString(com.bravetia.rusv.russianbible.app2021.R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
				} else if (parsed != null) {
					Toast.makeText(getApplicationContext(), getString(com.bravetia.rusv.russianbible.app2021.R.string.failed_to_open_url, UriUtils.toDisplayString(parsed)), Toast.LENGTH_SHORT).show();
					lastUrl = s;
					return true;
				} else {
					Toast.makeText(getApplicationContext(), getString(com.bravetia.rusv.russianbible.app2021.R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}

				lastUrl = urlString;
				return true;
			} else {
				// This asset URL loads in the WebView without changing lastUrl.
				if ("file:///android_asset/webkit/".equals(urlString)) {
					return false;
				} else if ("about:blank".equalsIgnoreCase(urlString)) {
					boolean handleExternally = false;
					Uri lastUri = Uri.parse(lastUrl);
					if (lastUri != null) {
						String lastScheme = lastUri.getScheme();
						handleExternally = "andromo".equals(lastScheme)
								|| "tel".equals(lastScheme)
								|| "mailto".equals(lastScheme)
								|| "geo".equals(lastScheme)
								|| "market".equals(lastScheme)
								|| "vnd.youtube".equals(lastScheme)
								|| "sms".equals(lastScheme)
								|| "smsto".equals(lastScheme);
					}
					if (handleExternally) {
						handleUrl(view, lastUri);
					} else {
						view.loadUrl(lastUrl);
					}
					return true;
				} else {
					// Every other URL is recorded and left for the WebView to load.
					lastUrl = urlString;
					return false;
				}
			}
		}

		/**
		 * Records the URI, then starts an SMS intent built for the given scheme; any failure shows
		 * a toast and returns false, which the caller ignores.
		 */
		private boolean openExternalUri(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createSmsIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), com.bravetia.rusv.russianbible.app2021.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		/**
		 * Records the URI and starts an intent with the given action; on failure a toast is shown
		 * unless errorMessage is 0.
		 */
		private boolean startIntentOrToast(String action, Uri uri, int errorMessage) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (errorMessage != 0) {
					Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}

		/**
		 * Acts only when the failing URL is the current main page, so failed images or scripts are
		 * ignored. The page is replaced with about:blank, and the Retry dialog appears only while
		 * the activity is resumed and not finishing.
		 */
		private void showNoConnectionDialog(final WebView view, String failingUrl) {
			if (currentUrl != null && currentUrl.equals(failingUrl)) {
				view.loadUrl("about:blank");
			} else {
				return;
			}

			if (!resumed || isFinishing()) {
				return;
			}

			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613404699_6b3d5b57d4.this);
			builder.setTitle("No Internet connection");
			builder.setMessage("Please check your connection and try again.");
			builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int which) {
					if (currentUrl != null) {
						// Retry loads currentUrl, which still holds the page that failed, since
						// about:blank never overwrites it.
						view.loadUrl(currentUrl);
					}
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.create().show();
		}
	}
}
