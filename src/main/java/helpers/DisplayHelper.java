/*
 * Returns a new Point on every call, filled with the width and height from the context's resource
 * display metrics, so callers may change it freely.
 */
package helpers;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Reads the size of the display.
 */
public final class DisplayHelper {

    private DisplayHelper() {
    }

    /**
     * The display's width and height in pixels, as the resources of the context see it (so it
     * follows the current orientation).
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
