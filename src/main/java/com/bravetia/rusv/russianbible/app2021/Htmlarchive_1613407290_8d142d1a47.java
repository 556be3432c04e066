/*
 * Hosts a WebView that shows HTML pages bundled in the app's assets or a configured start address,
 * and sends special-scheme links to other apps. onCreate configures the WebView's settings,
 * cookies, a download listener and two nested clients, then picks what to load: a page named in
 * the launching intent, the saved WebView state, or the default content string.
 * ArchiveWebViewClient keeps currentUrl and loading, which drive the refresh action view and the
 * retry dialog, and lastUrl, which lets a navigation to "about:blank" return to the previous
 * address. ArchiveChromeClient parks a geolocation callback in pendingGeoCallback and
 * pendingGeoOrigin while runtime permission is asked for, and onRequestPermissionsResult completes
 * and clears it.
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
import java.lang.reflect.Method;

public class Htmlarchive_1613407290_8d142d1a47 extends AndromoActivity {
	int menuIndex = -1;
	private int menu = -1;
	
	/**
	 * Starts false and is not assigned anywhere in this class, so handleUrl takes its sms/smsto
	 * branch and never enters the external-handler block.
	 */
	private boolean useExternalHandler = false;
	
	//--- WebView Related Fields
	WebView webView;
	MenuItem refreshItem;
	/**
	 * Set true by onPageStarted and false by onPageFinished; onCreateOptionsMenu reads it so a
	 * menu built mid-load shows the refresh item expanded at once.
	 */
	private boolean loading = false;
	/**
	 * Starts false; it gates both setGeolocationEnabled in onCreate and the prompt handler, which
	 * denies every origin while it is false.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One switch drives five zoom and viewport settings in onCreate, so they change together.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Holds the last started URL except "about:blank". Refresh reloads it, and showRetryDialog
	 * compares against it to tell a failing page from a failing subresource.
	 */
	private String currentUrl;
	/**
	 * True only between onResume and onPause; showRetryDialog opens its dialog only while this is
	 * true.
	 */
	private boolean resumed;
	
    @Override
    protected String getActivityTypeName() {
        return "HTML Archive";
    }
    
    //--- Andromo Methods (Do not modify this line) ------------------->
    @Override public String[] getActivityClassNames() { return getResources().getStringArray(R.array.activity_000_classes); }
    @Override protected String getActivityTitle() { return getString(R.string.Htmlarchive_1613407290_8d142d1a47_activity_title); }
    @Override protected boolean shouldShowAds() { return andromoHelper.isEnabled(this, "none"); }
	private static AdHelper andromoHelper = new AdHelper();
    //<--- Andromo Methods (Do not modify this line) -------------------

	//--- WebView HTML Archive
    @Override protected void setContentLayout() { setContentView( R.layout.webview_main ); } // Override layout!
    @Override
    public void loadAds() {
        super.loadAds();
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }
    @Override public void onStart() { super.onStart(); }
    @Override public void onStop() { super.onStop(); }
    /**
     * This saves the WebView's state along with the superclass's; the WebView state is what
     * onCreate reads back.
     */
    @Override public void onSaveInstanceState(Bundle state) { super.onSaveInstanceState(state); if (webView!=null) webView.saveState(state); }
    /**
     * The WebView's own pause and resume are called by reflection, so a missing method is skipped
     * silently; cookie syncing starts and stops with the activity.
     */
    @Override public void onResume() { super.onResume(); invokeWebViewMethod("onResume"); CookieSyncManager.getInstance().startSync(); this.resumed=true; }
    @Override public void onPause() { super.onPause(); invokeWebViewMethod("onPause"); CookieSyncManager.getInstance().stopSync(); this.resumed=false; }
    /**
     * Expands the refresh item's action view while a page loads; onPageFinished collapses it
     * again. Does nothing before the menu exists.
     */
    protected void refreshMenuItem() { if (refreshItem!=null) android.support.v4.view.MenuItemCompat.expandActionView( refreshItem ); }
    
    /**
     * Looks up a public no-argument WebView method by name and calls it. All three reflection
     * failures are swallowed, and a null webView, as after onRenderProcessGone, makes it a no-op.
     */
    private void invokeWebViewMethod( String name ) {
    	if (webView != null) {
    		try {
				Method method = WebView.class.getMethod( name );
				method.invoke( webView );
			} catch (NoSuchMethodException nsme) {
			} catch (IllegalAccessException iae) { 
			} catch (InvocationTargetException ite) { }
    	}
    }
    
    
    @Override public void onDestroy() { super.onDestroy(); }
    /**
     * CookieSyncManager.createInstance runs here, before onResume calls getInstance.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setActivityTitle( R.string.Htmlarchive_1613407290_8d142d1a47_activity_title );
        
        // For Cookies
	 	CookieSyncManager.createInstance( this );
	 	
	 	// Setup WebView
	    webView = (WebView) findViewById( R.id.webView1 );
	    webView.setWebChromeClient( new ArchiveChromeClient() );
	    if (geolocationEnabled)
	    	webView.getSettings().setGeolocationEnabled( true );
	    
	    // Setup WebViewClients to handle page requests
	    webView.setWebViewClient( new ArchiveWebViewClient() );
	    
	    // Configure Web View
	    webView.getSettings().setJavaScriptEnabled( true );
	    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically( true );
	    webView.getSettings().setLightTouchEnabled( true );
	    webView.getSettings().setDatabaseEnabled( true );
	    // Built from the package name, so package "a.b" gives "/data/data/a.b/databases/".
	    webView.getSettings().setDatabasePath( "/data/data/" + this.getPackageName() + "/databases/" );
	    webView.getSettings().setDomStorageEnabled( true );
        CookieManager.getInstance().setAcceptCookie( true );
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookies are set only on Lollipop and newer, where
        // these APIs exist.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
	        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Plugin state is set only on API levels above ECLAIR_MR1.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1)
        	webView.getSettings().setPluginState( WebSettings.PluginState.ON );
        webView.getSettings().setBuiltInZoomControls( zoomEnabled );
        // Keeps pinch zoom from setBuiltInZoomControls while hiding the on-screen zoom buttons.
        webView.getSettings().setDisplayZoomControls( false );
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        
	    // A download first tries ACTION_VIEW with the URL and MIME type. If no activity matches,
	    // IntentHelper.openInExternalApp is tried, and if that also throws
	    // ActivityNotFoundException a toast is shown. Other exception types are not caught here.
	    webView.setDownloadListener(new DownloadListener() {
	        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
	            Intent i = new Intent(Intent.ACTION_VIEW);
	            i.setDataAndType(Uri.parse(url), mimeType);
	            try {
	                startActivity(i);
	            } catch (ActivityNotFoundException e) {
	                try {
	                    IntentHelper.openInExternalApp(Htmlarchive_1613407290_8d142d1a47.this.webView.getContext(), url);
	                } catch (ActivityNotFoundException e2) {
	                    Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
	                }
	            }
	        }
	    });
	    
	    // See if user clicked on content navigation
	    String page = "";
		Intent intent = getIntent();
		if (intent != null) {
			page = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
		}
	    // getStringExtra can return null when the extra is absent, so both null and "" fall
	    // through to the other branches.
	    if (page != null && !page.equals(""))
	    {
	    	// Navigating to a specific HTML File via menu
			String pageUrl = "file:///android_asset/Htmlarchive_1613407290_8d142d1a47" + page;
			// Now load the requested page
		    webView.loadUrl( pageUrl );
	    }
	    else if (savedInstanceState != null) {
			// An explicit navigation page wins over saved state, and saved state wins over the
			// default content URL.
			webView.restoreState(savedInstanceState);
		} else {
		    webView.loadUrl( getString( R.string.Htmlarchive_1613407290_8d142d1a47_webview_content ) );
		}
		
		AdLoader.loadBannerAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);	
    }
    
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate( R.menu.webview_options_menu, menu );
        // The item is kept so the page callbacks can expand and collapse it. If a load is already
        // running when the menu is built, it is expanded at once.
        refreshItem = menu.findItem( R.id.refresh );
        if (loading) refreshMenuItem();
        return super.onCreateOptionsMenu( menu );
    }
    
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        boolean handled = false;
        switch (item.getItemId()) {
        	case R.id.refresh: {
        		if (webView != null) {
                    if (currentUrl != null){
                        // Loads currentUrl rather than calling reload(). After an error has
                        // swapped in "about:blank", refresh therefore fetches the failed page
                        // again instead of the blank one; reload() is used only when no page has
                        // started yet.
                        webView.loadUrl(currentUrl);
                    }else {
                        webView.reload();
                    }
        		}
        		handled = true;
        		break;
        	}
        }
        
        
        if (!handled) 
        	handled = super.onOptionsItemSelected( item );
        
        return handled;
    }
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first. Only when there is none, or the WebView was
        // destroyed, does the activity's default back handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
               webView.goBack();
               return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    //
    // The ArchiveWebViewClient will handle navigation within the WebView
    final class ArchiveWebViewClient extends WebViewClient {
        
        /**
         * Last URL handled, opened or loaded through handleUrl, starting as "". When the WebView
         * navigates to "about:blank", handleUrl sends it back here.
         */
        String lastUrl = "";
        
    	@Override
       public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		// A null or empty URL is consumed by returning true, so the WebView loads nothing.
    		if (url==null || url.equals(""))
    		{
    			lastUrl = url;
    			return true;
    		}
        	return handleUrl(view, Uri.parse(url));
        }
        
        @SuppressWarnings("unused")
		@TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        	// The API 24 overload routes through the same handleUrl, so both overloads decide
        	// alike.
        	return handleUrl(view, request.getUrl());
 		}

        public void onPageFinished(WebView view, String url) {
           loading = false;
           if (refreshItem!=null) android.support.v4.view.MenuItemCompat.collapseActionView( refreshItem );
           CookieSyncManager.getInstance().sync(); 
           
           // The "about:blank" page should never be in the history
           if (url.equals("about:blank"))
        	   view.clearHistory();
        }
        @SuppressWarnings("unused")
		public void onPageStarted(WebView view, String url, Bitmap favIcon) {
        	// The blank page is not recorded, so currentUrl keeps the failed page for Retry and
        	// refresh.
        	if (!url.equals("about:blank"))
        	   currentUrl = url;
           loading = true;
           refreshMenuItem();
        }
        public void onLoadResource(WebView view, String url) { }
        
        // Show a retry dialog
        private void showRetryDialog( final WebView view, String url ) {
        	if (currentUrl != null && currentUrl.equals( url ))
        	{
	        	// The error page is replaced by a blank one even when no dialog can be shown;
	        	// refresh can reload it later.
	        	view.loadUrl( "about:blank" );
				// No dialog is shown while the activity is paused or finishing.
				if (resumed && !isFinishing()) {
		        	android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder( Htmlarchive_1613407290_8d142d1a47.this );
		        	alert.setTitle("No Internet connection");
		        	alert.setMessage("Please check your connection and try again.");
		        	// Set Retry button
		        	alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int id) {
		        			// currentUrl still holds the failing page here, since the blank page
		        			// was never recorded.
		        			if (currentUrl != null)
		        				view.loadUrl( currentUrl );
		        		}
		        	});
		        	// Set Cancel button
		        	alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int id) {
		        			dialog.dismiss();
		        		}
		        	});
		        	alert.create().show();
				}
        	}
        }
        
        public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
        	// Both error overloads reduce the error to its failing URL and share showRetryDialog.
        	showRetryDialog(view, failingUrl);	
        }
        
        @SuppressWarnings("unused")
		@TargetApi(24)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
			String url = request.getUrl().toString();
			showRetryDialog(view, url);	
        }
        
		public WebResourceResponse shouldInterceptRequest( WebView view, String url ) {
		    return super.shouldInterceptRequest( view, url );
		}
        
        /**
         * When the renderer dies, the WebView is unusable. It is destroyed and the field is
         * cleared, and returning true keeps the app process alive. From then on, onKeyDown skips
         * the cleared field.
         */
        @SuppressWarnings("unused")
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true; // The app continues executing.
        }
        
        /**
         * Returns true when the link is consumed and the WebView must not load it, false to let
         * the WebView load it. The checks run in order: app links, tel, sms/smsto, mailto, geo,
         * market, vnd.youtube, the external-handler block, the asset root, then "about:blank". The
         * first match wins.
         */
        private boolean handleUrl(WebView view, Uri uri) {
      	   String scheme = uri.getScheme();
      	   String url = uri.toString();
      	   
      	   // Broad check for Special Scheme
      	   if (UriUtils.isAppLink(uri)) {
          	   // When openAppLink reports failure, the toast shows the link's display form; the
          	   // link is still recorded and consumed.
          	   if(!IntentHelper.openAppLink(Htmlarchive_1613407290_8d142d1a47.this, uri)) {
          		  Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
          	  }
			  lastUrl = uri.toString();
      		  return true;
      	   }
      	   
      	   // Check for telephone intent
      	   if ("tel".equals(scheme)) {
      		  // A tel link is normalized and then prepared before being sent with ACTION_DIAL,
      		  // which opens the dialer rather than placing the call.
      		  launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
      		  return true;
      	   }
      	   
      	  // sms and smsto are handled here only while useExternalHandler is false; otherwise they
      	  // reach the external block.
      	  if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
   		  launchUriIntent(IntentFactory.prepareUri(uri, 5432), scheme);
   		  return true;
   	   }
      	   
   	   // Check for email intent
   	   if ("mailto".equals(scheme)) {
   		  launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
   		  return true;
   	   }
   	   
   	   // Check for map intent
   	   if ("geo".equals(scheme)){
   		  launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
   		  return true;
   	   }
   	   
   	   // Check for google play store market intent
   	   if ("market".equals(scheme)) {
   		  launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
   		  return true;
   	   }	   
   	   
   	   // Check for YouTube intent
   	   if ("vnd.youtube".equals(scheme)) {
   		  launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
   		  return true;
   	   }
   	   
   	   // Handle using external handlers
   	   if (useExternalHandler) {
   		  // Links that UriUtils says belong in the WebView return false. All other links are
   		  // converted with toExternalUri and opened outside. On any exception the toast names the
   		  // shortened original if it belongs in the WebView, else the converted URI if conversion
   		  // succeeded, else the original.
   		  Uri tempUri = null;
   		  try { 
   			  // Check if this is an internal andromo navigation link.
   			  // If so, continue in the webview
   			  if(UriUtils.shouldLoadInWebView(uri)) {
   				 lastUrl = url;
   				 return false;
   			  }
   			
   			// Process other links in external handler 
   			  tempUri = IntentFactory.toExternalUri(uri);
   			  url = tempUri.toString();
   			  try{ IntentHelper.openInExternalApp(view.getContext(), url); }
   			  catch(ActivityNotFoundException e){
   				  Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
   			  }
   			  lastUrl = url;
   			  return true;
   		  } catch (Exception e) {
   			  if (UriUtils.shouldLoadInWebView(uri)) 
   				  Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
   			  else if (tempUri != null)
     			  		Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(tempUri)), Toast.LENGTH_SHORT).show();
   			  else
   			  	Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
   			  lastUrl = url;
   			  return true;
   		  }
   	   }
   
   	   // Handles android_assets for HTML files 
   	   if (url.equals("file:///android_asset/webkit/")) 
   		  return false;
   	   
   	   // Leaving "about:blank": go back to the last url
   	   if (url.equalsIgnoreCase("about:blank"))
   	   {
   		   // Going to "about:blank" returns to lastUrl. A special-scheme lastUrl is sent through
   		   // handleUrl again so it reopens in its app. For example "tel:123" redials instead of
   		   // loading in the WebView.
   		   Uri u = Uri.parse(lastUrl);
   		   if (u != null) {
   			   // check for andromo and other special-scheme links
   			   boolean isAndromoLink = false;
   			   String u_scheme = u.getScheme();
   			   if ("andromo".equals(u_scheme) || "tel".equals(u_scheme) || "mailto".equals(u_scheme)
   					|| "geo".equals(u_scheme) || "market".equals(u_scheme) || "vnd.youtube".equals(u_scheme)
   					|| "sms".equals(u_scheme) || "smsto".equals(u_scheme) ) {
   				   isAndromoLink = true;
   			   }
   			   if (isAndromoLink)
   				   handleUrl(view, u);
   			   else
				   view.loadUrl( lastUrl );
   		   }
   		   else
   			   view.loadUrl( lastUrl );
   		   return true;
   	   }
   	   
   	   // An ordinary URL is recorded and loaded by the WebView itself.
   	   lastUrl = url;
   	   return false;
     }
       
       /**
        * Records the data URI as lastUrl before launching, so a later "about:blank" comes back to
        * it. Any exception is caught, and a toast appears only when the string id is non-zero.
        * handleUrl returns true whatever this returns.
        */
       private boolean launchIntent(String action, Uri dataUri, int errorMessageStringId){
    	   lastUrl = dataUri.toString();
    	   try{
        	   Intent intent = new Intent(action, dataUri);
        	   startActivity(intent);
    	   }
    	   catch(Exception e){
    		   if(errorMessageStringId != 0){
    			   Toast.makeText(getApplicationContext(), errorMessageStringId, Toast.LENGTH_SHORT).show();
    		   }
    		   return false;
    	   }
    	   return true;
       }

	   /**
	    * Works like launchIntent, but IntentHelper.createSmsIntent builds the intent from the URI
	    * and scheme, and failure always shows the generic no-app toast.
	    */
	   private boolean launchUriIntent(Uri uri, String scheme){
		   lastUrl = uri.toString();
		   try{
			   Intent intent = IntentHelper.createSmsIntent(uri, scheme);
			   startActivity(intent);
		   }
		   catch(Exception e){
			   Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			   return false;
		   }
		 return true;
	   }
   }

 	//
    // The ArchiveChromeClient handles database quota and geolocation prompts
    //--- Geolocation support
    private static String[] locationPermissions = new String[] {
         Manifest.permission.ACCESS_FINE_LOCATION,
         Manifest.permission.ACCESS_COARSE_LOCATION
       };
    /**
     * Set while a location permission request is outstanding. onRequestPermissionsResult invokes
     * and clears them.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null; 
    private String pendingGeoOrigin = null;
    
    final class ArchiveChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
           // Grants twice the estimated size, so a 5 MB estimate gives a 10 MB quota.
           quotaUpdater.updateQuota(estimatedSize * 2);
        }
     	@Override
    	public void onGeolocationPermissionsShowPrompt( final String origin, final GeolocationPermissions.Callback callback ) {
    		if (geolocationEnabled) {
        		// With geolocation on and both permissions already granted, the origin is allowed
        		// without being retained.
        		if (ContextCompat.checkSelfPermission(Htmlarchive_1613407290_8d142d1a47.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(Htmlarchive_1613407290_8d142d1a47.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
    				// Permission is required, but is already granted.  Allow access but don't retain.
    				callback.invoke(origin, true, false);
    			} else {
    				// Request permission so we can tell the user that we need it
    				pendingGeoCallback = callback;
    				// The callback is stored before asking, because the answer arrives later in
    				// onRequestPermissionsResult.
    				pendingGeoOrigin = origin;
                    // If the user denied before, a dialog explains first. Its listener requests
                    // permission on BUTTON_POSITIVE and denies on BUTTON_NEGATIVE, and cancelling
                    // also denies.
                    if (ActivityCompat.shouldShowRequestPermissionRationale( Htmlarchive_1613407290_8d142d1a47.this, Manifest.permission.ACCESS_FINE_LOCATION ) ||
                        ActivityCompat.shouldShowRequestPermissionRationale( Htmlarchive_1613407290_8d142d1a47.this, Manifest.permission.ACCESS_COARSE_LOCATION ) )
                    {
                        // Location permission has been denied before; explain why it is needed
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Request code 1 matches the check in
                                        // onRequestPermissionsResult.
                                        ActivityCompat.requestPermissions(Htmlarchive_1613407290_8d142d1a47.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1613407290_8d142d1a47.this)
                                .setMessage( getString(R.string.location_permission_request))
                                .a( listener )
                                .b( listener )
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                                                         public void onCancel(DialogInterface dialog) {
                                                                                             pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                                                                         }
                                                                                     })
                                .create().show();
                    }
                    else {
                        // Otherwise request the permission. 
                        ActivityCompat.requestPermissions(Htmlarchive_1613407290_8d142d1a47.this, locationPermissions, 1);
                    }
    			}
    		} else {
    			// Deny location access
    			callback.invoke(origin, false, false);
    		}
     	}
    }
   
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Only code 1 with a pending callback is handled here; every other result goes to the
      // superclass.
      if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
   	    boolean allowed = false;
        // Empty grantResults, as from an interrupted request, counts as denied. Any non-granted
        // entry also denies, so [GRANTED, DENIED] gives false.
        if( grantResults.length > 0 )
	      {
            allowed = true;
	        for(int result : grantResults){
	          if(result != PackageManager.PERMISSION_GRANTED){
	            allowed = false;
	            break;
	          }
	        }
        }
	    pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
	    // Clearing both fields keeps a later result with code 1 from being applied to a stale
	    // callback.
	    pendingGeoCallback = null;
	    pendingGeoOrigin = null;
        return;
      }
      
      // otherwise pass the result to parent
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
