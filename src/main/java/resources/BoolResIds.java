/*
 * Holds the isLandscape bool id, whose value Resources.getBoolean reads for the current
 * configuration.
 */
package resources;

import com.belvidor.android.widgets.battery.R;

/** The app's bool resources, under the names the code uses. */
public final class BoolResIds {
    public static final int isLandscape = R.bool.isLandscape;

    private BoolResIds() {
    }
}
