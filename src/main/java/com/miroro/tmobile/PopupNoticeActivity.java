/*
 * Shows a notice page for the current driver code with a "don't show today" checkbox. The box is
 * hidden when the date saved under "appdate" matches today's date. When the activity is destroyed
 * with the box checked, today's date is saved, so a later visit on the same day hides the box.
 */
package com.miroro.tmobile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import com.miroro.tmobile.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PopupNoticeActivity extends BaseActivity {
	
	private WebView mWebView;
	private SharedPreferences preferences;

	private CheckBox chkTodayNoshow;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.activity_popup_notice);		

		TMobile appCtx = (TMobile)getApplicationContext();
		
		preferences 	= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mWebView		= (WebView)findViewById(R.id.webview_popup_notice);	
		mWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Links open inside this WebView instead of another app, loaded once here.
				view.loadUrl(url);
				
				// Returning true tells the WebView the link was handled here, so it does not load
				// the link a second time.
				return true;
			}
		});
		chkTodayNoshow	= (CheckBox) findViewById(R.id.chkTodayNoshow);
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The notice domain and driver code are joined with no separator, so the domain string
		// must end where the code should begin.
		mWebView.loadUrl(appCtx.mPopupNoticeDomain + appCtx.mDriverCode);

		String strLastDate = preferences.getString("appdate", "");		
		long nowTime		= System.currentTimeMillis(); 
		Date date 			= new Date(nowTime);
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String strToday	= sdfNow.format(date);
		
		// Both values are yyyyMMdd strings, so equal strings mean the same calendar day in the
		// default time zone.
		if (strLastDate.equals(strToday)) {
			
			chkTodayNoshow.setVisibility(View.GONE);
		} else {
		
			chkTodayNoshow.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onStop() {

		super.onStop();
		
		finish();
	}
	
	@Override
	protected void onDestroy() {
		
		((ViewGroup)mWebView.getParent()).removeAllViews();		
		mWebView.clearHistory();
		mWebView.clearCache(false);
		mWebView.loadUrl("about:blank");
		mWebView.destroy();
		
		try {
			
			// The check is read only here, and onStop finishes the activity, so leaving the screen
			// is what saves the choice.
			if (chkTodayNoshow.isChecked()) {
				
				long nowTime		= System.currentTimeMillis(); 
				Date date 			= new Date(nowTime);
				SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
				String strToday	= sdfNow.format(date);
				
				// commit writes synchronously; any exception here is ignored, and teardown goes on
				// to super.onDestroy.
				preferences.edit().putString("appdate",strToday).commit();	
			}
		} catch (Exception e) {
			
		}

		super.onDestroy();		
	}

}
