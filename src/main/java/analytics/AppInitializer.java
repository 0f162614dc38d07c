/*
 * Turns push payloads that carry a non-empty push_id into notifications on a single channel, and
 * stores this install's push token. initialize creates that channel, and it has to run before
 * handle posts to it. attach is optional: once set, the attached application is used instead of
 * the caller's context to build and post notifications. Token storage is read fresh from the
 * "push" preferences of the application context on every call.
 */
package analytics;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import resources.DrawableRes;
import resources.StringIds;

/**
 * The push messaging facade: it recognises its own messages in a push payload (they carry a
 * push_id), shows them on its own channel, and keeps the push token of this install.
 */
public class AppInitializer {
    public static final String CHANNEL_ID = "clevertap_channel_id";
    static final String KEY_ID = "push_id";
    static final String KEY_TITLE = "push_title";
    static final String KEY_MESSAGE = "push_message";

    private static AppInitializer instance;

    public static synchronized AppInitializer getInstance(Context context) {
        // A call with a different application context replaces the instance, and with it any
        // attached application.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new AppInitializer(context.getApplicationContext());
        }
        return instance;
    }

    private final Context appContext;
    private Application application;

    private AppInitializer(Context appContext) {
        this.appContext = appContext;
    }

    /** Creates the message channel. */
    public void initialize(Context context, boolean debug) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Creating a channel that already exists keeps the user's settings for it, so this can run
        // on every start.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(StringIds.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
    }

    /** Ties the facade to the running application, which then posts the messages. */
    public void attach(Application application) {
        this.application = application;
    }

    public boolean canHandle(Bundle payload) {
        return payload != null && payload.getString(KEY_ID) != null && !payload.getString(KEY_ID).isEmpty();
    }

    /** Shows the message; a tap opens the app with the payload as extras. */
    public void handle(Context context, Bundle payload) {
        if (!canHandle(payload)) return;
        if (application != null) context = application;
        String id = payload.getString(KEY_ID);
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open == null) open = new Intent();
        open.putExtras(payload);
        // The push_id's hash serves as both the request code here and the notification id below. A
        // second message with the same id therefore replaces the first notification and, through
        // FLAG_UPDATE_CURRENT, the extras of its tap intent; distinct ids with equal hashes behave
        // the same way. FLAG_IMMUTABLE is required from Android 12.
        PendingIntent tap = PendingIntent.getActivity(context, id.hashCode(), open,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // A missing title falls back to the app's label, and a missing message to empty text.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(DrawableRes.notification_icon)
                .setContentTitle(payload.getString(KEY_TITLE, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()))
                .setContentText(payload.getString(KEY_MESSAGE, ""))
                .setAutoCancel(true)
                .setContentIntent(tap);
        NotificationManagerCompat.from(context).notify(id.hashCode(), builder.build());
    }

    public void registerToken(String token) {
        prefs().edit().putString("push_token", token).apply();
    }

    public String getToken() {
        return prefs().getString("push_token", null);
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences("push", Context.MODE_PRIVATE);
    }
}
