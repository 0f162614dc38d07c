/*
 * Drives the FCM listener service under Robolectric by building a messaging-event intent and
 * starting a fresh service for each push, then checks three outcomes. A data message carrying
 * push_id posts a notification keyed by that id's hashCode, unless the pref_send_push_notification
 * preference is false. Any other data message enqueues work tagged with MyFirebaseWorker's class
 * name. A message with a gcm.notification body posts a notification showing that body. The tests
 * share the application instance and its NotificationManager, so each one reads notifications
 * right after its own push.
 */
package com.belvidor.android.widgets.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;
import com.belvidor.android.widgets.battery.utility.MyFirebaseWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFcmMessageListenerServiceTest {
    private final BatteryWidgetApplication app = (BatteryWidgetApplication) RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /**
     * Pairs the varargs up as key then value, so an odd count throws
     * ArrayIndexOutOfBoundsException at i + 1; the "from" extra is always added first. Each call
     * builds a new service and runs create and a single startCommand.
     */
    private void push(String... keysAndValues) {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender");
        for (int i = 0; i < keysAndValues.length; i += 2) push.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        Robolectric.buildService(MyFcmMessageListenerService.class, push).create().startCommand(0, 1);
    }

    @Test
    public void ownDataMessageIsShownUnlessPushIsSwitchedOff() {
        push("push_id", "42", "push_title", "Hello");
        // The notification is looked up by the push_id string's hashCode, so "42" is found under
        // "42".hashCode().
        Notification shown = shadowOf(notifications).getNotification("42".hashCode());
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));

        // Clearing first makes the null check below depend only on the switched-off preference;
        // commit writes synchronously, so the next push already sees false.
        notifications.cancelAll();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_send_push_notification", false).commit();
        push("push_id", "43");
        assertNull(shadowOf(notifications).getNotification("43".hashCode()));
    }

    @Test
    public void otherDataMessageRunsTheWorker() throws Exception {
        // The synchronous executor runs enqueued work on the calling thread, so the worker has
        // finished before the work infos are read, and SUCCEEDED can be expected without waiting.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        push("sync", "1");
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(MyFirebaseWorker.class.getName()).get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.SUCCEEDED, work.get(0).getState());
    }

    @Test
    public void notificationMessageIsShown() {
        // A gcm.notification extra makes this a notification message rather than a data message,
        // and its body becomes the notification text.
        push("gcm.notification.body", "Battery tips");
        Notification shown = shadowOf(notifications).getNotification(123456789);
        assertNotNull(shown);
        assertEquals("Battery tips", shown.extras.getString(Notification.EXTRA_TEXT));
    }
}
