package signalresources;

import com.belvidor.android.widgets.battery.R;

/** The app's theme attribute resources, under the names the code uses. */
public final class ThemeAttrIds {
    public static final int defaultColor = R.attr.defaultColor;
    public static final int level0Color = R.attr.level0Color;
    public static final int level0ColorAlt = R.attr.level0ColorAlt;
    public static final int level1Color = R.attr.level1Color;
    public static final int level2Color = R.attr.level2Color;
    public static final int level3Color = R.attr.level3Color;
    public static final int level3ColorAlt = R.attr.level3ColorAlt;
    public static final int level4Color = R.attr.level4Color;
    public static final int level5Color = R.attr.level5Color;

    private ThemeAttrIds() {
    }
}
