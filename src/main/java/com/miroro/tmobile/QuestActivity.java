/*
 * Loads today's mission page for the driver and shows the page's JavaScript alert and confirm
 * calls as native dialogs titled "미션". The page URL is the quest domain, then today's yyyyMMdd
 * date, then a slash, then the driver code.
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

import java.text.SimpleDateFormat;
import java.util.Date;

public class QuestActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quest);		
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		TMobile appCtx = (TMobile)getApplicationContext();		

		mWebView =(WebView)findViewById(R.id.web_view_quest);
		mWebView.setWebViewClient(new WebViewClient());
		// Each dialog cannot be canceled, so the JsResult is settled only by a button: an alert by
		// confirm, a confirm dialog by confirm or cancel. Returning true tells the WebView that
		// the app shows the dialog.
		mWebView.setWebChromeClient(new WebChromeClient() {
			public boolean onJsAlert (WebView view, String url, String message, final JsResult result) {
			new AlertDialog.Builder(QuestActivity.this).setTitle("미션").setMessage(message).setPositiveButton("확인"
					, new DialogInterface.OnClickListener () {
				@Override
				public void onClick (DialogInterface dialog, int which) {
			result.confirm();}}).setCancelable(false).create().show();return true;}
			public boolean onJsConfirm (WebView view, String url, String message, final JsResult result) {
    		new AlertDialog.Builder(QuestActivity.this).setTitle("미션").setMessage(message)
    		.setPositiveButton("확인", new DialogInterface.OnClickListener (){
    			@Override
    			public void onClick (DialogInterface dialog, int which) {
    				result.confirm();}})
    				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    				result.cancel();}})
    				.setCancelable(false).create().show();return true;}});
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Built-in pinch zoom is enabled for the mission page.
		mWebView.getSettings().setBuiltInZoomControls(true);
		
		// No locale is given, so the default locale formats the eight-digit year-month-day path
		// segment.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String strDate = sdf.format(new Date());
		
		mWebView.loadUrl(appCtx.mQuestDomain + strDate + "/" + appCtx.mDriverCode);
		
	}

	@Override
	protected void onDestroy() {
		
		((ViewGroup)mWebView.getParent()).removeAllViews();
		// The WebView is detached, cleared, blanked and destroyed before super.onDestroy.
		mWebView.clearHistory();
		mWebView.clearCache(false);
		mWebView.loadUrl("about:blank");
		mWebView.destroy();		
		
		super.onDestroy();
	}
}
