/*
 * Prepares the system notification for a push. The constructor registers the notification channel
 * on API 26 and later. customizedNotification caches any embedded agent into
 * Globals.notificationAgentList and wraps the push extras into a PendingIntent that opens
 * MainActivity. It returns a builder the caller still has to post. clearNotifications removes
 * every notification this app has shown.
 */
package com.evlaren.club;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the notification shown for a push; tapping it opens MainActivity with the push's extras.
 */
public class NotificationUtils {
    /**
     * Channel id shared by the channel registration and every builder; they must match or the
     * notification is dropped on API 26 and later.
     */
    private static final String CHANNEL_ID = "club_push";

    public NotificationUtils(Context context) {
        // Channels exist only from API 26; registering the same id again does not add a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public NotificationCompat.Builder customizedNotification(Context context, Intent intent) {
        // a push about an agent carries the agent, which MainActivity and AgentDetails then show
        String agent = intent.getStringExtra("agent");
        // The list is cleared before parsing, so it holds at most one agent. Malformed JSON leaves
        // it empty rather than keeping the previous agent.
        if (agent != null) {
            try {
                Globals.notificationAgentList.clear();
                Globals.notificationAgentList.add(new Agent(new JSONObject(agent)));
            } catch (JSONException e) {
                Log.e(Globals.logTag, "push agent could not be read: " + e.getMessage());
            }
        }

        Intent resultIntent = new Intent(context, MainActivity.class);
        // Copies every extra of the push, so MainActivity receives the same keys, including "type"
        // as an int.
        resultIntent.putExtras(intent);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent, so the newest push's extras replace older ones. FLAG_IMMUTABLE is
        // required from API 31.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("message"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
    }

    /**
     * Cancels every notification posted by this app, not just the push ones.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
