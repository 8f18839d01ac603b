/*
 * Hosts a web page for the driver's inside-call settings, addressed by a prefix from the
 * application object plus the driver code. While the activity exists, it is the notification's
 * pending activity, and the previous one is restored on destroy. JavaScript alerts show as native
 * dialogs closable only by their button. The WebView is detached, cleared and destroyed before the
 * superclass's onDestroy runs.
 */
package com.miroro.tmobile.settings;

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

public class InsideCallSettingActivity extends BaseActivity {

    private TMobileNotification mNotification;
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the default uncaught exception handler for every thread in the process, replacing
        // any earlier one, to one bound to this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        TMobile globalContext = (TMobile) getApplicationContext();

        mNotification = globalContext.getTMobileNotification();
        // Undone by restorePendingActivity in onDestroy, so notifications point here only while
        // this screen is alive.
        mNotification.setPendingActivity(this);

        setContentView(R.layout.activity_insidecall_setting);

        mWebView = (WebView) findViewById(R.id.webview_insidecall_setting);

        // A default WebViewClient keeps navigation inside this WebView instead of an external
        // browser.
        mWebView.setWebViewClient(new WebViewClient());

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(InsideCallSettingActivity.this)
                        .setMessage(message)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        // No separator is inserted, so the prefix must already end where the driver code belongs.
        mWebView.loadUrl(globalContext.mInsideCallSettingDomain + globalContext.mDriverCode);
    }

    @Override
    protected void onDestroy() {
        // Restored first, so the notification's earlier target is back before the WebView is
        // destroyed.
        mNotification.restorePendingActivity();

        ((ViewGroup) mWebView.getParent()).removeAllViews();
        // The view was detached just above, which destroy() requires, and that call also removes
        // any siblings. History and cache are cleared and a blank page loaded before destroy()
        // frees the view.
        mWebView.clearHistory();
        mWebView.clearCache(false);
        mWebView.loadUrl("about:blank");
        mWebView.destroy();

        super.onDestroy();
    }
}
