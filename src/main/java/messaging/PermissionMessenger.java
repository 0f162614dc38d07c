/*
 * Builds a broadcast from an action and optional extras and sends it, limited by package name to
 * receivers inside this app.
 */
package messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Sends the permission screen's reports as broadcasts that only this app receives.
 */
public final class PermissionMessenger {

    private final Context context;

    private PermissionMessenger(Context context) {
        // Keeps the application context, so an Activity passed in is not held by the messenger.
        this.context = context.getApplicationContext();
    }

    public static PermissionMessenger get(Context context) {
        // Each call returns a new messenger; it holds no state besides the context.
        return new PermissionMessenger(context);
    }

    /** Broadcasts the action (one of PermissionActions) with the extras, which may be null. */
    public void send(String action, Bundle extras) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.sendBroadcast(intent);
    }
}
