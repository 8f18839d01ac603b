/*
 * Hosts a web page where the driver chooses working areas, addressed by a prefix from the
 * application object plus the driver code. While the activity lives, the notification points at it
 * as its pending activity, and onDestroy restores the earlier one. JavaScript alert and confirm
 * calls are shown as native dialogs titled with the screen's name. Neither dialog can be dismissed
 * except by its buttons, so every script call gets an answer. The WebView is detached, cleared and
 * destroyed before the superclass's onDestroy.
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

public class DriverAreaSettingActivity extends BaseActivity {

    private TMobileNotification mNotification;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs a process-wide default handler, replacing any earlier one, so uncaught
        // exceptions on any thread reach an ExceptionHandler tied to this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        TMobile globalContext = (TMobile) getApplicationContext();

        mNotification = globalContext.getTMobileNotification();

        // Matched by restorePendingActivity in onDestroy.
        mNotification.setPendingActivity(this);

        setContentView(R.layout.activity_driver_area_setting);

        mWebView = (WebView) findViewById(R.id.webview_driver_area);

        // The default WebViewClient keeps links loading inside this WebView.
        mWebView.setWebViewClient(new WebViewClient());

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog dialog = new AlertDialog.Builder(DriverAreaSettingActivity.this)
                        .setTitle(R.string.driver_area_setting_activity_name)
                        .setMessage(message)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create();

                dialog.show();

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog alert = new AlertDialog.Builder(DriverAreaSettingActivity.this)
                        .setTitle(R.string.driver_area_setting_activity_name)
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
                        .create();

                alert.show();

                return true;
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        // Plain concatenation: the prefix must end with whatever the server expects right before
        // the driver code.
        mWebView.loadUrl(globalContext.mDriverAreaSettingDomain + globalContext.mDriverCode);
    }

    @Override
    protected void onDestroy() {
        // Restored before teardown, so the earlier pending activity is back in place first.
        mNotification.restorePendingActivity();

        ((ViewGroup) mWebView.getParent()).removeAllViews();
        // The view was removed from its parent above, as destroy() requires, along with any
        // siblings in that parent. History and cache are cleared and a blank page loaded to stop
        // page activity before destroy().
        mWebView.clearHistory();
        mWebView.clearCache(false);
        mWebView.loadUrl("about:blank");
        mWebView.destroy();

        super.onDestroy();
    }

}
