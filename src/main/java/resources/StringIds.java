package resources;

import com.belvidor.android.widgets.battery.R;

/** The app's string resources, under the names the code uses. */
public final class StringIds {
    public static final int disallowSearchEngine = R.string.disallowSearchEngine;
    public static final int homeNotificationChannelDescription = R.string.homeNotificationChannelDescription;
    public static final int homeNotificationChannelName = R.string.homeNotificationChannelName;
    public static final int homeNotificationText = R.string.homeNotificationText;
    public static final int homeNotificationTitle = R.string.homeNotificationTitle;
    public static final int m2ApiKey = R.string.m2ApiKey;
    public static final int m2AppName = R.string.m2AppName;

    private StringIds() {
    }
}
