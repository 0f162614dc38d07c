/*
 * Opens the battery history screen over the application's box store, filled through putLevel, and
 * checks how it charts levels, keeps its start and end range, refreshes on new samples and links
 * its two charts. The store delivers changes on its own thread and the activity's chart work runs
 * on the main thread. So awaitMain alternates sleeping with idling the main looper, and open waits
 * for all six ready flags before any test reads chart data. Bar data set 0 holds battery levels
 * and line data set 4 the screen line, as the assertions index them.
 */
package com.belvidor.android.widgets.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;
import com.dravodex.vo.BatteryHistoryVO;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import resources.IdRes;

@RunWith(RobolectricTestRunner.class)
public class BatteryHistoryActivityTest {

    /**
     * The L suffix makes the product a long, so multiples such as 50 * HOUR use long arithmetic.
     */
    static final long HOUR = 60 * 60 * 1000L;

    /**
     * Writes straight to the store, bypassing the recorder, so a test sets both level and
     * timestamp; the put is what notifies the store's observers.
     */
    static void putLevel(int level, long timeStamp) {
        BatteryHistoryVO vo = new BatteryHistoryVO();
        vo.batteryLevel = level;
        vo.timeStamp = timeStamp;
        BatteryWidgetApplication.instance.getBoxStore().boxFor(BatteryHistoryVO.class).put(vo);
    }

    /** Runs the main looper until the store's deliveries, posted from its own thread, have come. */
    static void awaitMain(BooleanSupplier done) throws InterruptedException {
        // Polls at most 300 times with 10 ms sleeps, roughly three seconds, and returns quietly on
        // timeout, so callers assert afterwards. Sleeping lets the store thread post its work, and
        // idling runs what it posted.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static BatteryHistoryActivity open() throws InterruptedException {
        BatteryHistoryActivity activity = Robolectric.buildActivity(BatteryHistoryActivity.class).setup().get();
        awaitMain(() -> activity.batteryReady && activity.bluetoothReady && activity.gpsReady
                && activity.networkReady && activity.screenReady && activity.signalReady);
        return activity;
    }

    /**
     * Returns -1 when the data set has no entries, so an empty chart can be told apart from a
     * recorded level.
     */
    static float lastBar(BatteryHistoryActivity activity) {
        BarDataSet bars = activity.barChart.getData().getDataSets().get(0);
        return bars.getEntryCount() == 0 ? -1 : bars.getEntryForIndex(bars.getEntryCount() - 1).getY();
    }

    @Test
    public void recordedSampleShowsInTheCharts() throws Exception {
        // The recorder stores this 42% sticky broadcast; idling delivers it before the screen
        // opens.
        BatteryWidgetApplication.instance.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();

        BatteryHistoryActivity activity = open();

        BarDataSet bars = activity.barChart.getData().getDataSets().get(0);
        // The last bar sits at x 95.5, the middle of slot 95 when the range is split into 96 bars.
        assertEquals(95.5f, bars.getEntryForIndex(bars.getEntryCount() - 1).getX(), 0f);
        assertEquals(42f, lastBar(activity), 0f);
        // the recorder's first samples: the screen line has a value
        LineDataSet screen = activity.lineChart.getData().getDataSets().get(4);
        assertTrue(screen.getEntryCount() > 0);
    }

    @Test
    public void customRangeIsChartedAndKeptWhenSamplesArrive() throws Exception {
        putLevel(90, System.currentTimeMillis() - 2 * HOUR);
        BatteryHistoryActivity activity = open();

        // today as start date makes start reach the end: start becomes one minute before the end
        activity.startDateView.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        dialog.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        long start = activity.startCalendar.getTimeInMillis();
        assertEquals(activity.endCalendar.getTimeInMillis() - 60 * 1000, start);
        assertEquals(activity.timeFormat.format(start), activity.startTimeView.getText().toString());
        BarDataSet bars = activity.barChart.getData().getDataSets().get(0);
        // The bar count stays 96 even for a one-minute range, and the first bar already shows the
        // level recorded two hours earlier.
        assertEquals(96, bars.getEntryCount());
        assertEquals(90f, bars.getEntryForIndex(0).getY(), 0f);

        // a new sample no longer resets the picked range
        AtomicBoolean delivered = new AtomicBoolean();
        // A separate onlyChanges observer on the same box signals that the store has delivered the
        // put, so the test waits on its own observer rather than on the activity's.
        BatteryWidgetApplication.instance.getBoxStore().subscribe(BatteryHistoryVO.class).onlyChanges()
                .observer(type -> delivered.set(true));
        putLevel(10, System.currentTimeMillis());
        awaitMain(delivered::get);
        // The extra sleep and idle give the activity's observer, which may be notified after the
        // test's, time to post and run its update.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // An unchanged start and a last bar still at 90 show that the new 10% sample neither reset
        // the range nor entered the chart.
        assertEquals(start, activity.startCalendar.getTimeInMillis());
        assertEquals(90f, lastBar(activity), 0f);
    }

