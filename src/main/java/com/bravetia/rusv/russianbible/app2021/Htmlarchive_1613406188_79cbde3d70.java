/*
 * The activity shows an HTML archive in a WebView. It loads either a page named by an intent extra
 * under the app's asset folder, the saved WebView state, or a default URL from resources. An inner
 * WebViewClient routes each navigation: app links and tel, sms, mailto, geo, market and
 * vnd.youtube links go to other apps through intents, while other URLs load in the WebView or open
 * externally depending on useExternalLinks. An inner WebChromeClient answers geolocation prompts,
 * parking the callback and origin in fields until onRequestPermissionsResult completes them, and
 * the resumed flag set by onResume and onPause decides whether the connection-error dialog may
 * appear.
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

import com.bravetia.rusv.russianbible.app2021.AdConfig;

import java.lang.reflect.InvocationTargetException;

public class Htmlarchive_1613406188_79cbde3d70 extends AndromoActivity {
    /**
     * Shared by all instances of this activity; only shouldShowAds consults it.
     */
    private static AdHelper helper = new AdHelper();
	WebView webView;
	private boolean resumed;
	/**
	 * True from onPageStarted until onPageFinished; onCreateOptionsMenu reads it so a menu built
	 * mid-load still shows the refresh item expanded.
	 */
	private boolean loading = false;
	/**
	 * Last page started other than about:blank; refresh and the Retry button reload it, and
	 * showConnectionError reacts only to failures of this URL.
	 */
	private String currentUrl;
    int selectedIndex = -1;
    MenuItem refreshItem;
	private int lastState = -1;
	/**
	 * When false, sms links go to openExternalUri and ordinary URLs load inside the WebView; when
	 * true, handleUrl sends non-WebView URLs to external apps.
	 */
	private boolean useExternalLinks = false;

	/**
	 * Requested together under request code 1, the same code onRequestPermissionsResult checks
	 * before answering a pending prompt.
	 */
	private static String[] locationPermissions =
			new String[]{
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION
			};
	/**
	 * While false, every geolocation prompt is refused at once and onCreate leaves WebView
	 * geolocation off.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Hold the prompt being answered while a system permission request or rationale dialog is
	 * open; onRequestPermissionsResult clears both after invoking the callback.
	 */
	private GeolocationPermissions.Callback pendingCallback = null;
	private String pendingOrigin = null;

	// Calls a WebView lifecycle method by reflection, ignoring it where it is unavailable
	private void invokeWebViewMethod(String methodName) {
	    // Skips the call when webView is null, as after renderer loss; a missing method or a
	    // failing invocation is swallowed, so the call becomes a no-op.
	    if (webView != null) try {
	        WebView.class.getMethod(methodName).invoke(webView);
	    } catch (NoSuchMethodException e) {
	    } catch (IllegalAccessException e) {
	    } catch (InvocationTargetException e) {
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
        return getString(R.string.Htmlarchive_1613406188_79cbde3d70_activity_title);
    }

    @Override
	protected final boolean shouldShowAds() {
		// Ads are shown when the shared helper reports them enabled for this activity under the
		// key "none".
		return helper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

    /**
     * Expands the refresh action view while a page loads; onPageFinished collapses it again, and
     * nothing happens before the menu exists.
     */
    protected final void updateRefreshItem() {
        if (refreshItem != null)
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
    }

    final class ArchiveWebViewClient extends WebViewClient {
    	
    	/**
    	 * Last URL this client handled; when about:blank arrives, handleUrl uses it either to
    	 * rerun the scheme handling or to reload that page.
    	 */
    	String lastUrl = "";
    	
    	/**
    	 * lastUrl is recorded before the attempt, so a failed launch still updates it; any
    	 * exception from startActivity counts as failure, and a toast appears only when a nonzero
    	 * message id is given.
    	 */
    	private boolean startIntentWithFallback(String action, Uri uri, int failedMessageResId) {
    		boolean started = false;
    		lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				started = true;
			} catch (Exception ex) { }
			if (!started && failedMessageResId != 0)
				Toast.makeText(getApplicationContext(), failedMessageResId, Toast.LENGTH_SHORT).show();
			return started;
    	}

        @TargetApi(Build.VERSION_CODES.N)
        @Override
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload forwards the request's Uri into the same handleUrl path
            // as the string overload.
            return handleUrl(view, request.getUrl());
        }
    	
    	@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String inputUrl)
        {
    		// A null or empty URL is consumed by returning true, so the WebView loads nothing, and
    		// lastUrl takes that value.
    		if (inputUrl == null || inputUrl.equals("")) {
    			lastUrl = inputUrl;
    			return true;
    		}

    		Uri inputUri = Uri.parse(inputUrl);
    		return handleUrl(view, inputUri);
		}

		private boolean handleUrl(WebView view, Uri inputUri) {
			String scheme = inputUri.getScheme();
			String inputUrl = inputUri.toString();

			// App links are tested before any scheme, so they win over the checks below; the
			// method returns true even when opening fails, after a toast.
			if (UriUtils.isAppLink(inputUri)) {
				if (!IntentHelper.openAppLink(Htmlarchive_1613406188_79cbde3d70.this, inputUri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(inputUri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = inputUri.toString();
				return true;
			}

			if ("tel".equals(scheme)) {
				// The dialer is opened with ACTION_DIAL, so the number is only prefilled; the
				// phone Uri is normalized before prepareUri.
				Uri uri = IntentFactory.prepareUri(UriUtils.normalizePhoneUri(inputUri), 5432);
				
				startIntentWithFallback(Intent.ACTION_DIAL, uri, R.string.dialer_not_available);
				return true;
			}
			
			// With useExternalLinks on, sms and smsto skip this branch and reach the external-app
			// branch below.
			if (!useExternalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				Uri uri = IntentFactory.prepareUri(inputUri, 5432);
				openExternalUri(uri, scheme);
				return true;
				
			}
			
			// Each scheme branch here returns true whether or not an app was found, so the WebView
			// never tries to load these schemes itself.
			if ("mailto".equals(scheme)) {
				Uri uri = IntentFactory.prepareUri(inputUri, 5418);
				startIntentWithFallback(Intent.ACTION_VIEW, uri, R.string.no_email_clients_configured);
				return true;
			}

			if ("geo".equals(scheme)) {
				Uri uri = IntentFactory.prepareUri(inputUri, 5418);
				startIntentWithFallback(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_map_location);
				return true;
			}

			if ("market".equals(scheme)) {
				Uri uri = IntentFactory.prepareUri(inputUri, 5432);
				startIntentWithFallback(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_market_link);
				return true;
			}

			if ("vnd.youtube".equals(scheme)) {
				Uri uri = IntentFactory.prepareUri(inputUri, 5383);
				startIntentWithFallback(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_url);
				return true;
			}
			
			// External mode: URLs that UriUtils says belong in the WebView load there with false;
			// all others are converted and handed to an external app, and the method returns true.
			if (useExternalLinks) {
				Uri uri = null;
				String ulrString = null;
				try {
					if (UriUtils.shouldLoadInWebView(inputUri)) {
						lastUrl = inputUrl;
						return false;
					}
					
					uri = IntentFactory.toExternalUri(inputUri);
					ulrString = uri.toString();
					
					try {
						IntentHelper.openInExternalApp(view.getContext(), ulrString);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = ulrString;
					return true;
				} catch (Exception e) {
					if (UriUtils.shouldLoadInWebView(inputUri))
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(inputUri))), Toast.LENGTH_SHORT).show();
					else if (uri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
						lastUrl = ulrString;
						return true;
					}
					else
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(inputUri)), Toast.LENGTH_SHORT).show();
					lastUrl = inputUrl;
					return true;
				}
			} else {
				// This asset URL always loads in the WebView without updating lastUrl.
				if ("file:///android_asset/webkit/".equals(inputUrl))
				{
					return false;
				}
			
				// about:blank is what showConnectionError loads after a failure; if lastUrl had an
				// app scheme, e.g. "mailto:…", handleUrl reruns that intent, otherwise lastUrl is
				// reloaded, and the blank page itself is always consumed here.
				if ("about:blank".equalsIgnoreCase(inputUrl)) {
					Uri uri = Uri.parse(lastUrl);
					String lastScheme = uri != null ? uri.getScheme() : null;
					boolean shouldOverrideAboutBlank = lastScheme != null &&
						("andromo".equals(lastScheme) ||
						 "tel".equals(lastScheme) ||
						 "mailto".equals(lastScheme) ||
						 "geo".equals(lastScheme) ||
						 "market".equals(lastScheme) ||
						 "vnd.youtube".equals(lastScheme) ||
                            "sms".equals(lastScheme) ||
                            "smsto".equals(lastScheme)
						);
					if (shouldOverrideAboutBlank)
						handleUrl(view, uri);
					else {
						view.loadUrl(lastUrl);
					}
					return true;
				}
				// Ordinary URLs are remembered and left to the WebView to load.
				lastUrl = inputUrl;
				return false;
			}
		}

		/**
		 * Builds the sms intent through IntentHelper with the original scheme; on any failure it
		 * shows a toast and returns false, a result the caller does not use.
		 */
		private boolean openExternalUri(Uri uri, String scheme) {
        		lastUrl = uri.toString();
			Intent callIntent;
			try {
				callIntent = IntentHelper.createSmsIntent(uri, scheme);
				startActivity(callIntent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return false;
		}
    	
		@Override
		public final void onLoadResource(WebView view, String url) { }
		
		@Override
		public final void onPageFinished(WebView view, String url) {
			// Ends the loading state, collapses the refresh view and flushes cookies to storage.
			loading = false;
	        if (refreshItem != null)
	            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
	        CookieSyncManager.getInstance().sync();
	        
	        // Clearing history once the blank page finishes makes canGoBack false, so the back key
	        // in onKeyDown falls through to the activity.
	        if (url.equals("about:blank"))
	        	view.clearHistory();
	        
		}
		
		@Override
		public final void onPageStarted(WebView view, String url, Bitmap ic) {
			// about:blank is skipped so currentUrl keeps the page that failed, which Retry and
			// refresh then reload.
			if (!url.equals("about:blank"))
				currentUrl = url;
			loading = true;
	        updateRefreshItem();
		}
		
		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    		// Both error overloads funnel into showConnectionError with the failing URL as a
    		// string.
    		showConnectionError(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError err) {
			err.getErrorCode();
    		showConnectionError(view, request.getUrl().toString());
		}

		private void showConnectionError(final WebView view, String failingUrl) {
    		// Only a failure of the main page (matching currentUrl) is handled; errors for other
    		// resources are ignored. The page is swapped for about:blank before the dialog.
    		if (currentUrl != null && currentUrl.equals(failingUrl)) {
    			view.loadUrl("about:blank");

    			// No dialog is shown while the activity is paused or finishing; the blank page
    			// still replaces the failed one.
    			if (!resumed || isFinishing()) return;
    			
    			android.support.v7.app.AlertDialog.Builder dlg = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613406188_79cbde3d70.this);
    			dlg.setTitle("No Internet connection");
    			dlg.setMessage("Please check your connection and try again.");
    			dlg.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
    				@Override
    				public final void onClick(DialogInterface dialog, int which) {
    					// Retry reloads the failed page if one is known; Cancel only closes the
    					// dialog.
    					if (currentUrl != null)
    						view.loadUrl(currentUrl);
    				}
    			});
    			dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    				@Override
    				public final void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    				}
    			});
    			dlg.create().show();
    		}
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail rendererGoneDetail) {
			// Drop the WebView whose renderer is gone
			if (webView != null) {
				// Returning true reports the renderer loss as handled; webView becomes null, which
				// the null checks in key handling, refresh, state saving and invokeWebViewMethod
				// rely on.
				webView.destroy();
				webView = null;
			}
			return true;
		}
	}
    final class ArchiveChromeClient extends WebChromeClient {
		@Override
		public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// The third argument false means no answer is retained, so the prompt can come again.
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
				return;
			}
			
			// Both location permissions must already be granted for the origin to be allowed
			// without asking.
			if (ContextCompat.checkSelfPermission(Htmlarchive_1613406188_79cbde3d70.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(Htmlarchive_1613406188_79cbde3d70.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				callback.invoke(origin, true, false);
				return;
			}
				
			// Stored before any dialog or request so the asynchronous answer can reach the right
			// callback.
			pendingCallback = callback;
			pendingOrigin = origin;
			// When the system asks for a rationale, a dialog explains first: the positive button
			// starts the permission request, while the negative button or a cancel denies the
			// origin.
			if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406188_79cbde3d70.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
				ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613406188_79cbde3d70.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				String content = getString(R.string.location_permission_request);
				
				DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
					
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Htmlarchive_1613406188_79cbde3d70.this, locationPermissions, 1);
								
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								pendingCallback.invoke(pendingOrigin, false, false);
								break;
						}
					}
				};
				
				DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
					
					@Override
					public final void onCancel(DialogInterface dialog) {
						pendingCallback.invoke(pendingOrigin, false, false);
					}
				};
				
				new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613406188_79cbde3d70.this)
					.setMessage(content)
					.a(dialogClick)
					.b(dialogClick)
					.setOnCancelListener(onCancel)
					.create()
						.show();
			} else {
				// No rationale is needed, so the permission request starts directly and its result
				// arrives in onRequestPermissionsResult.
				ActivityCompat.requestPermissions(Htmlarchive_1613406188_79cbde3d70.this, locationPermissions, 1);
			}
		}
			
		/**
		 * The new quota is twice the estimated size, e.g. an estimated 5,000,000 bytes gives a
		 * 10,000,000-byte quota.
		 */
		@Override
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Double the size
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
	}

	@Override
	public void onBackPressed() {
		// The back key reaches here only after onKeyDown finds no WebView history to go back
		// through.
		super.onBackPressed();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	setActivityTitle(R.string.Htmlarchive_1613406188_79cbde3d70_activity_title);

        // Created before onPageFinished, onPause and onResume call getInstance on it.
        CookieSyncManager.createInstance(this);
        
		// Both clients must be set before the first loadUrl below so that routing and error
		// handling apply to it.
		webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ArchiveChromeClient());
        if (geolocationEnabled)
        	webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new ArchiveWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web databases are kept under the app's own databases folder.
        webView.getSettings().setDatabasePath("/data/data/"+getPackageName()+"/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // On Lollipop and later, mixed content uses compatibility mode and third-party cookies are
        // accepted for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // zoomEnabled drives zoom support and the wide viewport; the on-screen controls stay
        // hidden, so zoom is by gesture only.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Downloads are handed to a viewer app by URL and MIME type, then to
        // IntentHelper.openInExternalApp, and a toast appears only if both find no app.
        webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				  Intent intent = new Intent(Intent.ACTION_VIEW); 
			      intent.setDataAndType(Uri.parse(url), mimetype);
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
		// The page to open comes from the intent extra first, then from saved state, then from the
		// default URL resource.
		String navigationPage = "";
		{
			Intent intent = getIntent();
			if (intent != null)
				navigationPage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
		}
        if (navigationPage != null && !navigationPage.equals("")) {
        	String url = "file:///android_asset/Htmlarchive_1613406188_79cbde3d70" + navigationPage;
        	webView.loadUrl(url);
        } else if (savedInstanceState != null)
        	webView.restoreState(savedInstanceState);
        else
        	webView.loadUrl(getString(R.string.Htmlarchive_1613406188_79cbde3d70_webview_content));

		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);

    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.webview_options_menu, menu);
        // The item is kept for updateRefreshItem and onPageFinished; if a load is already under
        // way it is expanded at once.
        refreshItem = menu.findItem(R.id.refresh);
		if (loading) updateRefreshItem();
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the WebView's history first and falls to the default handling when
        // there is none or the WebView is gone.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.refresh) {
            if (webView != null) {
                // currentUrl is loaded instead of reload() because after an error the WebView
                // shows about:blank; reload() is used only before any page has started.
                if (currentUrl != null)
                    webView.loadUrl(currentUrl);
                else
                    webView.reload();
            }
            return true;
        }

		return super.onOptionsItemSelected(item);
	}

	@Override
    public void onPause() {
        super.onPause(); 
    	// Pausing the WebView and cookie sync mirrors onResume; resumed false keeps
    	// showConnectionError from opening a dialog.
    	invokeWebViewMethod("onPause");
    	CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	// Only results for request code 1 with a prompt still waiting are handled here; all others
    	// go to the base class.
    	if (requestCode != 1 || pendingCallback == null || pendingOrigin == null) {
    		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    		return;
    	}

    	// Granted needs a non-empty result with every entry granted, so an empty array counts as
    	// denied and [GRANTED, DENIED] gives false.
    	boolean granted = grantResults.length > 0;
    	for (int rs : grantResults)
    		if (rs != PackageManager.PERMISSION_GRANTED)
    			granted = false;
    	
    	
    	pendingCallback.invoke(pendingOrigin, granted, false);
    	// Clearing both fields makes later results with code 1 go to the base class until a new
    	// prompt stores them again.
    	pendingCallback = null;
    	pendingOrigin = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    	// Resumes the WebView and cookie sync that onPause stopped, and allows error dialogs
    	// again.
    	invokeWebViewMethod("onResume");
    	CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved WebView state is restored in onCreate only when no navigation-page extra is
        // present.
        if (webView != null)
        	webView.saveState(outState);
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
