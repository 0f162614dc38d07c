/*
 * Holds color resource ids as plain constants. Each field names a color resource, not a color
 * value, so code passes it through Resources or ContextCompat to get the actual color.
 */
package resources;

import com.belvidor.android.widgets.battery.R;

/** The app's color resources, under the names the code uses. */
public final class ColorRes {
    public static final int app_background_color = R.color.app_background_color;
    public static final int button_highlight = R.color.button_highlight;
    /**
     * This button_pressed is a color id and differs from the drawable of the same name in
     * DrawableRes.
     */
    public static final int button_pressed = R.color.button_pressed;
    public static final int chart_grid = R.color.chart_grid;
    public static final int confirm_button_text = R.color.confirm_button_text;
    public static final int menu_button_background = R.color.menu_button_background;
    public static final int menu_button_pressed = R.color.menu_button_pressed;
    /**
     * navigationBar and navigation_bar are two separate resources, so changing one leaves the
     * other as it is.
     */
    public static final int navigationBar = R.color.navigationBar;
    public static final int navigation_bar = R.color.navigation_bar;
    public static final int overlay_status_bar = R.color.overlay_status_bar;
    public static final int panelBackground = R.color.panelBackground;
    public static final int progress_background = R.color.progress_background;
    /**
     * swatch0 through swatch6 form a run of seven colors, and swatchBacking is a separate color.
     */
    public static final int swatch0 = R.color.swatch0;
    public static final int swatch1 = R.color.swatch1;
    public static final int swatch2 = R.color.swatch2;
    public static final int swatch3 = R.color.swatch3;
    public static final int swatch4 = R.color.swatch4;
    public static final int swatch5 = R.color.swatch5;
    public static final int swatch6 = R.color.swatch6;
    public static final int swatchBacking = R.color.swatchBacking;
    public static final int transLightGrey = R.color.transLightGrey;

    private ColorRes() {
    }
}
