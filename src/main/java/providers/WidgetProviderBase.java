/*
 * Gives each newly placed widget a default config, then draws widgets through WidgetUpdater. Every
 * update, whether from the system or from UPDATE_ACTION, ends in onUpdate. onUpdate reads the size
 * from the runtime provider class, adds any missing configs to the shared BatteryNotifier, saves
 * once, and then draws every given id.
 */
package providers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.pelmelix.widgetbuilderutility.provider.WidgetProviderBattery1X1;
import com.pelmelix.widgetbuilderutility.provider.WidgetProviderBattery1X2;
import com.pelmelix.widgetbuilderutility.provider.WidgetProviderBattery2X1;

import data.BatteryNotifier;
import model.WidgetConfig;
import widget.WidgetUpdater;

/**
 * Shared provider of the widget-builder sizes. The size comes from the provider class; a widget
 * with no stored config gets the default items for its size before it is drawn. The configure
 * screen's update broadcast draws the widget it names, when that widget is this provider's.
 */
public class WidgetProviderBase extends AppWidgetProvider {

    public static final String UPDATE_ACTION = "com.belvidor.android.widgets.modern.UPDATE_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions, including the system's own update broadcast, go to AppWidgetProvider,
        // which dispatches them to onUpdate.
        if (!UPDATE_ACTION.equals(intent.getAction())) {
            super.onReceive(context, intent);
            return;
        }
        // A missing extra yields INVALID_APPWIDGET_ID, a sentinel that no placed widget carries,
        // so nothing gets drawn.
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // getClass() is the runtime subclass, so only ids bound to this size's provider are
        // searched; an id that belongs to another provider is ignored here.
        for (int id : manager.getAppWidgetIds(new ComponentName(context, getClass()))) {
            if (id == widgetId) onUpdate(context, manager, new int[]{widgetId});
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        BatteryNotifier notifier = BatteryNotifier.getInstance(context);
        int type = typeOf(getClass());
        for (int appWidgetId : appWidgetIds) {
            // Existing configs are left untouched, so repeated updates keep the user's choices.
            if (!notifier.getConfigs().containsKey(appWidgetId)) {
                WidgetConfig config = new WidgetConfig();
                config.widgetId = appWidgetId;
                config.type = type;
                // Fills every cell by cycling through the item codes: with four cells and three
                // items, the list is 0, 1, 2, 0.
                for (int i = 0; i < WidgetConfig.cellCount(type); i++) {
                    config.items.add(i % WidgetConfig.ITEM_COUNT);
                }
                notifier.addConfig(config);
            }
        }
        // Saves once after the loop, before drawing, so the new configs are already stored when
        // WidgetUpdater runs.
        notifier.save();
        WidgetUpdater.updateWidgets(context, appWidgetIds);
    }

    /** The size type of a provider class; the 2x2 provider and any other give TYPE_2X2. */
    public static int typeOf(Class<?> providerClass) {
        // Uses exact class equality, so a subclass of one of these providers falls through to
        // TYPE_2X2.
        if (providerClass == WidgetProviderBattery1X1.class) return WidgetConfig.TYPE_1X1;
        if (providerClass == WidgetProviderBattery1X2.class) return WidgetConfig.TYPE_1X2;
        if (providerClass == WidgetProviderBattery2X1.class) return WidgetConfig.TYPE_2X1;
        return WidgetConfig.TYPE_2X2;
    }
}
