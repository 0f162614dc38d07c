/*
 * Acts as both the scheduler and the receiver of a repeating survey reminder. scheduleAlarm clears
 * any existing alarm, then, if the store reports the survey available, sets a wake-up alarm for
 * the next 14:00 that repeats every two days. The alarm broadcasts back to this class with action
 * SURVEY_CHECK_ACTION. onReceive runs handleIntent on the main thread, and handleIntent either
 * saves the store on boot or posts a notification that opens TNSSurveyActivity. A static instance
 * holds the first object ever constructed.
 */
package com.ellevo.tnssurvey;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;
import com.belvidor.android.widgets.battery.R;

import java.util.Calendar;

public class TNSSurveyAlarmController extends BroadcastReceiver
{
    /**
     * The constructor fills this only when it is null, so receiver objects created later for
     * broadcasts do not replace it.
     */
    private static TNSSurveyAlarmController instance = null;

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this object;
     * onReceive posts to it from other threads.
     */
    private Handler handler = new Handler();

    private Context context = BatteryWidgetApplication.instance;
    /**
     * Serves as the PendingIntent request code, an intent extra and the notification id.
     */
    private final int alarmId = 8794631;
    private static final String CHANNEL_ID = "tns_survey";
    private NotificationManager notificationManager = null;
    private AlarmManager alarmManager = (AlarmManager) BatteryWidgetApplication.instance.getSystemService(Context.ALARM_SERVICE);

    private SurveyStore surveyStore;

    public TNSSurveyAlarmController()
    {
        if (instance == null)
        {
            instance = this;
        }

        surveyStore = SurveyStore.getInstance(context);
    }

    public static TNSSurveyAlarmController getInstance()
    {
        if (instance == null)
        {
            try
            {
                instance = new TNSSurveyAlarmController();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return instance;
    }

    /**
     * Example: at 09:30 the first alarm is today at 14:00, 4.5 h away. At 15:00 the difference is
     * negative, so 24 h is added and the alarm fires tomorrow at 14:00. The repeat interval of
     * 172,800,000 ms is two days and still fits in an int.
     */
    public void scheduleAlarm()
    {
        // Cancelling first means an unavailable survey leaves no alarm set.
        cancelAlarm();

        // Make sure the user is allowed to take the survey
        if (!surveyStore.isSurveyAvailable())
        {
            return;
        }

        // Grab current date
        Calendar currentDate = Calendar.getInstance();

        // Calculate the alarm date
        Calendar alarmDate = Calendar.getInstance();
        alarmDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH), 14, 0, 0); // It will fire at 14:00 every two days

        // Figure out how much time needs to pass until the alarm is first executed
        long currentTimeInMillis = currentDate.getTimeInMillis();
        long alarmTimeInMillis = alarmDate.getTimeInMillis();
        long timeLeftInMills = (alarmTimeInMillis > currentTimeInMillis ? (alarmTimeInMillis - currentTimeInMillis) : (alarmTimeInMillis - currentTimeInMillis + (24 * 3600 * 1000)));

        // Create a broadcast intent that will trigger our alarm
        PendingIntent alarmIntent = createAlarmIntent();

        // Fire the alarm
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, currentTimeInMillis + timeLeftInMills, 2 * 24 * 3600 * 1000, alarmIntent);

    }

    /**
     * The component, action and request code are the same on every call, so the PendingIntent
     * built for cancelAlarm matches the one scheduled. Extras take no part in that match.
     */
    private PendingIntent createAlarmIntent()
    {
        Intent intent = new Intent(context, TNSSurveyAlarmController.class);
        intent.putExtra("ALARM_ID_FLAG", alarmId);
        intent.setAction("SURVEY_CHECK_ACTION");
        return PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public void cancelAlarm()
    {
        PendingIntent alarmIntent = createAlarmIntent();
        alarmManager.cancel(alarmIntent);
    }

    /**
     * onReceive has already checked that the action is non-null.
     */
    private void handleIntent(Intent intent)
    {
        // On boot the stored survey state is saved again, any other action checks for a reminder
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
        {
            surveyStore.save();
        }
        else
        {
            checkSurveyReminder();
        }
    }

    /**
     * The notification is recorded in the store only after it has been posted.
     */
    private void checkSurveyReminder()
    {
        if (surveyStore.isSurveyAvailable())
        {
            showNotification();
            surveyStore.markNotificationShown();
        }
    }

    /**
     * The title and text come from the survey when they are non-empty, and fall back to string
     * resources otherwise.
     */
    private void showNotification()
    {
        // Create the intent that will trigger the activity
        Intent openApp = new Intent(context, TNSSurveyActivity.class);
        openApp.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Create a pending activity, that will be launched, through the pending intent
        PendingIntent resultIntent = PendingIntent.getActivity(BatteryWidgetApplication.instance, 0, openApp, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // Create the big icon for the notification
        Bitmap resizedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);

        // Initialize the content text
        String contentText = null;
        if (surveyStore.survey.notificationText != null && !surveyStore.survey.notificationText.equalsIgnoreCase(""))
        {
            contentText = surveyStore.survey.notificationText;
        }
        else
        {
            contentText = context.getResources().getString(R.string.keep_bw_ad_free);
        }

        // Generate the notification title
        String notTitle = null;
        if (surveyStore.survey.notificationTitle != null && !surveyStore.survey.notificationTitle.equalsIgnoreCase(""))
        {
            notTitle = surveyStore.survey.notificationTitle;
        }
        else
        {
            notTitle = context.getResources().getString(R.string.help_bw);
        }

        // Build up the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BatteryWidgetApplication.instance, CHANNEL_ID)
            .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(notTitle))
            .setContentText(contentText)
            .setContentTitle(notTitle)
            .setSmallIcon(R.drawable.notification_icon)
            .setLargeIcon(resizedBitmap)
            .setAutoCancel(true)
            .setContentIntent(resultIntent)
            .setDefaults(5);

        // Retrieve the notification manager system service
        notificationManager = (NotificationManager) BatteryWidgetApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, where a notification needs one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.survey), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Fire the notification
        notificationManager.notify(alarmId, builder.build());
    }

    /**
     * Broadcasts with a null or empty action are ignored. The context parameter is unused because
     * this object already holds the application context.
     */
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Handle the broadcast on the main thread
        if (intent != null && intent.getAction() != null && !intent.getAction().equalsIgnoreCase(""))
        {

            if (Looper.getMainLooper().getThread() == Thread.currentThread())
            {
                handleIntent(intent);
            }
            else
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        handleIntent(intent);
                    }
                });
            }
        }
    }
}
