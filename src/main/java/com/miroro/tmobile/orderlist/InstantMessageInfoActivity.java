/*
 * Displays a message passed as JSON in the "notifyMessageRequest" intent extra and keeps Confirm
 * disabled for closeTime seconds. Confirm sends a NotifyMessageResponse carrying the message's idx
 * and send type over the app's shared socket on a background thread, then finishes. Back is
 * ignored, so the user can only leave through Confirm. onDestroy broadcasts to the network service
 * alarm action and drops the pending enable.
 */
package com.miroro.tmobile.orderlist;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.Messages.NotifyMessageRequest;
import com.miroro.tmobile.Messages.NotifyMessageResponse;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.network.ProtocolMessage;
import com.miroro.tmobile.network.TmobileSocket;

public class InstantMessageInfoActivity extends AppCompatActivity {
    TextView txtTitle;
    EditText edtBody;
    Button btnConfirm;
    private TmobileSocket mSocket;
    private TMobile mGlobalContext;
    private boolean SuccessYN = false;
    private Handler delay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(InstantMessageInfoActivity.this));
        setContentView(R.layout.activity_instant_message_info);

        mGlobalContext = (TMobile)getApplicationContext();
        mSocket = mGlobalContext.getTmobileSocket();

        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        String notifyMessageInfo = extra.getString("notifyMessageRequest");
        Gson gson = new Gson();
        // Gson maps the JSON onto NotifyMessageRequest's fields, and the parsed request is final
        // so the click handler below can use it.
        final NotifyMessageRequest notifyMessageRequest = gson.fromJson(notifyMessageInfo, NotifyMessageRequest.class);

        txtTitle = (TextView)findViewById(R.id.txt_message_title);
        edtBody = (EditText)findViewById(R.id.txt_message_body);
        btnConfirm = (Button)findViewById(R.id.btn_confirm);

        String title = notifyMessageRequest.getHeadText();
        // An empty head text hides the title view instead of showing an empty line.
        if (title.equals("")) {
            txtTitle.setVisibility(View.GONE);
        } else {
            txtTitle.setText(title);
        }
        edtBody.setText(notifyMessageRequest.getBodyText());
        btnConfirm.setEnabled(false);
        btnConfirm.setBackgroundColor(Color.GRAY);

        // With closeTime 5, the button reads "(5 초 후 확인 가능)" and is enabled after 5000 ms. With 0
        // or less, no countdown text is set and the enable runnable runs as soon as the main loop
        // gets to it.
        final int closeTime = notifyMessageRequest.getCloseTime();
        if(closeTime > 0){
            btnConfirm.setText("("+closeTime+" 초 후 확인 가능)");
        }
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The socket write runs off the main thread because Android rejects network I/O on
                // the UI thread. The activity finishes right away without waiting for the write.
                new Thread(new Runnable() {
                public void run() {
                        Gson gson = mGlobalContext.getGson();
                        NotifyMessageResponse notifyMessageResponse = new NotifyMessageResponse(notifyMessageRequest.getIdx(), notifyMessageRequest.getSendType());
                        String message = gson.toJson(notifyMessageResponse);
                        ProtocolMessage protocolMessage = new ProtocolMessage(message);
                        mSocket.write(protocolMessage.toBytes());
                    }
                }).start();

                SuccessYN = true;
                finish();
            }
        });

        final Drawable dbtn = ContextCompat.getDrawable(InstantMessageInfoActivity.this, R.drawable.selector_btn_main_subscription);
        // closeTime초 뒤 확인 버튼 활성화
        delay = new Handler();
        delay.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnConfirm.setEnabled(true);
                btnConfirm.setBackground(dbtn);
                btnConfirm.setText("확  인");
            }
        }, (closeTime*1000));
    }

    @Override
    public void onBackPressed() {

    }


    @Override
    protected void onDestroy() {
        Intent ServiceIntent = new Intent("com.miroro.tmobile.NetworkService.alarm");
        // The "type" extra tells the receiver which screen closed.
        ServiceIntent.putExtra("type", "InstantMessageInfoActivity");
        sendBroadcast(ServiceIntent);
        // Drops a pending enable of Confirm so it cannot keep the closed screen alive.
        delay.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
