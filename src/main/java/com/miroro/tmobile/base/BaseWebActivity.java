/*
 * Base screen that loads one server web page chosen by the subclass's getUrl and routes the page's
 * JavaScript alert and confirm calls to native dialogs. onCreate registers the screen with the
 * status notification so tapping it returns here, and onDestroy undoes that and tears down the
 * WebView.
 */
package com.miroro.tmobile.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.TMobileNotification;

/**
 * 기사별 웹 페이지 하나를 보여주는 화면. 페이지의 alert, confirm은 앱의 대화상자로 띄운다.
 */
public abstract class BaseWebActivity extends BaseActivity {

    private WebView mWebView;
    private TMobileNotification mNotification;

    //불러올 주소
    protected abstract String getUrl(TMobile globalContext);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler each time any web screen is created; it stays
        // in place after the screen closes.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_web);

        TMobile globalContext = (TMobile) getApplicationContext();
        mNotification = globalContext.getTMobileNotification();
        mNotification.setPendingActivity(this);

        mWebView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(BaseWebActivity.this)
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

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // OK resolves the page's confirm() to true and cancel to false; as with alert, the
                // dialog cannot be dismissed without one of them.
                new AlertDialog.Builder(BaseWebActivity.this)
                        .setMessage(message)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(getUrl(globalContext));
    }

    @Override
    protected void onDestroy() {
        mNotification.restorePendingActivity();
        // A blank page first unloads the current page and its scripts before destroy frees the
        // WebView.
        mWebView.loadUrl("about:blank");
        mWebView.destroy();
        super.onDestroy();
    }
}
