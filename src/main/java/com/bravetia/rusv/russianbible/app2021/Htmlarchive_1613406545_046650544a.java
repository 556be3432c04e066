/*
 * Shows bundled or remote HTML pages in a WebView inside an ad-supporting activity and routes
 * special links to other apps. onCreate configures the WebView and picks the first page: a
 * navigation extra joined to an asset path, else saved state, else a URL from a string resource.
 * The nested WebViewClient records the current page in currentUrl and the last routed link in
 * lastUrl. handleUrl sends tel, sms, mail, map, market and video links out through intents, and a
 * failed load of the current page shows a retry dialog. The nested WebChromeClient parks a
 * geolocation prompt in pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult
 * answers it under request code 1.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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

public class Htmlarchive_1613406545_046650544a extends AndromoActivity {
	
	/**
	 * Assigned in onCreate and set back to null by onRenderProcessGone, which is why later
	 * callbacks check it for null.
	 */
	WebView webView;
	MenuItem refreshItem;
	/**
	 * Fine and coarse location are always requested together under request code 1, the only code
	 * onRequestPermissionsResult handles itself.
	 */
	private static String[] locationPermissions =
			{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	/**
	 * Last non-blank URL whose load started; refresh and retry reload it, and handleLoadError
	 * reacts only to errors for this URL.
	 */
	private String currentUrl;
	/**
	 * True between onResume and onPause, so the error dialog only opens while the activity is in
	 * the foreground.
	 */
	private boolean resumed;
	/**
	 * Static, so one helper serves every instance; shouldShowAds asks it with the key "none".
	 */
	private static AdHelper andromoHelper = new AdHelper();
	int pendingCode = -1;
	private int pendingState = -1;
	private boolean useExternalHandler = false;
	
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
		return getString(R.string.Htmlarchive_1613406545_046650544a_activity_title);
	}
	
	@Override
	protected final boolean shouldShowAds() {
		return andromoHelper.isEnabled(this, "none");
	}
	
	@Override
	protected final void setContentLayout() {
		this.setContentView(R.layout.webview_main);
	}
	
	@Override
	public final void loadAds() {
		super.loadAds();	
		// The content banner goes into contentAdLayout after the base class loads its own ads.
		AdLoader.loadBannerAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}
	
	/**
	 * Set in onPageStarted and cleared in onPageFinished, so a menu created mid-load can still
	 * show progress.
	 */
	private boolean loading = false;
	
	/**
	 * Expands the refresh item's action view while a page loads, and onPageFinished collapses it
	 * again; does nothing before the menu is created.
	 */
	protected final void updateRefreshItem() {
		if (this.refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * While false, onCreate leaves WebView geolocation off and every geolocation prompt is
	 * answered with a denial.
	 */
	private boolean geolocationEnabled = false;
	
	/**
	 * One flag drives built-in zoom, zoom support, overview mode and wide viewport in onCreate.
	 */
	private boolean zoomEnabled = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setActivityTitle(R.string.Htmlarchive_1613406545_046650544a_activity_title);
        // Creates the sync manager that onPause, onResume and onPageFinished reach through
        // getInstance.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new HtmlArchiveChromeClient());
        if (this.geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new HtmlArchiveWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        
        webView.getSettings().setLightTouchEnabled(true);

        // Database
    	webView.getSettings().setDatabaseEnabled(true);
    	// Web databases are kept under the app's private databases directory, built from the
    	// package name.
    	String path = "/data/data/" + getPackageName() + "/databases/";
    	webView.getSettings().setDatabasePath(path);

    	// DOM storage
    	webView.getSettings().setDomStorageEnabled(true);    	

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
        
        // Mixed-content mode and third-party cookies exist only from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(this.zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        webView.getSettings().setUseWideViewPort(this.zoomEnabled);

        // Downloads are handed to an app registered for the URL and MIME type; if none exists, the
        // URL is opened externally, and if that fails too a toast is shown.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
         	   Intent i = new Intent(Intent.ACTION_VIEW);
         	   i.setDataAndType(Uri.parse(url), mimetype);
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
        
        // Starts empty, so a missing intent or extra falls through to the saved-state or
        // default-page branch.
        String pageId = "";
		Intent intent = this.getIntent();
		if (intent != null) {
			String page = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
			if (page != null) {
				pageId = page;
			}
		}

		if (pageId != null && !pageId.equals("")) {
			String baseUrl = "file:///android_asset/Htmlarchive_1613406545_046650544a";
			String url = baseUrl + pageId;
	        webView.loadUrl(url);
		} else {
		    // Saved history is restored only when no page was requested, so an explicit page
		    // always wins.
		    if (savedInstanceState != null) {
		        webView.restoreState(savedInstanceState);
		    } else {
		    	webView.loadUrl(getString(R.string.Htmlarchive_1613406545_046650544a_webview_content));
		    }
		}

		AdLoader.loadBannerAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// Kept so the page callbacks can expand or collapse the refresh item later.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading) {
			updateRefreshItem();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back first walks the WebView's history; only when it has none does the key reach the
	    // default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id != R.id.refresh) return super.onOptionsItemSelected(item);
		if (webView != null) {
			// The URL itself is reloaded rather than calling reload(), because after an error the
			// WebView shows about:blank while currentUrl still holds the failed page.
			if (currentUrl != null) {
				webView.loadUrl(currentUrl);
			} else {
				webView.reload();
			}
		}
		return true;
	}
	
	/**
	 * Calls a public no-argument WebView method by name through reflection; lookup and invocation
	 * failures are swallowed, and nothing happens while webView is null.
	 */
	private void invokeWebViewMethod(String name) {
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
	
	final class HtmlArchiveChromeClient extends WebChromeClient {
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		   // Grants twice the estimated size, so an estimated 5 MB gives a 10 MB quota.
		   quotaUpdater.updateQuota(estimatedSize * 2);
	   }
		
		
		@Override
	    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
		        if ((ContextCompat.checkSelfPermission(Htmlarchive_1613406545_046650544a.this, Manifest.permission.ACCESS_FINE_LOCATION) ==
		        		PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(Htmlarchive_1613406545_046650544a.this,
	        			Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
		        	// Permission has already been granted
		            callback.invoke(origin, true, false);
		        } else {
					// The answer arrives later, in onRequestPermissionsResult or a dialog
					// listener, so the callback and origin are parked in activity fields.
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					
		            // Permission is requested directly unless the system wants a rationale for
		            // either location permission.
		            if (!ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406545_046650544a.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
		                    !ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406545_046650544a.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			        	// No explanation needed, we can request the permission.
			            ActivityCompat.requestPermissions(Htmlarchive_1613406545_046650544a.this, locationPermissions, 1);
		            } else {
		                // Show rationale
		    			DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
		    			    @Override
		    			    public void onClick(DialogInterface dialog, int which) {
		    			        switch (which){
		    			        case DialogInterface.BUTTON_POSITIVE:
		    			        	// Yes
		    			            ActivityCompat.requestPermissions(Htmlarchive_1613406545_046650544a.this, locationPermissions, 1);
		    			        	break;
		    			        case DialogInterface.BUTTON_NEGATIVE:
		    			        	// No
		    			            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
		    			            break;
		    			        }
		    			    }
		    			};
		    			
		    			// Dismissing the rationale dialog without choosing counts as a denial.
		    			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
	    			            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};

						String message = getString(R.string.location_permission_request);
		    			AlertDialog.Builder builder = new AlertDialog.Builder(Htmlarchive_1613406545_046650544a.this);
		    			AlertDialog dialog = builder.setMessage(message).a(buttonListener).b(buttonListener).setOnCancelListener(cancelListener).create();
		    			dialog.show();
		            }
		        }
			} else {
	            // Geolocation is off, so the origin is denied and the false retain flag keeps the
	            // answer from being remembered.
	            callback.invoke(origin, false, false);
			}
	    }
		
	}

	final class HtmlArchiveWebViewClient extends WebViewClient {

		/**
		 * Last URL routed through handleUrl or the launch helpers; an about:blank navigation
		 * replays it.
		 */
		String lastUrl = "";
		
	    /**
	     * Errors for other URLs, such as subresources, are ignored. For the current page the view
	     * is blanked, and the dialog opens only if the activity is resumed and not finishing.
	     */
	    private void handleLoadError(final WebView view, String url) {
			if (currentUrl != null && currentUrl.equals(url)) {
				view.loadUrl("about:blank");
				if (resumed && !isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Htmlarchive_1613406545_046650544a.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry reads currentUrl when tapped, and the about:blank load just
							// done does not change it.
							if (currentUrl != null) {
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
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		}
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			// The request URL goes to handleLoadError, which decides whether it is the current
			// page.
			handleLoadError(view, request.getUrl().toString());
        }

		@Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			handleLoadError(view, failingUrl);
        }
        
        /**
         * Destroys and drops the dead WebView; returning true reports the crash as handled, so the
         * app process is not killed with it.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        	if (webView != null) {
        		webView.destroy();
        		webView = null;
        	}
        	return true;
        }
		
        @Override
        public void onLoadResource(WebView view, String url) {
        }
		
		@Override
        public void onPageFinished(WebView view, String url) {
			loading = false;
	    	if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
	    	}
			// Cookies are flushed after each completed page.
			CookieSyncManager.getInstance().sync();
			// The blank page comes from handleLoadError; clearing history afterwards keeps the
			// back key from stepping into it.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
        }
		
		@Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
			// about:blank is never recorded, so currentUrl keeps the failed page for retry and
			// refresh.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			loading = true;
			updateRefreshItem();
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest (WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
			return handleUrl(webView, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// A null or empty URL is consumed without loading anything.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}
			Uri uri = Uri.parse(url);
			return handleUrl(webView, uri);
		}
		
		/**
		 * Returns true when the link is handled outside the WebView and false to let the WebView
		 * load it; app links are checked first, then each special scheme, then external mode, then
		 * the blank-page replay.
		 */
		private boolean handleUrl(WebView webView, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();
			
			if (UriUtils.isAppLink(uri)) {
				if (!IntentHelper.openAppLink(Htmlarchive_1613406545_046650544a.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			
			// tel links open the dialer with the number filled in rather than placing a call.
			if ("tel".equals(scheme)) {
				launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}

			// SMS links use the dedicated SMS intent only outside external mode; in external mode
			// they fall through to the block below.
			if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchUri(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			}
			
			if ("mailto".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}

			if ("geo".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			
			if ("market".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			
			if ("vnd.youtube".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			
			// In external mode, URLs that UriUtils says belong in the WebView load there; all
			// others are converted and opened in another app.
			if (useExternalHandler) {
				Uri baseUri = null;
				String externalUrl = null;
				// Leaving this block without returning shows the failure toasts below
				openExternal: {
					try {
		    			if (UriUtils.shouldLoadInWebView(uri)) {
							lastUrl = url;
		        			return false;
		        		} else {
		        			baseUri = IntentFactory.toExternalUri(uri);
		        			externalUrl = baseUri.toString();
		        		}
					} catch (Exception e) {
						// A failure while checking or converting skips the launch and goes to the
						// toasts below, with baseUri possibly still null.
						break openExternal;
					}

					try {
		        		try {
	            			IntentHelper.openInExternalApp(webView.getContext(), externalUrl);
		        		} catch (ActivityNotFoundException e) {
		        			Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
		        		}
	        			lastUrl = externalUrl;
	        			return true;
					} catch (Exception e) {
					}
				}

				// The toast names the shortened original URL, the converted URL if conversion
				// succeeded (which also records it), or the original URL.
				if (UriUtils.shouldLoadInWebView(uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
				} else if (baseUri != null) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(baseUri)), Toast.LENGTH_SHORT).show();
					lastUrl = externalUrl;
					return true;
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				
				lastUrl = url;
				return true;
			}

			// This exact internal asset URL is always left to the WebView.
			if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}
			
			// A navigation to about:blank replays lastUrl. For example, if lastUrl is a mailto
			// link the mail intent is launched again; an ordinary URL is loaded in the WebView
			// instead.
			if ("about:blank".equalsIgnoreCase(url)) {
				uri = Uri.parse(lastUrl);
				boolean known = false;
				if (uri != null) {
					scheme = uri.getScheme();
					known = "andromo".equals(scheme) || "tel".equals(scheme) ||
							"mailto".equals(scheme) || "geo".equals(scheme) ||
							"market".equals(scheme) || "vnd.youtube".equals(scheme) ||
							"sms".equals(scheme) || "smsto".equals(scheme);
				}
				if (known) {
					handleUrl(webView, uri);
				} else {
					webView.loadUrl(lastUrl);
				}
				return true;
			}

			// Ordinary links are recorded and loaded by the WebView.
			lastUrl = url;
			return false;
		}
		
		/**
		 * Records the URI before trying, builds the SMS intent with the scheme as fallback, and
		 * turns any launch failure into a toast.
		 */
		private boolean launchUri(Uri uri, String fallbackSchem) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createSmsIntent(uri, fallbackSchem);
				startActivity(intent);
 				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		/**
		 * Records the URI before trying; a failMessageId of 0 suppresses the toast. handleUrl
		 * ignores the returned result.
		 */
		private boolean launchIntent(String action, Uri uri, int failMessageId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (failMessageId != 0) {
					Toast.makeText(getApplicationContext(), failMessageId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}


	}


	@Override
	public void onPause() {
		super.onPause();
		// The WebView is paused through reflection, cookie sync stops, and the error dialog is
		// suppressed until onResume.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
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
		if (webView != null) {
			// onCreate restores this state when no page extra is given.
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

    /**
     * Set when a geolocation prompt waits for the permission result; both are null when nothing is
     * pending.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    @Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Other request codes, or results with nothing pending, go to the base class.
		if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		
		// Check permissions
		boolean granted = true;
		// Access is granted only if results exist and every one is granted; {GRANTED, DENIED}
		// gives false, and an empty array, as from an interrupted request, also denies.
		if (grantResults.length > 0) {
		    for (int permission : grantResults) {
		        if (permission != PackageManager.PERMISSION_GRANTED) {
		        	granted = false;
		        	break;
		        }
		    }
		} else {
			granted = false;
		}

		pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
		// Cleared so a later result cannot answer the same prompt twice.
		pendingGeoCallback = null;
		pendingGeoOrigin = null;
	}

}
