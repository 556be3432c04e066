/*
 * Shows HTML pages bundled with the app in a WebView and sets up JavaScript, storage, cookies,
 * zoom and downloads for it. Each link the user follows goes either into the WebView or out to
 * another app. onCreate picks the first page from an intent extra, then from saved state, then
 * from a string resource. ArchiveWebViewClient shares currentUrl and lastUrl with the activity:
 * onPageStarted records the main page, handleUrlOverride chooses a handler by URI scheme, and
 * handleLoadError swaps a failed main page for about:blank and offers a retry.
 * ArchiveWebChromeClient parks geolocation prompts in geoCallback and geoOrigin until
 * onRequestPermissionsResult answers them under request code 1.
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
import java.lang.reflect.Method;

public class Htmlarchive_1613404969_956d5fd20b extends AndromoActivity
{
    int pendingIndex = -1;
	/**
	 * Both location permissions are requested together under request code 1, and
	 * onRequestPermissionsResult allows location only if every entry was granted.
	 */
	static private String locationPermissions[] = { Manifest.permission.ACCESS_FINE_LOCATION,
	                                                Manifest.permission.ACCESS_COARSE_LOCATION
	};
	WebView webView;
	MenuItem refreshMenuItem;
	/**
	 * Last main-frame URL other than about:blank, set in onPageStarted; refresh reloads it and
	 * handleLoadError uses it to tell main-frame failures apart.
	 */
	private String currentUrl;
	/**
	 * True between onResume and onPause; handleLoadError shows its dialog only while this is set.
	 */
	private boolean isResumed;
	private int unusedState = -1;
	/**
	 * When false, sms and smsto links go to launchExternalIntent; when true, schemes not matched
	 * earlier go through the shouldLoadInWebView branch of handleUrlOverride.
	 */
	private boolean useNativeHandler = false;
	private boolean pageLoading = false;
	/**
	 * Controls both the WebView geolocation setting in onCreate and the prompt handler; while
	 * false, every location prompt is answered with a denial.
	 */
	private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
	/**
	 * Holds the pending WebView geolocation callback and its origin between the permission request
	 * and onRequestPermissionsResult; both are cleared once answered.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it; if the
     * lookup or the call throws, nothing happens. The null check covers the time after
     * onRenderProcessGone has dropped the WebView.
     */
    private void invokeWebViewMethod(String methodName)
    {
        if (webView == null) return;
        try {
            Method method = WebView.class.getMethod(methodName);
            method.invoke(webView);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // Ignore.
        }
    }
    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static AndromoActivity.AdHelper adsHelper = new AndromoActivity.AdHelper();

	@Override public final String[] getActivityClassNames()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

    @Override protected final String getActivityTypeName()
    {
        return "HTML Archive";
    }

    @Override protected final String getActivityTitle()
    {
        return getString(R.string.Htmlarchive_1613404969_956d5fd20b_activity_title);
    }

    @Override protected final boolean shouldShowAds()
    {
        return adsHelper.isEnabled(this, "none");
    }

    @Override protected final void setContentLayout()
	{
		setContentView(R.layout.webview_main);
	}

	@Override public final void loadAds()
	{
		super.loadAds();
    	final LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBannerAd(this, contentAdLayout, AdConfig.CONTENT);
	}

	/**
	 * Expands the refresh item's action view to show that a page is loading; before the menu
	 * exists this does nothing, which is why onCreateOptionsMenu checks pageLoading again.
	 */
	protected final void refreshMenuItem()
	{
		if (refreshMenuItem != null)
		{
			MenuItemCompat.expandActionView(refreshMenuItem);
		}
	}

	@Override public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActivityTitle(R.string.Htmlarchive_1613404969_956d5fd20b_activity_title);
		// The sync manager instance must exist before onResume, onPause and onPageFinished call
		// CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);

		webView.setWebChromeClient(new ArchiveWebChromeClient());
		if (geolocationEnabled)
		{
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new ArchiveWebViewClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		// Web databases are stored under the app's own data directory, built from the package
		// name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

		webView.getSettings().setDomStorageEnabled(true);

		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);

		// Mixed-content mode and third-party cookies are only set from Lollipop on, where these
		// settings exist.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
		{
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

        // zoomEnabled drives pinch zoom, overview mode and wide viewport together; the on-screen
        // zoom buttons stay hidden either way.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);

		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are handed to whatever app views the URL with its MIME type; if none matches,
		// openInExternalApp is tried, and if that also fails a toast is shown.
		webView.setDownloadListener(new DownloadListener()
		{
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimeType);
				try
				{
					startActivity(intent);
				}
				catch(ActivityNotFoundException e)
				{
					try
					{
						IntentHelper.openInExternalApp(webView.getContext(), url);
					}
					catch (ActivityNotFoundException e2)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		String start = "";
		Intent startingIntent = getIntent();
		if (startingIntent != null) start = startingIntent.getStringExtra("com.bravetia.rusv.russianbible.app2021.NAVIGATION_PAGE");

		if (start == null || start.equals(""))
		{
			if (savedInstanceState != null)
			{
				webView.restoreState(savedInstanceState);
			} else
			{
				webView.loadUrl(getString(R.string.Htmlarchive_1613404969_956d5fd20b_webview_content));
			}
		} else
		{
			start = "file:///android_asset/Htmlarchive_1613404969_956d5fd20b" + start;
			webView.loadUrl(start);
		}

    	final LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBannerAd(this, contentAdLayout, AdConfig.CONTENT);
	}

	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Kept so that refreshMenuItem and onPageFinished can expand and collapse the item later.
		refreshMenuItem = menu.findItem(R.id.refresh);
		if (pageLoading)
		{
			refreshMenuItem();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override public void onDestroy()
	{
		super.onDestroy();
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key walks back through the WebView history first and reaches the activity only
		// when there is no earlier page or the WebView is gone.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Handles menu item selections
	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.refresh:
			{
				if (webView != null)
				{
					// currentUrl is loaded instead of calling reload because after a load error
					// the WebView shows about:blank, and reload would only repeat the blank page.
					if (currentUrl != null)
					{
						webView.loadUrl(currentUrl);
					} else
					{
						webView.reload();
					}
				}
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public void onPause()
	{
		super.onPause();
        invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		isResumed = false;
	}

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only request code 1 with a pending callback is handled here. An empty grantResults
		// array, as from an interrupted request, counts as a denial; results [GRANTED, DENIED]
		// give false. The pending pair is then cleared so it is answered only once.
		if (requestCode == 1 && geoCallback != null && geoOrigin != null)
		{
			boolean allGranted = true;
			if (grantResults.length > 0)
			{
                for (int grantResult : grantResults)
                {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) continue;
                    allGranted = false;
                    break;
                }
			} else
			{
				allGranted = false;
			}

			geoCallback.invoke(geoOrigin, allGranted, false);
			geoCallback = null;
			geoOrigin = null;
		} else
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override public void onResume()
	{
		super.onResume();
        invokeWebViewMethod("onResume");
		// Cookie syncing runs only while the activity is in the foreground and is stopped again in
		// onPause.
		CookieSyncManager.getInstance().startSync();
		isResumed = true;
	}

	// This method is called to save the state of the activity.
	@Override public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		if (webView != null)
		{
			// Saves the WebView history into the bundle; onCreate restores it only when no
			// navigation extra is given.
			webView.saveState(savedInstanceState);
		}
	}

	@Override public void onStart()
	{
		super.onStart();
	}

	@Override public void onStop()
	{
		super.onStop();
	}

	final class ArchiveWebChromeClient extends WebChromeClient
	{
		/**
		 * Grants twice the estimated size, so an estimate of 1 MB gives a 2 MB quota.
		 */
		@Override public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			if (geolocationEnabled)
			{
				// The request is answered at once only if both fine and coarse location are
				// already granted; the third argument false means the answer is not retained by
				// the WebView.
				if ((ContextCompat.checkSelfPermission(Htmlarchive_1613404969_956d5fd20b.this,
				                                       Manifest.permission.ACCESS_FINE_LOCATION) ==
				     PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(Htmlarchive_1613404969_956d5fd20b.this,
				                                                                              Manifest.permission.ACCESS_COARSE_LOCATION) ==
				                                            PackageManager.PERMISSION_GRANTED))
				{
					// We already have permission, so handle the request.
					callback.invoke(origin, true, false);
				} else
				{
					// The callback is stored before asking, because the answer arrives later in
					// onRequestPermissionsResult or in the dialog listeners.
					geoCallback = callback;
					geoOrigin = origin;

					// If either permission needs a rationale, a dialog is shown first: the
					// positive button starts the permission request, while the negative button or
					// cancelling denies the page at once.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613404969_956d5fd20b.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
					    ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1613404969_956d5fd20b.this, Manifest.permission.ACCESS_COARSE_LOCATION))
					{
						String messageText = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener actionListener = new DialogInterface.OnClickListener()
						{
							@Override public void onClick(DialogInterface dialog, int which)
							{
								switch (which)
								{
									case DialogInterface.BUTTON_POSITIVE:
									{
										ActivityCompat.requestPermissions(Htmlarchive_1613404969_956d5fd20b.this, locationPermissions, 1);
										break;
									}
									case DialogInterface.BUTTON_NEGATIVE:
									{
										geoCallback.invoke(geoOrigin, false, false);
										break;
									}
								}
							}
						};

						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
						{
							@Override public void onCancel(DialogInterface dialog)
							{
								geoCallback.invoke(geoOrigin, false, false);
							}
						};

						new AlertDialog.Builder(Htmlarchive_1613404969_956d5fd20b.this).setMessage(messageText).a(actionListener).b(actionListener).setOnCancelListener(cancelListener).create().show();
					} else
					{
						// No rationale is needed, so the system permission request is started
						// directly.
						ActivityCompat.requestPermissions(Htmlarchive_1613404969_956d5fd20b.this, locationPermissions, 1);
					}
				}
			} else
			{
				callback.invoke(origin, false, false);
			}
		}

	}

	final class ArchiveWebViewClient extends WebViewClient
	{
		/**
		 * Last URL handed to another app or to the WebView; handleUrlOverride loads it again when
		 * the WebView navigates to about:blank.
		 */
		String lastUrl = "";

		/**
		 * Loads about:blank to hide the error page. onPageStarted ignores about:blank, so
		 * currentUrl keeps the failed URL and both Retry and the refresh item can load it again.
		 */
		private void handleLoadError(final WebView view, final String url)
		{
			// Only handle this error, if it occurred in the main frame.
			if (currentUrl != null && currentUrl.equals(url))
			{
				view.loadUrl("about:blank");
				// The dialog is only shown while the activity is resumed and not finishing, since
				// it could not be displayed otherwise.
				if (isResumed && !isFinishing())
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(Htmlarchive_1613404969_956d5fd20b.this);
					alertDialog.setTitle("No Internet connection");
					alertDialog.setMessage("Please check your connection and try again.");
					alertDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener()
					{
						@Override public void onClick(DialogInterface d, int which)
						{
							if (currentUrl != null)
							{
								view.loadUrl(currentUrl);
							}
						}
					});

					alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						@Override public void onClick(DialogInterface d, int which)
						{
							d.dismiss();
						}
					});

					alertDialog.create().show();
				}
			}
		}

		/**
		 * Records the URI in lastUrl before launching; any exception while building or starting
		 * the intent gives a toast and a false result.
		 */
		private boolean launchExternalIntent(Uri uri, String scheme)
		{
			lastUrl = uri.toString();
			try
			{
				Intent mapAppIntent = IntentHelper.createSmsIntent(uri, scheme);
				startActivity(mapAppIntent);
				return true;
			} catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		/**
		 * Returns true when the link was handled outside the WebView, which then must not load it,
		 * and false to let the WebView load it. The checks run in order: app links, tel, sms and
		 * smsto (only without the native handler), mailto, geo, market, vnd.youtube, the
		 * native-handler branch, and finally the asset and about:blank cases.
		 */
		private boolean handleUrlOverride(WebView view, Uri uri)
		{
			String scheme = uri.getScheme();
			String uriText = uri.toString();
			if (UriUtils.isAppLink(uri))
			{
				if (!IntentHelper.openAppLink(Htmlarchive_1613404969_956d5fd20b.this, uri))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			} else if ("tel".equals(scheme))
			{
				// Phone links open the dialer with the number filled in, not a direct call.
				launchIntentOrToast(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
				return true;
			} else if (!useNativeHandler && ("sms".equals(scheme) || "smsto".equals(scheme)))
			{
				launchExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme))
			{
				launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme))
			{
				launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme))
			{
				launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme))
			{
				launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			} else if (useNativeHandler)
			{
				// If converting or opening throws, control falls to the toasts below. A non-null
				// finalUri there means the conversion succeeded and a later step failed, so the
				// converted URI is shown and recorded instead.
				Uri finalUri = null;
				try
				{
					if (UriUtils.shouldLoadInWebView(uri))
					{
						lastUrl = uriText;
						return false;
					} else
					{
						finalUri = IntentFactory.toExternalUri(uri);
						String url = finalUri.toString();
						try
						{
							IntentHelper.openInExternalApp(view.getContext(), url);
						} catch (ActivityNotFoundException e)
						{
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						lastUrl = url;
						return true;
					}
				} catch (Exception e)
				{
					// Fall through to the error messages below.
				}

				if (UriUtils.shouldLoadInWebView(uri))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
				} else if (finalUri != null)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(finalUri)), Toast.LENGTH_SHORT).show();
					lastUrl = finalUri.toString();
					return true;
				} else
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uriText;
				return true;
			}

			// The WebView's own asset URL is loaded as is, without changing lastUrl.
			if ("file:///android_asset/webkit/".equals(uriText))
			{
				return false;
			} else if ("about:blank".equalsIgnoreCase(uriText))
			{
				// A navigation to about:blank is replaced by lastUrl. If lastUrl had one of the
				// listed external schemes, it is sent through this method again so the external
				// app opens instead of the WebView loading it; otherwise lastUrl is loaded in the
				// WebView.
				uri = Uri.parse(lastUrl);
				boolean revert = false;
				if (uri != null)
				{
					scheme = uri.getScheme();
					if (("andromo".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) ||
					     "sms".equals(scheme) || "smsto".equals(scheme)))
					{
						revert = true;
					}
				}

				if (revert)
				{
					handleUrlOverride(view, uri);
				} else
				{
					view.loadUrl(lastUrl);
				}
				return true;
			}
			// An ordinary link is recorded and left for the WebView to load.
			lastUrl = uriText;
			return false;
		}

		/**
		 * Records the URI, then starts the intent; if that throws, the toast is shown unless
		 * messageId is 0.
		 */
		private boolean launchIntentOrToast(String action, Uri uri, int messageId)
		{
			lastUrl = uri.toString();
			try
			{
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e)
			{
				if (messageId != 0)
				{
					Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}

		@Override public void onLoadResource(WebView webView, String url)
		{
		}

		@Override public void onPageFinished(WebView webView, String url)
		{
			// Ends the loading state, collapses the refresh indicator and flushes cookies to
			// storage.
			pageLoading = false;
			if (refreshMenuItem != null)
			{
				MenuItemCompat.collapseActionView(refreshMenuItem);
			}
			CookieSyncManager.getInstance().sync();

			// After an error page is replaced by about:blank, the history is cleared, so the back
			// key no longer steps into the failed pages and instead goes to the activity.
			if (url.equals("about:blank"))
			{
				webView.clearHistory();
			}
		}

		@Override public void onPageStarted(WebView webView, String url, Bitmap favicon)
		{
			// about:blank is skipped so that currentUrl still names the page that failed to load.
			if (!url.equals("about:blank"))
			{
				currentUrl = url;
			}
			pageLoading = true;
			refreshMenuItem();
		}

		/**
		 * The older error callback passes the failing URL as a string, which goes straight to
		 * handleLoadError.
		 */
		@Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			handleLoadError(view, failingUrl);
		}

		@TargetApi(24)
		@Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			error.getErrorCode();
			handleLoadError(view, request.getUrl().toString());
		}

		@Override public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		{
			// Here webView is the activity field, not the view parameter. After the renderer dies
			// the WebView cannot be reused, so it is destroyed and nulled, and returning true
			// keeps the app process alive. Code that uses webView, such as onKeyDown, checks it
			// for null first.
			if (webView != null)
			{
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@Override public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}

		@TargetApi(24)
		@Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			return handleUrlOverride(view, request.getUrl());
		}

		@Override public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// A null or empty URL is consumed, so the WebView loads nothing, and lastUrl is set to
			// that value.
			if (url == null || url.equals(""))
			{
				lastUrl = url;
				return true;
			}
			return handleUrlOverride(view, Uri.parse(url));
		}
	}
}
