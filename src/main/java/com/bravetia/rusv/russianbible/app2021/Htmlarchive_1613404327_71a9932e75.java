/*
 * Shows an HTML archive bundled in the app's assets inside a WebView and decides where each link
 * the page follows should go. The WebViewClient inner class either lets the WebView load a URL or
 * hands it to another app through an Intent. It also tracks the page being loaded in currentUrl
 * and isLoading, and replaces a failed main page with a blank one plus a retry dialog. The
 * WebChromeClient inner class answers page location prompts and keeps the callback and origin
 * until onRequestPermissionsResult delivers the user's answer. onCreate configures the WebView and
 * picks the start page from a navigation extra, saved state or a string resource, while pause and
 * resume are forwarded to the WebView and to cookie sync.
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

import com.bravetia.rusv.russianbible.app2021.AdConfig;

import java.lang.reflect.InvocationTargetException;

public class Htmlarchive_1613404327_71a9932e75 extends AndromoActivity {
	/**
	 * Requested together with request code 1; onRequestPermissionsResult lets the page have
	 * location only if every returned entry is granted.
	 */
	private static String[] LOCATION_PERMISSIONS = { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };
	WebView webView;
	int position = -1;
	/**
	 * When true, sms and smsto links skip openSms, and any scheme not listed earlier in handleUri
	 * goes through its external-handler branch.
	 */
	private boolean useExternalHandler = false;
	/**
	 * Last non-blank URL whose load started; refresh and the retry dialog reload it, and
	 * handleLoadError compares failing URLs against it.
	 */
	private String currentUrl;
	/**
	 * Stays null until onCreateOptionsMenu runs, so both indicator calls check it before expanding
	 * or collapsing its action view.
	 */
	MenuItem refreshItem;

	/**
	 * Lets onCreateOptionsMenu start the indicator when the menu is built after a load has already
	 * begun.
	 */
	private boolean isLoading = false;

	/**
	 * With geolocationEnabled false, onCreate leaves WebView geolocation off and every page prompt
	 * is denied; zoomEnabled drives five zoom and viewport settings in onCreate.
	 */
	private boolean geolocationEnabled = false, zoomEnabled = true;
	/**
	 * Pending location request, held from the prompt until the permission result or a dialog
	 * answer; onRequestPermissionsResult clears both after answering.
	 */
	private GeolocationPermissions.Callback geolocationCallback = null;
	private String geolocationOrigin = null;

	/**
	 * Set in onResume and cleared in onPause; the retry dialog is only shown while it is true.
	 */
	private boolean isForeground;

	final class HtmlarchiveWebViewClient extends WebViewClient {
		/**
		 * Last URL handled or let through, replayed when the page navigates to about:blank; starts
		 * empty.
		 */
		String lastUrl = "";

		private HtmlarchiveWebViewClient() {
		}

		/**
		 * Builds the SMS intent through IntentHelper; any failure shows a toast and returns false,
		 * which handleUri does not check.
		 */
		private boolean openSms(Uri uri, String scheme) {
			this.lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createSmsIntent(uri, scheme);
				Htmlarchive_1613404327_71a9932e75.this.startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(Htmlarchive_1613404327_71a9932e75.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * lastUrl is recorded before the attempt, so even a failed launch becomes the replay
		 * target; an errorMessageId of 0 suppresses the toast.
		 */
		private boolean startActionIntent(String action, Uri uri, int errorMessageId) {
			this.lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				Htmlarchive_1613404327_71a9932e75.this.startActivity(intent);
				return true;
			} catch (Exception e) {
				if (errorMessageId != 0) {
					Toast.makeText(Htmlarchive_1613404327_71a9932e75.this.getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		// Decides whether a URL is loaded in the WebView (false) or handed to another app (true).
		private boolean handleUri(WebView webView, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();
			// A failed app link only shows a toast; true is still returned, so the WebView never
			// loads the link itself.
			if (UriUtils.isAppLink(uri)) {
				if (!IntentHelper.openAppLink(Htmlarchive_1613404327_71a9932e75.this, uri)) {
					Toast.makeText(Htmlarchive_1613404327_71a9932e75.this.getApplicationContext(), Htmlarchive_1613404327_71a9932e75.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				this.lastUrl = uri.toString();
				return true;
			} else if ("tel".equals(scheme)) {
				// The DIAL action opens the dialer with the number filled in rather than placing a
				// call.
				startActionIntent("android.intent.action.DIAL", IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
				return true;
			} else if (!Htmlarchive_1613404327_71a9932e75.this.useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				openSms(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				startActionIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				startActionIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				startActionIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				startActionIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			} else if (Htmlarchive_1613404327_71a9932e75.this.useExternalHandler) {
				Uri externalUri = null;
				String externalUrl = null;
				try {
					// URIs that UriUtils says belong in the WebView load in place; only the others
					// are converted and sent out.
					if (UriUtils.shouldLoadInWebView(uri)) {
						this.lastUrl = url;
						return false;
					}
					externalUri = IntentFactory.toExternalUri(uri);
					externalUrl = externalUri.toString();
					// A missing app only shows a toast; lastUrl still becomes the external URL and
					// true is returned.
					try {
						IntentHelper.openInExternalApp(webView.getContext(), externalUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(Htmlarchive_1613404327_71a9932e75.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					this.lastUrl = externalUrl;
					return true;
				} catch (Exception e) {
					if (UriUtils.shouldLoadInWebView(uri)) {
						Toast.makeText(Htmlarchive_1613404327_71a9932e75.this.getApplicationContext(), Htmlarchive_1613404327_71a9932e75.this.getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					} else if (externalUri != null) {
						Toast.makeText(Htmlarchive_1613404327_71a9932e75.this.getApplicationContext(), Htmlarchive_1613404327_71a9932e75.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
						this.lastUrl = externalUrl;
						return true;
					} else {
						Toast.makeText(Htmlarchive_1613404327_71a9932e75.this.getApplicationContext(), Htmlarchive_1613404327_71a9932e75.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					}
					this.lastUrl = url;
					return true;
				}
			} else if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			} else {
				// Ordinary URLs are recorded and loaded by the WebView.
				if (!"about:blank".equalsIgnoreCase(url)) {
					this.lastUrl = url;
					return false;
				}
				// A blank page replaces the last URL: handle it again if it has a special scheme, else reload it
				Uri lastUri = Uri.parse(this.lastUrl);
				boolean isSpecialScheme = false;
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					// Example: after a tel link, lastUrl holds the prepared tel URI, so a
					// following about:blank sends it back through handleUri instead of loading it
					// as a page.
					isSpecialScheme = "andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme)
							|| "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme) || "smsto".equals(lastScheme);
				}
				if (isSpecialScheme) {
					handleUri(webView, lastUri);
				} else {
					// about:blank itself is never loaded through this path; the last real URL is
					// loaded in its place.
					webView.loadUrl(this.lastUrl);
				}
				return true;
			}
		}

		@Override
		public final void onLoadResource(WebView webView, String url) {
		}

		@Override
		public final void onPageFinished(WebView webView, String url) {
			Htmlarchive_1613404327_71a9932e75.this.isLoading = false;
			if (Htmlarchive_1613404327_71a9932e75.this.refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(Htmlarchive_1613404327_71a9932e75.this.refreshItem);
			}
			// Cookies are flushed to storage after every finished page.
			CookieSyncManager.getInstance().sync();
			// The blank page put up by handleLoadError drops the whole history, so Back leaves the
			// activity instead of returning to the failed page.
			if (url.equals("about:blank")) {
				webView.clearHistory();
			}
		}

		@Override
		public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
			// Blank pages are not recorded, so refresh and retry keep targeting the real page.
			if (!url.equals("about:blank")) {
				Htmlarchive_1613404327_71a9932e75.this.currentUrl = url;
			}
			Htmlarchive_1613404327_71a9932e75.this.isLoading = true;
			Htmlarchive_1613404327_71a9932e75.this.startLoadingIndicator();
		}

		@Override
		public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
			// Both error overloads pass the failing URL to handleLoadError, which decides whether
			// it matters.
			handleLoadError(webView, failingUrl);
		}

		@Override
		@TargetApi(24)
		public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
			webResourceError.getErrorCode();
			// This form may also report failed subresources; handleLoadError ignores those because
			// their URL differs from currentUrl.
			handleLoadError(webView, webResourceRequest.getUrl().toString());
		}

		@Override
		public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
			// The WebView is destroyed and the field nulled, which is why onKeyDown, refresh,
			// invokeWebViewMethod and onSaveInstanceState check it for null; returning true tells
			// the system the app handled the crash.
			if (Htmlarchive_1613404327_71a9932e75.this.webView != null) {
				Htmlarchive_1613404327_71a9932e75.this.webView.destroy();
				Htmlarchive_1613404327_71a9932e75.this.webView = null;
			}
			return true;
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
			return super.shouldInterceptRequest(webView, url);
		}

		@Override
		@TargetApi(24)
		public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
			// Newer request-based overload; routing is the same as for the string form.
			return handleUri(webView, webResourceRequest.getUrl());
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// A null or empty URL counts as handled and is never loaded.
			if (url == null || url.equals("")) {
				this.lastUrl = url;
				return true;
			}
			return handleUri(webView, Uri.parse(url));
		}

		// Replaces a failed page with a blank one and offers to retry the last URL.
		private void handleLoadError(final WebView webView, String url) {
			// Only a failure of the main page counts; a failed subresource with another URL leaves
			// the page as it is.
			if (Htmlarchive_1613404327_71a9932e75.this.currentUrl != null && Htmlarchive_1613404327_71a9932e75.this.currentUrl.equals(url)) {
				// onPageStarted does not record the blank page, so currentUrl still holds the
				// failed URL that Retry reloads.
				webView.loadUrl("about:blank");
				// The dialog is skipped while the activity is paused or finishing; the blank page
				// stays either way.
				if (Htmlarchive_1613404327_71a9932e75.this.isForeground && !Htmlarchive_1613404327_71a9932e75.this.isFinishing()) {
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613404327_71a9932e75.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialogInterface, int which) {
							if (Htmlarchive_1613404327_71a9932e75.this.currentUrl != null) {
								webView.loadUrl(Htmlarchive_1613404327_71a9932e75.this.currentUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}
	}

	final class HtmlarchiveWebChromeClient extends WebChromeClient {
		@Override
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Each time the quota is exceeded, the new quota is twice the estimated size, for
			// example 10 MB for an estimate of 5 MB.
			quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
		}

		@Override
		public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// When location is disabled, control falls through to the final deny.
			if (Htmlarchive_1613404327_71a9932e75.this.geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Htmlarchive_1613404327_71a9932e75.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Htmlarchive_1613404327_71a9932e75.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
					// Both permissions are already held, so the origin is allowed at once; the
					// last argument false means the choice is not retained.
					callback.invoke(origin, true, false);
					return;
				}
				// Stored so the rationale dialog or the permission result can answer the page
				// later.
				Htmlarchive_1613404327_71a9932e75.this.geolocationCallback = callback;
				Htmlarchive_1613404327_71a9932e75.this.geolocationOrigin = origin;
				// If the system advises explaining the request, a dialog asks first, and only a
				// positive answer leads to the system request.
				if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613404327_71a9932e75.this, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613404327_71a9932e75.this, "android.permission.ACCESS_COARSE_LOCATION")) {
					DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialogInterface, int which) {
							switch (which) {
								// A negative answer or a cancel denies the origin without asking the system.
								case DialogInterface.BUTTON_NEGATIVE:
									Htmlarchive_1613404327_71a9932e75.this.geolocationCallback.invoke(Htmlarchive_1613404327_71a9932e75.this.geolocationOrigin, false, false);
									return;
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Htmlarchive_1613404327_71a9932e75.this, Htmlarchive_1613404327_71a9932e75.LOCATION_PERMISSIONS, 1);
									return;
								default:
									return;
							}
						}
					};
					// Cancelling the rationale dialog denies the origin the same way the negative
					// button does.
					new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613404327_71a9932e75.this).setMessage(Htmlarchive_1613404327_71a9932e75.this.getString(R.string.location_permission_request)).a(dialogListener).b(dialogListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public final void onCancel(DialogInterface dialogInterface) {
							Htmlarchive_1613404327_71a9932e75.this.geolocationCallback.invoke(Htmlarchive_1613404327_71a9932e75.this.geolocationOrigin, false, false);
						}
					}).create().show();
					return;
				}
				// No rationale is needed, so the system is asked directly and the answer arrives
				// in onRequestPermissionsResult.
				ActivityCompat.requestPermissions(Htmlarchive_1613404327_71a9932e75.this, Htmlarchive_1613404327_71a9932e75.LOCATION_PERMISSIONS, 1);
				return;
			}
			callback.invoke(origin, false, false);
		}

		private HtmlarchiveWebChromeClient() {
		}
	}

	private int lastPosition = -1;
	/**
	 * Static, so one instance serves every activity of this class.
	 */
	private static AndromoActivity.AdHelper adChecker = new AndromoActivity.AdHelper();

	// Calls a no-argument WebView method by name, ignoring failures.
	private void invokeWebViewMethod(String methodName) {
		if (this.webView != null) {
			try {
				WebView.class.getMethod(methodName).invoke(this.webView, new Object[0]);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	// Checks that a navigation page path stays inside the archive's asset folder.
	private static boolean isArchivePath(String path) {
		// Backslashes are rejected outright because only slash-separated segments are checked
		// below.
		if (path.indexOf('\\') >= 0) {
			return false;
		}
		// The path is appended to the archive root, so it is expected to start with a slash. For
		// example, "/book/1.html" passes, while "/book/../x.html" yields a ".." segment and fails.
		Uri uri = Uri.parse("file:///android_asset/Htmlarchive_1613404327_71a9932e75" + path);
		for (String segment : uri.getPathSegments()) {
			if ("..".equals(segment)) {
				return false;
			}
		}
		return true;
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
		return getString(R.string.Htmlarchive_1613404327_71a9932e75_activity_title);
	}

	@Override
	protected final boolean shouldShowAds() {
		return adChecker.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		// Loads the banner into the content ad container; onCreate also loads one there.
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	protected final void startLoadingIndicator() {
		if (this.refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityTitle(R.string.Htmlarchive_1613404327_71a9932e75_activity_title);
		// Must run before the getInstance calls in onPageFinished, onPause and onResume.
		CookieSyncManager.createInstance(this);
		this.webView = (WebView) findViewById(R.id.webView1);
		this.webView.setWebChromeClient(new HtmlarchiveWebChromeClient());
		if (this.geolocationEnabled) {
			this.webView.getSettings().setGeolocationEnabled(true);
		}
		this.webView.setWebViewClient(new HtmlarchiveWebViewClient());
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.webView.getSettings().setLightTouchEnabled(true);
		this.webView.getSettings().setDatabaseEnabled(true);
		// Points WebView databases at the databases folder under the app's package directory.
		this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		this.webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance();
		CookieManager.setAcceptFileSchemeCookies(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The compatibility mode for mixed content allows some insecure content on secure
			// pages.
			this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// Pinch zoom follows zoomEnabled, while the on-screen zoom buttons are always hidden.
		this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
		this.webView.getSettings().setDisplayZoomControls(false);
		this.webView.getSettings().setSupportZoom(this.zoomEnabled);
		this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
		this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
		// The WebView does not save downloads; a VIEW intent with the URL and MIME type is tried
		// first, then IntentHelper with just the URL, then a toast.
		this.webView.setDownloadListener(new DownloadListener() {
			@Override
			public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setDataAndType(Uri.parse(url), mimeType);
				try {
					Htmlarchive_1613404327_71a9932e75.this.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					try {
						IntentHelper.openInExternalApp(Htmlarchive_1613404327_71a9932e75.this.webView.getContext(), url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(Htmlarchive_1613404327_71a9932e75.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		String stringExtra = "";
		Intent intent = getIntent();
		if (intent != null) {
			stringExtra = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
		}
		// An extra that fails isArchivePath is dropped, and the code falls back as if no extra had
		// been given.
		if (stringExtra != null && !stringExtra.equals("") && !isArchivePath(stringExtra)) {
			stringExtra = null;
		}
		if (stringExtra == null || stringExtra.equals("")) {
			// Saved state is restored only when no valid navigation extra is present; otherwise
			// the default page from resources loads.
			if (savedInstanceState != null) {
				this.webView.restoreState(savedInstanceState);
			} else {
				this.webView.loadUrl(getString(R.string.Htmlarchive_1613404327_71a9932e75_webview_content));
			}
		} else {
			// For example, the extra "/index.html" loads index.html from the archive's asset
			// folder.
			this.webView.loadUrl("file:///android_asset/Htmlarchive_1613404327_71a9932e75" + stringExtra);
		}
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		this.refreshItem = menu.findItem(R.id.refresh);
		// A load that began before the menu existed still gets its indicator.
		if (this.isLoading) {
			startLoadingIndicator();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Back walks the WebView history first and only leaves the activity when there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
			this.webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() != R.id.refresh) {
			return super.onOptionsItemSelected(menuItem);
		}
		if (this.webView != null) {
			// currentUrl is reloaded instead of calling reload because the WebView may be showing
			// the blank error page; reload is used only if no page has started yet.
			if (this.currentUrl != null) {
				this.webView.loadUrl(this.currentUrl);
			} else {
				this.webView.reload();
			}
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
		// Cookie sync stops while paused and restarts in onResume.
		CookieSyncManager.getInstance().stopSync();
		this.isForeground = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 1 matches both location requests; other codes, or no pending callback, go
		// to the superclass.
		if (requestCode == 1 && this.geolocationCallback != null && this.geolocationOrigin != null) {
			boolean granted = false;
			// Example: {GRANTED, DENIED} passes index 0, then index 1 denies the origin and clears
			// the pending state; an empty array, as from a cancelled request, leaves granted
			// false.
			if (grantResults.length > 0) {
				int length = grantResults.length;
				int index = 0;
				while (index < length) {
					if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
						index++;
					} else {
						this.geolocationCallback.invoke(this.geolocationOrigin, granted, false);
						this.geolocationCallback = null;
						this.geolocationOrigin = null;
						return;
					}
				}
				granted = true;
			}
			this.geolocationCallback.invoke(this.geolocationOrigin, granted, false);
			this.geolocationCallback = null;
			this.geolocationOrigin = null;
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		this.isForeground = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (this.webView != null) {
			// Pairs with restoreState in onCreate, which uses it only when no navigation extra is
			// given.
			this.webView.saveState(outState);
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
