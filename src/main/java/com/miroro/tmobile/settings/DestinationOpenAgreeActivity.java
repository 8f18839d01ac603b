/*
 * Shows an agreement page and lets the driver ask for permission to view destinations by typing a
 * fixed phrase. The request is serialized to JSON, wrapped in a ProtocolMessage and written to the
 * application's shared socket on a background thread. Replies reach onReceive, which parses the
 * type and posts matching responses to mHandler. The handler callback hides the progress bar and,
 * on success, sets a flag on the application object and finishes. The listener registered in
 * onCreate is removed in onDestroy, together with any queued handler messages.
 */
package com.miroro.tmobile.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.Messages.CommonMessageField;
import com.miroro.tmobile.Messages.AbstractMessage;
import com.miroro.tmobile.Messages.DestViewAgreeRequest;
import com.miroro.tmobile.Messages.DestViewAgreeResponse;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.TMobileNotification;
import com.miroro.tmobile.base.BaseActivity;
import com.miroro.tmobile.network.AbstractSocket;
import com.miroro.tmobile.network.ProtocolMessage;
import com.miroro.tmobile.network.SocketListener;
import com.miroro.tmobile.network.TmobileSocket;

import java.nio.channels.Selector;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DestinationOpenAgreeActivity extends BaseActivity implements SocketListener {

    private final String tag = "DestinationOpenAgreeActivity";

    /**
     * Created while the activity instance is constructed on the main thread, so the callback runs
     * on the UI thread, where views may be touched.
     */
    private final Handler mHandler = new Handler(new ReceiveHandlerCallback());

    private TMobile mGlobalContext;

    private TMobileNotification mNotification;

    WebView mWebView;
    EditText edtAgree;
    Button btnAgree;
    TextView txtAgency, txtId, txtDate;

    private TmobileSocket mSocket;

    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        setContentView(R.layout.activity_enddongview_agree);

        mGlobalContext = (TMobile) getApplicationContext();

        // The socket is owned by the application and shared. This activity only adds and removes
        // itself as a listener and never closes it.
        mSocket = mGlobalContext.getTmobileSocket();

        mSocket.registerSocketListener(this);

        mNotification = mGlobalContext.getTMobileNotification();
        mNotification.setPendingActivity(this);

        mWebView = (WebView) findViewById(R.id.webViewAgree);
        edtAgree = (EditText) findViewById(R.id.edtAgree);
        btnAgree = (Button) findViewById(R.id.btnAgree);
        mProgressBar = (ProgressBar) findViewById(R.id.dest_agree_progressbar);
        txtAgency = findViewById(R.id.txtAgency);
        txtId = findViewById(R.id.txtId);
        txtDate = findViewById(R.id.txtDate);

        mWebView.setWebViewClient(new WebViewClient());

        mWebView.setWebChromeClient(new WebChromeClient());

        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.loadUrl(mGlobalContext.address("http://203.0.113.12:59801/DestViewAgree.html"));


        // MM and dd are zero-padded, and the Korean unit words are fixed text inside the pattern.
        SimpleDateFormat df = new SimpleDateFormat("yyyy년 MM월 dd일", Locale.getDefault());
        Date currentTime = new Date();
        String dateString = df.format(currentTime);

        txtAgency.setText("소 속 : " + mGlobalContext.mDriverAgency);
        txtId.setText("성 명 : " + mGlobalContext.mDriverName);
        txtDate.setText("요청일 : " + dateString);

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Exact, case-sensitive match with no trimming, so a trailing space fails and
                // shows the toast instead.
                if(edtAgree.getText().toString().equals("요청합니다")){
                    requestDestViewAgree();
                } else{
                    Toast.makeText(mGlobalContext, "요청합니다 라고 입력하셔야 합니다.",Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    @Override
    protected void onDestroy() {

        // Dropping queued messages keeps a late response from touching destroyed views or calling
        // finish again.
        if(mHandler != null) {mHandler.removeCallbacksAndMessages(null);}

        // Without this, the shared socket would keep a reference to this destroyed activity and
        // keep calling it.
        if (mSocket != null) {mSocket.unregisterSocketListener(this);}

        mNotification.restorePendingActivity();

        ((ViewGroup) mWebView.getParent()).removeAllViews();
        mWebView.clearHistory();
        mWebView.clearCache(false);
        mWebView.loadUrl("about:blank");
        mWebView.destroy();

        super.onDestroy();
    }

    private void requestDestViewAgree() {
        // Shown here and hidden only when a DEST_VIEW_AGREE_RESPONSE is handled.
        mProgressBar.setVisibility(View.VISIBLE);

        // The socket write runs off the UI thread. Each button tap starts a new thread and sends
        // another request.
        new Thread(new Runnable() {

            @Override
            public void run() {

                Gson gson = mGlobalContext.getGson();

                DestViewAgreeRequest destViewAgreeRequest = new DestViewAgreeRequest(mGlobalContext.mDriverCode);

                // The request JSON is wrapped in the protocol envelope, and toBytes gives the form
                // the socket writes.
                ProtocolMessage pm = new ProtocolMessage(gson.toJson(destViewAgreeRequest));

                mSocket.write(pm.toBytes());
            }
        }).start();

    }

    private class ReceiveHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Dispatches on the message type that onReceive placed in what.
            switch (msg.what) {
                // destination view agree response
                case CommonMessageField.Type.DEST_VIEW_AGREE_RESPONSE:
                    mProgressBar.setVisibility(View.GONE);

                    // onReceive puts a DestViewAgreeResponse in obj for this type, so the cast
                    // holds.
                    DestViewAgreeResponse destViewAgreeResponse = (DestViewAgreeResponse) msg.obj;

                    Log.v("SPG", "DEST_VIEW_AGREE_RESPONSE : " + destViewAgreeResponse.getSuccessYN());

                    // Only the value 1 counts as success. Any other value leaves the screen open
                    // with the bar hidden, so the driver can try again.
                    if (destViewAgreeResponse.getSuccessYN() == 1) {
                        // Stored on the application object, so the agreement outlives this
                        // activity.
                        mGlobalContext.mDestViewAgree = 1;

                        //finish activity
                        finish();
                    }
                    break;

                default:
                    break;
            }

            // Every message counts as handled, whatever its type.
            return true;
        }
    }

    @Override
    public void onConnect(AbstractSocket socket) {
    }

    @Override
    public void onClose(AbstractSocket socket) {
    }

    @Override
    public void onThrow(AbstractSocket socket, Throwable e) {
        if (e != null) {
            // Only a Throwable whose message is exactly "reconnected" posts a notice. Other errors
            // and a null throwable are ignored here.
            if ("reconnected".equals(e.getMessage())) {
                // reconnect notice
                mHandler.sendEmptyMessage(CommonMessageField.Type.RECONNECTED_COMPLETE);
            }
        }
    }

    @Override
    public void onReceive(AbstractSocket socket, ProtocolMessage pm) {
        Gson gson = mGlobalContext.getGson();

        String pmString = pm.toString();

        // First pass reads only the shared type field. The same text is parsed again below into
        // the concrete response class.
        AbstractMessage message = gson.fromJson(pmString, AbstractMessage.class);

        int type = message.getType();

        // destination view agree response
        if (type == CommonMessageField.Type.DEST_VIEW_AGREE_RESPONSE) {
            DestViewAgreeResponse response = gson.fromJson(pmString, DestViewAgreeResponse.class);

            // Message.obtain reuses a pooled Message: the type goes in what and the parsed
            // response in obj.
            Message msg = Message.obtain(mHandler, message.getType(), response);

            mHandler.sendMessage(msg);

        }
    }

    @Override
    public int onSelect(AbstractSocket socket, Selector selector) {
        // Registers nothing with the selector. This listener only consumes received messages.
        return 0;
    }
}
