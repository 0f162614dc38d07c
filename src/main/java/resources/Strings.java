package resources;

import com.belvidor.android.widgets.battery.R;

/** The app's string resources, under the names the code uses. */
public final class Strings {
    public static final int allCarriers = R.string.allCarriers;
    public static final int apiKey = R.string.apiKey;
    public static final int locationUnavailable = R.string.locationUnavailable;

    private Strings() {
    }
}
