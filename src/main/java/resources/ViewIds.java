package resources;

import com.belvidor.android.widgets.battery.R;

/** The app's view id resources, under the names the code uses. */
public final class ViewIds {
    public static final int minorAllowButton = R.id.minorAllowButton;
    public static final int scaledContent = R.id.scaledContent;
    public static final int titleBar = R.id.titleBar;
    public static final int titleBarBackground = R.id.titleBarBackground;
    public static final int titleText = R.id.titleText;

    private ViewIds() {
    }
}
