package signalresources;

import com.belvidor.android.widgets.battery.R;

/** The app's array resources, under the names the code uses. */
public final class ArrayIds {
    public static final int dataSpeedTexts = R.array.dataSpeedTexts;
    public static final int networkFilterNames = R.array.networkFilterNames;
    public static final int networkTypeNames = R.array.networkTypeNames;
    public static final int signalLevelTexts = R.array.signalLevelTexts;

    private ArrayIds() {
    }
}
