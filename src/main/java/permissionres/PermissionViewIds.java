/*
 * Holds view id constants for lookups such as findViewById. CLOSE_BUTTON, FRAGMENT_CONTAINER and
 * ROOT_VIEW map to snake_case ids, while the camelCase fields keep the id's exact name.
 */
package permissionres;

import com.belvidor.android.widgets.battery.R;

/** The app's view id resources, under the names the code uses. */
public final class PermissionViewIds {
    public static final int CLOSE_BUTTON = R.id.close_button;
    public static final int FRAGMENT_CONTAINER = R.id.fragment_container;
    public static final int ROOT_VIEW = R.id.root_view;
    public static final int requestButton = R.id.requestButton;
    public static final int secondRequestButton = R.id.secondRequestButton;
    public static final int shareSwitch = R.id.shareSwitch;

    private PermissionViewIds() {
    }
}
