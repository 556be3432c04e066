/*
 * Shows HTML pages bundled with the app (or a URL from a string resource) in a WebView and routes
 * tapped links either to the WebView or to other apps. UrlWebViewClient sits on every navigation.
 * It sends dialer, SMS, mail, map, store and video links to intents and lets the rest load. It
 * also records lastHandledUrl so a later about:blank navigation can be redirected back to it.
 * onPageStarted keeps lastUrl current, and the refresh item, the error dialog and showLoadError
 * all use it. A geolocation prompt parks its callback in pendingGeoCallback/pendingGeoOrigin until
 * onRequestPermissionsResult or the rationale dialog answers it. The lifecycle methods pause and
 * resume the WebView and cookie syncing and keep the resumed flag.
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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings("deprecation")
public class Htmlarchive_1613405556_a883f154e3 extends AndromoActivity {
	
	/**
	 * Both location permissions are requested together under request code 1, the only code
	 * onRequestPermissionsResult handles itself.
	 */
	private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	/**
	 * Static, so every instance of this activity shares one helper; shouldShowAds asks it with the
	 * key "none".
	 */
	private static AndromoActivity.AdHelper helper = new AndromoActivity.AdHelper();

	int savedIndex = -1;
	
	WebView webView;
	MenuItem refreshItem;
	
	private int indexCounter = -1;
	
	/**
	 * Last URL whose load started, excluding about:blank; refresh and the retry button reload it,
	 * and showLoadError compares failing URLs against it.
	 */
	private String lastUrl;
	/**
	 * When true, links that no earlier scheme check matched are opened through IntentFactory and
	 * IntentHelper rather than the WebView. It starts false here, so SMS links go through
	 * launchExternalIntent.
	 */
	private boolean useExternalHandler = false;
	private boolean loading = false;
	/**
	 * While false, every page request for location is refused at once, and onCreate leaves the
	 * WebView's geolocation setting off.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * True between onResume and onPause; showLoadError shows its dialog only while this is true.
	 */
	private boolean resumed;
	
	/**
	 * Holds a WebView location request while the system permission dialog is open, because the
	 * answer arrives later in another callback.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	
	@Override
	public String[] getActivityClassNames() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeName() {
		return "HTML Archive";
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.Htmlarchive_1613405556_a883f154e3_activity_title);
	}

	@Override
	protected boolean shouldShowAds() {
		return helper.isEnabled(this, "none");
	}

	@Override
    protected void setContentLayout() {
        setContentView(R.layout.webview_main);
	}
	
	@Override
	public void loadAds() {
		super.loadAds();
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}
	
	/**
	 * Looks up a public no-argument WebView method by name and calls it. Lookup and invocation
	 * failures are swallowed. A null webView, as after a renderer crash, makes this a no-op.
	 */
	private void invokeWebViewMethod(String method) {
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(method);
				m.invoke(webView);
			}
			catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {}
		}
	}
	
	final class ArchiveChromeClient extends WebChromeClient {
		
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the page's estimate, so an estimate of 5 MB yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
				return;
			}
			
			// Location is granted to the page only when both fine and coarse permissions are
			// already held; otherwise the request is parked and the user is asked.
			if (ContextCompat.checkSelfPermission(Htmlarchive_1613405556_a883f154e3.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(Htmlarchive_1613405556_a883f154e3.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				callback.invoke(origin, true, false);
				return;
			}
			// Stored before asking so that the dialog buttons or onRequestPermissionsResult can
			// complete this exact request later.
			pendingGeoCallback = callback;
			pendingGeoOrigin = origin;
			
			// When the system wants a rationale, the app shows its own message first. Positive
			// goes on to the system request, and negative or cancelling denies the page. Without a
			// rationale, the system dialog opens directly.
			if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405556_a883f154e3.this, Manifest.permission.ACCESS_FINE_LOCATION)
					|| ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405556_a883f154e3.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				String message = Htmlarchive_1613405556_a883f154e3.this.getString(R.string.location_permission_request);
				
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Htmlarchive_1613405556_a883f154e3.this, locationPermissions, 1);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
								break;
						}
					}
				};

				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
					}
				};
				
				new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613405556_a883f154e3.this).setMessage(message)
					.a(clickListener)
					.b(clickListener)
					.setOnCancelListener(cancelListener).create().show();
			}
			else {
				ActivityCompat.requestPermissions(Htmlarchive_1613405556_a883f154e3.this, locationPermissions, 1);
			}
		}
	}
	
    final class UrlWebViewClient extends WebViewClient {
    	/**
    	 * Starts empty and is updated by nearly every path through handleUrlScheme; the
    	 * about:blank branch replays it.
    	 */
    	String lastHandledUrl="";
    	
    	/**
    	 * Returns true when the app consumed the navigation so the WebView must not load it, and
    	 * false to let the WebView load it. App links are checked first, then schemes in a fixed
    	 * order, so the first match wins.
    	 */
    	private boolean handleUrlScheme(WebView view, Uri uri) {
    		String scheme = uri.getScheme();
			String uriString = uri.toString();
			
			if (!UriUtils.isAppLink(uri)) {
	    		if ("tel".equals(scheme)) {
	    			// Uses ACTION_DIAL, which opens the dialer with the normalized number instead
	    			// of placing the call.
	    			launchIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
	    			return true;
	    		}
				else if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
					launchExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
					return true;
				}
	    		else if ("mailto".equals(scheme)) {
	    			launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
	    			return true;
	    		}
	    		else if ("geo".equals(scheme)) {
	    			launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
	    			return true;
	    		}
				else if ("market".equals(scheme)) {
					launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
					return true;
				}
				else if ("vnd.youtube".equals(scheme)) {
	    			launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
					return true;
	    		}
	    		else if (useExternalHandler) {
					String resolvedUrl = null;
					Uri resolvedUri = null;

	    			try {
	    				if (UriUtils.shouldLoadInWebView(uri)) {
	    					this.lastHandledUrl = uriString;
	    					return false;
	    				}
	    				else {
							resolvedUri = IntentFactory.toExternalUri(uri);
							resolvedUrl = resolvedUri.toString();
							
							try {
								IntentHelper.openInExternalApp(view.getContext(), resolvedUrl);
							}
							catch (ActivityNotFoundException e) {
								Toast.makeText(Htmlarchive_1613405556_a883f154e3.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
							}
							
							lastHandledUrl = resolvedUrl;
							return true;
						}
	    			}
	    			catch (Exception ex) {
	    			}
	    			
	    			// Reached only when the try block threw. The message shows how far it got: a
	    			// non-null resolvedUri means the conversion succeeded but the launch failed
	    			// with something other than ActivityNotFoundException.
	    			String message;
	    			
	    			if (UriUtils.shouldLoadInWebView(uri)) {
	    				message = getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri)));
	    				this.lastHandledUrl = uriString;
	    			}
	    			else if (resolvedUri != null) {
	    				message = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(resolvedUri));
	    				this.lastHandledUrl = resolvedUrl;
	    			}
	    			else {
	    				message = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri));
	    				this.lastHandledUrl = uriString;
	    			}
	    			
	    			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	    			return true;
	    		}
				else if ("file:///android_asset/webkit/".equals(uriString)) {
	    			return false;
	    		}
				else if ("about:blank".equalsIgnoreCase(uriString)) {
					// Retry the last handled URL
					Uri lastUri = Uri.parse(lastHandledUrl);
					// A page navigating to about:blank is replaced by the last handled URL. For
					// example, if lastHandledUrl is a mailto link, the call re-enters this method
					// and relaunches the mail intent; an http URL is simply loaded again.
					boolean externalLink = false;
					
					if (lastUri != null) {
						String lastUriScheme = lastUri.getScheme();
						externalLink = "andromo".equals(lastUriScheme) || "tel".equals(lastUriScheme) || "mailto".equals(lastUriScheme) || "geo".equals(lastUriScheme) || "market".equals(lastUriScheme)
								|| "vnd.youtube".equals(lastUriScheme) || "sms".equals(lastUriScheme) || "smsto".equals(lastUriScheme);
					}
					
					if (externalLink) handleUrlScheme(view, lastUri);
					else view.loadUrl(lastHandledUrl);
					
					return true;
				}
	    		else {
	    			// Any other URI is recorded and loaded by the WebView itself.
	    			lastHandledUrl = uriString;
	    			return false;
	    		}
			}
			else {
				// App links are always consumed, whether the helper opens them or a failure toast
				// is shown.
				if (!IntentHelper.openAppLink(Htmlarchive_1613405556_a883f154e3.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				
				lastHandledUrl = uri.toString();
				return true;
			}
    	}
    	
    	private void showLoadError(final WebView view, String url) {
			// Only errors for the URL whose load last started count. Errors for other URLs, such
			// as sub-resources, are ignored. The failed page is swapped for about:blank, and
			// because onPageStarted skips about:blank, the retry button still reloads the failed
			// URL.
			if ((lastUrl != null && lastUrl.equals(url))) {
				view.loadUrl("about:blank");
				
				// No dialog is built while the activity is paused or finishing, since it could not
				// be shown properly then.
				if (resumed && !isFinishing()) {
					android.support.v7.app.AlertDialog.Builder ab = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613405556_a883f154e3.this);
		    		ab.setTitle("No Internet connection");
		    		ab.setMessage("Please check your connection and try again.");
		    		
					DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (lastUrl != null) view.loadUrl(lastUrl);
						}
					};
					
					ab.setPositiveButton("Retry", retryListener);
					
					ab.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					
					ab.create().show();
				}
			}
    	}
    	
    	private boolean launchIntentWithFallback(String action, Uri uri, int fallbackMessageId) {
			// Recorded before the launch so that an about:blank retry can repeat this intent even
			// if the launch fails. Any exception shows the fallback toast, unless the id is 0.
			this.lastHandledUrl = uri.toString();
			
			try {
				Intent newIntent = new Intent(action, uri);
				startActivity(newIntent);
				return true;
			}
			catch (Exception ex) {
				if (fallbackMessageId != 0) {
					Toast.makeText(getApplicationContext(), fallbackMessageId, Toast.LENGTH_SHORT).show();
				}

				return false;
			}
		}
    	
		private boolean launchExternalIntent(Uri uri, String scheme){
			// Same pattern as launchIntentWithFallback, but the intent comes from
			// IntentHelper.createSmsIntent and failures always show the generic toast.
			this.lastHandledUrl = uri.toString();

			try {
				Intent intent = IntentHelper.createSmsIntent(uri, scheme);
				startActivity(intent);
				return true;
			}
			catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
    	
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Ends the refresh spinner that onPageStarted began and flushes cookies to storage.
			loading=false;
			if(refreshItem!=null){
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
		    
		    if (url.equals("about:blank")) {
		    	// Once the blank placeholder has loaded, history is cleared, so the back key
		    	// cannot step onto the blank page or onto the failed page before it.
		    	view.clearHistory();
		    }
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Skipping about:blank keeps lastUrl on the real page, so refresh and retry target the
			// page that failed, not the placeholder.
			if(!url.equals("about:blank")){
				lastUrl=url;
			}
			loading = true;
			startRefreshAnimation();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showLoadError(view, failingUrl);
		}

		@SuppressWarnings("unused")
		@TargetApi(24)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int errorCode = error.getErrorCode();
			}
			
			// Uses the request URL, so showLoadError reacts only when it equals lastUrl.
			showLoadError(view, request.getUrl().toString());
		}
		
		@SuppressWarnings("unused")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
		
		@SuppressWarnings("unused")
		@TargetApi(24)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Below Android N this returns false and the WebView loads the URL itself.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				return handleUrlScheme(view,request.getUrl());
			else
				return false;
		}
		
		@SuppressWarnings("deprecation")
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Null or empty URLs are consumed without loading anything.
			if (url == null || url.equals("")) {
				this.lastHandledUrl = url;
				return true;
			}
			
			Uri uri = Uri.parse(url);
			return handleUrlScheme(view, uri);
   		}
        		
		@Override
		public void onLoadResource(WebView view, String url) {}
		
		/**
		 * Destroying and nulling the view means later code must tolerate a null webView; onKeyDown
		 * checks for null.
		 */
		@TargetApi(Build.VERSION_CODES.O)
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			if(webView!=null){
				webView.destroy();
				webView=null;
			}
	        return true; // Handled here so the app process is not killed
	    }
    }
	
	/**
	 * Expanding the refresh item's action view shows the progress indicator, and onPageFinished
	 * collapses it. If the menu is not built yet, onCreateOptionsMenu starts the indicator once
	 * the item exists.
	 */
	protected void startRefreshAnimation(){
		if(refreshItem!=null)android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@SuppressWarnings("LongLogTag")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setActivityTitle(R.string.Htmlarchive_1613405556_a883f154e3_activity_title);
		
		// The cookie sync instance must exist before onResume, onPause and onPageFinished call
		// getInstance.
		CookieSyncManager.createInstance(this);
		
		webView = (WebView)this.findViewById(R.id.webView1);
		webView.setWebChromeClient(new ArchiveChromeClient());
		
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new UrlWebViewClient());
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		
		webView.getSettings().setDatabaseEnabled(true);
		String databasePath = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);

		webView.getSettings().setDomStorageEnabled(true);

		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
		}
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		// zoomEnabled drives all four zoom and viewport settings together; the on-screen zoom
		// buttons are hidden, so zooming is by gesture.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled); 
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A download is first offered to any app that views the URL with its MIME type. It then
		// falls back to IntentHelper with the URL alone, and finally to a toast.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);

				try {
					startActivity(i);
				}
				catch (ActivityNotFoundException ex) {
					try {
						IntentHelper.openInExternalApp(webView.getContext(), url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(Htmlarchive_1613405556_a883f154e3.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		String page = "";
		Intent intent = getIntent();
		
		if (intent != null) {
			page = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
		}
		
		if (page != null && !page.equals("")) {
			String url = "file:///android_asset/" + "Htmlarchive_1613405556_a883f154e3" + page;
			webView.loadUrl(url);
		}
		else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		}
		else {
			webView.loadUrl(getString(R.string.Htmlarchive_1613405556_a883f154e3_webview_content));
		}

		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // Caches the refresh item so the page callbacks can animate it. Because a load may already
        // be under way, the spinner is started here if needed.
        refreshItem=menu.findItem(R.id.refresh);
        if(loading)startRefreshAnimation();
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key first walks the WebView's history. The null check covers a WebView
    	// destroyed after a renderer crash.
    	if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
    		webView.goBack();
    		return true;
    	}
    	
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if (item.getItemId() != R.id.refresh) {
    		 return super.onOptionsItemSelected(item);
    	}
    	else if (webView != null) {
    		// Refresh reloads lastUrl rather than the current page, so after an error it retries
    		// the failed page instead of about:blank.
    		if (lastUrl != null) {
    			webView.loadUrl(lastUrl);
    		}
    		else {
    			webView.reload();
    		}
		}
    	
    	return true;
    }
	
	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView's own processing through the reflective helper and stops cookie
		// syncing; onResume undoes both in the reverse order.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Other request codes, or a result with no parked location request, go to the superclass
		// unchanged.
		if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		
		// Access is granted only if the result array is non-empty and every entry is granted. An
		// empty array counts as denied, and [GRANTED, DENIED] also gives false.
		boolean granted = grantResults.length > 0;
		
		for (int r : grantResults) {
			if (r != PackageManager.PERMISSION_GRANTED) {
				granted = false;
				break;
			}
		}
		
		// The parked callback is answered exactly once and then cleared, so a later result cannot
		// answer it again.
		pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
		pendingGeoCallback = null;
		pendingGeoOrigin = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		// Marks the activity as in the foreground, which allows showLoadError to show its dialog.
		resumed = true;
	}
	
	/**
	 * WebView state is written to the bundle along with the superclass's.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// Runs after the superclass has saved its own state, and only if the WebView still
			// exists. onCreate restores this state only when no page extra was passed.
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
