/*
 * Each call makes sure the channel exists, wraps the caller's intent in a PendingIntent, and posts
 * the notification under the fixed id, so a new call replaces the one still shown.
 */
package helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import resources.DrawableRes;

/** The home notification: one notification, id 123456, that opens the app; cancelled by that id. */
public final class NotificationHelper {
    public static final int NOTIFICATION_ID = 123456;
    static final String CHANNEL_ID = "home_channel_id";

    private NotificationHelper() {
    }

    public static void showNotification(Context context, Intent contentIntent, String title, String text,
                                        String channelName, String channelDescription) {
        // Creating a channel whose id already exists does not fail: the system updates its name
        // and description and keeps its importance.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(channelDescription);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);

        // The flags are added to the caller's own intent object. NEW_TASK lets a context that is
        // not an activity start the activity.
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with UPDATE_CURRENT makes every call reuse one PendingIntent and replace
        // its extras with those of the latest intent.
        PendingIntent tap = PendingIntent.getActivity(context, 0, contentIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(DrawableRes.notification_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(tap);
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }
}
