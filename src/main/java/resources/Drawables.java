/*
 * Holds the location marker drawable id; its resource name is location_marker.
 */
package resources;

import com.belvidor.android.widgets.battery.R;

/** The app's drawable resources, under the names the code uses. */
public final class Drawables {
    public static final int locationMarker = R.drawable.location_marker;

    private Drawables() {
    }
}
