/*
 * Holds the color resource ids for polygon fill and stroke as constants.
 */
package resources;

import com.belvidor.android.widgets.battery.R;

/** The app's color resources, under the names the code uses. */
public final class Colors {
    public static final int polygonFill = R.color.polygonFill;
    public static final int polygonStroke = R.color.polygonStroke;

    private Colors() {
    }
}