    @Test
    public void startIsHeldAfterTheFirstRecord() throws Exception {
        // Fifty hours back puts the first record on an earlier day, so picking that day at 00:00
        // asks for a start before any data exists.
        long first = System.currentTimeMillis() - 50 * HOUR;
        putLevel(30, first);
        BatteryHistoryActivity activity = open();

        activity.startDateView.performClick();
        Calendar firstDay = Calendar.getInstance();
        firstDay.setTimeInMillis(first);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(firstDay.get(Calendar.YEAR), firstDay.get(Calendar.MONTH), firstDay.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.startTimeView.performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(0, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The start is held at one second after the first record instead of midnight of that day.
        assertEquals(first + 1000, activity.startCalendar.getTimeInMillis());
        assertEquals(30f, activity.barChart.getData().getDataSets().get(0).getEntryForIndex(0).getY(), 0f);
    }

    @Test
    public void newSampleRefreshesTheChartsOnTheMainThread() throws Exception {
        BatteryHistoryActivity activity = open();
        // -1 means no bar has data yet, because the store is empty.
        assertEquals(-1f, lastBar(activity), 0f);
        Calendar end = activity.endCalendar;

        putLevel(77, System.currentTimeMillis());
        // the store's thread leaves the range alone: the main thread resets it
        Thread.sleep(200);
        // assertSame compares identity: the range is replaced by a new Calendar rather than
        // changed in place, so identity shows whether a reset happened.
        assertSame(end, activity.endCalendar);
        awaitMain(() -> lastBar(activity) == 77f);

        assertEquals(77f, lastBar(activity), 0f);
        assertNotSame(end, activity.endCalendar);
    }

    @Test
    public void dragOnTheBarChartMovesTheLineChart() throws Exception {
        BatteryHistoryActivity activity = open();
        // A 4x horizontal scale gives the bar chart room to pan, since an unzoomed chart has
        // nothing to drag to.
        Matrix zoomed = new Matrix();
        zoomed.setScale(4f, 1f);
        activity.barChart.getViewPortHandler().refresh(zoomed, activity.barChart, false);

        long t = SystemClock.uptimeMillis();
        float y = activity.barChart.getHeight() / 2f;
        // All events share down time t, and the finger moves left from x 250 to 50 in two steps,
        // which pans the content to a negative translation.
        activity.barChart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
        activity.barChart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, y, 0));
        activity.barChart.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y, 0));
        activity.barChart.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, y, 0));

        float barTrans = activity.barChart.getViewPortHandler().getTransX();
        assertTrue(barTrans < 0);
        // The line chart takes on both the scale and the translation of the bar chart, so both
        // viewports match after the drag.
        assertEquals(4f, activity.lineChart.getViewPortHandler().getScaleX(), 0f);
        assertEquals(barTrans, activity.lineChart.getViewPortHandler().getTransX(), 0f);
    }

    @Test
    public void themeChangeRecreatesTheScreenUntilItIsDestroyed() throws Exception {
        ActivityController<BatteryHistoryActivity> controller = Robolectric.buildActivity(BatteryHistoryActivity.class).setup();
        BatteryHistoryActivity first = controller.get();

        // Notifying the theme listeners makes the registered activity recreate itself, so the
        // controller then holds a new instance.
        BatteryWidgetApplication.instance.notifyThemeListeners();
        shadowOf(Looper.getMainLooper()).idle();
        BatteryHistoryActivity second = controller.get();
        assertNotSame(first, second);

        // After destroy, a second notification must leave the controller on the same instance, so
        // the activity has to stop listening once it is destroyed.
        controller.pause().stop().destroy();
        BatteryWidgetApplication.instance.notifyThemeListeners();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, controller.get());
    }

    @Test
    public void settingsItemOpensHistorySettingsAndUpGoesHome() throws Exception {
        BatteryHistoryActivity activity = open();

        // The settings item starts the history settings screen, while up starts HomeActivity and
        // also finishes this screen.
        shadowOf(activity).clickMenuItem(IdRes.action_settings);
        assertEquals(BatteryHistorySettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
