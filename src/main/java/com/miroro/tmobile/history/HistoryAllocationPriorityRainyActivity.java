/*
 * Shows the driver's rainy-day allocation benefit history in a WebView. The URL is the
 * application's rainy-history domain with the driver code appended. Unlike the other history
 * screens, it keeps the screen on while visible and enables no zoom controls. The activity takes
 * the shared TMobileNotification's pending-activity slot for its lifetime and releases it in
 * onDestroy. onDestroy also detaches, clears and destroys the WebView. Script alerts and confirms
 * become native dialogs that cannot be cancelled.
 */
package com.miroro.tmobile.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.TMobileNotification;
import com.miroro.tmobile.base.BaseActivity;

public class HistoryAllocationPriorityRainyActivity extends BaseActivity
{
	private WebView mWebView;
	/**
	 * Must be set in onCreate because onDestroy calls restorePendingActivity() on it without a
	 * null check.
	 */
	private TMobileNotification	mNotification;
		
	@Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        
        setContentView( R.layout.activity_allocation_priority_rainy_history );
        
        // Installed after setContentView here, so an exception thrown while inflating the layout
        // is not covered by this handler.
        Thread.setDefaultUncaughtExceptionHandler( new ExceptionHandler( this ) );
        
        // Both values are read from the application object once; the URL below does not change if
        // they change later.
        String driverCode                = (( TMobile ) getApplication() ).mDriverCode;
        String allocationHistoryUrl      = (( TMobile ) getApplication() ).mAllocationPriorityRainyHistoryDomain;
        
        mNotification = (( TMobile ) getApplication() ).getTMobileNotification();
        mNotification.setPendingActivity( this );
        
        // Keeps the display awake only while this window is visible; the flag is cleared with the
        // window.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        
        mWebView = ( WebView ) findViewById( R.id.webview_allocation_priority_rainy_history );

        // Enabled before the page is loaded so its scripts, including the alert and confirm calls
        // handled below, can run.
        mWebView.getSettings().setJavaScriptEnabled( true );

        // Keeps navigation from the history page inside this WebView.
        mWebView.setWebViewClient( new WebViewClient() );
        mWebView.setWebChromeClient( new WebChromeClient() 
        {
        	public boolean onJsAlert( WebView view, String url, String message, final JsResult result )
        	{
        		// The page's script waits until result.confirm() runs. setCancelable(false) makes
        		// the OK button the only way to close the dialog, and returning true marks the
        		// alert as handled here.
        		new AlertDialog.Builder( HistoryAllocationPriorityRainyActivity.this )
        		.setTitle( "우천시 출근 배차혜택" )
        		.setMessage( message )
        		.setPositiveButton( "확인", new DialogInterface.OnClickListener()
        		{
        			public void onClick(DialogInterface dialog, int which )
        			{
        				result.confirm();
        			}
        		})
        		.setCancelable( false )
        		.create()
        		.show();
        		
        		return true;
        	}
        	
        	public boolean onJsConfirm( WebView view, String url, String message, final JsResult result )
        	{
        		// OK resolves the page's confirm() to true and cancel resolves it to false; the
        		// back key cannot dismiss it unresolved.
        		new AlertDialog.Builder( HistoryAllocationPriorityRainyActivity.this )
        		.setTitle( "우천시 출근 배차혜택" )
        		.setMessage( message )
        		.setPositiveButton( "확인", new DialogInterface.OnClickListener()
        		{
        			public void onClick( DialogInterface dialog, int which )
        			{
        				result.confirm();
        			}
        		})
        		.setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener()
        		{
        			public void onClick( DialogInterface dialog, int which )
        			{
        				result.cancel();
        			}
        		})
        		.setCancelable( false )
        		.create()
        		.show();
        		
        		return true;
        	}
        });
        
        // The domain and driver code are concatenated with no separator, so the domain must
        // already end where the code belongs.
        mWebView.loadUrl( allocationHistoryUrl + driverCode );
    }
	
	@Override
	protected void onDestroy()
	{
		// Releases the slot claimed in onCreate before the WebView is taken apart.
		mNotification.restorePendingActivity();
		
		( ( ViewGroup ) mWebView.getParent() ).removeAllViews();
		
	    // The WebView is already detached from its parent here; clearCache(false) clears only the
	    // in-memory cache, not disk files.
	    mWebView.clearHistory();
	    mWebView.clearCache( false );
        mWebView.loadUrl( "about:blank" );     
        // Destroyed after it has been detached and blanked; nothing may touch mWebView afterwards.
        mWebView.destroy();        
    	
		super.onDestroy();
	}
}
