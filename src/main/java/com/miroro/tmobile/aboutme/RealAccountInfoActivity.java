/*
 * Shows the driver's real-account page in a WebView, whose URL ends in the encrypted and
 * URL-encoded driver code. The page's alert() and confirm() calls appear as native dialogs with
 * fixed titles, and the chosen button is sent back to the page. onCreate marks this activity as
 * pending on the shared notification object, and onDestroy restores that and tears down the
 * WebView.
 */
package com.miroro.tmobile.aboutme;

import android.app.Activity;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RealAccountInfoActivity extends BaseActivity {
    private WebView mWebView;
    private TMobileNotification mNotification;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
                this));

        TMobile mGlobalContext = (TMobile) getApplicationContext();
        mNotification = mGlobalContext.getTMobileNotification();

        mNotification.setPendingActivity(this);

        // The result is RESULT_OK however the page is left; it is set before finish hands it back.
        setResult(Activity.RESULT_OK);

        // This layout and WebView id are shared with the destination-setting screen.
        setContentView(R.layout.activity_setting_destination);

        mWebView = (WebView) findViewById(R.id.webview_open_destination);
        mWebView.setWebViewClient(new WebViewClient());
        // Returning true from each callback makes the page's script wait until the dialog button
        // calls confirm() or cancel(). Because setCancelable(false) is set, every dialog ends in
        // one of those calls.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(RealAccountInfoActivity.this)
                    .setTitle("트리콜")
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
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(RealAccountInfoActivity.this)
                        .setTitle("출금신청")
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
            }
        });
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be on for the page's scripts, and so for the alert and confirm calls
        // above, to work.
        webSettings.setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        String encUserCode = null;

        try {
            // The encrypted code is URL-encoded as UTF-8, so any character that is reserved in
            // URLs is sent escaped and does not change the URL's structure.
            encUserCode = mGlobalContext.encryption(mGlobalContext.mDriverCode);
            mWebView.loadUrl(mGlobalContext.mRealAccountInfoDomain + URLEncoder.encode(encUserCode, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        mNotification.restorePendingActivity();
        // The WebView is removed from its parent before destroy(), as WebView requires. Loading a
        // blank page first stops any running page.
        ViewGroup parentLayout = (ViewGroup) mWebView.getParent();
        parentLayout.removeAllViews();

        mWebView.clearHistory();
        mWebView.clearCache(false);
        mWebView.loadUrl("about:blank");
        mWebView.destroy();

        super.onDestroy();
    }
}
