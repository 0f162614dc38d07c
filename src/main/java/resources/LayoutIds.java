/*
 * Holds layout resource ids for inflating screens, rows and popups. Most fields keep the
 * snake_case resource name, but the camelCase ones do not match it exactly: activitySettings maps
 * to activity_settings, configureBattery2x2 to configure_battery2x2, customActionBar to
 * custom_action_bar, widgetHowTo to widget_how_to, and widgetInstallationPopup to
 * widget_installation_popup. Renaming a layout file changes only the right-hand side.
 */
package resources;

import com.belvidor.android.widgets.battery.R;

/** The app's layout resources, under the names the code uses. */
public final class LayoutIds {
    public static final int accept_permissions_overlay = R.layout.accept_permissions_overlay;
    public static final int activitySettings = R.layout.activity_settings;
    public static final int activity_battery_history = R.layout.activity_battery_history;
    public static final int activity_configure = R.layout.activity_configure;
    public static final int activity_font_picker = R.layout.activity_font_picker;
    public static final int activity_font_size_picker = R.layout.activity_font_size_picker;
    public static final int activity_fragment_holder_no_action_bar = R.layout.activity_fragment_holder_no_action_bar;
    public static final int activity_history_settings = R.layout.activity_history_settings;
    public static final int activity_home = R.layout.activity_home;
    public static final int activity_indicator_color = R.layout.activity_indicator_color;
    public static final int activity_intro = R.layout.activity_intro;
    public static final int activity_language_picker = R.layout.activity_language_picker;
    public static final int activity_notification_icon_picker = R.layout.activity_notification_icon_picker;
    /**
     * alert_row, icon_picker_row and language_list_row are list row layouts, inflated once per
     * item.
     */
    public static final int alert_row = R.layout.alert_row;
    public static final int alert_settings = R.layout.alert_settings;
    public static final int cleaner = R.layout.cleaner;
    public static final int configureBattery2x2 = R.layout.configure_battery2x2;
    public static final int customActionBar = R.layout.custom_action_bar;
    public static final int dialog_remove_ads = R.layout.dialog_remove_ads;
    public static final int general_fragment_container = R.layout.general_fragment_container;
    public static final int icon_picker_row = R.layout.icon_picker_row;
    /**
     * item_chart_label and item_chart_label_last are separate layouts, so the final label can
     * differ from the rest.
     */
    public static final int item_chart_label = R.layout.item_chart_label;
    public static final int item_chart_label_last = R.layout.item_chart_label_last;
    public static final int language_list_row = R.layout.language_list_row;
    public static final int popup_tutorial = R.layout.popup_tutorial;
    public static final int tutorial = R.layout.tutorial;
    public static final int widgetHowTo = R.layout.widget_how_to;
    public static final int widgetInstallationPopup = R.layout.widget_installation_popup;

    private LayoutIds() {
    }
}
