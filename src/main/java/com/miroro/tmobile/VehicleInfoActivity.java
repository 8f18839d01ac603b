/*
 * Shows the vehicle info page in a WebView, loading the URL held by the TMobile application object
 * with JavaScript enabled. A progress bar is reset and shown when a page starts, updated from the
 * chrome client's progress reports, and hidden when the page finishes. While the activity is alive
 * it is set as the notification's pending activity, and onDestroy calls restorePendingActivity and
 * then tears the WebView down.
 */
package com.miroro.tmobile;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.miroro.tmobile.base.BaseActivity;

public class VehicleInfoActivity extends BaseActivity {

    private TMobileNotification mNotification;
    private WebView mVehicleInfoWebView;
    private ProgressBar mProgressBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs an ExceptionHandler bound to this activity as the process-wide default for
        // uncaught exceptions on every thread.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        String url;

        // Throws ClassCastException if the application object is not a TMobile.
        TMobile mGlobalContext = (TMobile) getApplicationContext();

        url = mGlobalContext.mVehicleInfoDomain;

        // NOTIFICATION
        mNotification = mGlobalContext.getTMobileNotification();

        // NOTIFICATION : INSTALL PENDING ACTIVITY
        mNotification.setPendingActivity(this);

        // LAYOUT
        setContentView(R.layout.activity_vehicle_info);

        // PROGRESSBAR
        mProgressBar = findViewById(R.id.progressbar_vehicle_info);

        // WEBVIEW
        mVehicleInfoWebView = findViewById(R.id.webview_vehicle_info);

        // Each progress update is posted to the bar's own message queue, so it runs on the UI
        // thread whichever thread delivers the callback.
        mVehicleInfoWebView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.post(new Runnable() {
                    public void run() {
                        // Reset to 0 first so the bar does not briefly show the previous page's
                        // progress when a new page starts.
                        mProgressBar.setProgress(0);
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                });
            }
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.post(new Runnable() {
                    public void run() {
                        // INVISIBLE rather than GONE keeps the bar's layout space, so the page
                        // content does not shift when loading ends.
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });

        mVehicleInfoWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                mProgressBar.post(new Runnable() {
                    public void run() {
                        // progress is the WebChromeClient value from 0 to 100, so it suits a bar
                        // with the default maximum of 100.
                        mProgressBar.setProgress(progress);
                    }
                });
            }
        });

        WebSettings webSettings = mVehicleInfoWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        mVehicleInfoWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own page history; the activity closes only when
        // there is no earlier page.
        if(mVehicleInfoWebView.canGoBack()) {
            mVehicleInfoWebView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // NOTIFICATION
        mNotification.restorePendingActivity();

        // WEBVIEW
        ((ViewGroup) mVehicleInfoWebView.getParent()).removeAllViews();
        mVehicleInfoWebView.clearHistory();
        // Replacing the page with about:blank stops the loaded page's content before the WebView
        // is destroyed.
        mVehicleInfoWebView.loadUrl("about:blank");
        mVehicleInfoWebView.destroy();

        super.onDestroy();
    }
}
