/*
 * Shows bundled HTML in a WebView and decides, for each navigation, whether the page loads in
 * place or goes to another app through an intent (dialer, SMS, mail, maps, store, video, app
 * links). ArchiveWebViewClient routes navigations through handleUrl and writes the activity fields
 * lastUrl and isLoading; lastUrl drives the refresh item and the retry dialog, and isLoading
 * drives the loading indicator. ArchiveChromeClient answers geolocation prompts and parks the
 * prompt callback in pendingLocationCallback and pendingLocationOrigin until
 * onRequestPermissionsResult completes it. Lifecycle methods forward pause and resume to the
 * WebView, toggle cookie sync, and keep resumed current so error dialogs appear only while the
 * activity is in the foreground.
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

public class Htmlarchive_1613405066_b250bde3aa extends AndromoActivity {
	WebView webView;
	MenuItem refreshItem;
	int pendingIndex = -1;
	private int pendingCode = -1;
	/**
	 * When true, handleUrl sends web URLs that UriUtils.shouldLoadInWebView rejects to an external
	 * app, and sms/smsto links reach that branch instead of the SMS branch.
	 */
	private boolean externalLinks = false;
	/**
	 * The last URL whose load started, with about:blank skipped. It is the target for the refresh
	 * item and the Retry button, and the error dialog reacts only to failures of this URL.
	 */
	private String lastUrl;
	private boolean isLoading = false;
	/**
	 * True between onResume and onPause; showConnectionErrorDialog builds no dialog while it is
	 * false.
	 */
	private boolean resumed;
	private boolean geolocationEnabled = false;
	/**
	 * Read once in onCreate, where it sets zoom support, built-in zoom, overview mode and wide
	 * viewport together.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Non-null only while a location permission request or its rationale dialog is pending;
	 * onRequestPermissionsResult consumes and clears it along with pendingLocationOrigin.
	 */
	private GeolocationPermissions.Callback pendingLocationCallback = null;
	private String pendingLocationOrigin = null;
	private static final int PERMISSION_REQUEST_CODE_GEOLOCATION = 1;
	/**
	 * Both location permissions are requested together under request code 1, which
	 * onRequestPermissionsResult uses to recognise the answer.
	 */
	private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	private static AndromoActivity.AdHelper helper = new AndromoActivity.AdHelper();

	/**
	 * Calls a public no-argument WebView method by name through reflection. It does nothing once
	 * webView is null after a renderer crash, and it ignores a missing method, an access failure,
	 * or an exception thrown by the method itself.
	 */
	private void callWebViewMethod(String name) {
		if (webView != null) {
			try {
				WebView.class.getMethod(name).invoke(webView);
			} catch (NoSuchMethodException e) {
				// No such method
			} catch (IllegalAccessException e) {
				// Illegal Access
			} catch (InvocationTargetException e) {
				// Invocation Target Exception
			}
		}
	}

	/**
	 * Handles WebView browser-level callbacks: database quota growth and geolocation prompts.
	 */
	final class ArchiveChromeClient extends WebChromeClient {

		/**
		 * Grants twice the page's estimated size and ignores the current and total quotas. For
		 * example, an estimate of 5 MB yields a quota of 10 MB.
		 */
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Just double the estimated size
			quotaUpdater.updateQuota(estimatedSize*2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// With geolocation off, every origin is refused, and retain=false means the page is
			// asked again on its next request.
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
				return;
			}
			// Both permissions must already be granted; otherwise the request flow below starts.
			if (ContextCompat.checkSelfPermission(Htmlarchive_1613405066_b250bde3aa.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(Htmlarchive_1613405066_b250bde3aa.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// We already have the location permissions, so process the geolocation results
				callback.invoke(origin, true, false);
				return;
			}
			// we don't have the location permission so we have to request it
			pendingLocationCallback = callback;
			pendingLocationOrigin = origin;
			// When no rationale is needed, the system dialog is shown at once; its answer arrives
			// in onRequestPermissionsResult, which invokes the parked callback.
			if (!ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405066_b250bde3aa.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
					!ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405066_b250bde3aa.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				ActivityCompat.requestPermissions(Htmlarchive_1613405066_b250bde3aa.this, locationPermissions, PERMISSION_REQUEST_CODE_GEOLOCATION);
				return;
			}
			// show rationale
			String message = getString(R.string.location_permission_request);
			// The positive button starts the same system request as above; the negative button
			// refuses the page immediately.
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Htmlarchive_1613405066_b250bde3aa.this, locationPermissions, PERMISSION_REQUEST_CODE_GEOLOCATION);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
							break;
					}
				}
			};
			// Dismissing the rationale without a button, for example with Back, also refuses the
			// page, so the prompt always gets an answer.
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
				}
			};
			new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613405066_b250bde3aa.this)
					.setMessage(message)
					.a(onClickListener)
					.b(onClickListener)
					.setOnCancelListener(cancelListener)
					.create()
					.show();
		}
	}

	/**
	 * Decides how every navigation is handled and tracks loading state for the activity's
	 * indicator, refresh and error handling.
	 */
	final class ArchiveWebViewClient extends WebViewClient {

		/**
		 * The URL this client most recently let load, opened externally or tried to open. An
		 * about:blank navigation replays it.
		 */
		String currentUrl = "";

		/**
		 * Reacts only when the failing URL equals lastUrl, so failed subresources such as images
		 * do not trigger it.
		 */
		private void showConnectionErrorDialog(final WebView view, String failingUrl) {
			if (lastUrl == null || !lastUrl.equals(failingUrl)) {
				return;
			}
			// Replaces the error page with about:blank; onPageStarted leaves lastUrl unchanged for
			// it, so Retry and refresh still target the failed page.
			view.loadUrl("about:blank");
			// The blank page is loaded even when the activity is paused or finishing, but the
			// dialog is built only while it is resumed.
			if (!resumed || isFinishing()) {
				return;
			}
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613405066_b250bde3aa.this);
			builder.setTitle("No Internet connection");
			builder.setMessage("Please check your connection and try again.");
			builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (lastUrl != null) {
						view.loadUrl(lastUrl);
					}
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}

		/**
		 * Returns true if the launched app handles this URI, otherwise false.
		 */
		private boolean launchIntentForUri(Uri uri, String scheme) {
			// currentUrl is recorded before launching, so a later about:blank navigation replays
			// this URI even if the launch fails.
			currentUrl = uri.toString();

			try {
				// Any exception, whether from building the intent or starting it, ends in the same
				// toast and a false result.
				Intent intent = IntentHelper.createSmsIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		/**
		 * Returns true if the launched app handles this URI, otherwise false.
		 */
		private boolean launchIntentWithFallback(String action, Uri uri, int fallbackMessageId) {
			// Like launchIntentForUri, currentUrl is set before the launch attempt, whatever the
			// outcome.
			currentUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				// A fallbackMessageId of 0 makes the failure silent.
				if (fallbackMessageId != 0) {
					Toast.makeText(getApplicationContext(), fallbackMessageId, Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}

		/**
		 * Determines how to handle the URI that needs to be opened.
		 * @return True if the URI was handled here and the WebView should not load it.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			// Checks run in a fixed order: app links, then tel, sms, mailto, geo, market and
			// vnd.youtube, then the externalLinks branch, then ordinary loading. Every branch
			// except the last two returns true, so the WebView never loads those schemes itself.
			String scheme = uri.getScheme();
			String urlString = uri.toString();

			boolean internalUrl = UriUtils.isAppLink(uri);
			if (internalUrl) {
				// A failed app link only produces a toast; true is still returned so the WebView
				// does not try to load it.
				if (!IntentHelper.openAppLink(Htmlarchive_1613405066_b250bde3aa.this, uri)) {
					String urlDisplay = UriUtils.toDisplayString(uri);
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, urlDisplay), Toast.LENGTH_SHORT).show();
				}
				currentUrl = uri.toString();
				return true;
			}
			else if ("tel".equals(scheme)) {
				// The number is normalised, then passed through IntentFactory.prepareUri, then
				// opened with ACTION_DIAL, which shows the number in the dialer without placing a
				// call. The launch result is ignored.
				Uri telUri = IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432);
				launchIntentWithFallback(Intent.ACTION_DIAL, telUri, R.string.dialer_not_available);
				return true;
			}
			else if (!externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				Uri smsUri = IntentFactory.prepareUri(uri, 5432);
				launchIntentForUri(smsUri, scheme);
				return true;
			}
			else if ("mailto".equals(scheme)) {
				Uri mailtoUri = IntentFactory.prepareUri(uri, 5418);
				launchIntentWithFallback(Intent.ACTION_VIEW, mailtoUri, R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme)) {
				Uri geoUri = IntentFactory.prepareUri(uri, 5418);
				launchIntentWithFallback(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme)) {
				Uri marketUri = IntentFactory.prepareUri(uri, 5432);
				launchIntentWithFallback(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme)) {
				Uri youTubeUri = IntentFactory.prepareUri(uri, 5383);
				launchIntentWithFallback(Intent.ACTION_VIEW, youTubeUri, R.string.no_app_found_to_open_url);
				return true;
			}
			else if (externalLinks) {
				String helperUrl = null;
				Uri helperUri = null;
				try {
					if (UriUtils.shouldLoadInWebView(uri)) {
						currentUrl = urlString;
						return false;
					}
					helperUri = IntentFactory.toExternalUri(uri);
					helperUrl = helperUri.toString();
					try {
						IntentHelper.openInExternalApp(view.getContext(), helperUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					currentUrl = helperUrl;
					return true;
				} catch (Exception e) {
					String urlDisplay;
					if (UriUtils.shouldLoadInWebView(uri)) {
						urlDisplay = UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri));
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, urlDisplay), Toast.LENGTH_SHORT).show();
						currentUrl = urlString;
					} else if (helperUri != null) {
						urlDisplay = UriUtils.toDisplayString(helperUri);
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, urlDisplay), Toast.LENGTH_SHORT).show();
						currentUrl = helperUrl;
					} else {
						urlDisplay = UriUtils.toDisplayString(uri);
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, urlDisplay), Toast.LENGTH_SHORT).show();
						currentUrl = urlString;
					}
				}
				// True even after a failure, so the WebView never loads a URL this branch took
				// over.
				return true;
			} else {
				// This asset directory URL loads without changing currentUrl.
				if ("file:///android_asset/webkit/".equals(urlString)) {
					return false;
				}
				// An about:blank navigation replays currentUrl instead of loading a blank page. If
				// currentUrl has one of the listed external schemes, it goes back through
				// handleUrl; otherwise the WebView loads it. For example, a currentUrl of a mailto
				// link reopens the mail app, while a page URL is simply loaded again.
				if ("about:blank".equalsIgnoreCase(urlString)) {
					Uri curUri = Uri.parse(currentUrl);
					boolean isCurUriExternal = false;
					if (curUri != null) {
						String curScheme = curUri.getScheme();
						isCurUriExternal = "andromo".equals(curScheme) ||
								"tel".equals(curScheme) ||
								"mailto".equals(curScheme) ||
								"geo".equals(curScheme) ||
								"market".equals(curScheme) ||
								"vnd.youtube".equals(curScheme) ||
								"sms".equals(curScheme) ||
								"smsto".equals(curScheme);
					}
					if (isCurUriExternal) {
						handleUrl(view, curUri);
					}
					else {
						view.loadUrl(currentUrl);
					}
					return true;
				}
				// Any other URL is recorded and loaded normally by the WebView (false).
				currentUrl = urlString;
				return false;
			}
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is blocked, and that value becomes currentUrl.
			if (url==null || url.equals("")) {
				currentUrl = url;
				return true;
			}
			Uri uri = Uri.parse(url);
			return handleUrl(view, uri);
		}

		@Override
		@TargetApi(24)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();
			return handleUrl(view, uri);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Collapses the refresh item's action view expanded by startLoadingIndicator and
			// flushes cookies to storage.
			isLoading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
			// Whenever about:blank finishes, including after an error swap, history is cleared, so
			// onKeyDown finds nothing to go back to and Back falls through to the activity.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Blank pages are skipped so lastUrl keeps pointing at the real page for refresh and
			// Retry.
			if (!url.equals("about:blank"))
				lastUrl = url;

			isLoading = true;
			// Shows the indicator only if the menu already exists; otherwise onCreateOptionsMenu
			// restores it from isLoading.
			startLoadingIndicator();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Older-platform callback; this reports failures of the main page.
			showConnectionErrorDialog(view, failingUrl);
		}

		@TargetApi(24)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			showConnectionErrorDialog(view, request.getUrl().toString());
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// The crashed WebView is destroyed and the field nulled; onKeyDown, refresh, state
			// saving and callWebViewMethod all check for null afterwards.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			// Returning true tells the system the crash was handled, so the app process keeps
			// running without a WebView.
			return true;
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


    /**
     * Returns activity title
     */
    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Htmlarchive_1613405066_b250bde3aa_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
		// Ads are shown only when the shared helper reports them enabled for this activity with
		// the "none" argument.
		return helper.isEnabled(this, "none");
    }

    /**
     * Inflates content view.
     */
    @Override
    protected final void setContentLayout() {
		setContentView(R.layout.webview_main);
    }

    @Override
    public final void loadAds() {
      super.loadAds();
      AdLoader.loadBannerAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), com.bravetia.rusv.russianbible.app2021.AdConfig.CONTENT);
    }

	/**
	 * Expands the refresh item's action view as the loading indicator; it does nothing until the
	 * options menu has been created.
	 */
	protected final void startLoadingIndicator() {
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

		setActivityTitle(R.string.Htmlarchive_1613405066_b250bde3aa_activity_title);

		// Must run before any CookieSyncManager.getInstance call in onPageFinished, onPause or
		// onResume.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);

		webView.setWebChromeClient(new ArchiveChromeClient());
		if (geolocationEnabled) webView.getSettings().setGeolocationEnabled(true);

		webView.setWebViewClient(new ArchiveWebViewClient());

		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		// Web databases are stored in the app's own databases directory.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

		webView.getSettings().setDomStorageEnabled(true);

		final CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setAcceptFileSchemeCookies(true);

		// From Lollipop on, mixed content uses compatibility mode and third-party cookies are
		// accepted for this WebView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// Built-in pinch zoom follows zoomEnabled, but the on-screen zoom buttons are always
		// hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A download is first offered to an app that views its URL and MIME type, then to
		// IntentHelper.openInExternalApp with the URL, and finally reported with a toast.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				}
				catch (ActivityNotFoundException exception) {
					try {
						IntentHelper.openInExternalApp(webView.getContext(), url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// The start page is chosen in this order: the navigation extra, then saved state, then the
		// default content string. The extra is appended directly to the asset folder path, so a
		// value of "/index.html" loads that file in the folder.
		String navParamPage = "";
		Intent intent = getIntent();
		if (intent != null) {
				navParamPage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
		}
		if (navParamPage!=null && !navParamPage.equals("")) {
			webView.loadUrl("file:///android_asset/Htmlarchive_1613405066_b250bde3aa" + navParamPage);
		}
		else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		}
		else {
			webView.loadUrl(getString(R.string.Htmlarchive_1613405066_b250bde3aa_webview_content));
		}
    AdLoader.loadBannerAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), com.bravetia.rusv.russianbible.app2021.AdConfig.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);

		// Kept so the WebView client can expand and collapse its action view as the loading
		// indicator.
		refreshItem = menu.findItem(R.id.refresh);

		// A load that started before the menu existed gets its indicator now.
		if (isLoading) {
			startLoadingIndicator();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first and reaches the activity only when no earlier
		// page exists.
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
					// Loading lastUrl instead of reloading means that, after an error swap,
					// refresh retries the failed page rather than about:blank.
					if (lastUrl != null) {
						webView.loadUrl(lastUrl);
					}
					else {
						webView.reload();
					}
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// WebView pause and cookie-sync stop follow the superclass call; resumed turns false so
		// error dialogs are suppressed while paused.
		super.onPause();
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results for other requests, or results that arrive when no geolocation prompt is
		// pending, go to the superclass.
		if (requestCode != PERMISSION_REQUEST_CODE_GEOLOCATION || pendingLocationCallback == null || pendingLocationOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		// check if we successfully got the location permission
		boolean allow = false;
		// An empty result array means the request was interrupted, so the prompt is refused;
		// otherwise every permission must be granted.
		if (grantResults.length > 0) {
			allow = true;
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					allow = false;
					break;
				}
			}
		}
		// The callback is answered once and then cleared, so a repeated result is passed to the
		// superclass instead.
		pendingLocationCallback.invoke(pendingLocationOrigin, allow, false);
		pendingLocationCallback = null;
		pendingLocationOrigin = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Mirrors onPause: WebView resume, cookie sync restart, and resumed set back to true so
		// error dialogs can appear again.
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// After the renderer is gone webView is null and no WebView state is saved.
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
