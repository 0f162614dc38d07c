/*
 * Keeps one shared instance holding the application context, replaced when a caller's application
 * context is a different object, and answers permission checks against that context.
 */
package helpers;

import android.content.Context;
import android.content.pm.PackageManager;

/** System services the screens ask the application about. */
public class AppServices {
    private static AppServices instance;

    public static synchronized AppServices getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new AppServices(context.getApplicationContext());
        }
        return instance;
    }

    private final Context appContext;

    private AppServices(Context appContext) {
        this.appContext = appContext;
    }

    public boolean hasPermission(String permission) {
        // Reports only the current grant state; a denied or revoked permission gives false.
        return appContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
