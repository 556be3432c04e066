/*
 * Shows a bundled HTML archive in a WebView with JavaScript, DOM storage, cookies and zoom turned
 * on. It starts from an asset page named by an intent extra, else from saved state, else from a
 * start URL in resources. UrlWebViewClient decides for each navigation whether the WebView loads
 * it or another app gets it (dialer, SMS, mail, maps, store, video links), and it tracks the
 * loading state that the refresh menu item shows. A failed load of the current page is replaced by
 * about:blank with a retry dialog, and the blank page's navigation is steered back to the last
 * URL. GeolocationChromeClient answers page location prompts, asking for runtime permissions when
 * needed and finishing through the pending callback and origin fields in
 * onRequestPermissionsResult.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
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

public class Htmlarchive_1613406146_ea2145f2a5 extends AndromoActivity {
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
		return getString(R.string.Htmlarchive_1613406146_ea2145f2a5_activity_title);
	}

	@Override
	protected final boolean shouldShowAds() {

		// Delegates the ad decision to the shared static AdHelper, passing this activity and the
		// key "none".
		return helper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {

		// onCreate and loadAds look up webView1 and contentAdLayout, so this layout must provide
		// both views.
		setContentView(R.layout.webview_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		// Loads a banner into the same container that onCreate also fills at its end.
		AdLoader.loadBannerAd(this, 
			(LinearLayout)findViewById(R.id.contentAdLayout),
			AdConfig.CONTENT
		);
	}

    /**
     * Only read and never assigned in this class, so it stays false: onCreate skips enabling
     * geolocation and every page prompt is answered with a denial.
     */
    private boolean geolocationEnabled = false;

    WebView webView;
	MenuItem refreshItem;
	/**
	 * Last non-blank URL that began loading; refresh reloads it, and handleLoadError compares
	 * failing URLs against it.
	 */
	private String currentUrl;
	/**
	 * True between onResume and onPause; the connection-error dialog is built only while this is
	 * true.
	 */
	private boolean resumed;

	int initialIndex = -1;
	private int lastIndex = -1;

    /**
     * Never assigned here, so SMS links go through launchExternalUri and the generic external-app
     * branch of handleUrlOverride is not reached.
     */
    private boolean externalHandling = false;

	/**
	 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it when the
	 * menu is built mid-load.
	 */
	private boolean loading = false;
	/**
	 * Drives built-in zoom, zoom support, overview mode and wide viewport together in onCreate.
	 */
	private boolean zoomEnabled = true;

	protected final void refreshMenuItem() {
		// Null until onCreateOptionsMenu runs, and a page can start loading before the menu
		// exists.
		if (refreshItem != null) {
			// The expanded action view serves as the loading indicator; onPageFinished collapses
			// it.
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	private static AndromoActivity.AdHelper helper = new AndromoActivity.AdHelper();

    /**
     * Both permissions are requested together under request code 1, the code
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = { android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION };
    /**
     * Holds the page's prompt between the permission request and its result, so the answer can
     * reach the right origin.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

	// Calls a WebView method by name through reflection, ignoring any failure
	private void invokeWebViewMethod(final String methodName) {
		// Skipped when the WebView was destroyed and set to null after its renderer died.
		if (webView != null) {
			try {
				// getMethod finds only public methods taking no arguments; a missing one throws
				// NoSuchMethodException, which is dropped.
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActivityTitle(R.string.Htmlarchive_1613406146_ea2145f2a5_activity_title);

		// getStringExtra gives null when the extra is absent, which the null check before loading
		// allows for.
		String navPage = "";
        Intent intent = getIntent();
        if (intent != null) {
			navPage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
        }

        // CookieSyncManager.getInstance, used in onPause, onResume and onPageFinished, needs this
        // instance created first.
        CookieSyncManager.createInstance(this);

		webView = (WebView)findViewById(R.id.webView1);
        // Clients and settings are all set before any URL is loaded at the end of this method.
        webView.setWebChromeClient(new GeolocationChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new UrlWebViewClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Builds the database directory from the package name, for example
        // /data/data/<package>/databases/.
        String databasePath = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookies need API 21 or later, so older devices keep
        // their defaults.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);

        // With both on, pages are laid out at full viewport width and first shown zoomed out to
        // fit the screen.
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimeType,
                                        long contentLength) {
                // First tries any app that views this URL with the server's MIME type; if none
                // exists, it retries with the URL alone, and a toast is shown only when both fail.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimeType);
                try {
					startActivity(i);
                } catch (ActivityNotFoundException e) {
					try {
						IntentHelper.openInExternalApp(webView.getContext(), url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
                }
            }
        });

        if (navPage != null && !navPage.equals("")) {
			String startUrl = "file:///android_asset/Htmlarchive_1613406146_ea2145f2a5" + navPage;
			webView.loadUrl(startUrl);
		}
		else {
			if (savedInstanceState != null) {
				// Saved history is restored only when no asset page was requested, undoing what
				// onSaveInstanceState stored.
				webView.restoreState(savedInstanceState);
			}
			else {
				String startUrl = getString(R.string.Htmlarchive_1613406146_ea2145f2a5_webview_content);
				webView.loadUrl(startUrl);
			}
		}

		AdLoader.loadBannerAd(this,
			(LinearLayout)findViewById(R.id.contentAdLayout),
			AdConfig.CONTENT
		);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// Kept so page callbacks can expand and collapse it as a loading indicator.
		refreshItem = menu.findItem(R.id.refresh);
		// onPageStarted may have run while refreshItem was still null, so the indicator is caught
		// up here.
		if (loading) {
			refreshMenuItem();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode,
					  final KeyEvent event) {
		// Back first walks the WebView's history; only with no page to return to, or no WebView,
		// does the activity handle it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// If there is a back page, go back to it.
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) {
					// currentUrl is preferred because after an error the WebView shows
					// about:blank, while currentUrl still holds the page that failed.
					if (currentUrl != null) {
						webView.loadUrl(currentUrl);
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
		super.onPause();
		invokeWebViewMethod("onPause");
		// Cookie syncing stops while paused, and clearing resumed keeps error dialogs from being
		// built.
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes, or a result arriving with no pending prompt, go to the base class.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean granted = true;
            // Grants only if every result is granted: [GRANTED, DENIED] gives false, and an empty
            // array, as for an interrupted request, also counts as a denial.
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            else {
                granted = false;
            }
            // The last argument tells the WebView not to remember the decision, so the origin is
            // asked again next time.
            pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
            // Cleared so a later code-1 result without a new prompt falls through to the base
            // class.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        // Restarts the cookie syncing that onPause stopped and allows error dialogs again.
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// Stores the back/forward list that onCreate restores when no asset page is requested.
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

    final class GeolocationChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(final String url,
											 final String databaseIdentifier,
											 final long currentQuota,
											 final long estimatedSize,
											 final long totalUsedQuota,
											 final WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, for example 10 MB when a database estimates 5 MB.
			quotaUpdater.updateQuota(2 * estimatedSize);
		}

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                   final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // If either location permission is missing, both are requested together.
                if ((ContextCompat.checkSelfPermission(Htmlarchive_1613406146_ea2145f2a5.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(Htmlarchive_1613406146_ea2145f2a5.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    // When the system advises a rationale, a dialog comes first: the positive
                    // button requests the permissions, while the negative button or cancelling
                    // denies the prompt at once.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406146_ea2145f2a5.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406146_ea2145f2a5.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Htmlarchive_1613406146_ea2145f2a5.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613406146_ea2145f2a5.this);
                        builder.setMessage(message)
                                .a(onClickListener)
                                .b(onClickListener)
                                .setOnCancelListener(onCancelListener)
                                .create().show();
                    }
                    else {
                        // No rationale needed, so the request goes out directly and its answer
                        // arrives in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(Htmlarchive_1613406146_ea2145f2a5.this, locationPermissions, 1);
                    }
                }
                else {
                    // Both permissions are already held, so the page is allowed at once.
                    callback.invoke(origin, true, false);
                }
            }
            else {
				callback.invoke(origin, false, false);
            }
        }
    }

	final class UrlWebViewClient extends WebViewClient {
		/**
		 * Last URL this client let load or handed off, replayed when an about:blank navigation
		 * arrives.
		 */
		String lastUrl = "";

        /**
         * Returns true to cancel the WebView load and false to let it load; checks run in order,
         * so app links win over schemes, and the specific schemes win over the externalHandling
         * branch.
         */
        private boolean handleUrlOverride(final WebView view,
                                          final Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();
			// App links open outside the WebView; whether or not that works, the WebView does not
			// load them.
			if (UriUtils.isAppLink(uri)) {
				if (!IntentHelper.openAppLink(Htmlarchive_1613406146_ea2145f2a5.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}
            else if ("tel".equals(scheme)) {
				// The phone URI is normalized before the dialer is opened, and only dialing is
				// offered, not calling.
				startIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}
            else if (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchExternalUri(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }
            else if ("mailto".equals(scheme)) {
				startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
            else if ("geo".equals(scheme)) {
				startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
            else if ("market".equals(scheme)) {
				startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
            else if ("vnd.youtube".equals(scheme)) {
				startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
            else if (externalHandling) {
				Uri externalUri = null;
				String externalUrl = null;
				try {
					// URIs the WebView can show load in place; any other is converted and opened
					// in an external app.
					if (UriUtils.shouldLoadInWebView(uri)) {
						lastUrl = url;
						return false;
					}
					externalUri = IntentFactory.toExternalUri(uri);
					externalUrl = externalUri.toString();
					try {
						IntentHelper.openInExternalApp(view.getContext(), externalUrl);
					}
                    catch (ActivityNotFoundException x) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
                    lastUrl = externalUrl;
					return true;
				}
                catch (Exception x) {
					// Not quite norminal, meaning the URL is NOT acceptable to an external application
					String message = "";
					// The failure message depends on how far the handling got: a WebView-loadable
					// URI gets a shortened display string, a converted URI is named and becomes
					// lastUrl, and otherwise the original URI is shown.
					if (UriUtils.shouldLoadInWebView(uri)) {
						message = getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri)));
					}
                    else if (externalUri != null) {
						message = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri));
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						lastUrl = externalUrl;
						return true;
					}
                    else {
						message = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri));
					}
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					lastUrl = url;
					return true;
				}
			}
            else if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}
            else if ("about:blank".equalsIgnoreCase(url)) {
				// A blank page replaces the last URL; handle that URL again
				Uri lastUri = Uri.parse(lastUrl);
				// If the last URL's scheme is one this client hands to other apps, it is handled
				// again, for example a "mailto:" lastUrl reopens the mail app instead of showing
				// the blank page.
				boolean handleLast = false;
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					handleLast = ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme)
                            || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme))
                            || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
				}
				if (handleLast) {
					handleUrlOverride(view, lastUri);
				}
                else {
					// Otherwise the last URL is loaded in the WebView again; returning true
					// cancels the blank page itself.
					view.loadUrl(lastUrl);
				}
				return true;
			}
            else {
				// Any other URL loads in the WebView and is remembered for the about:blank replay.
				lastUrl = url;
				return false;
			}
		}

        /**
         * lastUrl is set before the intent starts, so an about:blank replay works even if starting
         * it fails. Any exception shows the fallback toast unless its id is 0. Callers return true
         * whatever this returns, so the WebView never loads these links.
         */
        private boolean startIntentWithFallback(String intentAction, Uri intentUri, int fallbackMessage) {
            lastUrl = intentUri.toString();
            try {
                Intent intent = new Intent(intentAction, intentUri);
                startActivity(intent);
                return true;
            }
            catch (Exception e) {
                if (fallbackMessage != 0) {
                    Toast.makeText(getApplicationContext(), fallbackMessage, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

		@Override
		public final void onLoadResource(final WebView view,
										 final String url) {

		}

		@Override
		public final void onPageFinished(final WebView view,
										  final String url) {
			// Clears the loading state, collapses the indicator and flushes cookies to storage.
			loading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
			// Clearing history on the blank placeholder means back cannot land on it, though all
			// earlier entries are dropped too.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public final void onPageStarted(final WebView view,
										 final String url,
										 final Bitmap favico) {
            // Remember the last real page for refresh and retry
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
			// Marks a load in progress and expands the indicator if the menu exists yet.
			loading = true;
			refreshMenuItem();
		}

		@Override
		public final void onReceivedError(final WebView view,
										   final int errorCode,
										   final String description,
										   final String failingUrl) {
			// Callback for older API levels; both error callbacks go through handleLoadError.
			handleLoadError(view, failingUrl);
		}

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(final WebView view,
                                          final WebResourceRequest request,
                                          final WebResourceError error) {
            error.getErrorCode();
            // This callback also fires for sub-resources, and handleLoadError filters those out by
            // comparing URLs.
            handleLoadError(view, request.getUrl().toString());
        }

		private void handleLoadError(final WebView view, String failingUrl) {
			// Only a failure of the current page counts: a failing image URL differs from
			// currentUrl and is ignored.
			if (currentUrl != null) {
				if (currentUrl.equals(failingUrl)) {
					// The blank page replaces the browser's error page; onPageStarted skips
					// about:blank, so currentUrl still names the failed page for retry and
					// refresh.
					view.loadUrl("about:blank");

					// Skipped while paused or finishing, so no dialog is built for a window that
					// is leaving.
					if (resumed && !isFinishing()) {
						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613406146_ea2145f2a5.this);
						builder.setTitle("No Internet connection");
						builder.setMessage("Please check your connection and try again.");
						builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (currentUrl != null) {
									// Retry reloads the page that failed; currentUrl is checked
									// again because it can change while the dialog is open.
									view.loadUrl(currentUrl);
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
		}

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Drop the WebView whose renderer died so the app keeps running
            if (webView != null) {
                // Drops the WebView whose renderer died; callers such as invokeWebViewMethod,
                // onKeyDown, refresh and onSaveInstanceState null-check webView afterwards.
                webView.destroy();
                webView = null;
            }
            // Returning true tells the system the crash was handled, so the app's process is not
            // killed.
            return true;
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(final WebView view,
																 final String url) {
			return super.shouldInterceptRequest(view, url);
		}

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(final WebView view,
                                                      final WebResourceRequest request) {
            // API 24 and later pass the request, whose Uri goes straight to handleUrlOverride.
            return handleUrlOverride(view, request.getUrl());
        }

        @Override
		public final boolean shouldOverrideUrlLoading(final WebView view,
                                                      final String url) {
			// Older callback: a non-empty URL is parsed and handled; a null or empty one is
			// recorded in lastUrl and its load is cancelled.
			if (url != null && !url.equals("")) {
                return handleUrlOverride(view, Uri.parse(url));
            }
			lastUrl = url;
			return true;
		}

        /**
         * lastUrl is recorded before the attempt, as in startIntentWithFallback; the intent is
         * built from the URI and its scheme, and any failure shows a toast and returns false.
         */
        private boolean launchExternalUri(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent i = IntentHelper.createSmsIntent(uri, scheme);
                startActivity(i);
                return true;
            }
            catch(Exception e) {
				Context context = getApplicationContext();
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(context, R.string.no_app_found_to_open_url, duration);
				toast.show();
				return false;
            }
        }
	}
}
