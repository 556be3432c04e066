/*
 * Shows a bundled HTML archive in a WebView inside an ad-supported activity, and hands links with
 * special schemes to other apps. onCreate sets up the WebView, cookies and downloads, then loads a
 * page from an intent extra, from saved state, or from a string resource. The nested chrome client
 * answers geolocation and storage-quota requests. The nested view client routes each navigation
 * through handleUrl and tracks page loads. Both clients share the outer fields currentUrl,
 * isLoading, isResumed and webView. A geolocation prompt parks its callback in pendingGeoCallback
 * and pendingGeoOrigin until onRequestPermissionsResult answers it.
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
import java.lang.reflect.Method;

public class Htmlarchive_1613406288_5f9772bf53 extends AndromoActivity {
	/**
	 * Both location permissions are requested together, always with request code 1, which
	 * onRequestPermissionsResult checks for.
	 */
	private static String[] locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static AndromoActivity.AdHelper appHelper = new AndromoActivity.AdHelper();

	/**
	 * Set in onCreate and set back to null in onRenderProcessGone, so every later use must check
	 * for null.
	 */
	WebView webView;
	MenuItem refreshItem;
	/**
	 * Holds the last URL whose load started, other than about:blank; refresh, Retry and the error
	 * match in showNoInternetDialog all read it.
	 */
	private String currentUrl;
	/**
	 * Tracks whether the activity is in the foreground, so the no-connection dialog is shown only
	 * while it is.
	 */
	private boolean isResumed;
	int selectedIndex = -1;
	private int fallbackIndex = -1;
	private boolean useExternalHandler = false;
	/**
	 * True from onPageStarted until onPageFinished; onCreateOptionsMenu reads it to show the
	 * loading state on a menu created mid-load.
	 */
	private boolean isLoading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * A geolocation request waiting on the permission dialog; onRequestPermissionsResult answers
	 * it and clears both fields.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	// Calls a no-argument WebView method by name, ignoring failures.
	private void invokeWebViewMethod(String methodName) {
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
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityTypeName() {
		return "HTML Archive";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Htmlarchive_1613406288_5f9772bf53_activity_title);
	}

	@Override
	protected final boolean shouldShowAds() {
		return appHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		// Fills the content ad slot after the base class has loaded its own ads.
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActivityTitle(R.string.Htmlarchive_1613406288_5f9772bf53_activity_title);

		// Must exist before onPause and onResume call CookieSyncManager.getInstance() to stop and
		// start syncing.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ArchiveChromeClient());
		// geolocationEnabled is false here, so this step is skipped and the chrome client denies
		// location prompts.
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new ArchiveWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Builds the app's private database folder from the package name, for example
		// /data/data/<package>/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The compatibility mode lets some insecure subresources load on secure pages.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		// The plugin setting is applied only on API levels above ECLAIR_MR1.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// One zoomEnabled flag drives pinch zoom, overview fit and wide viewport together; the
		// on-screen zoom buttons stay hidden either way.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		webView.setDownloadListener(new DownloadListener() {
			// Offers the file to any app that views this URL and MIME type, then tries the plain
			// URL in an external app, and shows a toast only if both fail.
			public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setDataAndType(Uri.parse(url), mimeType);
				try {
					startActivity(intent);
					return;
				} catch (ActivityNotFoundException e) {
					try {
						IntentHelper.openInExternalApp(webView.getContext(), url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		String navigationPage = "";
		Intent intent = getIntent();
		if (intent != null) navigationPage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
		if ((navigationPage != null) && (!navigationPage.equals(""))) {
			String url = "file:///android_asset/Htmlarchive_1613406288_5f9772bf53" + navigationPage;
			webView.loadUrl(url);
		} else {
			if (savedInstanceState != null) {
				// Restores the back history saved by onSaveInstanceState, for example after a
				// rotation.
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Htmlarchive_1613406288_5f9772bf53_webview_content));
			}
		}

		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		refreshItem = menu.findItem(R.id.refresh);
		// A load can start before the menu exists; updateRefreshItem did nothing then, so the
		// loading state is applied here instead.
		if (this.isLoading) {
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
		// The back key steps back through WebView history first, and goes to the default handling
		// only when no history is left or the WebView is gone.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.webView != null) && (this.webView.canGoBack())) {
			this.webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) {
					// Loads currentUrl rather than calling reload(). After a failed load the
					// WebView shows about:blank, and reload() would only reload that blank page.
					if (currentUrl != null) {
						webView.loadUrl(currentUrl);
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
		// Pauses the WebView through reflection and stops cookie syncing; isResumed turns false so
		// no error dialog appears while paused.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		this.isResumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the location request made by the chrome client, with code 1 and a pending callback,
		// is handled here; anything else goes to the base class.
		if ((requestCode != 1) || (pendingGeoCallback == null) || (pendingGeoOrigin == null)) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		boolean granted = true;
		// Every entry must be 0, which is PERMISSION_GRANTED. For example, {0, -1} denies access,
		// and an empty array, as from a cancelled request, also denies.
		if (grantResults.length > 0) {
			int result;
			for (int ix = 0; ix < grantResults.length; ix++) {
				result = grantResults[ix];
				if (result != 0) {
					granted = false;
					break;
				}
			}
		} else {
			granted = false;
		}
		// The last argument false means the answer is not remembered, so the page is asked again
		// on its next request.
		pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
		pendingGeoCallback = null;
		pendingGeoOrigin = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		this.isResumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The WebView history is saved along with the activity's own view state.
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

	/**
	 * Expands the refresh item's action view as the loading indicator; onPageFinished collapses it
	 * again.
	 */
	protected final void updateRefreshItem() {
		if (this.refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
		}
	}

	/**
	 * Handles the page's storage-quota and geolocation requests for the outer activity's WebView.
	 */
	final class ArchiveChromeClient
			extends WebChromeClient {
		private ArchiveChromeClient() {
		}

		public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the size the page estimated, for example 2,000,000 bytes for an
			// estimate of 1,000,000.
			quotaUpdater.updateQuota(estimatedSize * 2L);
		}

		/**
		 * With both permissions already granted, the origin is allowed at once. Otherwise the
		 * callback is stored and the system permission request is shown, either directly or after
		 * a rationale dialog.
		 */
		public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				if ((ContextCompat.checkSelfPermission(Htmlarchive_1613406288_5f9772bf53.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(Htmlarchive_1613406288_5f9772bf53.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)) {
					callback.invoke(origin, true, false);
				} else {
					// Stored before any dialog opens, because the dialog handlers and
					// onRequestPermissionsResult answer through these fields.
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					// The system request goes out directly unless Android says a rationale should
					// be shown for either permission.
					if ((!ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406288_5f9772bf53.this, "android.permission.ACCESS_FINE_LOCATION")) && (!ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406288_5f9772bf53.this, "android.permission.ACCESS_COARSE_LOCATION"))) {
						ActivityCompat.requestPermissions(Htmlarchive_1613406288_5f9772bf53.this, locationPermissions, 1);
					} else {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener okCancelListener = new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialogInterface, int i) {
                                // Any other value leaves the pending callback unanswered.
                                switch (i) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Htmlarchive_1613406288_5f9772bf53.this, locationPermissions, 1);
                                        break;
                                }
                            }
						};
						// Dismissing the rationale dialog without a button counts as a denial.
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialogInterface) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};
						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613406288_5f9772bf53.this);
						builder.setMessage(message);
						builder.a(okCancelListener);
						builder.b(okCancelListener);
						builder.setOnCancelListener(cancelListener);
						builder.create().show();
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	/**
	 * Decides for each navigation whether the WebView loads it or another app does, shows the
	 * no-connection dialog for failed pages, and keeps the refresh item in step with page loads.
	 */
	final class ArchiveWebViewClient
        extends WebViewClient {
        /**
         * The target of the most recent navigation handled here, whether loaded or sent to another
         * app; the about:blank branch of handleUrl replays it.
         */
        String lastLoadedUrl = "";

        ArchiveWebViewClient() {
        }

        @Override public void onLoadResource(WebView view, String url) {
        }

        @Override public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        private void showNoInternetDialog(final WebView view, String failingUrl) {
            // Only a failure of the page being loaded counts; a failing URL that differs from
            // currentUrl leaves the page as it is.
            if ((currentUrl != null) && (currentUrl.equals(failingUrl))) {
                // Replaces the browser error page. currentUrl keeps the failing URL, because
                // onPageStarted skips about:blank, so Retry and refresh load that page again.
                view.loadUrl("about:blank");
                // A dialog is shown only while the activity is in the foreground and not
                // finishing.
                if ((isResumed) &&
                    (!isFinishing())) {
                    String title = "No Internet connection";
                    String msg = "Please check your connection and try again.";
                    DialogInterface.OnClickListener retryListener =
                            new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialogInterface, int i) {
                                    if (currentUrl != null) {
                                        view.loadUrl(currentUrl);
                                    }
                                }
                            };
                    DialogInterface.OnClickListener cancelListener =
                            new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            };
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613406288_5f9772bf53.this);
                    builder.setTitle(title);
                    builder.setMessage(msg);
                    builder.setPositiveButton("Retry", retryListener);
                    builder.setNegativeButton("Cancel", cancelListener);
                    android.support.v7.app.AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        }

        /**
         * Pre-API-23 callback; it takes the same path as the request-based one below.
         */
        @Override public void onReceivedError(final WebView view, final int errorCode, String description, String failingUrl) {
            showNoInternetDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            showNoInternetDialog(view, request.getUrl().toString());
        }

        @TargetApi(Build.VERSION_CODES.O)
        @Override public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // After the renderer dies, this WebView can no longer be used, so it is destroyed and
            // the field is nulled. Later calls such as refresh, onKeyDown and invokeWebViewMethod
            // check for null, and onSaveInstanceState saves no WebView state while it is unset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (webView != null) {
                    webView.destroy();
                    webView = null;
                }
            }

            // returning true keeps the app from being terminated
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            return handleUrl(webView, request.getUrl());
        }

        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is swallowed: returning true stops the WebView from loading
            // anything.
            if ((url == null) || (url.equals(""))) {
                lastLoadedUrl = url;
                return true;
            }

            return handleUrl(view, Uri.parse(url));
        }


        /**
         * Returning true means the link was dealt with here and the WebView must not load it;
         * false lets the WebView load it. The branches are checked in order, so an app link or a
         * tel link is handled before the external-handler branch.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Htmlarchive_1613406288_5f9772bf53.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastLoadedUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                Uri number = UriUtils.normalizePhoneUri(uri);
                Uri numberUri = IntentFactory.prepareUri(number, 5432);
                launchIntentOrToast(Intent.ACTION_DIAL, numberUri, R.string.dialer_not_available);
                return true;
            } else if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                    Uri smsUri = IntentFactory.prepareUri(uri, 5432);
                    openWithIntent(smsUri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (useExternalHandler) {
                String newUrl = null;
                Uri newUri = null;
                externalOpen: {
                    try {
                        // A URI that belongs in the WebView is left for it to load.
                        if (UriUtils.shouldLoadInWebView(uri)) {
                            lastLoadedUrl = url;
                            return false;
                        }
                        newUri = IntentFactory.toExternalUri(uri);
                        newUrl = newUri.toString();
                    } catch (Exception e) {
                        break externalOpen;
                    }
                    try {
                        try {
                            IntentHelper.openInExternalApp(view.getContext(), newUrl);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastLoadedUrl = newUrl;
                        return true;
                    } catch (Exception e) {
                        // falls through to the failure message below
                    }
                }
                // The failure toast shows the shortened original URI if it belongs in the WebView,
                // the converted URI if one was built, or else the original URI.
                if (UriUtils.shouldLoadInWebView(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                } else if (newUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(newUri)), Toast.LENGTH_SHORT).show();
                    lastLoadedUrl = newUrl;
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastLoadedUrl = url;
                return true;
            } else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // re-dispatch the last intent link, otherwise reload the last URL
                Uri lastIntentUrl = Uri.parse(lastLoadedUrl);
                boolean handleUrlIntent = false;
                if (lastIntentUrl != null) {
                    String lastScheme = lastIntentUrl.getScheme();
                    // Intent schemes are sent through handleUrl again so another app reopens; any
                    // other last URL is loaded back into the WebView.
                    if ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme)
                            || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
                            || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                        handleUrlIntent = true;
                    }
                }
                if (handleUrlIntent) {
                    handleUrl(view, lastIntentUrl);
                } else {
                    view.loadUrl(lastLoadedUrl);
                }
                return true;
            } else {
                // not handled here, so let the WebView load it
                lastLoadedUrl = url;
                return false;
            }
        }

        /**
         * Records the URI before trying, so a failed attempt is still remembered; any failure to
         * build or start the intent shows a generic toast.
         */
        private boolean openWithIntent(Uri uri, String scheme) {
            lastLoadedUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createSmsIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * The URI is recorded before starting the intent. A messageResId of 0 suppresses the
         * failure toast.
         */
        private boolean launchIntentOrToast(String action, Uri uri, int messageResId) {
            lastLoadedUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (messageResId != 0) {
                    Toast.makeText(getApplicationContext(), messageResId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is left out so currentUrl still points at the real page after an error
            // blanks the view.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }

            isLoading = true;
            updateRefreshItem();
        }

        @Override public void onPageFinished(WebView view, String url) {
            isLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Flushes cookies after each page so they are written to storage.
            CookieSyncManager.getInstance().sync();

            // Clears the back history once the blank page has loaded, so the back key goes to the
            // activity's default handling.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

    }

}
