package widget;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.belvidor.android.widgets.battery.R;
import com.pelmelix.widgetbuilderutility.receiver.WidgetClickAppsRunningReceiver;
import com.pelmelix.widgetbuilderutility.receiver.WidgetClickBatteryReceiver;
import com.pelmelix.widgetbuilderutility.receiver.WidgetClickPermissionsReceiver;

import java.util.List;

import core.BatteryWidgetUpdater;
import data.BatteryNotifier;
import model.WidgetConfig;

/**
 * Draws widget-builder widgets from their saved WidgetConfig: one cell per item, each with its
 * value, its label and a click intent to the receiver of that item.
 */
public class WidgetUpdater {

    private static final int[] CELL_IDS = {R.id.widgetItem1, R.id.widgetItem2, R.id.widgetItem3, R.id.widgetItem4};
    private static final int[] VALUE_IDS = {R.id.widgetValue1, R.id.widgetValue2, R.id.widgetValue3, R.id.widgetValue4};
    private static final int[] LABEL_IDS = {R.id.widgetLabel1, R.id.widgetLabel2, R.id.widgetLabel3, R.id.widgetLabel4};

    /** Label of each item, by item number. */
    public static final int[] ITEM_LABELS = {R.string.widgetItemBattery, R.string.widgetItemStatus,
            R.string.widgetItemAppsRunning, R.string.widgetItemPermissions};

    /** Redraws the given widgets; an id without a saved config is left as it is. */
    public static void updateWidgets(Context context, int[] widgetIds) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        BatteryNotifier notifier = BatteryNotifier.getInstance(context);
        for (int widgetId : widgetIds) {
            WidgetConfig config = notifier.getConfigs().get(widgetId);
            if (config == null) continue;
            RemoteViews views = new RemoteViews(context.getPackageName(), layoutOf(config.type));
            int cells = Math.min(WidgetConfig.cellCount(config.type), config.items.size());
            for (int i = 0; i < cells; i++) {
                int item = config.items.get(i);
                views.setTextViewText(VALUE_IDS[i], valueOf(context, item));
                views.setTextViewText(LABEL_IDS[i], context.getString(ITEM_LABELS[item]));
                views.setOnClickPendingIntent(CELL_IDS[i], clickIntent(context, item));
            }
            manager.updateAppWidget(widgetId, views);
        }
    }

    private static int layoutOf(int type) {
        switch (type) {
            case WidgetConfig.TYPE_1X1: return R.layout.widget_battery_1x1;
            case WidgetConfig.TYPE_1X2: return R.layout.widget_battery_1x2;
            case WidgetConfig.TYPE_2X1: return R.layout.widget_battery_2x1;
            default: return R.layout.widget_battery_2x2;
        }
    }

    private static String valueOf(Context context, int item) {
        switch (item) {
            case WidgetConfig.ITEM_BATTERY: {
                int level = BatteryWidgetUpdater.getBatteryLevel(context);
                return level < 0 ? "--" : level + "%";
            }
            case WidgetConfig.ITEM_STATUS: {
                Intent battery = BatteryWidgetUpdater.getBatteryIntent(context);
                int status = battery == null ? BatteryManager.BATTERY_STATUS_UNKNOWN
                        : battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                return context.getString(statusText(status));
            }
            case WidgetConfig.ITEM_APPS_RUNNING: {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                return String.valueOf(processes == null ? 0 : processes.size());
            }
            default: {
                List<String> permissions = WidgetClickHandler.watchedPermissions();
                int granted = 0;
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                        granted++;
                    }
                }
                return granted + "/" + permissions.size();
            }
        }
    }

    private static int statusText(int status) {
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING: return R.string.battery_status_charging;
            case BatteryManager.BATTERY_STATUS_DISCHARGING: return R.string.battery_status_discharging;
            case BatteryManager.BATTERY_STATUS_FULL: return R.string.battery_status_full;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING: return R.string.battery_status_not_charging;
            default: return R.string.battery_status_unknown;
        }
    }

    private static PendingIntent clickIntent(Context context, int item) {
        Intent intent;
        if (item == WidgetConfig.ITEM_APPS_RUNNING) {
            intent = new Intent(context, WidgetClickAppsRunningReceiver.class).setAction(WidgetClickHandler.ACTION_APPS_RUNNING);
        } else if (item == WidgetConfig.ITEM_PERMISSIONS) {
            intent = new Intent(context, WidgetClickPermissionsReceiver.class).setAction(WidgetClickHandler.ACTION_PERMISSIONS);
        } else {
            intent = new Intent(context, WidgetClickBatteryReceiver.class).setAction(WidgetClickHandler.ACTION_BATTERY);
        }
        return PendingIntent.getBroadcast(context, item, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
