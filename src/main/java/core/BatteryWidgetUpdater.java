/*
 * Renders the battery percentage into every placed BatteryWidget through one shared RemoteViews.
 * update reads the level from the sticky battery broadcast through getBatteryLevel and takes the
 * font size and colour choice from the application object. It then pushes the same views to all
 * widget ids in one call, and does nothing when no widget is placed.
 */
package core;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.belvidor.android.widgets.battery.BatteryWidget;
import com.belvidor.android.widgets.battery.R;
import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;

/**
 * Draws every BatteryWidget instance: the battery level in the widget font colour and size chosen
 * in the settings.
 */
public class BatteryWidgetUpdater {

    // Text sizes in sp for the font sizes 0 (small), 1 (medium) and any other value (large).
    private static final float[] TEXT_SIZES = {14f, 18f, 24f};

    public static void update(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, BatteryWidget.class));
        // No placed widgets means nothing to draw, so neither the battery nor the settings are
        // read.
        if (ids == null || ids.length == 0) return;

        BatteryWidgetApplication app = BatteryWidgetApplication.instance;
        int level = getBatteryLevel(context);
        int fontSize = app.getFontSize();
        int color = app.isWidgetFontColorDefault() ? R.color.widget_font_default : R.color.widget_font_custom;

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.battery_widget);
        // A level of -1 means there is no battery broadcast yet or its extras are unusable, and it
        // shows as "--".
        views.setTextViewText(R.id.widgetBatteryLevel, level < 0 ? "--" : level + "%");
        views.setTextColor(R.id.widgetBatteryLevel, context.getResources().getColor(color));
        // Font size 0 picks 14 sp and 1 picks 18 sp; any other value, say 5 or -1, falls to index
        // 2, which is 24 sp.
        views.setTextViewTextSize(R.id.widgetBatteryLevel, TypedValue.COMPLEX_UNIT_SP,
                TEXT_SIZES[fontSize == 0 || fontSize == 1 ? fontSize : 2]);
        manager.updateAppWidget(ids, views);
    }

    /** The battery level in percent from the sticky battery broadcast, or -1 before there is one. */
    public static int getBatteryLevel(Context context) {
        Intent battery = getBatteryIntent(context);
        if (battery == null) return -1;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer percent of the scale, rounded down: level 45 of scale 50 gives 90, and level 1
        // of scale 3 gives 33. A missing level or a non-positive scale gives -1.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    public static Intent getBatteryIntent(Context context) {
        // With a null receiver nothing is registered; the call only returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null if there is none.
        return context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}
