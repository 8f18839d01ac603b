/*
 * Shows a title and body read from default shared preferences under "instant_title" and
 * "instant_body". Confirm blanks both keys and closes, so the same text is not shown again, while
 * leaving any other way keeps the stored values. While open it keeps the screen on and registers
 * as the notification's pending activity, which onDestroy restores.
 */
package com.miroro.tmobile.orderlist;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.TMobileNotification;
import com.miroro.tmobile.base.BaseActivity;

public class InstantMessageActivity extends BaseActivity {
    TextView txtTitle;
    EditText edtBody;
    Button btnConfirm;
    private SharedPreferences preferences;
    private TMobileNotification mNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(InstantMessageActivity.this));

        setContentView(R.layout.activity_instant_message);
        //set prefernce
        preferences = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext() );

        TMobile tmobile = (TMobile) getApplication();
        mNotification = tmobile.getTMobileNotification();
        mNotification.setPendingActivity(InstantMessageActivity.this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        btnConfirm = (Button)findViewById(R.id.btn_confirm);
        txtTitle = (TextView)findViewById(R.id.txt_message_title);
        edtBody = (EditText)findViewById(R.id.txt_message_body);

        //내용 설정
        txtTitle.setText(preferences.getString("instant_title", ""));
        // Missing keys fall back to empty text, so an unset message opens with a blank title and
        // body.
        edtBody.setText(preferences.getString("instant_body", ""));

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously before finish, so anything that reads these keys
                // next already sees the cleared values.
                preferences.edit()
                        .putString("instant_title", "")
                        .putString("instant_body", "")
                        .commit();
                InstantMessageActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        mNotification.restorePendingActivity();
        super.onDestroy();
    }
}
