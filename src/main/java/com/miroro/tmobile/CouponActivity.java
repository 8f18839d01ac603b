/*
 * Shows the driver's coupon web page in a WebView and routes its JavaScript alerts and confirms
 * through native dialogs that share a fixed title.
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

public class CouponActivity extends BaseActivity {
	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		// Sets the default handler for every thread in the process, not just for this activity.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		TMobile tmobile = (TMobile)getApplicationContext();
		
		mWebView = (WebView)findViewById(R.id.web_view_coupon);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			// Returning true means the page waits until the button of this non-cancelable dialog
			// confirms the result.
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(CouponActivity.this)
					.setTitle("미션")
					.setMessage(message)
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
					}
				}).setCancelable(false).create().show();
				return true;
			}

			// The positive button confirms and the system cancel label cancels, so the script's
			// pending confirm is always answered.
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(CouponActivity.this)
					.setTitle("미션")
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
		// The URL is the coupon domain with the driver code appended directly, with no separator
		// added.
		mWebView.loadUrl(tmobile.mCouponDomain + tmobile.mDriverCode);
	}

	@Override
	protected void onDestroy() {
		((ViewGroup)mWebView.getParent()).removeAllViews();
		// Once the WebView is detached, its history is cleared, its in-memory cache is cleared
		// (false leaves disk files), and it loads a blank page before being destroyed.
		mWebView.clearHistory();
		mWebView.clearCache(false);
		mWebView.loadUrl("about:blank");
		mWebView.destroy();
		super.onDestroy();
	}
}
