package com.belvidor.android.widgets.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.belvidor.android.widgets.battery.reciever.AppCheckInReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class BatteryWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void updateDrawsEveryInstanceWithLevelInChosenColourAndSize() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 114).putExtra(BatteryManager.EXTRA_SCALE, 200));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("widget_font_color", "2").putString("widget_font_size", "2").commit();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

        int[] ids = widgets.createWidgets(BatteryWidget.class, R.layout.battery_widget, 2);

        float density = app.getResources().getDisplayMetrics().scaledDensity;
        for (int id : ids) {
            TextView level = widgets.getViewFor(id).findViewById(R.id.widgetBatteryLevel);
            assertEquals("57%", level.getText().toString());
            assertEquals(app.getColor(R.color.widget_font_custom), level.getCurrentTextColor());
            assertEquals(24f * density, level.getTextSize(), 0.01f);
        }
    }

    @Test
    public void updateWithoutBatteryBroadcastShowsNoLevelInDefaultColour() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

        int id = widgets.createWidget(BatteryWidget.class, R.layout.battery_widget);

        TextView level = widgets.getViewFor(id).findViewById(R.id.widgetBatteryLevel);
        assertEquals("--", level.getText().toString());
        assertEquals(app.getColor(R.color.widget_font_default), level.getCurrentTextColor());
    }

    @Test
    public void checkInReceiverSetsTheCheckInAlarmAgain() {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (isCheckIn(alarm)) alarmManager.cancel(alarm.operation);
        }
        assertEquals(0, checkInAlarms(alarmManager));

        new AppCheckInReceiver().onReceive(app, new Intent());

        assertEquals(1, checkInAlarms(alarmManager));
    }

    private static boolean isCheckIn(ShadowAlarmManager.ScheduledAlarm alarm) {
        return alarm.operation != null && AppCheckInReceiver.class.getName()
                .equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    private static long checkInAlarms(AlarmManager alarmManager) {
        return shadowOf(alarmManager).getScheduledAlarms().stream().filter(BatteryWidgetTest::isCheckIn).count();
    }
}
