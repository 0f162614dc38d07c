/*
 * Holds menu resource ids for inflating with a MenuInflater.
 */
package resources;

import com.belvidor.android.widgets.battery.R;

/** The app's menu resources, under the names the code uses. */
public final class MenuRes {
    public static final int alert_editor = R.menu.alert_editor;
    public static final int alert_list_context = R.menu.alert_list_context;
    public static final int battery_history = R.menu.battery_history;

    private MenuRes() {
    }
}
