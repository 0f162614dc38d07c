/*
 * Builds the intents for the permission request, the permission explanation overlay, the tutorial
 * and the purchase screen in trial or restore mode, without starting them. The caller starts each
 * intent. Only messageIntent carries the new-task flag, because it uses the application as its
 * context.
 */
package launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvidor.android.widgets.battery.activity.AcceptPermissionsOverlay;
import com.belvidor.android.widgets.battery.activity.TutorialActivity;
import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;
import com.pelmelix.activity.PermissionRequestActivity;

import billing.PurchaseActivity;

/** The intents of the app's shared screens: permission request, permission message, onboarding, billing. */
public final class ActivityLauncher {
    /**
     * Sent as the value of the "permission_fragment" extra, so the key and the value are the same
     * text.
     */
    static final String PERMISSION_FRAGMENT_TAG = "permission_fragment";

    private ActivityLauncher() {
    }

    /** The permission screen, asking for the PERMISSION_* flags set true in the bundle. */
    public static Intent createPermissionIntent(Context context, Bundle permissions) {
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        // The caller's PERMISSION_* flags are copied in first, so the two extras put below
        // overwrite any same-named keys in the bundle.
        intent.putExtras(permissions);
        intent.putExtra("permission_fragment", PERMISSION_FRAGMENT_TAG);
        BatteryWidgetApplication app = BatteryWidgetApplication.instance;
        // With no application instance the locale extra is the empty string rather than absent.
        intent.putExtra("activity_locale", app == null ? "" : app.getLanguageCode());
        return intent;
    }

    /** The overlay that explains a special permission (MESSAGE_HANDLE); started from the application. */
    public static Intent messageIntent(Bundle data) {
        Intent intent = new Intent(BatteryWidgetApplication.instance, AcceptPermissionsOverlay.class);
        intent.putExtras(data);
        // Needed because the activity is started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent onboardingIntent(Context context) {
        return new Intent(context, TutorialActivity.class);
    }

    public static Intent createTrialIntent(Context context) {
        return new Intent(context, PurchaseActivity.class).putExtra(PurchaseActivity.EXTRA_MODE, PurchaseActivity.MODE_TRIAL);
    }

    public static Intent createRestoreIntent(Context context) {
        // Same target as the trial intent; only the EXTRA_MODE value differs.
        return new Intent(context, PurchaseActivity.class).putExtra(PurchaseActivity.EXTRA_MODE, PurchaseActivity.MODE_RESTORE);
    }
}
