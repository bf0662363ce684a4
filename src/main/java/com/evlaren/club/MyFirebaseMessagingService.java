package com.evlaren.club;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the backend's pushes and hands each one to the open screen as the local
 * "pushNotification" broadcast: "type" as an int extra, every other data field as a string extra.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(Globals.logTag, "push received: " + remoteMessage.getData());
        Intent pushNotification = new Intent("pushNotification");
        for (Map.Entry<String, String> field : remoteMessage.getData().entrySet()) {
            if (field.getKey().equals("type")) {
                // Integer.parseInt throws on a non-numeric "type", and then no broadcast is sent
                // for this push.
                pushNotification.putExtra("type", Integer.parseInt(field.getValue()));
            } else {
                pushNotification.putExtra(field.getKey(), field.getValue());
            }
        }
        // A local broadcast only reaches receivers registered in this process. With none
        // listening, nothing here shows the push.
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
    }
}
