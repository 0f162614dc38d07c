/*
 * Names the broadcast actions the permission screen uses to report a back press, a raw permission
 * result, and a granted or denied outcome for the background, fine, coarse, phone and notification
 * permissions. Each is one shared prefix plus its own suffix, so receivers must filter on the full
 * constants. The private constructor leaves the class as a holder of constants only.
 */
package messaging;

/**
 * The broadcast actions by which the permission screen reports what happened.
 */
public final class PermissionActions {
    private static final String PREFIX = "com.pelmelix.permission.";

    public static final String BACK_PRESSED = PREFIX + "BACK_PRESSED";
    public static final String PERMISSION_RESULT = PREFIX + "PERMISSION_RESULT";
    public static final String BACKGROUND_GRANTED = PREFIX + "BACKGROUND_GRANTED";
    public static final String BACKGROUND_DENIED = PREFIX + "BACKGROUND_DENIED";
    public static final String FINE_GRANTED = PREFIX + "FINE_GRANTED";
    public static final String FINE_DENIED = PREFIX + "FINE_DENIED";
    public static final String COARSE_GRANTED = PREFIX + "COARSE_GRANTED";
    public static final String COARSE_DENIED = PREFIX + "COARSE_DENIED";
    public static final String PHONE_GRANTED = PREFIX + "PHONE_GRANTED";
    public static final String PHONE_DENIED = PREFIX + "PHONE_DENIED";
    public static final String NOTIFICATION_GRANTED = PREFIX + "NOTIFICATION_GRANTED";
    public static final String NOTIFICATION_DENIED = PREFIX + "NOTIFICATION_DENIED";

    private PermissionActions() {
    }
}
