/*
 * Shows the driver's "plus" allocation priority history in a WebView. The page is loaded from the
 * application's plus-history domain with the driver code appended. The activity claims the shared
 * TMobileNotification's pending-activity slot in onCreate and gives it back in onDestroy. Teardown
 * then detaches, clears and destroys the WebView. Page alerts and confirms are routed to native
 * dialogs that must be answered with a button.
 */
package com.miroro.tmobile.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.TMobileNotification;
import com.miroro.tmobile.base.BaseActivity;

public class HistoryAllocationPriorityCandyPlusActivity extends BaseActivity
{
	private TMobileNotification	mNotification;
	/**
	 * Created in onCreate and torn down in onDestroy; nothing else holds it.
	 */
	private WebView				mWebView;
		
	@Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        
        Thread.setDefaultUncaughtExceptionHandler( new ExceptionHandler( this ) );
        
        TMobile globalContext	= ( TMobile ) getApplicationContext();
		mNotification	= globalContext.getTMobileNotification(); 
		// Must be undone by restorePendingActivity() in onDestroy, which this class does before
		// releasing the WebView.
		mNotification.setPendingActivity( this );
		
		setContentView( R.layout.activity_history_allocation_priority_candy_plus );
		
        mWebView	= ( WebView ) findViewById( R.id.web_view_history_allocation_priority_candy_plus );                
        // Without a WebViewClient, link taps would leave this WebView; with it, navigation stays
        // in place.
        mWebView.setWebViewClient( new WebViewClient() );
        mWebView.setWebChromeClient( new WebChromeClient() 
        {
	    	public boolean onJsAlert( WebView view, String url, String message, final JsResult result )
	    	{
	    		// The page stays blocked until result.confirm() is called. The dialog cannot be
	    		// cancelled, so dismissing it always goes through that button, and returning true
	    		// stops the WebView from showing its own alert.
	    		new AlertDialog.Builder( HistoryAllocationPriorityCandyPlusActivity.this )
	    		.setTitle( "로얄젤리" )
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
	    		// Resolves the page's confirm() as true on OK and false on cancel; either button
	    		// ends the wait.
	    		new AlertDialog.Builder( HistoryAllocationPriorityCandyPlusActivity.this )
	    		.setTitle( "로얄젤리" )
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

        // JavaScript must be on before loadUrl, or the page's scripts and its alert/confirm calls
        // never run.
        mWebView.getSettings().setJavaScriptEnabled( true );
        mWebView.getSettings().setBuiltInZoomControls( true );
                
        // The domain and driver code are joined directly, so the stored domain must end where the
        // code is meant to start.
        mWebView.loadUrl( globalContext.mAllocationPriorityCandyPlusHistoryDomain + globalContext.mDriverCode );
    }
	
	@Override
	protected void onDestroy()
	{
		// Gives back the slot claimed in onCreate before anything else is released.
		mNotification.restorePendingActivity();
		
		( ( ViewGroup ) mWebView.getParent() ).removeAllViews();
		
	    mWebView.clearHistory();
	    // Detached first, then history and in-memory cache are cleared; false leaves cached disk
	    // files in place.
	    mWebView.clearCache( false );
        mWebView.loadUrl( "about:blank" );
        // Called last, after the view is detached and blanked; any later use of mWebView is
        // invalid.
        mWebView.destroy();
        
		super.onDestroy();
	}
}
