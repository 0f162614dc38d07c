/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. A data payload is copied into a
 * Bundle and offered to AppInitializer. If AppInitializer recognises it, the payload is handled
 * only when the "pref_send_push_notification" preference is on. Otherwise a one-time
 * MyFirebaseWorker job is enqueued through WorkManager. Separately, a notification payload's body
 * is posted as a local notification that opens HomeActivity. New tokens go to sendTokenToServer.
 */
package com.belvidor.android.widgets.battery;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.belvidor.android.widgets.battery.activity.HomeActivity;
import com.belvidor.android.widgets.battery.utility.MyFirebaseWorker;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import analytics.AppInitializer;
import resources.DrawableRes;
import resources.StringRes;

public class MyFcmMessageListenerService extends FirebaseMessagingService {

    /**
     * Called when message is received.
     *
     * @param message the message.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.v("MyFirebaseMsgService", "From: " + message.getFrom());

        // Read on every message because the push opt-out flag can change between messages.
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        AppInitializer appInitializer = AppInitializer.getInstance(getApplicationContext());

        // Catching Throwable keeps a malformed payload or a failing handler from crashing the
        // service; the error is only logged and the message is dropped.
        try {
            // A message may carry both a data and a notification payload, and the two branches run
            // independently, so one message can trigger both.
            if (message.getData().size() > 0) {
                Bundle params = new Bundle();
                // The data map is copied into a Bundle because AppInitializer's canHandle and
                // handle take a Bundle; duplicate keys cannot occur since the source is a map.
                for (Map.Entry<String, String> entry: message.getData().entrySet()) {
                    params.putString(entry.getKey(), entry.getValue());
                }

                // Data payloads the push handler recognises are shown by it, others start the worker.
                if (appInitializer.canHandle(params)) {
                    // The default of true means users who never touched the setting still get
                    // pushes; when it is false, a recognised payload is dropped and no worker is
                    // scheduled either.
                    if (defaultSharedPreferences.getBoolean("pref_send_push_notification", true)) {
                        appInitializer.handle(getApplicationContext(), params);
                    }
                } else {
                    scheduleSyncWorker();

                    Log.v("MyFirebaseMsgService", "message");
                }
            }

            // Checked after the data branch, not instead of it, so a combined message is processed
            // twice in different ways.
            if (message.getNotification() != null) {
                Log.v("MyFirebaseMsgService", "Message Notification Body: " + message.getNotification().getBody());
                showNotification(message.getNotification().getBody());
            }
        } catch (Throwable t) {
            Log.v("MyFirebaseMsgService", "Error parsing FCM message", t);
        }
    }

    /**
     * Called when the FCM registration token is refreshed.
     */
    @Override
    public void onNewToken(String token) {
        // Only the fact of a refresh is logged, not the token value itself.
        Log.v("MyFirebaseMsgService", "Refreshed token");

        sendTokenToServer(token);
    }

    /**
     * Each call builds and enqueues a fresh request rather than unique work, so two unrecognised
     * messages in a row queue two separate worker runs.
     */
    private void scheduleSyncWorker() {
        // Run MyFirebaseWorker once
        OneTimeWorkRequest workRequest =
                new OneTimeWorkRequest.Builder(MyFirebaseWorker.class)
                        .build();

        // Enqueue
        WorkManager.getInstance(this).beginWith(workRequest).enqueue();
    }

    /**
     * Hook for passing the new token to a server; currently does nothing.
     *
     * @param token The new token.
     */
    private void sendTokenToServer(String token) {

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void showNotification(String messageBody) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions. FLAG_ONE_SHOT
        // lets the tap be delivered only once. FLAG_ACTIVITY_CLEAR_TOP above reuses an existing
        // HomeActivity by removing activities stacked on top of it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // The builder and the channel created below must use this same id, or the notification has
        // no channel on Android 8.0 and later.
        String channelId = "firebase_channel";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(DrawableRes.notification_icon)
                        .setContentTitle(getString(StringRes.notification_title))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(StringRes.notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        Log.v("MyFirebaseMsgService", "sending notif");
        // A fixed notification id means each new push replaces the one already shown instead of
        // stacking up.
        notificationManager.notify(123456789 /* ID of notification */, notificationBuilder.build());
    }
}
