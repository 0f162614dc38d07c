/*
 * Covers the survey reminder receiver and its alarm. onReceive with SURVEY_CHECK_ACTION posts a
 * reminder notification that opens the survey screen, up to the survey's limit. scheduleAlarm sets
 * a repeating alarm at 14:00 that targets the controller itself, and removes it once the store's
 * survey is completed. Both tests read results only through Robolectric's notification and alarm
 * shadows.
 */
package com.ellevo.tnssurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belvidor.android.widgets.battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TNSSurveyAlarmControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void reminderIsPostedUntilTheSurveysLimit() {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        ShadowNotificationManager notifications = shadowOf(manager);
        Intent alarm = new Intent("SURVEY_CHECK_ACTION");

        new TNSSurveyAlarmController().onReceive(context, alarm);

        Notification reminder = notifications.getNotification(8794631);
        // Title and text come from string resources, and the channel the reminder names must
        // exist, since from API 26 on a notification without a valid channel is not shown.
        assertEquals(context.getString(R.string.help_bw), reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context.getString(R.string.keep_bw_ad_free), reminder.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(manager.getNotificationChannel(reminder.getChannelId()));
        // The content intent is unwrapped to its saved intent to confirm that a tap opens
        // TNSSurveyActivity.
        assertEquals(TNSSurveyActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

        // the shipped survey reminds 5 times at most
        for (int i = 1; i < 5; i++) {
            // Four more calls make five reminders in total; cancelAll then clears them, so an
            // empty manager after the sixth call shows that nothing new was posted.
            new TNSSurveyAlarmController().onReceive(context, alarm);
        }
        manager.cancelAll();
        new TNSSurveyAlarmController().onReceive(context, alarm);
        assertEquals(0, notifications.size());
    }

    @Test
    public void reminderIsScheduledAtTwoPmEveryTwoDaysAndCancelledOnceDone() {
        TNSSurveyAlarmController controller = new TNSSurveyAlarmController();

        controller.scheduleAlarm();

        ShadowAlarmManager.ScheduledAlarm alarm = surveyAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(14, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        long now = System.currentTimeMillis();
        // The trigger is the next 14:00, later today if that is still ahead and otherwise
        // tomorrow, hence within 24 hours of now; the interval 2 × 24 × 3600 × 1000 = 172,800,000
        // ms is two days.
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + 24 * 3600 * 1000L);
        assertEquals(2 * 24 * 3600 * 1000L, alarm.getIntervalMs());

        // Marking the singleton's survey completed makes the next scheduleAlarm remove the alarm
        // instead of setting it.
        SurveyStore.getInstance(context).survey.completed = true;
        controller.scheduleAlarm();
        assertNull(surveyAlarm());
    }

    /**
     * Finds the scheduled alarm whose PendingIntent targets TNSSurveyAlarmController, ignoring
     * alarms set by other code, and returns null when there is none.
     */
    private ShadowAlarmManager.ScheduledAlarm surveyAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (TNSSurveyAlarmController.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }
}
