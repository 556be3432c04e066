/*
 * Shows an HTML archive from the app's assets, or a start page named in a string resource, inside
 * a WebView. It also sends links with app schemes to other apps, shows a retry dialog when the
 * main page fails to load, and answers geolocation prompts through the runtime permission flow.
 * onCreate configures the WebView, attaches ChromeEventClient and NavigationWebViewClient before
 * the first load, and then picks the first page. It chooses from an intent extra, saved state or
 * the default resource. NavigationWebViewClient updates currentUrl and loading as pages start and
 * finish, and these drive the refresh menu item and the retry dialog. Lifecycle callbacks pause
 * and resume the WebView and cookie sync, and they set resumed, which controls whether dialogs may
 * appear.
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

public class Htmlarchive_1613404675_ea103d331f extends AndromoActivity {
	/**
	 * Both are requested together with request code 1, the only code onRequestPermissionsResult
	 * handles itself.
	 */
	private static String[] LOCATION_PERMISSIONS = {
			"android.permission.ACCESS_FINE_LOCATION",
			"android.permission.ACCESS_COARSE_LOCATION"
	};
	/**
	 * Stays null until onCreateOptionsMenu runs, so each use checks it first.
	 */
	MenuItem refreshItem;
	/**
	 * onRenderProcessGone sets this to null after destroying the view, so several callers check it
	 * before use.
	 */
	WebView webView;
	/**
	 * Static, so every instance of this activity shares one helper; shouldShowAds asks it with the
	 * key "none".
	 */
	private static AndromoActivity.AdHelper sharedHelper = new AndromoActivity.AdHelper();
	int index = -1;
	private int savedIndex = -1;
	/**
	 * When true, handleUrl skips the sms branch and sends any URL that UriUtils says should not
	 * load in the WebView to an external app; it starts false here.
	 */
	private boolean useExternalHandler = false;
	/**
	 * True from onPageStarted until onPageFinished; onCreateOptionsMenu reads it so a menu built
	 * mid-load still shows the loading state.
	 */
	private boolean loading = false;
	/**
	 * Starts false, so the WebView's geolocation setting stays off and the prompt handler denies
	 * every origin.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * True between onResume and onPause; showOfflineDialog builds its dialog only while this
	 * holds.
	 */
	private boolean resumed;
	/**
	 * One switch feeds four settings: built-in zoom, zoom support, overview mode and wide
	 * viewport.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Holds the last non-blank URL that started loading; refresh and retry reload it, and
	 * showOfflineDialog compares failing URLs against it.
	 */
	private String currentUrl;
	/**
	 * Holds the WebView's answer callback while a permission request or rationale dialog is open;
	 * pendingGeoOrigin is the origin it must be answered for.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }
        // Loads currentUrl rather than calling reload(): after an error the view shows
        // about:blank, and reload() would only reload that blank page.
        if (webView != null) {
            if (currentUrl != null) {
                webView.loadUrl(currentUrl);
            } else {
                webView.reload();
            }
        }
        // The refresh item is consumed even when webView is null after a renderer crash, so
        // nothing else handles it.
        return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		refreshItem = menu.findItem(R.id.refresh);
		// If a page began loading before the menu existed, updateRefreshItem found no item then,
		// so the loading state is applied now.
		if (loading) {
			updateRefreshItem();
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Handles WebView requests for storage quota and geolocation on behalf of the page.
	 */
	final class ChromeEventClient extends android.webkit.WebChromeClient {
        private ChromeEventClient() {
        }

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page estimates. For example, an estimate of 5,000,000
            // bytes sets the quota to 10,000,000.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // If this is false, control drops to the final invoke, which denies the origin without
            // asking the user.
            if (geolocationEnabled) {
                // Both fine and coarse location must already be held before the origin is allowed,
                // and the grant is not remembered (retain=false).
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1613404675_ea103d331f.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1613404675_ea103d331f.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }
                // Parks the request until the user answers. A second prompt that arrives before
                // the result replaces the first pair, and only the newer one is answered.
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;
                // If the system says a rationale should be shown for either permission, a dialog
                // explains the request before asking again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613404675_ea103d331f.this, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613404675_ea103d331f.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    String string = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            switch (which) {
                                // The positive button asks again with request code 1, which is the
                                // code onRequestPermissionsResult matches.
                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    return;
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Htmlarchive_1613404675_ea103d331f.this, Htmlarchive_1613404675_ea103d331f.LOCATION_PERMISSIONS, 1);
                                    return;
                                default:
                                    return;
                            }
                        }
                    };
                    // Cancelling the dialog, for example with Back, denies the pending origin just
                    // as the negative button does, so the callback still gets an answer.
                    new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613404675_ea103d331f.this).setMessage(string).a(onClickListener).b(onClickListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialogInterface) {
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    }).create().show();
                    return;
                }
                // No rationale is needed, so the system permission dialog is requested directly;
                // the answer arrives in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(Htmlarchive_1613404675_ea103d331f.this, LOCATION_PERMISSIONS, 1);
                return;
            }
            // Geolocation is off for this screen, so the origin is denied and the decision is not
            // retained.
            callback.invoke(origin, false, false);
        }
    }

    /**
     * Decides for each navigation whether the WebView loads the URL or another app opens it, and
     * tracks page state and load errors for the activity.
     */
    final class NavigationWebViewClient extends WebViewClient {
        /**
         * Records the last URL that was handled, handed to another app or loaded; when about:blank
         * is requested, handleUrl retries this URL or dispatches it again.
         */
        String lastUrl = "";

        private NavigationWebViewClient() {
        }

        private void showOfflineDialog(final WebView webView, String failingUrl) {
            // Only a failure of the main page, the one in currentUrl, reacts here. A failing image
            // or script with a different URL leaves the page as it is.
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                // The blank page hides the WebView's own error page. onPageStarted does not store
                // about:blank in currentUrl, and onPageFinished clears history so Back does not
                // return to the blank page.
                webView.loadUrl("about:blank");
                // Skips the dialog when the activity is paused or finishing, so no dialog is built
                // for a screen the user cannot see.
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613404675_ea103d331f.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            // Reads currentUrl when the button is pressed, so it reloads whatever
                            // page was last started.
                            if (currentUrl != null) {
                                webView.loadUrl(currentUrl);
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

        /**
         * Stores the URI in lastUrl before trying it. Any exception from building or starting the
         * intent shows a toast and returns false.
         */
        private boolean startIntentForUri(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                startActivity(IntentHelper.createSmsIntent(uri, scheme));
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the app dealt with the URI and the WebView must not load it, and false
         * to let the WebView load it. The checks run in a fixed order: app link, tel, sms, mailto,
         * geo, market, vnd.youtube, external handler, the webkit asset URL, about:blank, and then
         * a normal load.
         */
        private boolean handleUrl(WebView webView, Uri uri) {
            String clearTextLocalNavUrl;
            boolean isAppScheme = false;
            String scheme = uri.getScheme();
            String url = uri.toString();

            // App links are always consumed, even when opening fails, so the WebView never tries
            // to load them itself.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Htmlarchive_1613404675_ea103d331f.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // Uses the DIAL action, so the number is shown in the dialer and the call is not
                // placed.
                startActivityForIntent("android.intent.action.DIAL", IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else {
                // sms and smsto links are handled here only when useExternalHandler is false;
                // otherwise they reach the external-handler branch below.
                if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                    startIntentForUri(IntentFactory.prepareUri(uri, 5432), scheme);
                    return true;
                } else if ("mailto".equals(scheme)) {
                    startActivityForIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                    return true;
                } else if ("geo".equals(scheme)) {
                    startActivityForIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                    return true;
                } else if ("market".equals(scheme)) {
                    startActivityForIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                    return true;
                } else if ("vnd.youtube".equals(scheme)) {
                    startActivityForIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                    return true;
                } else if (useExternalHandler) {
                    clearTextLocalNavUrl = null;
                    Uri externalUri = null;
                    // A missing app only produces a toast and still counts as handled. Any other
                    // exception skips to the fallback toasts, which pick a message based on how
                    // far the conversion got.
                    try {
                        if (UriUtils.shouldLoadInWebView(uri)) {
                            lastUrl = url;
                            return false;
                        }
                        externalUri = IntentFactory.toExternalUri(uri);
                        clearTextLocalNavUrl = externalUri.toString();
                        try {
                            try {
                                IntentHelper.openInExternalApp(webView.getContext(), clearTextLocalNavUrl);
                            } catch (ActivityNotFoundException e2) {
                                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                            }
                            lastUrl = clearTextLocalNavUrl;
                            return true;
                        } catch (Exception e3) {
                        }
                    } catch (Exception e) {
                    }
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else if (externalUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = clearTextLocalNavUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = url;
                    return true;
                } else if ("file:///android_asset/webkit/".equals(url)) {
                    return false;
                } else {
                    // For example, after a page fails, lastUrl still names it and loadUrl retries
                    // it. A lastUrl with the mailto scheme is dispatched again through handleUrl
                    // instead. That inner call cannot recurse further, because its URI is not
                    // about:blank.
                    if ("about:blank".equalsIgnoreCase(url)) {
                        // The error page replaced the last URL; retry it, or hand an app link back to its handler
                        Uri lastUri = Uri.parse(lastUrl);
                        if (lastUri != null) {
                            String lastScheme = lastUri.getScheme();
                            if ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                                isAppScheme = true;
                            }
                        }
                        if (isAppScheme) {
                            handleUrl(webView, lastUri);
                        } else {
                            webView.loadUrl(lastUrl);
                        }
                        return true;
                    }
                    // An ordinary web or asset URL is recorded and the WebView loads it.
                    lastUrl = url;
                    return false;
                }
            }
        }

        /**
         * Stores the URI in lastUrl before the attempt so the about:blank path can send it again.
         * An errorMessageId of 0 fails silently with no toast.
         */
        private boolean startActivityForIntent(String action, Uri uri, int errorMessageId) {
            lastUrl = uri.toString();
            try {
                startActivity(new Intent(action, uri));
                return true;
            } catch (Exception e) {
                if (errorMessageId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        @Override
        public final void onLoadResource(WebView webView, String url) {
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            // Clears the loading state and collapses the action view that updateRefreshItem
            // expanded, then flushes cookies to storage.
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            // Clearing history on the blank error page stops Back from stepping back to it.
            if (url.equals("about:blank")) {
                webView.clearHistory();
            }
        }

        @Override
        public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            // about:blank is not stored, so currentUrl keeps naming the page that failed and
            // refresh or retry goes back to it.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;
            updateRefreshItem();
        }

        @Override
        public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // The older error callback gives the URL as a string, and the newer one gives it
            // inside the request; both lead to the same check against currentUrl.
            showOfflineDialog(webView, failingUrl);
        }

        @Override
        @TargetApi(24)
        public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            webResourceError.getErrorCode();
            showOfflineDialog(webView, webResourceRequest.getUrl().toString());
        }

        @Override
        public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
            // The parameter hides the field, so the activity's WebView is named in full. After it
            // is destroyed and set to null, the null checks elsewhere keep later calls off it.
            // Returning true tells the system the app handled the renderer loss, so the app
            // process is not killed.
            if (Htmlarchive_1613404675_ea103d331f.this.webView != null) {
                Htmlarchive_1613404675_ea103d331f.this.webView.destroy();
                Htmlarchive_1613404675_ea103d331f.this.webView = null;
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
            // The request-based callback on newer platforms shares the same routing as the
            // string-based one.
            return handleUrl(webView, webResourceRequest.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // A null or empty URL is blocked and only recorded.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            return handleUrl(webView, Uri.parse(url));
        }
    }

	@Override
	protected final boolean shouldShowAds() {
		return sharedHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public final String[] getActivityClassNames() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Expanding the refresh item's action view shows the loading state; onPageFinished collapses
	 * it again.
	 */
	protected final void updateRefreshItem() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setActivityTitle(R.string.Htmlarchive_1613404675_ea103d331f_activity_title);
		// The CookieSyncManager instance must exist before onResume, onPause and onPageFinished
		// call getInstance on it.
		CookieSyncManager.createInstance(this);
		webView = WebView.class.cast(findViewById(R.id.webView1));

        // Both clients are attached before any loadUrl, so the first navigation already passes
        // through handleUrl.
        webView.setWebChromeClient(new ChromeEventClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new NavigationWebViewClient());


        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);


        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);

        // Puts WebView databases in the app's private data folder, named by its package.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);

        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The compatibility mode lets https pages load some http subresources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }


		// With zoomEnabled, pinch zoom works while setDisplayZoomControls(false) keeps the
		// on-screen zoom buttons hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);

        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setSupportZoom(zoomEnabled);

        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);

        webView.getSettings().setUseWideViewPort(zoomEnabled);


		// A download is first offered to any app that can view its URL and MIME type. Failing
		// that, the URL is opened externally, and a toast appears only if both attempts find no
		// app.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setDataAndType(Uri.parse(url), mimeType);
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
		String navigationPage = "";
		Intent intent = getIntent();
		// The extra holds a path that is appended to the archive's asset folder.
		if (intent != null) {
			navigationPage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
		}
		// Without a page extra, a recreated activity restores its saved page and history, and a
		// fresh start loads the default page from resources.
		if (navigationPage == null || navigationPage.equals("")) {
			if (bundle != null) {
				webView.restoreState(bundle);
			} else {
				webView.loadUrl(getString(R.string.Htmlarchive_1613404675_ea103d331f_webview_content));
			}
		} else {
			String stringBuilder = "file:///android_asset/Htmlarchive_1613404675_ea103d331f".concat(String.valueOf(navigationPage));
			// A path such as "/../other.html" fails isArchivePage, and the default page loads
			// instead.
			if (isArchivePage(stringBuilder)) {
				webView.loadUrl(stringBuilder);
			} else {
				webView.loadUrl(getString(R.string.Htmlarchive_1613404675_ea103d331f_webview_content));
			}
		}
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Archive pages may not step out of the asset folder through ".." segments
	private static boolean isArchivePage(String url) {
		// getPathSegments returns decoded segments, so encoded slashes and dots are checked too.
		// For example, "/a%2F..%2Fb.html" decodes to the segment "a/../b.html", which splits into
		// a "..", so the check fails.
		for (String segment : Uri.parse(url).getPathSegments()) {
			// Splits on both slash and backslash, and trims spaces, so ".." hidden beside either
			// separator or padded with spaces is still caught.
			for (String part : segment.split("[\\\\/]")) {
				if ("..".equals(part.trim())) {
					return false;
				}
			}
		}
		return true;
	}

	// Calls a WebView lifecycle method by name; failures are ignored
	private void callWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				// getMethod finds only public methods that take no arguments. A name that WebView
				// lacks throws NoSuchMethodException, which is ignored.
				WebView.class.getMethod(methodName, new Class[0]).invoke(webView, new Object[0]);
			} catch (IllegalAccessException e) {
			} catch (NoSuchMethodException e2) {
			} catch (InvocationTargetException e3) {
			}
		}
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		// Loads the same content banner into the same layout that onCreate used.
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView and stops cookie syncing; clearing resumed then stops
		// showOfflineDialog from opening a dialog.
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 1 with a parked callback and origin is handled here; every other
		// result goes to the superclass.
		if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		// Granted only when every result equals 0, the value of PERMISSION_GRANTED. For example,
		// results of [0, -1] deny the origin, and an empty array, from an interrupted request,
		// also denies it.
		boolean granted = true;
		if (grantResults.length > 0) {
			int[] results = grantResults;
			int length = results.length;
			int position = 0;
			while (position < length) {
				if (results[position] != 0) {
					granted = false;
					break;
				}
				position++;
			}
		} else {
			granted = false;
		}
		// The callback is answered once and then both fields are cleared, so a later result cannot
		// reach a stale callback.
		pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
		pendingGeoCallback = null;
		pendingGeoOrigin = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the WebView and cookie syncing; setting resumed lets load errors show the retry
		// dialog again.
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Saves the page and back stack, which are restored in onCreate when no navigation page is
		// given.
		if (webView != null) {
			// Only the WebView's state is saved; fields such as currentUrl and lastUrl are not
			// part of this bundle.
			webView.saveState(bundle);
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

	@Override
	public boolean onKeyDown(int i, KeyEvent keyEvent) {
		// Back walks the WebView history first. webView is null after a renderer crash, and Back
		// then falls through to super.
		if (i != KeyEvent.KEYCODE_BACK || webView == null || !webView.canGoBack()) {
			return super.onKeyDown(i, keyEvent);
		}
		webView.goBack();
		return true;
	}

	@Override
	protected final String getActivityTypeName() {
		return "HTML Archive";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Htmlarchive_1613404675_ea103d331f_activity_title);
	}
}
