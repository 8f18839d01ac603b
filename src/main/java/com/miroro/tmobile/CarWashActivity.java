/*
 * Shows the car wash web page for the current driver and order in a WebView and turns the page's
 * JavaScript alerts and confirms into native dialogs. While open, it is registered as the
 * notification's pending activity.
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

public class CarWashActivity extends BaseActivity {
	private WebView mWebView;
	private TMobileNotification mNotification;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This handler is process-wide and replaces any earlier default for every thread.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		TMobile tmobile = (TMobile)getApplicationContext();
		
		mNotification = tmobile.getTMobileNotification();
		// Paired with restorePendingActivity in onDestroy on the same notification object.
		mNotification.setPendingActivity(this);
		
		setContentView(R.layout.activity_car_wash);
		mWebView = (WebView)findViewById(R.id.webview_car_wash);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// Returning true tells the WebView that the app shows the alert itself. The dialog
				// cannot be dismissed without pressing its button, so the page's waiting script
				// always has its result confirmed.
				new AlertDialog.Builder(CarWashActivity.this)
					.setTitle(R.string.car_wash_activity_name)
					.setMessage(message)
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
					}
				}).setCancelable(false).create().show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				// Confirm resolves to true on the positive button and false on cancel, with no way
				// to close the dialog without answering.
				new AlertDialog.Builder(CarWashActivity.this)
					.setTitle(R.string.car_wash_activity_name)
					.setMessage(message)
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				}).setCancelable(false).create().show();
				return true;
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		// The domain is a format string whose placeholders take the driver code and then the order
		// sheet sequence, in that order.
		mWebView.loadUrl(String.format(tmobile.mCarWashDomain, tmobile.mDriverCode, tmobile.mAllocationInfo.getOrderSheetSEQ()));
	}
	
	@Override
	protected void onDestroy() {
		// First undoes the pending-activity registration, then detaches the WebView from its
		// layout before clearing and destroying it.
		mNotification.restorePendingActivity();
		((ViewGroup)mWebView.getParent()).removeAllViews();
		mWebView.clearHistory();
		mWebView.clearCache(false);
		mWebView.loadUrl("about:blank");
		mWebView.destroy();
		super.onDestroy();
	}
}
