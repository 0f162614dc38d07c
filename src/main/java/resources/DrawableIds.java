/*
 * Holds the title bar background shape drawable id; the field is camelCase and the resource is
 * snake_case.
 */
package resources;

import com.belvidor.android.widgets.battery.R;

/** The app's drawable resources, under the names the code uses. */
public final class DrawableIds {
    public static final int titleBarBackgroundShape = R.drawable.title_bar_background_shape;

    private DrawableIds() {
    }
}
