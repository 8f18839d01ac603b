/*
 * Shows a web page for the current driver inside a WebView. The page's JavaScript alert() and
 * confirm() calls are shown as native dialogs whose buttons send the answer back to the page.
 * onCreate registers this activity as the pending activity with the app-wide notification object,
 * and onDestroy restores it. onDestroy also detaches and tears down the WebView before the
 * activity is destroyed.
 */
package com.miroro.tmobile.aboutme;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.TMobileNotification;
import com.miroro.tmobile.base.BaseActivity;

public class EvaluateAgencyActivity extends BaseActivity{

    private WebView mWebView;
    private TMobileNotification mNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default uncaught-exception handler applies to every thread in the process. Each
        // activity that makes this call replaces the handler set by the one before.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(EvaluateAgencyActivity .this));

        TMobile mGlobalContext = (TMobile)getApplicationContext();

        mNotification = mGlobalContext.getTMobileNotification();
        // This call is paired with restorePendingActivity() in onDestroy, so the two must stay
        // balanced across the activity's lifetime.
        mNotification.setPendingActivity(this);

        setContentView(R.layout.activity_evaluate_agency);

        mWebView = (WebView) findViewById(R.id.webview_evaluate_agency);
        mWebView.setWebViewClient(new WebViewClient());
        // Returning true from these callbacks tells the WebView that the app shows the dialog
        // itself. The page's script then waits until result.confirm() or result.cancel() is
        // called.
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                // setCancelable(false) below means the dialog can only close through its button.
                // Without it, a back-press would close the dialog without ever resolving the
                // JsResult, and the page would be left waiting.
                new AlertDialog.Builder(EvaluateAgencyActivity.this)
                        .setTitle(R.string.evaluate_agency_activity_name)
                        .setMessage(message)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int wich) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            };

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
            {
                // The positive button makes the page's confirm() return true. The negative button
                // calls cancel(), which makes it return false.
                new AlertDialog.Builder(EvaluateAgencyActivity.this)
                        .setTitle(R.string.evaluate_agency_activity_name)
                        .setMessage(message)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            };
        });

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be on for the page's scripts to run, including the alert and confirm
        // calls handled above.
        webSettings.setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        // The driver code is appended to the domain string as is, with no separator and no
        // encoding. The domain value must therefore already end with the path or query part that
        // the code completes.
        mWebView.loadUrl(mGlobalContext.mDriverEvaluateAgencyDomain +
                mGlobalContext.mDriverCode);
    }

    @Override
    protected void onDestroy() {
        mNotification.restorePendingActivity();
        // The WebView is removed from its parent before destroy(), as WebView requires.
        // removeAllViews() also removes any siblings that share the same parent.
        ViewGroup parentLayout = (ViewGroup) mWebView.getParent();
        parentLayout.removeAllViews();

        mWebView.clearHistory();
        mWebView.clearCache(false);
        // Loading a blank page first stops any page that is still loading or running script. After
        // destroy(), no other WebView method may be called.
        mWebView.loadUrl("about:blank");
        mWebView.destroy();
        super.onDestroy();
    }
}
