/*
 * Shows a web page or a block of HTML from the launching intent inside a WebView, with JavaScript
 * enabled. onCreate builds the views and checks for an active network. It then loads the intent's
 * data URI, or else the HTML content extra; otherwise it shows an error dialog that finishes the
 * activity. A tapped link loads in place when it carries the internal prefix, or opens in another
 * app while this activity finishes. Each handled link is recorded in the reporting database, and
 * onResume sends a screen view for the URI to the analytics tracker.
 */
package com.evdaro.zone.lib.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.HitBuilders;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;
import com.evdaro.zone.lib.util.SimpleZoneDialogListener;
import com.evdaro.zone.lib.util.ZoneDialogFragment;

import org.apache.log4j.Logger;

public class WebviewActivity extends PageActivity
{
	protected WebView mWebView;
	private View mVeilView;
	private final Logger mLog = Logger.getLogger(WebviewActivity.class);
	private SlideDialogFragment mDialogFragment;
	
	private String mPageTitle;
    
	/**
	 * Links starting with this prefix stay inside the WebView after the prefix is removed.
	 */
	protected static final String WEBVIEW_INTERNAL_TAG = "webview:";
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        CookieSyncManager.createInstance(this);
        setContentView(R.layout.webview_zone_activity);
        
        ConnectivityManager mConnectivityManager = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
		
		// Only checks that some active network exists, not that it is connected.
		boolean networkStatus = (networkInfo != null);
        
        // Must run before any showContentError call, because that method hides mWebView and would
        // throw if it were still unset.
        initViews();
        
        if(networkStatus)
        {
            Intent intent = getIntent();
            try
            {
            	String uri = getUri();
            	String content = intent.getStringExtra("com.evdaro.extra.WEBVIEW_CONTENT");
            	mPageTitle = intent.getStringExtra("com.evdaro.extra.WEBVIEW_PAGE_TITLE");
            	if(mPageTitle != null) {
            		mZoneActionBar.setActionBarTitle(mPageTitle);
            	}
            	
                // The data URI wins over the content extra when both are present.
                if(uri != null)
                {
                	// When the URI carries the auth-token parameter, all WebView cookies are
                	// removed before loading and the URI is kept out of the debug log.
                	boolean hasAuthToken = uri.indexOf("nai_auth_token=")>-1;
                	if(hasAuthToken){
                		
                		CookieManager cookieManager = CookieManager.getInstance();
                		cookieManager.removeAllCookie();
                	}
                    // keep the auth token out of the log
                    mLog.debug("WebViewActivity.onCreate(): uri = " + (hasAuthToken ? "<redacted>" : uri));
                    mWebView.loadUrl(uri);
                }
                else if(content != null) //load in place of uri
                {
                	mLog.debug("WebViewActivity.onCreate(): content = " + content);
                	// The HTML is percent-encoded before loadData, so characters such as # and %
                	// are not read as URL syntax.
                	content = Uri.encode(content);
                	mWebView.loadData(content, "text/html", "utf-8");
                }
                else
                {
                    showContentError(R.string.no_content);
                    mLog.warn("No uri or content for WebViewActivity...");
                }
            }
            catch (Exception ex)
            {
                // Any exception while reading the intent or starting the load shows the
                // connection-error dialog instead.
                showContentError(R.string.zone_connection_error);
                mLog.error("WebViewActivity: error handling new intent...", ex);
            }
        }
        else
        {
            mLog.debug("WebViewActivity: No network connectivity");
            showContentError(R.string.zone_no_connectivity);
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        String uri = getUri();
        // The screen name uses the same redaction as onCreate, and a missing URI appears as the
        // text null.
        mLog.info("Setting screen name: WebView " + (uri != null && uri.indexOf("nai_auth_token=") > -1 ? "<redacted>" : uri));
        mTracker.setScreenName("Screen~WebView~" + (uri != null && uri.indexOf("nai_auth_token=") > -1 ? "<redacted>" : uri));
        mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, getString(R.string.zone_id)).build());
    }
    
    protected String getUri()
    {
        // Returns null when the intent has no data, which sends onCreate on to the content extra.
        return getIntent().getData() == null ? null : getIntent().getData().toString();
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews()
    {
        mWebView = (WebView)findViewById(R.id.webview);
		mWebView.setWebViewClient(createWebViewClient());
		mWebView.setWebChromeClient(createWebChromeClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mVeilView = findViewById(R.id.veilframe);
    }
    
    protected WebViewClient createWebViewClient()
	{
		WebViewClient client = new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				mLog.debug("WebView URL click: " + url);
				try
				{
					// Allow the app to intercept the request and instead call loadUrl
					if(url.startsWith(WEBVIEW_INTERNAL_TAG))
					{
						// Since startsWith already matched, index is 0 and the substring drops
						// just the prefix: webview:help.html loads help.html.
						int index = url.indexOf(WEBVIEW_INTERNAL_TAG); 
						url = url.substring(WEBVIEW_INTERNAL_TAG.length() + index,url.length());
						view.loadUrl(url);
					}
					else
					{
						// Otherwise just launch as VIEW and finish webview activity.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						// NEW_TASK is added and this activity finishes, so pressing back from the
						// opened app does not return to this page.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
					
					ReportingDB.insert(WebviewActivity.this, ReportItem.createWebviewLink(url, System.currentTimeMillis()));
					
					return true;
				}
				catch (Exception ex)
				{
					mLog.error("Error creating intent for URL: " + url, ex);
					// Returning false lets the WebView load the URL itself, for example when no
					// app can handle the view intent.
					return false;
				}
			}
		};
		
		
	    return client;
	}
    
    protected WebChromeClient createWebChromeClient()
    {
    	WebChromeClient client = new WebChromeClient()
		{
		};
		return client;
    }
    
    
    private void showContentError(int resourceId)
    {
        showContentError(getResources().getString(resourceId));
    }
    
    private void showContentError(String msg)
    {
    	mWebView.setVisibility(View.GONE);
    	
    	// An empty message hides the WebView without showing any dialog.
    	if (!Util.isEmptyString(msg))
        {
            mDialogFragment = ZoneDialogFragment.newInstance(R.string.acount_data_error_network,
                msg, R.string.button_ok, -1, -1, new SimpleZoneDialogListener(){
                
                @Override
                public void onDialogPositiveClick(DialogInterface dialog)
                {
                    dialog.cancel();
                    finish();
                }
            });
            
            // The dialog cannot be dismissed by back or an outside tap, so the user leaves through
            // OK, which cancels it and finishes the activity.
            mDialogFragment.setCancelable(false);
            mDialogFragment.show(getFragmentManager(), "webview_content_error");
        }
        
    }
    
    /**
     * The item callbacks from PageActivity are left empty, since the page content comes from the
     * WebView instead.
     */
    @Override
    public void updateItemView(DisplayableItem item)
    {
    }
    
    @Override
    public void addToView(DisplayableItem item)
    {
    }
    
    @Override
    protected void refreshView()
    {
    }
    
    @Override
    protected void clearView()
    {
    }
    
    /**
     * showVeil and hideVeil toggle the veil frame found in initViews and are protected for
     * subclasses.
     */
    protected void showVeil()
    {
    	mVeilView.setVisibility(View.VISIBLE);
    }
    
    protected void hideVeil()
    {
    	mVeilView.setVisibility(View.GONE);
    }
}
