/*
 * Holds title bar attribute ids; as attributes, their values come from the current theme.
 */
package resources;

import com.belvidor.android.widgets.battery.R;

/** The app's theme attribute resources, under the names the code uses. */
public final class AttrIds {
    public static final int titleBarBackgroundColor = R.attr.titleBarBackgroundColor;
    public static final int titleBarTextColor = R.attr.titleBarTextColor;

    private AttrIds() {
    }
}
