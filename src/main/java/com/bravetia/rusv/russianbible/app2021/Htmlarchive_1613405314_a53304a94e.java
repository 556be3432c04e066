/*
 * Shows web content in a WebView, either a start page from a string resource or a bundled asset
 * page named by an intent extra, and decides for each link whether it loads in place or goes to
 * another app. onCreate configures the WebView and installs the two inner clients. The view client
 * routes URLs by scheme, tracks currentUrl and lastUrl, and shows a retry dialog when the current
 * page fails. The chrome client turns location prompts into runtime permission requests, holding
 * the WebView's callback in geoCallback and geoOrigin until onRequestPermissionsResult answers it.
 * Lifecycle methods pause and resume the WebView and cookie syncing.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.Manifest;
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

public class Htmlarchive_1613405314_a53304a94e extends AndromoActivity {
	/**
	 * Set in onCreate and set back to null when the renderer process dies, so later uses check it
	 * for null first.
	 */
	WebView webView;
	int lastIndex = -1;
	private int savedIndex = -1;
	/**
	 * Assigned only once the options menu is inflated, so it can be null while pages are already
	 * loading; every use checks it.
	 */
	MenuItem refreshItem;
	/**
	 * Fixed at false in the shown code; when true, sms links skip their own branch and URIs that
	 * don't belong in the WebView are handed to other apps.
	 */
	private boolean externalLinks = false;
	/**
	 * Set true in onPageStarted and false in onPageFinished; onCreateOptionsMenu reads it to show
	 * the loading state if the menu is built mid-load.
	 */
	private boolean loading = false;
	/**
	 * Left false, so onCreate never turns on WebView geolocation and every location prompt is
	 * denied at once.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Last URL whose load started, excluding about:blank; the error dialog compares against it and
	 * the refresh item reloads it.
	 */
	private String currentUrl;
	/**
	 * True between onResume and onPause; the error dialog is only shown while this holds.
	 */
	private boolean resumed;
	/**
	 * A location prompt waiting on a dialog or permission result; cleared once
	 * onRequestPermissionsResult answers it.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	/**
	 * Both location permissions are requested together under request code 1, the code
	 * onRequestPermissionsResult matches.
	 */
	private static String[] permissionNames = new String[] {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION };
	private static AndromoActivity.AdHelper startupChecker = new AndromoActivity.AdHelper();
	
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
		return getString(R.string.Htmlarchive_1613405314_a53304a94e_activity_title);
	}
	
	@Override
	protected final boolean shouldShowAds() {
		// Ads are shown only if the shared static helper reports them enabled for the key "none".
		return startupChecker.isEnabled(this, "none");
	}

	final class ArchiveChromeClient extends WebChromeClient {

		@Override
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize,
				long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// The new quota is twice the estimated size, ignoring the current and total quota; for
			// example an estimate of 3,000,000 bytes grants 6,000,000.
			quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
		}

	      @Override
	      public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
	    	  // Both branches below answer with retain set to false, so the WebView does not
	    	  // remember the decision for the origin.
	    	  if (geolocationEnabled) {
			      // Either permission missing triggers a request; only when both are granted is
			      // the origin allowed immediately.
			      if (ContextCompat.checkSelfPermission(Htmlarchive_1613405314_a53304a94e.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
			    		  || ContextCompat.checkSelfPermission(Htmlarchive_1613405314_a53304a94e.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			    	  // Kept because the answer arrives later, from the dialog buttons or from
			    	  // onRequestPermissionsResult.
			    	  geoCallback = callback;
			    	  geoOrigin = origin;
			    	  // A rationale dialog comes first if the system says one is warranted for
			    	  // either permission; otherwise the request is made directly.
			    	  if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405314_a53304a94e.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613405314_a53304a94e.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			    		  final String title = getString(R.string.location_permission_request);
					      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Positive requests the permissions and leaves the callback
								// pending; negative denies the origin now; any other button value
								// does nothing.
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE: {
									// User agreed
									ActivityCompat.requestPermissions(Htmlarchive_1613405314_a53304a94e.this, permissionNames, 1);
									return;
								}
								case DialogInterface.BUTTON_NEGATIVE: {
									// User cancelled
									geoCallback.invoke(geoOrigin, false, false);
									break;
								}
								}
							}
					      };
					      // Dismissing the dialog without a button also denies, so the pending
					      // prompt still gets an answer.
					      DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									geoCallback.invoke(geoOrigin, false, false);
								}
						      
					      };
					      // Show an explanation to the user *asynchronously* -- don't block
					      // this thread waiting for the user's response! After the user
					      // sees the explanation, try again to request the permission.
				          AlertDialog.Builder builder = new AlertDialog.Builder(Htmlarchive_1613405314_a53304a94e.this);
				          builder.setMessage(title)
					      .a(listener)
					      .b(listener)
					      .setOnCancelListener(cancelListener)
					      .create().show();
					  } else {
					      // No explanation needed, we can request the permission.
					      ActivityCompat.requestPermissions(Htmlarchive_1613405314_a53304a94e.this,
								permissionNames,
								1);
					  }
			      }
			      else {
			    	  callback.invoke(origin, true, false);
			      }
	    	  }
	    	  else {
	    		  callback.invoke(origin, false, false);
	    	  }
	      }	
	}

    /**
     * Returns true from URL checks when this client has dealt with the URL itself and false when
     * the WebView should load it.
     */
    final class ArchiveViewClient extends WebViewClient {
    	/**
    	 * The last URL this client handled; requests for about:blank are redirected back to it.
    	 */
    	String lastUrl = "";
    	
		/**
		 * Only failures of currentUrl count, so a failing image or script on the page is ignored.
		 * The page is swapped for about:blank, which onPageStarted does not store as currentUrl,
		 * so Retry reloads the failed page. The dialog is skipped while finishing or paused.
		 */
		private void showErrorDialog(final WebView view, String failingUrl) {
			// Show message if the page couldn't be loaded
			if (currentUrl != null && currentUrl.equals(failingUrl)) {
				view.loadUrl("about:blank");
				if (!isFinishing() && resumed) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Htmlarchive_1613405314_a53304a94e.this);
					builder.setTitle("No Internet connection")
						.setMessage("Please check your connection and try again.")
						.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (currentUrl != null) {
									view.loadUrl(currentUrl);
								}
							}
						})
						.setNegativeButton("Cancel", 
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
						})
						.create().show();
				}
			}
		}		

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// The newer overload takes a request object; both paths end in handleUrl.
			return handleUrl(view, request.getUrl());
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean res = true;
			// A null or empty URL is consumed without loading anything.
			if (url == null || url.equals("")) { lastUrl = url; return res; }
			res = handleUrl(view, Uri.parse(url));
			return res;
		}

		/**
		 * Any exception while building or starting the sms intent shows a toast and yields false;
		 * the callers ignore the result.
		 */
		private boolean launchUri(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createSmsIntent(uri, scheme);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}

		/**
		 * Passing 0 as failMsgId suppresses the toast on failure; the result is false either way.
		 */
		private boolean launchIntentWithFallback(String action, Uri uri, int failMsgId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
			} catch (Exception e) {
				if (failMsgId != 0) Toast.makeText(getApplicationContext(), failMsgId, Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}

		/**
		 * Checks run in a fixed order: app links, then the special schemes, then the
		 * external-links mode, then loading in place. A URI matching an earlier check never
		 * reaches a later one.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String theUri = uri.toString();
			// App links are always consumed, even when opening them fails and only a toast is
			// shown.
			if (UriUtils.isAppLink(uri)) {
				if (!IntentHelper.openAppLink(Htmlarchive_1613405314_a53304a94e.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			else {
				if ("tel".equals(scheme)) {
					// tel links go to the dialer whatever externalLinks says.
					launchIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
					return true;
				} else if (!externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
					launchUri(IntentFactory.prepareUri(uri, 5432), scheme);
					return true;
				} else if ("mailto".equals(scheme)) {
					launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
					return true;
				} else if ("geo".equals(scheme)) {
					launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
					return true;
				} else if ("market".equals(scheme)) {
					launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
					return true;
				} else if ("vnd.youtube".equals(scheme)) {
					launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
					return true;
				} else if (externalLinks) {					
					Uri altUri = null;
					String sUri = null;
					try {
						// URIs the helper says belong in the WebView load in place even in
						// external-links mode.
						if (UriUtils.shouldLoadInWebView(uri)) {
							lastUrl = theUri;
							return false;
						}
						
						// A missing target app only raises a toast; the link is still consumed.
						altUri = IntentFactory.toExternalUri(uri);
						sUri = altUri.toString();
						try {
							IntentHelper.openInExternalApp(view.getContext(), sUri);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						lastUrl = sUri;
						return true;
					} catch (Exception e) {
						if (UriUtils.shouldLoadInWebView(uri))
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
						else if (altUri != null) {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(altUri)), Toast.LENGTH_SHORT).show();
							lastUrl = sUri;
							return true;
						}
						else
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
						lastUrl = theUri;
						return true;
					}
				} else {
					// This asset URL loads directly and leaves lastUrl unchanged.
					if ("file:///android_asset/webkit/".equals(theUri)) return false;
					// about:blank is never shown through this path. If lastUrl used one of the
					// intent schemes it is handled again, so for lastUrl "tel:123" the dialer
					// reopens; any other lastUrl is reloaded in the WebView.
					if ("about:blank".equalsIgnoreCase(theUri)) {
						// try to retrieve last non-about:blank url entered
						Uri uri2 = Uri.parse(lastUrl);
						boolean relaunchIntent = false;
						if (uri2 != null) {
							String uriScheme = uri2.getScheme();
							if ("andromo".equals(uriScheme) || "tel".equals(uriScheme) || "mailto".equals(uriScheme) || "geo".equals(uriScheme) 
								|| "market".equals(uriScheme) || "vnd.youtube".equals(uriScheme) || "sms".equals(uriScheme) || "smsto".equals(uriScheme)) {
								relaunchIntent = true;
							}
						}
						if (relaunchIntent) {
							// relaunch intent instead of about:blank
							handleUrl(view, uri2);
						}
						else {
							view.loadUrl(lastUrl);
						}
						return true;
					} else {
						// Everything else loads in the WebView, and lastUrl records it for the
						// about:blank case.
						lastUrl = theUri;
						return false;
					}
				}
			}
		}

		@Override
		public final void onLoadResource(WebView view, String url) {
			
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
        	// Ends the loading state and flushes cookies.
        	loading = false;
        	if (refreshItem != null)
        		MenuItemCompat.collapseActionView(refreshItem);
			CookieSyncManager.getInstance().sync();
			// Clearing history once the blank error page finishes leaves onKeyDown nothing to go
			// back to, so Back falls to the default handling.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The blank page loaded by showErrorDialog must not overwrite currentUrl, or Retry and
			// refresh would reload the blank page.
			if (!url.equals("about:blank")) {
			  currentUrl = url;
			}
	        loading = true;
	        updateRefreshItem();
		}

		@SuppressWarnings("deprecation")
		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Show message if the page couldn't be loaded
			showErrorDialog(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			int errorCode = error.getErrorCode();
			String failingUrl = request.getUrl().toString();
			// The request URL can be a subresource; showErrorDialog filters those out by comparing
			// with currentUrl.
			showErrorDialog(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.O)
		@Override
		public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Release the web view whose renderer is gone.
			if (webView != null)
			{
				// Returning true tells the system the app handled the renderer loss; the view is
				// destroyed and nulled so later null checks skip it.
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@SuppressWarnings("deprecation")
		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

    }         

	/**
	 * Calls a public no-argument WebView method by name; does nothing when webView is null and
	 * ignores every reflection failure.
	 */
	private void callWebViewMethod(String name) {
		if (webView != null) {
			try {
				WebView.class.getMethod(name).invoke(webView);
			}
			catch (NoSuchMethodException e) {
			}
			catch (IllegalAccessException e) {				
			}
			catch (InvocationTargetException e) {				
			}
		}
	}

     @Override public void onBackPressed() {
       super.onBackPressed();
     }

     @Override protected final void setContentLayout() {
     	setContentView(R.layout.webview_main);
     }

     /**
      * The refresh item's action view stays expanded while a page loads and is collapsed in
      * onPageFinished.
      */
     protected final void updateRefreshItem() {
 		if (refreshItem != null) {
 			MenuItemCompat.expandActionView(refreshItem);
 		}        	
     }

     @Override
     public final void loadAds() {
           // The base class loads its ads first, then the inline banner is added to the content
           // layout.
           super.loadAds();
           // Inline Banner Ad
           AdLoader.loadBannerAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
     }

     @SuppressLint("SetJavaScriptEnabled")
     @Override
     public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);

          setActivityTitle(R.string.Htmlarchive_1613405314_a53304a94e_activity_title);

          // The sync manager must exist before onPageFinished, onPause and onResume call
          // getInstance.
          CookieSyncManager.createInstance(this);
          
          webView = (WebView) findViewById(R.id.webView1);

          webView.setWebChromeClient(new ArchiveChromeClient()); 
          
          if (geolocationEnabled)
        	  webView.getSettings().setGeolocationEnabled(true);
          
          webView.setWebViewClient(new ArchiveViewClient());
          webView.getSettings().setJavaScriptEnabled(true); 
          webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		  webView.getSettings().setLightTouchEnabled(true);
          webView.getSettings().setDatabaseEnabled(true); 
          // Web databases are kept under the app's own data directory, named by package.
          String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
          webView.getSettings().setDatabasePath(databasePath);
          
          webView.getSettings().setDomStorageEnabled(true);
          CookieManager.getInstance().setAcceptCookie(true);
          CookieManager.getInstance().setAcceptFileSchemeCookies(true);
          // Mixed content and third-party cookie settings exist only from Lollipop on.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          	  webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
          	  CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
          }

          // Only enable plugins for SDK 8 or higher 
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        	  webView.getSettings().setPluginState(WebSettings.PluginState.ON);
          } 
          // With zoomEnabled true, pinch zoom is on, the on-screen zoom buttons stay hidden, and
          // pages open scaled to fit the screen width.
          webView.getSettings().setBuiltInZoomControls(zoomEnabled);
          webView.getSettings().setDisplayZoomControls(false);
          webView.getSettings().setSupportZoom(zoomEnabled);
          webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
          webView.getSettings().setUseWideViewPort(zoomEnabled);
          // Downloads go to an app that views the MIME type; if none exists the URL is opened
          // through IntentHelper, and a toast appears if that fails too.
          webView.setDownloadListener(new DownloadListener() {
        	  @Override
        	  public void onDownloadStart(String url, String userAgent,
        			  String contentDisposition, String mimetype, long contentLength) {
        		  Intent intent = new Intent(Intent.ACTION_VIEW); 
        		  intent.setDataAndType(Uri.parse(url), mimetype); 
        		  try {
        			  Htmlarchive_1613405314_a53304a94e.this.startActivity(intent);
        		  } catch (ActivityNotFoundException e) { 
        			  try {
        			      IntentHelper.openInExternalApp(webView.getContext(), url);
        			  } catch (ActivityNotFoundException e2) {
        			      Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
        			  }
        		  }
        	  }
          });

          String assetName = "";
          
          Intent intent = getIntent();
          if (intent != null) {
        	  assetName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");
          }
          if (assetName == null || assetName.equals(""))
          {
        	  if (savedInstanceState != null) {
                  webView.restoreState(savedInstanceState);
              } else {
            	  // Load the website main page
            	  webView.loadUrl(getString(R.string.Htmlarchive_1613405314_a53304a94e_webview_content));
              }
          }
          else {
        	  webView.loadUrl("file:///android_asset/Htmlarchive_1613405314_a53304a94e" + assetName);
          }

          // Inline Banner Ad
          AdLoader.loadBannerAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);

     }

     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
    	    // Back moves through the WebView history first and only reaches the activity when
    	    // there is none.
    	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
    	        webView.goBack();
    	        return true;
    	    }
    	    return super.onKeyDown(keyCode, event);    	
     }

	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 final MenuInflater inflater = getMenuInflater();
		 inflater.inflate(R.menu.webview_options_menu, menu);
		 refreshItem = menu.findItem(R.id.refresh);
		 // If a load began before the menu existed, the loading indicator is shown now.
		 if (loading) {
				updateRefreshItem();
		 }
	
		 return super.onCreateOptionsMenu(menu);
	 }

     @Override
     public void onDestroy() {
          super.onDestroy();
     }

     @Override
     public void onPause() {
          super.onPause();
          // The WebView is paused by name through reflection and cookie syncing stops; resumed
          // turns false so no error dialog appears while paused.
          callWebViewMethod("onPause");
          CookieSyncManager.getInstance().stopSync();
          resumed = false;
     }

     @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (geoCallback != null && geoOrigin != null) {
	                // An interrupted request gives an empty array, which is treated as a denial.
	                if (grantResults.length > 0) {
	                	// Every permission must be granted: results of granted and denied give
	                	// allGranted false, so the origin is denied.
	                	boolean allGranted = true;
	                	for (int result : grantResults) {
	                		if (result != PackageManager.PERMISSION_GRANTED) {
	                			allGranted = false;
	                			break;
	                		}
	                	}
	                    geoCallback.invoke(geoOrigin, allGranted, false);
	                    geoCallback = null;
	                    geoOrigin = null;
	                } else {
	                    geoCallback.invoke(geoOrigin, false, false);
	                    geoCallback = null;
	                    geoOrigin = null;
	                }
                }
                else {
            	  super.onRequestPermissionsResult(requestCode, permissions,
              	            grantResults);
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }
    }

	@Override
     public boolean onOptionsItemSelected(MenuItem item) {
          switch (item.getItemId()) {
          case R.id.refresh: {
        	  if (webView != null) {
        		  // Loading currentUrl rather than reloading restores the failed page after an
        		  // error has swapped in about:blank.
        		  if (currentUrl != null)
        			  webView.loadUrl(currentUrl);
        		  else
        			  webView.reload();
        	  }
        	  break;
          }
          default:
   		     return super.onOptionsItemSelected(item);
          }
  		  // Only the refresh item reaches this point, and it is reported as consumed.
  		  return true;
     }

     @Override
     public void onResume() {
          super.onResume();
          // Mirrors onPause: the WebView is resumed, cookie syncing restarts, and error dialogs
          // may be shown again.
          callWebViewMethod("onResume");
		  CookieSyncManager.getInstance().startSync();
          resumed = true;
     }

     @Override
     public void onSaveInstanceState(Bundle outState) {
          // Saved WebView state is restored in onCreate only when the intent names no asset page.
          super.onSaveInstanceState(outState);
          // Save the webView state, if available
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
