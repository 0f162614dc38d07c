/*
 * Holds layout resource ids as constants. Upper-case fields map to the snake_case names, and
 * camelCase fields such as activityDataControl map to activity_data_control.
 */
package permissionres;

import com.belvidor.android.widgets.battery.R;

/** The app's layout resources, under the names the code uses. */
public final class PermissionLayouts {
    public static final int PERMISSION_REQUEST = R.layout.permission_request;
    public static final int SETTINGS_OVERLAY = R.layout.settings_overlay;
    public static final int activityDataControl = R.layout.activity_data_control;
    public static final int fragmentDataControl = R.layout.fragment_data_control;

    private PermissionLayouts() {
    }
}
