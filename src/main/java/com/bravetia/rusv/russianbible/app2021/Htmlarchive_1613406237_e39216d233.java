/*
 * Shows bundled HTML pages from the app's asset folder in a WebView and sends taps on special
 * links, such as phone, mail and map links, to other apps. onCreate configures the WebView and
 * installs a chrome client for storage quota and geolocation prompts, plus a view client that
 * decides which navigations the WebView handles itself. It then picks the start page from an
 * intent extra, saved state or a string resource. The view client records the URL being loaded in
 * currentUrl and in its own lastUrl; the refresh item, the retry dialog and the about:blank
 * handling read these back. A geolocation prompt that needs a runtime permission parks its
 * callback and origin in two fields until the rationale dialog or onRequestPermissionsResult
 * answers it.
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
import java.util.ArrayList;
import java.util.List;

public class Htmlarchive_1613406237_e39216d233 extends AndromoActivity {
	/**
	 * Shared by every instance of this activity; it is built once in the static initializer and
	 * consulted by shouldShowAds.
	 */
	private static AndromoActivity.AdHelper activityHelper;
	/**
	 * When true, sms links skip their own branch in handleUrlOverride, and any link not matched by
	 * an earlier scheme goes to the external-link branch instead of loading in place.
	 */
	private boolean externalLinks;
	/**
	 * Gates both the WebView geolocation setting in onCreate and the chrome client's prompt
	 * handling; while false, every geolocation prompt is denied.
	 */
	private boolean geolocationEnabled;
	/**
	 * Stays null until onCreateOptionsMenu runs. It is expanded as a loading indicator in
	 * onPageStarted and collapsed in onPageFinished.
	 */
	MenuItem refreshItem;
	/**
	 * True only between onResume and onPause; handleLoadError shows its dialog only while this is
	 * set.
	 */
	private boolean resumed;
	/**
	 * Lets onCreateOptionsMenu show the loading indicator if the menu is built after a page has
	 * already started loading.
	 */
	private boolean pageLoading;
	/**
	 * One flag drives built-in zoom, zoom support, overview mode and wide viewport together in
	 * onCreate.
	 */
	private boolean zoomEnabled;

	int spareIndex;
	/**
	 * Holds the last non-blank URL whose load started. Refresh and retry load it again, and
	 * handleLoadError compares failing URLs against it.
	 */
	private String currentUrl;
	private int spareValue;

    /**
     * Requested together under request code 1, the same code that onRequestPermissionsResult
     * checks before it answers a pending prompt.
     */
    private static String[] locationPermissions = new String []{
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
    };
	/**
	 * These two fields are set only when a prompt must wait for a runtime permission.
	 * onRequestPermissionsResult resets them to null after answering.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback;
    private String pendingGeoOrigin;

	static {
		activityHelper = new AndromoActivity.AdHelper();
	}

	/**
	 * Defaults: zoom on, geolocation and external-link handling off, and no pending geolocation
	 * request.
	 */
	public Htmlarchive_1613406237_e39216d233() {
		super();
		this.pageLoading = false;
		this.externalLinks = false;
		this.geolocationEnabled = false;
		this.zoomEnabled = true;
		this.pendingGeoCallback = null;
		this.pendingGeoOrigin = null;
		this.spareIndex = -1;
		this.spareValue = -1;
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
		return getString(R.string.Htmlarchive_1613406237_e39216d233_activity_title);
	}

	@Override
	protected final boolean shouldShowAds() {
		return Htmlarchive_1613406237_e39216d233.activityHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		// Places a content banner in contentAdLayout after the base class has loaded its ads.
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	WebView webView;

	// Calls a WebView lifecycle method by name, ignoring it when unavailable
	private void invokeWebViewMethod(final String name) {
		if (this.webView != null) {
			try {
				// The no-argument public method is looked up at run time, so a WebView lacking it
				// simply skips the call. All three caught exceptions are ignored, so an exception
				// thrown inside the method is silent as well.
				final Method method = WebView.class.getMethod(name, new Class[0]);
				if (method != null) {
					method.invoke(webView, new Object[0]);
				}
			}
			catch (NoSuchMethodException ex) {}
			catch (IllegalAccessException ex2) {}
			catch (InvocationTargetException ex3) {}
		}
	}

	// Tells whether the normalized path of a file URL stays within the given base path
	private static boolean isInsideAssetFolder(final String url, final String base) {
		// Worked example: an asset path of
		// /android_asset/Htmlarchive_1613406237_e39216d233/../x.html normalizes to
		// /android_asset/x.html. That path lacks the base prefix, so the result is false.
		final String path = Uri.parse(url).getPath();
		final String basePath = Uri.parse(base).getPath();
		if (path == null || basePath == null) {
			return false;
		}
		final List<String> segments = new ArrayList<String>();
		for (final String segment : path.split("/")) {
			if (segment.isEmpty() || segment.equals(".")) {
				continue;
			}
			if (segment.equals("..")) {
				// A ".." with nothing left to pop climbs above the root, and it is rejected
				// outright rather than ignored.
				if (segments.isEmpty()) {
					return false;
				}
				segments.remove(segments.size() - 1);
			}
			else {
				segments.add(segment);
			}
		}
		final StringBuilder normalized = new StringBuilder();
		for (final String segment : segments) {
			normalized.append('/').append(segment);
		}
		// Empty and "." segments were dropped, so "a//./b" and "a/b" compare the same. The check
		// itself is a plain string prefix test on the rebuilt path.
		return normalized.toString().startsWith(basePath);
	}

	/**
	 * Does nothing until the options menu exists; pageLoading covers that gap when the menu is
	 * created later.
	 */
	protected final void showRefreshIndicator() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	@SuppressLint({ "SetJavaScriptEnabled" })
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityTitle(R.string.Htmlarchive_1613406237_e39216d233_activity_title);
		// The sync manager must be created here, before onResume, onPause and onPageFinished call
		// getInstance on it.
		CookieSyncManager.createInstance(this);
		this.webView = (WebView) findViewById(R.id.webView1);
		this.webView.setWebChromeClient(new HtmlArchiveChromeClient());
		// The setting is enabled only when the flag is on; otherwise it is left at the WebView
		// default.
		if (this.geolocationEnabled) {
			this.webView.getSettings().setGeolocationEnabled(true);
		}
		this.webView.setWebViewClient(new HtmlArchiveWebViewClient());
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.webView.getSettings().setLightTouchEnabled(true);
		this.webView.getSettings().setDatabaseEnabled(true);
		// Keeps web databases under the app's own data directory, named by its package.
		this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		this.webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		// Mixed-content mode and third-party cookies are Lollipop-level APIs, so older devices
		// skip both.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// Pinch zoom follows zoomEnabled while the on-screen zoom buttons stay hidden.
		this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
		this.webView.getSettings().setDisplayZoomControls(false);
		this.webView.getSettings().setSupportZoom(this.zoomEnabled);
		this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
		this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);

		// A download is offered to any app that can VIEW the URL with its reported MIME type. If
		// none can, openInExternalApp is tried with the bare URL, and a toast is shown if that
		// also finds no app.
		this.webView.setDownloadListener((DownloadListener) new DownloadListener() {
			@Override
			public final void onDownloadStart(final String contentUrl, final String userAgent, final String contentDisposition, final String mimeType, final long contentLength) {
				final Intent intent = new Intent("android.intent.action.VIEW");
				intent.setDataAndType(Uri.parse(contentUrl), mimeType);
				try {
					Htmlarchive_1613406237_e39216d233.this.startActivity(intent);
				}
				catch (ActivityNotFoundException ex) {
					try {
						IntentHelper.openInExternalApp(webView.getContext(), contentUrl);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(Htmlarchive_1613406237_e39216d233.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// getStringExtra yields null when the extra is absent, and that null skips the asset
		// branch below.
		String s = "";
		final Intent intent2 = this.getIntent();
		if (intent2 != null) {
			s = intent2.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
		}
		final String assetBase = "file:///android_asset/Htmlarchive_1613406237_e39216d233";
		final String pageUrl = (s != null) ? assetBase.concat(String.valueOf(s)) : null;
		// Priority order: a non-empty extra that stays inside the asset folder, then restored
		// state, then the default URL resource. An extra that climbs out of the folder falls
		// through to the next two.
		if (s != null && !s.equals("") && isInsideAssetFolder(pageUrl, assetBase)) {
			this.webView.loadUrl(pageUrl);
		}
		else if (savedInstanceState != null) {
			this.webView.restoreState(savedInstanceState);
		}
		else {
			this.webView.loadUrl(this.getString(R.string.Htmlarchive_1613406237_e39216d233_webview_content));
		}

		AdLoader.loadBannerAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		this.refreshItem = menu.findItem(R.id.refresh);
		// Covers a page that started loading before the menu was inflated.
		if (this.pageLoading) {
			this.showRefreshIndicator();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
		// Back first walks the WebView's history. The activity handles it only when there is no
		// earlier page or the WebView was discarded after a renderer crash.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
			this.webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			if (this.webView != null) {
				// After an error, the WebView shows about:blank, which currentUrl never records.
				// Loading currentUrl therefore fetches the real page again, where reload would
				// reload the blank one.
				if (this.currentUrl != null) {
					this.webView.loadUrl(this.currentUrl);
				}
				else {
					this.webView.reload();
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing the WebView and stopping cookie sync mirror onResume. Clearing resumed
		// suppresses error dialogs while the activity is in the background.
		this.invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		this.resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only a code-1 result with a parked prompt is answered here; everything else goes to the
		// base class.
		if (requestCode != 1 || this.pendingGeoCallback == null || this.pendingGeoOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		boolean granted = true;
        // Every result must be granted. For example, [GRANTED, DENIED] gives false, and an empty
        // array, as from an interrupted request, also counts as a denial.
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
		else {
			granted = false;
		}
		// The final false tells the WebView not to retain the decision, so the origin is asked
		// again next time.
		this.pendingGeoCallback.invoke(this.pendingGeoOrigin, granted, false);
		this.pendingGeoCallback = null;
		this.pendingGeoOrigin = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		this.invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		this.resumed = true;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		if (this.webView != null) {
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

	final class HtmlArchiveChromeClient extends WebChromeClient {
		@Override
		public final void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long currentQuota, final long estimatedSize, final long totalUsedQuota,
												  final WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size; for example, an estimate of 5 MB raises the quota
			// to 10 MB.
			quotaUpdater.updateQuota(2L * estimatedSize);
		}

		@Override
		public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (Htmlarchive_1613406237_e39216d233.this.geolocationEnabled) {
                // Both fine and coarse location must already be granted for the origin to be
                // allowed at once.
                if (ContextCompat.checkSelfPermission(Htmlarchive_1613406237_e39216d233.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Htmlarchive_1613406237_e39216d233.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
					// Parked so that whichever path answers later, the dialog or the permission
					// result, can reach the same callback.
					Htmlarchive_1613406237_e39216d233.this.pendingGeoCallback = callback;
					Htmlarchive_1613406237_e39216d233.this.pendingGeoOrigin = origin;
                    // When the platform asks for a rationale, a dialog comes first. Its positive
                    // button starts the permission request, while its negative button or
                    // cancelling denies the origin.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406237_e39216d233.this, android.Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406237_e39216d233.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        final String message = Htmlarchive_1613406237_e39216d233.this.getString(R.string.location_permission_request);

                        final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // One listener serves both buttons and tells them apart by the
                                // button constant passed in.
                                switch (i) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Htmlarchive_1613406237_e39216d233.this, locationPermissions, 1);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };

                        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };

                        new AlertDialog.Builder(Htmlarchive_1613406237_e39216d233.this)
                                .setMessage(message)
                                .a(onClickListener)
                                .b(onClickListener)
                                .setOnCancelListener(onCancelListener)
                                .create()
                                .show()
                        ;
                    } else {
                        // With no rationale needed, the system permission request is started
                        // directly.
                        ActivityCompat.requestPermissions(Htmlarchive_1613406237_e39216d233.this, locationPermissions, 1);
                    }
				}
			}
			else {
				// Geolocation is disabled for this activity, so the origin is refused without
				// retaining the answer.
				callback.invoke(origin, false, false);
			}
		}
	}

	final class HtmlArchiveWebViewClient extends WebViewClient {
        /**
         * Records the last URL handed off or let through, which lets an about:blank navigation
         * reload or relaunch it.
         */
        String lastUrl = "";

		// Replaces a failed current page with a blank one and offers a retry
		private void handleLoadError(final WebView webView, final String s) {
			// Errors for any URL other than the current page are ignored here.
			if (Htmlarchive_1613406237_e39216d233.this.currentUrl != null && Htmlarchive_1613406237_e39216d233.this.currentUrl.equals(s)) {
				// The blank page replaces the error page, and its onPageFinished then clears
				// history.
				webView.loadUrl("about:blank");
				if (Htmlarchive_1613406237_e39216d233.this.resumed && !Htmlarchive_1613406237_e39216d233.this.isFinishing()) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(Htmlarchive_1613406237_e39216d233.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(final DialogInterface dialogInterface, final int n) {
							// Retry uses currentUrl, which onPageStarted leaves unchanged for
							// about:blank, so it still names the failed page.
							if (Htmlarchive_1613406237_e39216d233.this.currentUrl != null) {
								webView.loadUrl(Htmlarchive_1613406237_e39216d233.this.currentUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(final DialogInterface dialogInterface, final int n) {
							dialogInterface.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}

        private boolean launchUriIntent(final Uri uri, final String s) {
            // lastUrl is recorded before launching. On any failure a toast is shown and false is
            // returned, though the caller returns true regardless.
            this.lastUrl = uri.toString();
            try {
                Htmlarchive_1613406237_e39216d233.this.startActivity(IntentHelper.createSmsIntent(uri, s));
                return true;
            }
            catch (Exception ex) {
                Toast.makeText(Htmlarchive_1613406237_e39216d233.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

		/**
		 * Returns true when this code has dealt with the URL and the WebView must not load it, and
		 * false to let the WebView load it. Checks run in order: app links, tel, sms (only while
		 * externalLinks is off), mailto, geo, market, vnd.youtube, the external-link branch, the
		 * asset webkit URL, about:blank, and finally the default.
		 */
		private boolean handleUrlOverride(final WebView webView, final Uri uri) {
			final String scheme = uri.getScheme();
			final String s = uri.toString();
			if (UriUtils.isAppLink(uri)) {
				if (!IntentHelper.openAppLink(Htmlarchive_1613406237_e39216d233.this, uri)) {
					Toast.makeText(Htmlarchive_1613406237_e39216d233.this.getApplicationContext(), (CharSequence) Htmlarchive_1613406237_e39216d233.this.getString(R.string.failed_to_open_url, new Object[] { UriUtils.toDisplayString(uri) }), Toast.LENGTH_SHORT).show();
				}
                this.lastUrl = uri.toString();
                return true;
			}
			else if ("tel".equals(scheme)) {
               // DIAL only opens the dialer with the number filled in; it does not place the call.
               this.launchActionOrToast("android.intent.action.DIAL", IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
                return true;
			}
			else if (!Htmlarchive_1613406237_e39216d233.this.externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				this.launchUriIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
			}
			else if ("mailto".equals(scheme)) {
				this.launchActionOrToast("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
			}
			else if ("geo".equals(scheme)) {
				this.launchActionOrToast("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
			}
			else if ("market".equals(scheme)) {
				this.launchActionOrToast("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
			}
			else if ("vnd.youtube".equals(scheme)) {
				this.launchActionOrToast("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
			}
			else if (Htmlarchive_1613406237_e39216d233.this.externalLinks) {
				Uri resolvedUri = null;
				String resolvedUrl = null;
				try {
					// URLs that belong in the WebView are let through. Others are converted and
					// opened in an outside app, and the converted form is recorded.
					if (UriUtils.shouldLoadInWebView(uri)) {
						this.lastUrl = s;
                        return false;
					}
					resolvedUri = IntentFactory.toExternalUri(uri);
					resolvedUrl = resolvedUri.toString();
					try {
						IntentHelper.openInExternalApp(webView.getContext(), resolvedUrl);
					}
					catch (ActivityNotFoundException ex2) {
						Toast.makeText(Htmlarchive_1613406237_e39216d233.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					this.lastUrl = resolvedUrl;
					return true;
				}
				catch (Exception ex) {
					if (UriUtils.shouldLoadInWebView(uri)) {
						Toast.makeText(Htmlarchive_1613406237_e39216d233.this.getApplicationContext(), (CharSequence) Htmlarchive_1613406237_e39216d233.this.getString(R.string.failed_to_open_url, new Object[] { UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri)) }), Toast.LENGTH_SHORT).show();
					}
					else if (resolvedUri != null) {
						Toast.makeText(Htmlarchive_1613406237_e39216d233.this.getApplicationContext(), (CharSequence) Htmlarchive_1613406237_e39216d233.this.getString(R.string.failed_to_open_url, new Object[] { UriUtils.toDisplayString(resolvedUri) }), Toast.LENGTH_SHORT).show();
						this.lastUrl = resolvedUrl;
						return true;
					}
					else {
						Toast.makeText(Htmlarchive_1613406237_e39216d233.this.getApplicationContext(), (CharSequence) Htmlarchive_1613406237_e39216d233.this.getString(R.string.failed_to_open_url, new Object[] { UriUtils.toDisplayString(uri) }), Toast.LENGTH_SHORT).show();
					}
					this.lastUrl = s;
					return true;
				}

			}
			else if ("file:///android_asset/webkit/".equals(s)) {
                return false;
			}
			else if ("about:blank".equalsIgnoreCase(s)) {
                // A navigation to about:blank re-handles lastUrl. For example, if lastUrl was a
                // tel: link, the dialer is launched again through handleUrlOverride; any other
                // earlier page is loaded back into the WebView.
                Uri uri3 = Uri.parse(this.lastUrl);
                boolean toRelaunch = false;
                if (uri3 != null) {
                    final String scheme2 = uri3.getScheme();
                    toRelaunch = ("andromo".equals(scheme2) || "tel".equals(scheme2) || "mailto".equals(scheme2) || "geo".equals(scheme2) || "market".equals(scheme2) || "vnd.youtube".equals(scheme2) || "sms".equals(scheme2) || "smsto".equals(scheme2));
                }
                if (toRelaunch) {
					this.handleUrlOverride(webView, uri3);
				}
				else {
					webView.loadUrl(this.lastUrl);
				}
                return true;
			}
			else {
                // Any other URL is recorded and loaded in place.
                this.lastUrl = s;
                return false;
			}
		}

        /**
         * Any exception from startActivity shows the given toast, unless its id is 0, and returns
         * false. Callers ignore the result and report the URL as handled.
         */
        private boolean launchActionOrToast(String action, Uri uri, int toastMessageId) {
            this.lastUrl = uri.toString();

            try {
                Htmlarchive_1613406237_e39216d233.this.startActivity(new Intent(action, uri));
                return true;
            }
            catch (Exception ex) {
                if (toastMessageId != 0) {
                    Toast.makeText(Htmlarchive_1613406237_e39216d233.this.getApplicationContext(), toastMessageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

		@Override
		public final void onLoadResource(final WebView webView, final String s) {
		}

		@Override
		public final void onPageFinished(final WebView webView, final String s) {
			// Marks loading as over, collapses the indicator and flushes cookies to storage.
			Htmlarchive_1613406237_e39216d233.this.pageLoading = false;
			if (Htmlarchive_1613406237_e39216d233.this.refreshItem != null) {
				MenuItemCompat.collapseActionView(Htmlarchive_1613406237_e39216d233.this.refreshItem);
			}
			CookieSyncManager.getInstance().sync();
			// Clearing history once the blank page finishes leaves canGoBack with no earlier
			// entries, so Back then reaches the activity.
			if (s.equals("about:blank")) {
				webView.clearHistory();
			}
		}

		@Override
		public final void onPageStarted(final WebView webView, final String s, final Bitmap bitmap) {
			// about:blank is excluded so that currentUrl keeps the real page for refresh and
			// retry.
			if (!s.equals("about:blank")) {
				Htmlarchive_1613406237_e39216d233.this.currentUrl = s;
			}
			Htmlarchive_1613406237_e39216d233.this.pageLoading = true;
			Htmlarchive_1613406237_e39216d233.this.showRefreshIndicator();
		}

		@Override
		@SuppressWarnings("deprecation")
		public final void onReceivedError(final WebView webView, final int n, final String s, final String s2) {
			// The older callback passes the failing URL as its last argument.
			this.handleLoadError(webView, s2);
		}

		@Override
		@TargetApi(24)
		public final void onReceivedError(final WebView webView, final WebResourceRequest webResourceRequest, final WebResourceError webResourceError) {
			webResourceError.getErrorCode();
			this.handleLoadError(webView, webResourceRequest.getUrl().toString());
		}

		@Override
		public final boolean onRenderProcessGone (WebView view, RenderProcessGoneDetail detail) {
			// The crashed WebView is destroyed and dropped. The null checks in onKeyDown, refresh,
			// state saving and lifecycle calls then apply. Returning true tells the system the
			// crash was handled, so the app process keeps running.
			if (Htmlarchive_1613406237_e39216d233.this.webView != null) {
				Htmlarchive_1613406237_e39216d233.this.webView.destroy();
				Htmlarchive_1613406237_e39216d233.this.webView = null;
			}
			return true;
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(final WebView webView, final String s) {
			return super.shouldInterceptRequest(webView, s);
		}

		@Override
		@TargetApi(24)
		public final boolean shouldOverrideUrlLoading(final WebView webView, final WebResourceRequest webResourceRequest) {
			return this.handleUrlOverride(webView, webResourceRequest.getUrl());
		}

		@Override
		public final boolean shouldOverrideUrlLoading(final WebView webView, final String s) {
			// A null or empty URL is swallowed: it is recorded in lastUrl and reported as handled
			// so the WebView loads nothing.
			if (s == null || s.equals("")) {
                this.lastUrl = s;
                return true;
			}
			return this.handleUrlOverride(webView, Uri.parse(s));
		}
	}
}
