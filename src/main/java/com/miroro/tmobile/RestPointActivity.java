/*
 * Shows the rest-area map page. While the screen is open, it registers itself as the pending
 * activity of the shared notification object, and it restores the notification state when
 * destroyed.
 */
package com.miroro.tmobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miroro.tmobile.base.BaseActivity;

public class RestPointActivity extends BaseActivity {
	
	private WebView	mWebView;
	private TMobileNotification mNotification;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		mNotification = ((TMobile)getApplicationContext()).getTMobileNotification();
		
		mNotification.setPendingActivity(this);
		
		// RESULT_OK is set at once, so the caller gets it however the screen is closed.
		setResult(RESULT_OK);
		
		setContentView(R.layout.activity_setting_destination);
		
		mWebView =(WebView)findViewById(R.id.webview_open_destination);
		mWebView.setWebViewClient(new WebViewClient());
		// Only alert is shown as a native dialog; confirm and prompt keep the WebView's default
		// handling.
		mWebView.setWebChromeClient(new WebChromeClient() {
			public boolean onJsAlert (WebView view, String url, String message, final JsResult result) {
			new AlertDialog.Builder(RestPointActivity.this).setMessage(message).setPositiveButton("확인"
					, new DialogInterface.OnClickListener () {
				@Override
				public void onClick (DialogInterface dialog, int which) {
			result.confirm();}}).setCancelable(false).create().show();return true;}});
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.loadUrl(((TMobile)getApplicationContext()).address("https://helper.example/map_restArea.php"));
	}
	
	@Override
	protected void onDestroy() {

		// The notification state is restored before the WebView is torn down.
		mNotification.restorePendingActivity();
		
		((ViewGroup)mWebView.getParent()).removeAllViews();
		mWebView.clearHistory();
		mWebView.clearCache(false);
		mWebView.loadUrl("about:blank");
		mWebView.destroy();		
		
		super.onDestroy();
	}

}
