/*
 * Shows a promotion area page for the current driver in a WebView and replaces the page's
 * JavaScript alert and confirm popups with native dialogs. On creation the activity registers
 * itself as the notification's pending activity. On destroy it restores that registration and
 * tears the WebView down.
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

public class PromotionAreaSettingActivity extends BaseActivity {
    private WebView mWebView;

    private TMobileNotification mNotification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the process-wide default uncaught exception handler, which affects all threads.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        TMobile globalContext = (TMobile)getApplicationContext();

        mNotification = globalContext.getTMobileNotification();
        mNotification.setPendingActivity(this);

        setContentView(R.layout.activity_promotion_area_setting);

        mWebView = (WebView)findViewById(R.id.webview_promotion_area);

        mWebView.setWebViewClient(new WebViewClient());
        // Returning true from these overrides makes the page wait until its JsResult is confirmed
        // or cancelled, so each dialog is non-cancelable and every button resolves the result.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(PromotionAreaSettingActivity.this)
                    .setTitle(R.string.promotion_area_setting_activity_name)
                    .setMessage(message)
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Resolves the page's alert call; until then the page stays blocked.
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
                new AlertDialog.Builder(PromotionAreaSettingActivity.this)
                    .setTitle(R.string.promotion_area_setting_activity_name)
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
                            // Cancel makes the page's confirm() return false; the positive button
                            // makes it return true.
                            result.cancel();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

                return true;
            }
        });
        // JavaScript is enabled so the page's alert and confirm calls reach the overrides above.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        // The driver code is appended directly to the configured domain with no separator added.
        mWebView.loadUrl(globalContext.mPromotionAreaSettingDomain + globalContext.mDriverCode);
    }

    @Override
    protected void onDestroy() {
        // Undoes setPendingActivity from onCreate before the WebView is torn down.
        mNotification.restorePendingActivity();

        ((ViewGroup) mWebView.getParent()).removeAllViews();
        // The WebView is detached from its parent first, then cleared, blanked and destroyed.
        mWebView.clearHistory();
        mWebView.clearCache(false);
        mWebView.loadUrl("about:blank");
        mWebView.destroy();

        super.onDestroy();
    }
}
