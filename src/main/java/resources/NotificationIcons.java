/*
 * Holds the drawable ids that the icon picker offers; each field keeps its resource's name.
 */
package resources;

import com.belvidor.android.widgets.battery.R;

/** The status-bar icon styles offered by the icon picker, under the names the code uses. */
public final class NotificationIcons {
    /**
     * Each value is a drawable id to pass to a notification builder or an ImageView.
     */
    public static final int ic_random = R.drawable.ic_random;
    public static final int ic_faces = R.drawable.ic_faces;
    public static final int ic_facepat = R.drawable.ic_facepat;
    public static final int ic_smile = R.drawable.ic_smile;
    public static final int ic_truck = R.drawable.ic_truck;
    public static final int ic_droid_app = R.drawable.ic_droid_app;
    public static final int ic_star = R.drawable.ic_star;
    public static final int ic_heart = R.drawable.ic_heart;
    public static final int ic_notification = R.drawable.ic_notification;
    public static final int ic_default = R.drawable.ic_default;

    private NotificationIcons() {
    }
}
