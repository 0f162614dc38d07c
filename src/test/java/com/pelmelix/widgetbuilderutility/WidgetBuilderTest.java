/*
 * Tests the battery home-screen widgets end to end with Robolectric's app widget manager shadow.
 * Providers are instantiated through createWidget, their stored WidgetConfig is read from the
 * BatteryNotifier singleton, and the drawn RemoteViews are inspected by view id. A sticky battery
 * broadcast sent before each test gives every widget the same battery state. The 1x1 widget is
 * configured through the intro screen and the 2x2 widget through its configure activity, where
 * each tap cycles a cell through the items and saving stores the items, answers the host and
 * redraws the widget.
 */
package com.pelmelix.widgetbuilderutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvidor.android.widgets.battery.R;
import com.belvidor.android.widgets.battery.activity.HomeActivity;
import com.belvidor.android.widgets.battery.activity.IntroActivity;
import com.pelmelix.activity.PermissionRequestActivity;
import com.pelmelix.widgetbuilderutility.configure.ActivityWidgetConfigureBattery2X2;
import com.pelmelix.widgetbuilderutility.provider.WidgetProviderBattery1X1;
import com.pelmelix.widgetbuilderutility.provider.WidgetProviderBattery1X2;
import com.pelmelix.widgetbuilderutility.provider.WidgetProviderBattery2X1;
import com.pelmelix.widgetbuilderutility.provider.WidgetProviderBattery2X2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

import org.xmlpull.v1.XmlPullParser;

import java.util.Arrays;

import data.BatteryNotifier;
import model.WidgetConfig;

@RunWith(RobolectricTestRunner.class)
public class WidgetBuilderTest {

