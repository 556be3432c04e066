/*
 * Hosts a WebView that shows pages from a bundled asset folder, opening a page named by the
 * launching intent, a saved state or a default content URL, in that order. onCreate configures the
 * WebView and attaches two inner clients. The chrome client answers storage-quota and geolocation
 * prompts. The view client routes links by scheme to other apps, remembers the last handled URL in
 * lastUrl, and shows a retry dialog when the current page fails. The fields pageUrl, loading and
 * resumed, plus the geolocation callback and origin pair, are shared between the lifecycle methods
 * and these clients; the pair is filled when a permission request starts and cleared in
 * onRequestPermissionsResult for request code 1.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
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

public class Htmlarchive_1613747364_7a6d3dd28b extends AndromoActivity {
	
	/**
	 * Static, so one helper is shared by every instance; shouldShowAds asks it about the "none"
	 * key.
	 */
	private static AndromoActivity.AdHelper andromoHelper = new AndromoActivity.AdHelper();
	
	/**
	 * Starts at -1 and is replaced in onCreate by TrackLabels.getDefaultIndex only while it still
	 * holds that default.
	 */
	int configId = -1;
	
    WebView webView;
    MenuItem refreshItem;
    /**
     * Set by onPageStarted for every page except about:blank, so after an error blanks the view it
     * still holds the failing page. Refresh and the retry dialog reload it, and
     * showConnectionError only reacts to errors for this exact URL.
     */
    private String pageUrl;
    /**
     * True between onResume and onPause; the connection-error dialog is only shown while this is
     * set.
     */
    private boolean resumed;
    
    private int loadCount = -1;
    
    // Whether or not to open URLs outside of app
    private boolean externalMode = false;
    
    // Whether a page is currently being loaded
    private boolean loading = false;

    // Whether to enable geolocation
    private boolean geolocationEnabled = false;

    // Whether to enable zoom
    private boolean zoomEnabled = true;

    // Callback being used for the geolocation access
    private GeolocationPermissions.Callback geoCallback = null;

    // Origin being used for the geolocation access
    private String geoOrigin = null;
    
    /**
     * Cuts the string at the first '?' or '#', whichever comes first, URL-decodes what is left,
     * splits it on forward or back slashes and returns false if any trimmed segment is "..".
     * Example: "/a/%2E%2E/b?x=1" is cut to "/a/%2E%2E/b", decodes to "/a/../b", and the ".."
     * segment gives false; "/a/b.html#top" gives true. An empty string gives true, but onCreate
     * screens out empty values before calling this.
     */
    private static boolean isArchivePage(String page) {
        String path = page;
        int end = path.length();
        int query = path.indexOf('?');
        int fragment = path.indexOf('#');
        if (query >= 0) end = Math.min(end, query);
        if (fragment >= 0) end = Math.min(end, fragment);
        path = Uri.decode(path.substring(0, end));
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment.trim())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls a public no-argument WebView method by name through reflection. A missing or
     * inaccessible method, or an exception thrown inside it, is swallowed, so the call then does
     * nothing. A null webView is skipped.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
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
  	protected final String getActivityTypeName() { return "HTML Archive"; }
    
    @Override
    protected final String getActivityTitle() {
  		return getString(R.string.Htmlarchive_1613747364_7a6d3dd28b_activity_title);
  	}
    
    @Override
	protected final boolean shouldShowAds() {
		if (andromoHelper.isEnabled(this, "none")) {
			return true;
		}
		return false;
	}

	@Override
	protected final void setContentLayout() {
		// The layout must contain webView1 and contentAdLayout, which onCreate and loadAds look up
		// by id.
		setContentView(R.layout.webview_main);
	}
	
	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBannerAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (configId == -1) configId = TrackLabels.getDefaultIndex(this);
        setActivityTitle(R.string.Htmlarchive_1613747364_7a6d3dd28b_activity_title);
        // Creates the sync manager that onPause, onResume and onPageFinished later reach through
        // getInstance, so it must exist before those run.
        CookieSyncManager.createInstance(this);
        
        webView = (WebView)findViewById(R.id.webView1);
        
        webView.setWebChromeClient(new ArchiveWebChromeClient());
        if (geolocationEnabled) {
        	webView.getSettings().setGeolocationEnabled(true);
        }
        
        webView.setWebViewClient(new ArchiveWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name, placing it under the app's own data
        // directory.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);

        // Mixed-content mode and per-WebView third-party cookies only exist from Lollipop on,
        // hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
		
        // zoomEnabled drives all five zoom and viewport settings together; on-screen zoom buttons
        // stay hidden even when pinch zoom is on.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        
        // Downloads are handed to other apps: first an ACTION_VIEW intent carrying the URL and
        // MIME type, then IntentHelper.openInExternalApp with the URL alone, and a toast if
        // neither finds an app.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                	startActivity(i);
                } catch (ActivityNotFoundException e)
                {
                    try {
                        IntentHelper.openInExternalApp(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        
        // The page is chosen in this order: an archive page named in the intent extra, then the
        // saved WebView state, then the default content URL from resources.
        String navigationPage = "";
        Intent intent = this.getIntent();
        if (intent != null) {
        	navigationPage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
        }
        if (navigationPage != null && !navigationPage.equals("") && isArchivePage(navigationPage)) {
        	webView.loadUrl("file:///android_asset/" + "Htmlarchive_1613747364_7a6d3dd28b" + navigationPage);
        } else if (savedInstanceState != null) {
            // Saved state is only used when no valid extra was given, so a navigation extra wins
            // over a restore.
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Htmlarchive_1613747364_7a6d3dd28b_webview_content));
        }

        AdLoader.loadBannerAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // The refresh item is kept so the page callbacks can expand and collapse its action view;
        // if a page is already loading when the menu is built, the indicator starts at once.
        refreshItem = menu.findItem(R.id.refresh);
        
        if (loading) {
            startRefreshAnimation();
        }
        
        return super.onCreateOptionsMenu(menu);
    }

	
	/**
	 * Expands the refresh item's action view as a loading indicator; before the menu exists
	 * refreshItem is null and this does nothing.
	 */
	protected final void startRefreshAnimation() {
        if (refreshItem != null) {
        	android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back first steps through the WebView's history; only when there is none does the
    	// activity handle the key.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case R.id.refresh:
            if (webView != null) {
                // pageUrl is loaded instead of calling reload because after a connection error the
                // view shows about:blank, and reload would only reload that blank page.
                if (pageUrl != null) {
                    webView.loadUrl(pageUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
    @Override
    public void onPause() {
        super.onPause();

        if (webView != null) {
            // Pauses the WebView through invokeWebViewMethod, so a missing method is ignored.
            invokeWebViewMethod("onPause");
        }

        // Cookie syncing stops while paused and restarts in onResume; clearing resumed keeps error
        // dialogs from appearing while the activity is in the background.
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }
    
    /**
     * Both location permissions are requested together under request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Handles only code 1 while a geolocation prompt is waiting; other results go to the
        // superclass. Access is granted only if every result is granted, so an empty result array
        // counts as a denial. The callback is answered without asking the WebView to remember the
        // choice, and the pair is then cleared so a later prompt starts fresh.
        if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
            boolean grantedPermission = false;
            if (grantResults.length > 0) {
                grantedPermission = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        grantedPermission = false;
                        break;
                    }
                }
            }
            geoCallback.invoke(geoOrigin, grantedPermission, false);
            geoCallback = null;
            geoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            invokeWebViewMethod("onResume");
        }

        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }
    
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The WebView state is saved along with the superclass's.
        if (webView != null)
            webView.saveState(state);
    }
    
    @Override
	public void onStart() {
		super.onStart();
	}

    @Override
	public void onStop() {
		super.onStop();
	}

    
    //BEGIN ArchiveWebChromeClient
 	final class ArchiveWebChromeClient extends WebChromeClient {
 		
 		/**
 		 * Each time a page exceeds its quota the new quota is twice the estimated size: an
 		 * estimate of 5 MB yields 10 MB.
 		 */
 		public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
 	        quotaUpdater.updateQuota(estimatedSize * 2);
 	    }

 		//Override WebChromeClient public void onGeolocationPermissionsShowPrompt (String origin, GeolocationPermissions.Callback callback)
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Three outcomes: geolocation disabled means an immediate denial; a missing permission
            // means the callback is stored and permission requested, after a rationale dialog if
            // the system asks for one; both permissions held means the origin is allowed. Every
            // answer passes false for retain, so the WebView does not remember it for the origin.
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
            } else if (android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1613747364_7a6d3dd28b.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1613747364_7a6d3dd28b.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Stored so that onRequestPermissionsResult or the dialog listeners can answer the
                // prompt later.
                geoCallback = callback;
                geoOrigin = origin;
                if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613747364_7a6d3dd28b.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        || ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613747364_7a6d3dd28b.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    final String message = Htmlarchive_1613747364_7a6d3dd28b.this.getString(R.string.location_permission_request);
                    // The positive button starts the permission request; the negative button
                    // denies through the stored callback.
                    final OnClickListener buttonListener = new OnClickListener() {
                        public void onClick(DialogInterface dialog, int button) {
                            switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Htmlarchive_1613747364_7a6d3dd28b.this, locationPermissions, 1);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                geoCallback.invoke(geoOrigin, false, false);
                                break;
                            }
                        }
                    };
                    // Cancelling the dialog also denies, so the pending prompt still gets an
                    // answer.
                    final OnCancelListener cancelListener = new OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            geoCallback.invoke(geoOrigin, false, false);
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(Htmlarchive_1613747364_7a6d3dd28b.this);
                    builder.setMessage(message);
                    builder.a(buttonListener);
                    builder.b(buttonListener);
                    builder.setOnCancelListener(cancelListener);
                    builder.create().show();
                } else {
                    ActivityCompat.requestPermissions(Htmlarchive_1613747364_7a6d3dd28b.this, locationPermissions, 1);
                }
            } else {
                callback.invoke(origin, true, false);
            }
        }
 	 }
 	 // END ArchiveWebChromeClient
 	 
 	 //BEGIN ArchiveWebViewClient
     final class ArchiveWebViewClient extends WebViewClient {

     	/**
     	 * Updated by nearly every branch of handleUrl; a navigation to about:blank uses it to
     	 * return to the page or link handled before. Starts empty.
     	 */
     	String lastUrl = "";
     	
         /**
          * Records the URI as lastUrl before trying, then starts an intent with the given action
          * and data. Any exception shows the toast when its id is non-zero and returns false.
          * Callers ignore the result and still report the link as handled.
          */
         private boolean launchIntent(String action, final Uri uri, final int toastMessage) {
        	 lastUrl = uri.toString();
        	 try {
                Intent intent = new Intent(action);
                intent.setData(uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (toastMessage != 0) {
                    Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
         }
         
         /**
          * Like launchIntent, but the intent comes from IntentHelper.createSmsIntent with the
          * scheme, and a failure always shows the no-app toast.
          */
         private boolean openWithIntent(final Uri uri, final String protocol) {
        	 lastUrl = uri.toString();
        	 try {
                 Intent intent = IntentHelper.createSmsIntent(uri, protocol);
                 startActivity(intent);
                 return true;
             } catch (Exception ex) {
                 Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                 return false;
             }
         }
         
         /**
          * Returns true when the link is consumed here and false to let the WebView load it. The
          * order is app links, then the tel, sms, mailto, geo, market and vnd.youtube schemes,
          * then the externalMode branch or the about:blank handling, then a normal load. Note that
          * url holds only the scheme and url2 the full string.
          */
         private boolean handleUrl(WebView view, final Uri uri) {
          	final String url = uri.getScheme();
          	final String url2 = uri.toString();

           	//Handle links that are opened by another app
           	if (UriUtils.isAppLink(uri)) {
           		boolean handled = IntentHelper.openAppLink(Htmlarchive_1613747364_7a6d3dd28b.this, uri);
           		if (!handled) {
           			Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
           		}
           		lastUrl = uri.toString();
           		return true;
           	}
           	
           	//Handle phone numbers
            if ("tel".equals(url)) {
            	// Phone links open the dialer with the normalized number rather than placing a
            	// call, and count as handled even when no dialer exists.
            	launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
            	return true;
            }
            
            //Handle SMS messages
            if (!externalMode && ("sms".equals(url) || "smsto".equals(url))) {            	
            	// SMS links are only handled here outside externalMode; in externalMode they reach
            	// the external-app branch below.
            	openWithIntent(IntentFactory.prepareUri(uri, 5432), url);
            	return true;
            }
            
            //Handle mailto
            if ("mailto".equals(url)) {
            	launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
            	return true;
            }
            
            //Handle geo requests (for maps, etc)
            if ("geo".equals(url)) {
            	launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
            	return true;
            }
            
            //Handle market requests
            if ("market".equals(url)) {
            	launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
            	return true;
            }
            
            //Handle YouTube requests
            if ("vnd.youtube".equals(url)) {
            	launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
            	return true;
            }
           	
        	// In externalMode, URIs that UriUtils says belong in the WebView load there; every
        	// other URI is converted and handed to an external app, and each such outcome returns
        	// true. On failure the catch picks what to show: the original URI if it now qualifies
        	// for the WebView, the converted URI if conversion succeeded, otherwise the original.
        	if (externalMode) {
        		Uri mailUri = null;
        		String emailUrl = null;
        		try {
        			if (UriUtils.shouldLoadInWebView(uri)) {
        				lastUrl = url2;
        				return false;
        			}
        			mailUri = IntentFactory.toExternalUri(uri);
	                emailUrl = mailUri.toString();
	                try {
	                    IntentHelper.openInExternalApp(view.getContext(), emailUrl);
	                    lastUrl = emailUrl;
	                    return true;
	                } catch (ActivityNotFoundException ex) {
	                    Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
	                    lastUrl = emailUrl;
	                    return true;
	                }
                 } catch (Exception e) {
                	 if (UriUtils.shouldLoadInWebView(uri)) {
                		 Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                		 lastUrl = uri.toString();
                 		 return true;
                	 } else if (mailUri != null) {
                		 Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(mailUri)), Toast.LENGTH_SHORT).show();
                		 lastUrl = emailUrl;
                		 return true;
                	 } else {
                		 Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                		 lastUrl = uri.toString();
                 		 return true;
                	 }
                 }
        	} else {
        		// This asset URL returns false without updating lastUrl.
        		if ("file:///android_asset/webkit/".equals(uri.toString())) {
        			//Ignore this URL silently
        			return false;
         		 } else if ("about:blank".equalsIgnoreCase(url2)) {
         			 // When the view goes to about:blank, a lastUrl with one of the listed
         			 // external schemes is handled again through handleUrl, while any other
         			 // lastUrl is loaded back into the WebView. Example: lastUrl "mailto:a@b"
         			 // reopens the mail intent; an http page is reloaded.
         			 Uri uri2 = Uri.parse(lastUrl);
         			 boolean holdUri = false;
        			 if (uri2 != null) {
	        			 String scheme2 = uri2.getScheme();
	        			 holdUri = "andromo".equals(scheme2) || "tel".equals(scheme2) || "mailto".equals(scheme2)
	        				 || "geo".equals(scheme2) || "market".equals(scheme2) || "vnd.youtube".equals(scheme2) || "sms".equals(scheme2) || "smsto".equals(scheme2);
        			 }
        			 if (holdUri) {
        				 handleUrl(view, uri2);
        			 } else {
        				 view.loadUrl(lastUrl);
        			 }
        			return true;
        		}
        	}
        	// Ordinary URLs are recorded and left for the WebView to load itself.
        	lastUrl = uri.toString();
            return false;
        }
         
         
         //BEGIN WebViewClient
         @Override
         public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        	 return super.shouldInterceptRequest(view, url);
         }

         /**
          * Errors for any URL other than the current page are ignored. For the current page the
          * view is blanked, and the dialog appears only while the activity is resumed and not
          * finishing. Retry reloads pageUrl, which still holds the failing URL because
          * onPageStarted skips about:blank.
          */
         private void showConnectionError(final WebView view, String url) {
        	 if (pageUrl == null || !pageUrl.equals(url)) {
        		 return;
        	 }
        	 
        	 view.loadUrl("about:blank");
             if (resumed && !isFinishing()) {
                 AlertDialog.Builder builder = new AlertDialog.Builder(Htmlarchive_1613747364_7a6d3dd28b.this);
                 builder.setTitle("No Internet connection");
                 builder.setMessage("Please check your connection and try again.");
                 builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                     	if (pageUrl != null) {
                     		view.loadUrl(pageUrl);
                     	}
                     }
                 });
                 builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                     	dialog.dismiss();
                     }
                 });
                 builder.create().show();
             }
         }

         @TargetApi(Build.VERSION_CODES.N)
         @Override
         public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
             error.getErrorCode();
             // Both error callbacks pass on only the failing URL; showConnectionError's pageUrl
             // check is what filters out failed subresources.
             showConnectionError(view, request.getUrl().toString());
         }

         @Override
         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
             showConnectionError(view, failingUrl);
         }

         @TargetApi(Build.VERSION_CODES.O)
         @Override
         public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
             // Once the renderer is gone the activity's WebView is destroyed and the field nulled.
             // Returning true tells the system the app dealt with it, so the app process is not
             // killed. The back-key, refresh, pause, resume and save paths check webView for null.
             if (webView != null) {
                 webView.destroy();
                 webView = null;
             }

             return true;
         }

         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {

             // A null or empty URL is consumed without loading anything and is still recorded as
             // lastUrl.
             if (url == null || url.equals("")) {
                 lastUrl = url;
                 return true;
             }
             return handleUrl(view, Uri.parse(url));
         }

         @TargetApi(Build.VERSION_CODES.N)
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
             // The request-based variant from API 24 passes the request's URI straight to
             // handleUrl.
             return handleUrl(view, request.getUrl());
         }

         public void onLoadResource(WebView view, String url) { }

         /**
          * Clears the loading flag, collapses the refresh indicator and flushes cookies. After
          * about:blank the history is cleared, so the back key, which checks canGoBack, leaves the
          * activity instead of stepping back to pages before the blank one.
          */
         public void onPageFinished(WebView view, String url) {
             loading = false;
             if (refreshItem != null) {
                 android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
             }

             CookieSyncManager.getInstance().sync();

             if (url.equals("about:blank")) {
             	view.clearHistory();
             }

         }

         public void onPageStarted(WebView view, String url, Bitmap favicon) {
             // about:blank is not recorded, so pageUrl keeps the real page for refresh and retry.
             if (!url.equals("about:blank")) {
                 pageUrl = url;
             }
             loading = true;
             startRefreshAnimation();

         }
     }
 	 //END ArchiveWebViewClient
}
