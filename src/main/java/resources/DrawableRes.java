/*
 * Holds drawable resource ids as constants, grouped by name prefix: battery levels, health states,
 * technologies with their icons, and paired on/off, active/inactive and selected/unselected
 * states. Field names match the resource names, except groupShape, which maps to group_shape. Each
 * value is a resource id to pass to Resources or an ImageView, not a bitmap.
 */
package resources;

import com.belvidor.android.widgets.battery.R;

/** The app's drawable resources, under the names the code uses. */
public final class DrawableRes {
    /**
     * The battery_ names run from 5 to 100 in steps of 5, twenty in all. They are sorted as text,
     * so battery_100 follows battery_10 and battery_5 comes after battery_45; code that picks one
     * by level cannot rely on declaration order.
     */
    public static final int battery_10 = R.drawable.battery_10;
    public static final int battery_100 = R.drawable.battery_100;
    public static final int battery_15 = R.drawable.battery_15;
    public static final int battery_20 = R.drawable.battery_20;
    public static final int battery_25 = R.drawable.battery_25;
    public static final int battery_30 = R.drawable.battery_30;
    public static final int battery_35 = R.drawable.battery_35;
    public static final int battery_40 = R.drawable.battery_40;
    public static final int battery_45 = R.drawable.battery_45;
    public static final int battery_5 = R.drawable.battery_5;
    public static final int battery_50 = R.drawable.battery_50;
    public static final int battery_55 = R.drawable.battery_55;
    public static final int battery_60 = R.drawable.battery_60;
    public static final int battery_65 = R.drawable.battery_65;
    public static final int battery_70 = R.drawable.battery_70;
    public static final int battery_75 = R.drawable.battery_75;
    public static final int battery_80 = R.drawable.battery_80;
    public static final int battery_85 = R.drawable.battery_85;
    public static final int battery_90 = R.drawable.battery_90;
    public static final int battery_95 = R.drawable.battery_95;
    public static final int button_overlay = R.drawable.button_overlay;
    public static final int button_pressed = R.drawable.button_pressed;
    /**
     * checkbox_atl and checkbox_off_atl are a pair, as are indicator_active and
     * indicator_inactive, and option_selected_background and option_unselected_background.
     */
    public static final int checkbox_atl = R.drawable.checkbox_atl;
    public static final int checkbox_off_atl = R.drawable.checkbox_off_atl;
    public static final int confirm_button_background = R.drawable.confirm_button_background;
    public static final int dialog_background = R.drawable.dialog_background;
    public static final int dialog_icon = R.drawable.dialog_icon;
    public static final int groupShape = R.drawable.group_shape;
    /**
     * Holds five health drawables, one for each health name listed here.
     */
    public static final int health_dead = R.drawable.health_dead;
    public static final int health_good = R.drawable.health_good;
    public static final int health_over_voltage = R.drawable.health_over_voltage;
    public static final int health_overheat = R.drawable.health_overheat;
    public static final int health_unknown = R.drawable.health_unknown;
    public static final int indicator_active = R.drawable.indicator_active;
    public static final int indicator_inactive = R.drawable.indicator_inactive;
    public static final int notification_icon = R.drawable.notification_icon;
    public static final int option_selected_background = R.drawable.option_selected_background;
    public static final int option_unselected_background = R.drawable.option_unselected_background;
    /**
     * Each technology comes in two drawables, a plain one and one with the _icon suffix.
     */
    public static final int technology_liion = R.drawable.technology_liion;
    public static final int technology_liion_icon = R.drawable.technology_liion_icon;
    public static final int technology_lipo = R.drawable.technology_lipo;
    public static final int technology_lipo_icon = R.drawable.technology_lipo_icon;
    public static final int technology_nicad = R.drawable.technology_nicad;
    public static final int technology_nicad_icon = R.drawable.technology_nicad_icon;
    public static final int tick = R.drawable.tick;
    public static final int voltage = R.drawable.voltage;

    private DrawableRes() {
    }
}