    private static final int[] VALUES = {R.id.widgetValue1, R.id.widgetValue2, R.id.widgetValue3, R.id.widgetValue4};
    private static final int[] LABELS = {R.id.widgetLabel1, R.id.widgetLabel2, R.id.widgetLabel3, R.id.widgetLabel4};

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Sends level 42 of scale 100 while charging, which is where the 42% and the charging
        // label come from. The broadcast is sticky, so receivers registered later still get it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
    }

    private String text(int widgetId, int viewId) {
        // getViewFor returns the view last drawn for that widget id, so this reads what the
        // provider put on screen.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    @Test
    public void eachProviderDrawsTheCellsOfItsSize() {
        Class<?>[] providers = {WidgetProviderBattery1X1.class, WidgetProviderBattery1X2.class,
                WidgetProviderBattery2X1.class, WidgetProviderBattery2X2.class};
        int[] layouts = {R.layout.widget_battery_1x1, R.layout.widget_battery_1x2,
                R.layout.widget_battery_2x1, R.layout.widget_battery_2x2};
        // Cells per size, in provider order: 1x1 has one, 1x2 and 2x1 have two each, and 2x2 has
        // four. The config type is the provider index plus one.
        int[] cells = {1, 2, 2, 4};
        for (int p = 0; p < providers.length; p++) {
            @SuppressWarnings("unchecked")
            int id = widgets.createWidget((Class<? extends AppWidgetProvider>) providers[p], layouts[p]);
            WidgetConfig config = BatteryNotifier.getInstance(app).getConfigs().get(id);
            assertEquals(p + 1, config.type);
            assertEquals(cells[p], config.items.size());
            // Every size draws the battery item in its first cell.
            assertEquals("42%", text(id, R.id.widgetValue1));
            assertEquals(app.getString(R.string.widgetItemBattery), text(id, R.id.widgetLabel1));
        }
    }

    @Test
    public void eachCellShowsItsItemAndItsClickReachesItsReceiver() {
        int id = widgets.createWidget(WidgetProviderBattery2X2.class, R.layout.widget_battery_2x2);
        // By default the 2x2 cells show battery, charging status, running apps and, in the fourth
        // cell, the permissions item (item 3, as the configure test shows).
        assertEquals(app.getString(R.string.battery_status_charging), text(id, R.id.widgetValue2));
        assertEquals(app.getString(R.string.widgetItemAppsRunning), text(id, R.id.widgetLabel3));
        assertEquals("0/4", text(id, R.id.widgetValue4));

        widgets.getViewFor(id).findViewById(R.id.widgetItem1).performClick();
        // Idling runs whatever the click posted before the started activity is read. Each check
        // takes the next started activity from the queue, so the order of the clicks matters.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        widgets.getViewFor(id).findViewById(R.id.widgetItem3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        widgets.getViewFor(id).findViewById(R.id.widgetItem4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent permissions = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), permissions.getComponent().getClassName());
        // The permissions cell opens the permission request screen and asks for phone state.
        assertTrue(permissions.getBooleanExtra("PERMISSION_READ_PHONE_STATE", false));
    }

    /** What a host does for a newly placed widget: the configure intent its provider XML names. */
    private Intent configureIntent(int xml, int widgetId) throws Exception {
        // The provider info XML is walked to its first start tag, the root element. That element's
        // android:configure attribute names the activity a host launches for a new widget.
        XmlResourceParser info = app.getResources().getXml(xml);
        while (info.getEventType() != XmlPullParser.START_TAG) info.next();
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(app, info.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    }

    @Test
    public void placedSmallWidgetIsConfiguredByTheIntroAndDrawnAtOnce() throws Exception {
        widgets.bindAppWidgetId(41, new ComponentName(app, WidgetProviderBattery1X1.class));
        Intent configure = configureIntent(R.xml.widget_battery_1x1_info, 41);
        // The 1x1 widget's configure activity is the intro screen.
        assertEquals(IntroActivity.class.getName(), app.getPackageManager().resolveActivity(configure, 0).activityInfo.name);

        // first run: the intro shows; Continue answers the host
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, configure).setup().get();
        ((CheckBox) intro.findViewById(R.id.terms_check_box)).setChecked(true);
        intro.findViewById(R.id.continue_button).performClick();
        // Continue answers RESULT_OK with the widget id, as a host expects before it keeps the
        // widget.
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        assertEquals(41, shadowOf(intro).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        // terms accepted: the result at once, and the new widget is drawn
        widgets.bindAppWidgetId(42, new ComponentName(app, WidgetProviderBattery1X1.class));
        // The terms were accepted on the first run, so this launch answers at once without waiting
        // for input, and the widget is drawn with its single battery cell.
        Activity again = Robolectric.buildActivity(IntroActivity.class, configureIntent(R.xml.widget_battery_1x1_info, 42)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(42, shadowOf(again).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals("42%", text(42, R.id.widgetValue1));
        assertEquals(1, BatteryNotifier.getInstance(app).getConfigs().get(42).items.size());
    }

    private ActivityWidgetConfigureBattery2X2 configure(int widgetId) {
        Intent intent = new Intent(app, ActivityWidgetConfigureBattery2X2.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(ActivityWidgetConfigureBattery2X2.class, intent).setup().get();
    }

    private static void tap(Activity activity, int cellId, int times) {
        // Each click moves the cell on to the next item.
        for (int i = 0; i < times; i++) activity.findViewById(cellId).performClick();
    }

    @Test
    public void configureSavesFourItemsAnswersOkAndRedraws() {
        int id = widgets.createWidget(WidgetProviderBattery2X2.class, R.layout.widget_battery_2x2);
        ActivityWidgetConfigureBattery2X2 activity = configure(id);
        // The stored items 0,1,2,3 are shown; each tap moves a cell on by one item.
        tap(activity, R.id.layout1, 3);
        // Cell 1 went from item 0 to 3 in three taps, and these two taps take cell 2 from 1 to 3.
        // Cells 3 and 4 stay as they are, which gives 3, 3, 2, 3.
        tap(activity, R.id.layout2, 2);

        activity.findViewById(R.id.saveButton).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(id, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());
        WidgetConfig config = BatteryNotifier.getInstance(app).getConfigs().get(id);
        assertEquals(Arrays.asList(3, 3, 2, 3), config.items);
        assertEquals(4, config.type);
        // Item 3 is the permissions item, which now fills the first cell.
        assertEquals(app.getString(R.string.widgetItemPermissions), text(id, R.id.widgetLabel1));

        // The periodic update keeps the chosen items.
        widgets.getAppWidgetProviderFor(id).onUpdate(app, AppWidgetManager.getInstance(app), new int[]{id});
        // onUpdate redraws from the stored config rather than from the defaults, so cell 2 still
        // shows item 3.
        assertEquals(app.getString(R.string.widgetItemPermissions), text(id, R.id.widgetLabel2));
    }

    @Test
    public void configureWithAnEmptyCellShowsSelectionIncompleteAndStays() {
        // Widget 77 was never created, so it has no stored items. Cells 1 to 3 get one tap each
        // and cell 4 stays empty.
        ActivityWidgetConfigureBattery2X2 activity = configure(77);
        tap(activity, R.id.layout1, 1);
        tap(activity, R.id.layout2, 1);
        tap(activity, R.id.layout3, 1);

        activity.findViewById(R.id.saveButton).performClick();
        // The snackbar is shown through the main looper, so the looper must be idled before its
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();

        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.selectionIncomplete), snackbar.getText().toString());
        assertFalse(activity.isFinishing());
        // The result was never set, so it stays at the activity's default of RESULT_CANCELED, and
        // nothing is stored for widget 77.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(BatteryNotifier.getInstance(app).getConfigs().containsKey(77));
    }
}
