/*
 * Hosts a web page whose URL is built from a template filled with app-wide order and driver
 * values. JavaScript dialogs from the page become native AlertDialogs. An alert, once
 * acknowledged, finishes the activity with RESULT_OK and sends a broadcast. A confirm only passes
 * the user's choice back to the page. onDestroy detaches the WebView and tears it down.
 */
package com.miroro.tmobile.orderlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.base.BaseActivity;

public class EndPoiSettingActivity extends BaseActivity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(EndPoiSettingActivity.this));

        // The application context is cast to TMobile to read the URL template, the allocation info
        // and the driver code used below.
        TMobile tmobile = (TMobile)getApplicationContext();

        setContentView(R.layout.activity_end_poi_setting);

        mWebView = (WebView)findViewById(R.id.web_view_end_poi_setting);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        mWebView.setWebViewClient(new WebViewClient());

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(EndPoiSettingActivity.this)
                        .setTitle(R.string.txt_end_poi_setting)
                        .setMessage(message)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();

                                // The "request_vehicle_end_poi" extra set to "1" lets the caller
                                // of startActivityForResult tell that this screen completed.
                                Intent intent = new Intent().putExtra("request_vehicle_end_poi", "1");
                                setResult(RESULT_OK, intent);
                                // RunFragment reloads the order on this broadcast
                                sendBroadcast(new Intent("com.miroro.tmobile.change_request_vehicle_end_poi"));
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();

                // Returning true tells the WebView this dialog is handled here, so it does not
                // show its own.
                return true;
            };

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(EndPoiSettingActivity.this)
                        .setTitle(R.string.txt_end_poi_setting)
                        .setMessage(message)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            };
        });

        // JavaScript must be on for the page's scripts, and so for the alert and confirm hooks
        // above.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        // The template's placeholders are filled in order with work date, order sheet sequence and
        // driver code, so its format specifiers must match these three arguments.
        mWebView.loadUrl(String.format(tmobile.mEndPoiSettingDomain,
                tmobile.mAllocationInfo.getOrderSheetWorkDate(),
                tmobile.mAllocationInfo.getOrderSheetSEQ(),
                tmobile.mDriverCode));
    }

    @Override
    protected void onDestroy() {
        ((ViewGroup) mWebView.getParent()).removeAllViews();
        // Teardown order: the WebView is first detached from its parent, then its history is
        // cleared and a blank page loaded, and destroy runs before super.onDestroy.
        mWebView.clearHistory();
        mWebView.clearCache(false);
        mWebView.loadUrl("about:blank");
        mWebView.destroy();
        super.onDestroy();
    }
}
