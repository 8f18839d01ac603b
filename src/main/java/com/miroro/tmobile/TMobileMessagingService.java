/*
 * Receives Firebase push messages, storing each new token and showing each message's title and
 * body on the instant message screen through preferences.
 */
package com.miroro.tmobile;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.miroro.tmobile.orderlist.InstantMessageActivity;

import java.util.Map;

/**
 * 푸시 메시지 수신: 토큰은 로그인(FcmToken)에 쓰고, 받은 메시지는 InstantMessageActivity로 보여준다.
 */
public class TMobileMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // commit writes synchronously, so the token is saved before the callback returns.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("FcmToken", token).commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String body = data.get("body");
        // A notification payload overrides title and body taken from the data map.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }

        // Saved before the screen starts, with nulls stored as empty strings.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putString("instant_title", title == null ? "" : title)
                .putString("instant_body", body == null ? "" : body)
                .commit();
        // A service has no task of its own, hence FLAG_ACTIVITY_NEW_TASK.
        startActivity(new Intent(this, InstantMessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
