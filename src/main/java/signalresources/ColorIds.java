package signalresources;

import com.belvidor.android.widgets.battery.R;

/** The app's color resources, under the names the code uses. */
public final class ColorIds {
    public static final int defaultDataColor = R.color.defaultDataColor;
    public static final int drawColor = R.color.drawColor;

    private ColorIds() {
    }
}
