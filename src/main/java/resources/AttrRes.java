/*
 * Holds theme attribute ids. Each names an attribute rather than a value, so code resolves it
 * against the current theme, for example through Theme.resolveAttribute, to get the color or
 * drawable.
 */
package resources;

import com.belvidor.android.widgets.battery.R;

/** The app's theme attribute resources, under the names the code uses. */
public final class AttrRes {
    public static final int action_bar_color = R.attr.action_bar_color;
    /**
     * backgroundColor and background_color are separate attributes, as are primaryColor and
     * primary_color; setting one in a theme leaves the other unchanged.
     */
    public static final int backgroundColor = R.attr.backgroundColor;
    public static final int background_color = R.attr.background_color;
    public static final int button_background = R.attr.button_background;
    public static final int colorPrimaryDark = R.attr.colorPrimaryDark;
    public static final int footerColor = R.attr.footerColor;
    public static final int groupAccent = R.attr.groupAccent;
    public static final int groupBackground = R.attr.groupBackground;
    public static final int headerColor = R.attr.headerColor;
    public static final int headerTextColor = R.attr.headerTextColor;
    public static final int primaryColor = R.attr.primaryColor;
    public static final int primary_color = R.attr.primary_color;
    public static final int progress_color = R.attr.progress_color;
    public static final int secondaryColorDark = R.attr.secondaryColorDark;
    public static final int secondaryColorLight = R.attr.secondaryColorLight;
    public static final int statusBarColor = R.attr.statusBarColor;
    public static final int themeColorPrimary = R.attr.themeColorPrimary;
    public static final int title_color = R.attr.title_color;

    private AttrRes() {
    }
}
