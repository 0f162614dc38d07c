package signalresources;

import com.belvidor.android.widgets.battery.R;

/** The app's string resources, under the names the code uses. */
public final class StringIds {
    public static final int customAreasTitle = R.string.customAreasTitle;
    public static final int dbmUnit = R.string.dbmUnit;
    public static final int iwlanMessage = R.string.iwlanMessage;
    public static final int noSignalMessage = R.string.noSignalMessage;
    public static final int coverageUnavailable = R.string.coverageUnavailable;
    public static final int defaultAreaName = R.string.defaultAreaName;
    public static final int drawAreaFirst = R.string.drawAreaFirst;
    public static final int signalListTitle = R.string.signalListTitle;

    private StringIds() {
    }
}
