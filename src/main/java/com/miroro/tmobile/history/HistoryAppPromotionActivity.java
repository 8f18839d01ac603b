/*
 * Shows the driver's app promotion history in a WebView with JavaScript enabled. The page is
 * loaded from the application's promotion domain with the driver code appended. The activity holds
 * the notification's pending-activity slot and keeps the screen on while open. No WebViewClient is
 * set, so link taps follow the WebView's default handling.
 */
package com.miroro.tmobile.history;

import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.TMobileNotification;
import com.miroro.tmobile.base.BaseActivity;

public class HistoryAppPromotionActivity extends BaseActivity {

    private WebView mWebView;
    private TMobileNotification mNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_app_promotion_history);

        mNotification = ((TMobile) getApplication()).getTMobileNotification();
        // Paired with restorePendingActivity() in onDestroy.
        mNotification.setPendingActivity(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mWebView = (WebView) findViewById(R.id.webview_app_promotion_history);
        mWebView.getSettings().setJavaScriptEnabled(true);

        String mDriverCode = ((TMobile) getApplication()).mDriverCode;
        String mUrl = ((TMobile) getApplication()).mAppPromotionHistoryDomain;
        // Direct concatenation, so the domain value must end where the driver code starts.
        mWebView.loadUrl(mUrl + mDriverCode);
    }

    @Override
    protected void onDestroy() {
        mNotification.restorePendingActivity();

        // Loads a blank page so the history page stops running before the activity goes away.
        mWebView.loadUrl("about:blank");

        super.onDestroy();
    }
}
