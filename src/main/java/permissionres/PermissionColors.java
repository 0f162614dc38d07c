/*
 * Holds three color resource ids as constants; STATUS_BAR_COLOR maps to status_bar_color, and the
 * rest reuse the resource name exactly.
 */
package permissionres;

import com.belvidor.android.widgets.battery.R;

/** The app's color resources, under the names the code uses. */
public final class PermissionColors {
    public static final int STATUS_BAR_COLOR = R.color.status_bar_color;
    public static final int primary = R.color.primary;
    public static final int windowBackground = R.color.windowBackground;

    private PermissionColors() {
    }
}
