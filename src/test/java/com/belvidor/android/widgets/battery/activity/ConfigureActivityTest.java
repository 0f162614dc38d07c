/*
 * Tests the widget configure screen both for an existing widget id and for
 * AppWidgetManager.INVALID_APPWIDGET_ID. Picking a colour option and confirming stores the
 * widget_font_color preference, answers RESULT_OK with the widget id, finishes, and redraws the
 * widget in the chosen colour. An invalid id still finishes, but the result stays canceled and no
 * update broadcast is sent.
 */
package com.belvidor.android.widgets.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.belvidor.android.widgets.battery.BatteryWidget;
import com.belvidor.android.widgets.battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class ConfigureActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ConfigureActivity start(int widgetId) {
        // The widget id arrives as the standard EXTRA_APPWIDGET_ID extra, the way a configure
        // activity receives it.
        Intent intent = new Intent(app, ConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(ConfigureActivity.class, intent).setup().get();
    }

    @Test
    public void confirmStoresTheColourAnswersOkAndRedraws() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The shadow creates a widget id bound to BatteryWidget with its layout, so the redraw has
        // views to inspect.
        int id = widgets.createWidget(BatteryWidget.class, R.layout.battery_widget);
        ConfigureActivity activity = start(id);

        activity.findViewById(R.id.first_option_button).performClick();
        activity.findViewById(R.id.confirm_button).performClick();
        // Idling runs any posted redraw before the widget view is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The first option button is stored as "2", which draws in widget_font_custom as checked
        // below.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("widget_font_color", null));
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(id, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());
        TextView level = widgets.getViewFor(id).findViewById(R.id.widgetBatteryLevel);
        assertEquals(app.getColor(R.color.widget_font_custom), level.getCurrentTextColor());
    }

    @Test
    public void confirmWithInvalidIdLeavesTheResultCanceled() {
        ConfigureActivity activity = start(AppWidgetManager.INVALID_APPWIDGET_ID);

        activity.findViewById(R.id.second_option_button).performClick();
        activity.findViewById(R.id.confirm_button).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Counting broadcasts with the update action shows that nothing asked the widgets to
        // redraw for the invalid id.
        assertEquals(0, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.example.android.widgets.modern.UPDATE_ACTION".equals(i.getAction())).count());
    }
}
