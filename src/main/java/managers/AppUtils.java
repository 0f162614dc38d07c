/*
 * Finds and redraws the app's home-screen widgets across all five provider classes.
 * isWidgetInstalled asks AppWidgetManager for each provider's ids. refreshWidgets first refreshes
 * IconSettings and runs BatteryWidgetUpdater, then passes each provider's ids to WidgetUpdater.
 * One instance is shared per application context.
 */
package managers;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.belvidor.android.widgets.battery.BatteryWidget;
import com.pelmelix.widgetbuilderutility.provider.WidgetProviderBattery1X1;
import com.pelmelix.widgetbuilderutility.provider.WidgetProviderBattery1X2;
import com.pelmelix.widgetbuilderutility.provider.WidgetProviderBattery2X1;
import com.pelmelix.widgetbuilderutility.provider.WidgetProviderBattery2X2;

import core.BatteryWidgetUpdater;
import widget.WidgetUpdater;

/** Brings the status notification and every home-screen widget of the app up to date. */
public class AppUtils {
    /**
     * Every provider class whose widget ids are checked or updated; a new widget size must be
     * added here to be found or refreshed.
     */
    static final Class<?>[] WIDGET_PROVIDERS = {BatteryWidget.class, WidgetProviderBattery1X1.class,
            WidgetProviderBattery1X2.class, WidgetProviderBattery2X1.class, WidgetProviderBattery2X2.class};

    private static AppUtils instance;

    public static synchronized AppUtils getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new AppUtils(context.getApplicationContext());
        }
        return instance;
    }

    /** Whether the user has placed any of the app's widgets. */
    public static boolean isWidgetInstalled(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // A null manager is treated as no widgets placed.
        if (manager == null) return false;
        for (Class<?> provider : WIDGET_PROVIDERS) {
            // Stops at the first provider with at least one placed widget.
            if (manager.getAppWidgetIds(new ComponentName(context, provider)).length > 0) return true;
        }
        return false;
    }

    private final Context appContext;

    private AppUtils(Context appContext) {
        this.appContext = appContext;
    }

    /** Redraws the notification and every home-screen widget of the app. */
    public void refreshWidgets() {
        IconSettings.getInstance(appContext).refresh();
        BatteryWidgetUpdater.update(appContext);
        AppWidgetManager manager = AppWidgetManager.getInstance(appContext);
        // Without a manager, only the two updates above happen.
        if (manager == null) return;
        // the widget-builder sizes; ids without a stored config (the BatteryWidget's) are passed over
        for (Class<?> provider : WIDGET_PROVIDERS) {
            WidgetUpdater.updateWidgets(appContext, manager.getAppWidgetIds(new ComponentName(appContext, provider)));
        }
    }
}
