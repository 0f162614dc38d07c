/*
 * Exercises the application object that start-up creates: its notifications and alarms, stored
 * settings, consent and permission flows, battery status notification and object store growth.
 * Each test uses the shared app field through its public methods, the EventBus default instance,
 * broadcasts and shared preferences, then inspects results through Robolectric shadows. Work
 * posted to the main looper runs only when the looper is idled, so every flow that posts is
 * followed by idle() before its assertions. The EventBus default instance is static and outlives a
 * test, which is why the consent test unregisters its subscriber.
 */
package com.belvidor.android.widgets.battery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.belvidor.android.widgets.battery.activity.BatteryHistoryActivity;
import com.belvidor.android.widgets.battery.reciever.AppCheckInReceiver;
import com.dravodex.vo.BatteryHistoryVO;
import com.pelmelix.activity.PermissionRequestActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import base.BaseActivity;
import consent.CmpListener;
import consent.CmpLoader;
import events.ConsentChangedEvent;
import events.PermissionEvent;
import io.objectbox.BoxStore;
import listeners.BatteryChangeListener;
import listeners.LifecycleCallback;
import managers.AlertDatabase;
import notification.BatteryNotifier;
import resources.StringIds;
import resources.ThemeResIds;

@RunWith(RobolectricTestRunner.class)
public class BatteryWidgetApplicationTest {
    private final BatteryWidgetApplication app = (BatteryWidgetApplication) RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** Receives what the App posts for HomeActivity. */
    public static class GdprEvents {
        /**
         * Collects each ConsentChangedEvent value in arrival order, so the test can compare the
         * whole sequence.
         */
        final List<String> values = new ArrayList<>();

        @Subscribe
        public void on(ConsentChangedEvent event) {
            values.add(event.value);
        }
    }

    /**
     * Runs everything already queued on the paused main looper without advancing its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks that a time falls on tomorrow's date at exactly 01:00:00.000. Minute, second and
     * millisecond are never negative, so their sum is 0 only when each is 0. Because tomorrow is
     * computed with add, a run on 31 December expects day of year 1, which matches a time in the
     * new year.
     */
    private static void assertTomorrowAtOne(long time) {
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(time);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
        assertEquals(1, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, next.get(Calendar.MINUTE) + next.get(Calendar.SECOND) + next.get(Calendar.MILLISECOND));
    }

