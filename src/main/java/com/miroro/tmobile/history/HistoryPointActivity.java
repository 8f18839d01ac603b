/*
 * Shows the driver's point history as a web page in a WebView with JavaScript enabled and the
 * screen kept on. The page address is built from values stored on the application object, and the
 * activity registers itself with the app's notification helper for as long as it lives.
 */
package com.miroro.tmobile.history;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.TMobileNotification;
import com.miroro.tmobile.base.BaseActivity;

public class HistoryPointActivity extends BaseActivity {

    private WebView mWebView;
    private TMobileNotification mNotification;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_point_history);
        mNotification = ((TMobile) getApplication()).getTMobileNotification();
        // Paired with restorePendingActivity in onDestroy.
        mNotification.setPendingActivity(this);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mWebView = (WebView) findViewById(R.id.webview_point_history);
        mWebView.getSettings().setJavaScriptEnabled(true);
        final String driverCode = ((TMobile) getApplication()).mDriverCode;
        final String domain = ((TMobile) getApplication()).mPointHistoryDomain;

        // Domain and driver code are joined with no separator, so mPointHistoryDomain must end
        // where the code belongs: a domain ending in "=" followed by code D100 loads "...=D100".
        mWebView.loadUrl(domain + driverCode);

    }

    @Override
    protected void onDestroy() {
        mNotification.restorePendingActivity();
        // Loading a blank page replaces the current page before the activity is torn down.
        mWebView.loadUrl("about:blank");
        super.onDestroy();
    }

}
