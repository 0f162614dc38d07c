package resources;

import com.belvidor.android.widgets.battery.R;

/** The app's style resources, under the names the code uses. */
public final class ThemeResIds {
    public static final int dialog_theme = R.style.dialog_theme;
    public static final int picker_dialog = R.style.picker_dialog;
    public static final int themeStyle0 = R.style.themeStyle0;
    public static final int themeStyle1 = R.style.themeStyle1;
    public static final int themeStyle2 = R.style.themeStyle2;
    public static final int themeStyle3 = R.style.themeStyle3;
    public static final int themeStyle4 = R.style.themeStyle4;
    public static final int themeStyle5 = R.style.themeStyle5;
    public static final int themeStyle6 = R.style.themeStyle6;

    private ThemeResIds() {
    }
}