    @Test
    public void startUpPostsHomeNotificationAndSchedulesCheckIn() {
        assertEquals(app, BatteryWidgetApplication.instance);
        // The start-up notification exists before the test body runs, because the application is
        // created first.
        Notification home = shadowOf(notifications).getNotification(123456);
        assertEquals(app.getString(StringIds.homeNotificationTitle), home.extras.getString(Notification.EXTRA_TITLE));

        assertTomorrowAtOne(app.getAppCheckInTime());
        // The alarm's PendingIntent is unwrapped to its saved intent to see which component the
        // alarm will reach.
        Intent alarm = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AppCheckInReceiver.class.getName(), alarm.getComponent().getClassName());
        // the manifest receiver gets the explicit alarm intent
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(alarm, 0).size());
    }

    @Test
    public void themeIndexIsStoredAndEveryListenerNameIsCalled() {
        List<String> calls = new ArrayList<>();
        // Each listener overrides a single callback, so the recorded list shows that
        // setThemeIndex(3) reached every callback name exactly once.
        app.addThemeListener(new BatteryChangeListener() {
            @Override public void onThemeChanged() { calls.add("theme"); }
        });
        app.addThemeListener(new BatteryChangeListener() {
            @Override public void onRecreateRequested() { calls.add("recreate"); }
        });
        app.addThemeListener(new BatteryChangeListener() {
            @Override public void onSettingsChanged() { calls.add("settings"); }
        });
        app.setThemeIndex(3);
        assertEquals(List.of("theme", "recreate", "settings"), calls);
        assertEquals(ThemeResIds.themeStyle3, app.getThemeResId());
        // The index is persisted as an int under "theme" in the "BatteryWidgetSettings" file; the
        // default of -1 makes a missing write fail.
        assertEquals(3, app.getSharedPreferences("BatteryWidgetSettings", 0).getInt("theme", -1));
    }

    @Test
    public void languageIsSavedOnceAndGivesTheScreensTheirLocale() {
        app.setLanguage("pt_BR");
        assertTrue(app.languageChanged);
        assertEquals(new Locale("pt", "BR"), BaseActivity.getSavedLocale(app));
        // "PT_br" differs from "pt_BR" only in letter case, and languageChanged turns false, so
        // the comparison with the saved value ignores case.
        app.setLanguage("PT_br");
        assertFalse(app.languageChanged);
    }

    @Test
    public void widgetFontSettingsRoundTrip() {
        // Before any setter runs, the widget font colour reports default; the two setters then
        // change both values on the same app.
        assertTrue(app.isWidgetFontColorDefault());
        app.setFontColor(false);
        app.setFontSize(2);
        assertFalse(app.isWidgetFontColorDefault());
        assertEquals(2, app.getFontSize());
    }

    @Test
    public void consentLayerReportsToTheAppAndToHomeListener() {
        List<String> home = new ArrayList<>();
        // The loader comes from its companion's getInstance with the app and package name, and its
        // single listener records what Home would be told.
        CmpLoader loader = CmpLoader.Companion.getInstance(app, app.getPackageName());
        loader.setListener(new CmpListener() {
            @Override public void onConsentUiShown() { home.add("shown"); }
            @Override public void onUserAccepted(Activity activity) { home.add("accepted"); }
            @Override public void onGdprConsentChanged(boolean accepted) { home.add("gdpr " + accepted); }
        });
        GdprEvents subscriber = new GdprEvents();
        EventBus.getDefault().register(subscriber);

        // A bare Activity, set up to resumed, serves as the host the consent dialog is shown on.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        loader.show(activity);
        idle();
        assertTrue(home.contains("shown"));
        assertTrue(app.isCmpSeen());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button of the latest dialog was the accept choice; idling lets the posted
        // callbacks and event delivery run before the checks.
        idle();
        EventBus.getDefault().unregister(subscriber);

        // Order matters: the UI is reported shown first, then the GDPR change with true, then the
        // accept with the activity.
        assertEquals(List.of("shown", "gdpr true", "accepted"), home);
        // The accepted consent reaches subscribers as exactly one ConsentChangedEvent whose value
        // is "1".
        assertEquals(List.of("1"), subscriber.values);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The empty default means the test fails unless some consent string was stored under that
        // key.
        assertFalse(prefs.getString("ad_mob_tcf_consent", "").isEmpty());
        // The boxed Boolean.FALSE is compared, so a null cmpDenied would also fail.
        assertEquals(Boolean.FALSE, app.cmpDenied);
        // accepting starts the SDK, whose collection start is the day's SDK check-in
        assertTrue(app.isConsentAccepted());
        assertTomorrowAtOne(app.getSdkCheckInTime());
    }

    @Test
    public void permissionPopupOpensOnceAndPhoneGrantReachesListenersAsAccepted() {
        app.showPermissionsPopupIfNeeded();
        // Advancing the main looper clock by two seconds lets posts delayed up to that long run
        // before the started activities are read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Intent started = shadowOf((Application) app).getNextStartedActivity();
        // Other activities may have been started first, so the queue is drained until the
        // permission screen's intent appears or the queue is empty; null then means the screen was
        // never started.
        while (started != null && !PermissionRequestActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf((Application) app).getNextStartedActivity();
        }
        assertNotNull(started);
        assertTrue(started.getBooleanExtra("PERMISSION_READ_PHONE_STATE", false));
        // Opening the popup clears "showPermissionsPopup", whose true default would otherwise let
        // it open again.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("showPermissionsPopup", true));

        List<String> calls = new ArrayList<>();
        app.addListener(new LifecycleCallback() {
            @Override public void onAccepted() { calls.add("accepted"); }
            @Override public void onRejected() { calls.add("rejected"); }
        });
        // The event goes through the static bus and is delivered on idle(), after which the added
        // LifecycleCallback must have heard onAccepted and never onRejected.
        EventBus.getDefault().post(new PermissionEvent(2));
        idle();
        // the bus is static: applications of earlier tests pass the event on too
        assertTrue(calls.contains("accepted"));
        assertFalse(calls.contains("rejected"));
        // After the grant, the start-up notification posted under 123456 is gone.
        assertNull(shadowOf(notifications).getNotification(123456));
    }

    @Test
    public void notifierTapOpensHistoryThroughTheAppCallback() {
        // The explicit intent targets the notifier's receiver class with the open-history action.
        app.sendBroadcast(new Intent(app, BatteryNotifier.ActionReceiver.class)
                .setAction("com.belvidor.android.widgets.battery.action.OPEN_HISTORY"));
        idle();
        Intent started = shadowOf((Application) app).getNextStartedActivity();
        // Earlier starts are skipped until an intent for BatteryHistoryActivity; the loop also
        // stops at an intent without a component, or when the queue runs empty.
        while (started != null && started.getComponent() != null
                && !BatteryHistoryActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf((Application) app).getNextStartedActivity();
        }
        assertNotNull(started);
    }

    @Test
    public void statusNotificationShowsLevelAndTemperatureInTheChosenUnit() {
        // commit() writes synchronously, so both switches are in place before the broadcast is
        // handled.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("BATTERY_PERCENT_NOTIFICATION", true).putBoolean("use_fahrenheit", true).commit();
        // A sticky ACTION_BATTERY_CHANGED is what battery-state readers receive. Level 57 of scale
        // 100 gives "Battery 57%". EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 305 is
        // 30.5 °C, and with use_fahrenheit set, 30.5 × 9 / 5 + 32 = 86.9 °F ends the text.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 305));
        idle();
        Notification status = shadowOf(notifications).getNotification(BatteryNotifier.STATUS_NOTIFICATION_ID);
        assertEquals("battery_top_bar_channel_id", status.getChannelId());
        assertEquals("Battery 57%", status.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(status.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("86.9°F"));
    }

    @Test
    public void storedAlertsCountAsAcceptedTerms() {
        assertFalse(app.isTosAccepted());
        // The alert is written through a separate AlertDatabase and the app's own alertDatabase
        // field is cleared; isTosAccepted then reports true and also stores tos_accepted, so an
        // existing alert counts as accepted terms.
        new AlertDatabase(app).addAlert();
        app.alertDatabase = null;
        assertTrue(app.isTosAccepted());
        assertTrue(app.getSharedPreferences("BatteryWidgetSettings", 0).getBoolean("tos_accepted", false));
    }

    @Test
    public void storeNearItsLimitIsReopenedOneMegabyteLarger() {
        // A db_max of 1 makes the limit small enough to approach with test data; after the store
        // grows it must read 2.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("db_max", 1).commit();
        BoxStore store = app.getBoxStore();
        // Rows go in 2000 at a time until the file passes 0.8 × 1024 × 1024 = 838,860.8 bytes, 80%
        // of one megabyte; the size is checked only between batches, so the last batch may
        // overshoot.
        while (store.sizeOnDisk() <= 0.8 * 1024 * 1024) {
            List<BatteryHistoryVO> rows = new ArrayList<>();
            for (int i = 0; i < 2000; i++) rows.add(new BatteryHistoryVO());
            store.boxFor(BatteryHistoryVO.class).put(rows);
        }
        // The next getBoxStore returns a different instance, which shows the store was reopened,
        // and the limit has grown from 1 to 2.
        assertNotSame(store, app.getBoxStore());
        assertEquals(2, app.getDbMax());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-port")
    public void screenSizeIsNormalisedOnTheFirstCall() {
        // The qualifiers give a 640 dp width and a 360 dp height while naming portrait;
        // getScreenSize must still return a height at least as large as the width on its first
        // call.
        android.graphics.Point size = app.getScreenSize();
        assertTrue(size.y >= size.x);
    }
}
