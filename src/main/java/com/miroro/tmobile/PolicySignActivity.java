/*
 * Shows the policy page in a WebView with a sign checkbox. Checking the box sets RESULT_OK and
 * closes the screen. Leaving the screen finishes it through onStop without a result being set, so
 * the caller gets the default canceled result.
 */
package com.miroro.tmobile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.miroro.tmobile.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PolicySignActivity extends BaseActivity {
	
	private WebView mWebView;
	private SharedPreferences preferences;

	private CheckBox chkSign;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// Replaces the default uncaught-exception handler for the whole process, not only for this
		// activity.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.activity_policy_sign);

		TMobile appCtx = (TMobile)getApplicationContext();
		
		preferences 	= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mWebView		= (WebView)findViewById(R.id.webview_popup_notice);	
		chkSign		= (CheckBox) findViewById(R.id.chkSign);
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The page address is passed through the application's address() before it is loaded.
		mWebView.loadUrl(appCtx.address("https://terms.example/policy_sign.html"));

		String strLastDate = preferences.getString("appdate", "");		
		long nowTime		= System.currentTimeMillis(); 
		Date date 			= new Date(nowTime);
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String strToday	= sdfNow.format(date);
		
		chkSign.setVisibility(View.VISIBLE);
		
		chkSign.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isCheck) {
				
				if (isCheck) {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		
	}

	@Override
	protected void onStop() {

		super.onStop();
		
		// Finishing on stop means the screen does not stay open in the background, so the box has
		// to be checked during one visit.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		
		((ViewGroup)mWebView.getParent()).removeAllViews();		
		// The WebView is detached first and then cleared, blanked and destroyed, all before
		// super.onDestroy.
		mWebView.clearHistory();
		mWebView.clearCache(false);
		mWebView.loadUrl("about:blank");
		mWebView.destroy();
		
		super.onDestroy();		
	}

}
