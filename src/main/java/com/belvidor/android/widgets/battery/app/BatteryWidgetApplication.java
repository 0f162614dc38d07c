/*
 * Application subclass that starts the app's services in onCreate and serves as a shared hub for
 * settings, consent handling and scheduling. onCreate runs the initializer and base setup and
 * clears some files once. It then sets up Parse, analytics and the consent loader, and starts or
 * stops M2SDK data collection depending on stored consent flags. Last, it gets the singleton
 * helpers, wires the notifier callbacks, and schedules check-ins and a delayed widget refresh.
 * Settings live in two stores: the private "BatteryWidgetSettings" file (ToS, CMP, theme,
 * language, consent) and the default shared preferences (check-in times, font, database size,
 * Fahrenheit flag). The static instance is set in attachBaseContext, so static helpers that read
 * it need the application to exist first.
 */
package com.belvidor.android.widgets.battery.app;

import listeners.SdkEventListener;
import listeners.LifecycleCallback;

import helpers.AppServices;
import helpers.EdgeToEdgeHelper;
import helpers.NotificationHelper;
import helpers.DisplayHelper;
import helpers.BackgroundFactory;

import consent.CmpEventSource;
import consent.CmpListener;
import consent.CmpLoader;
import consent.SdkInitializer;

import events.ConsentChangedEvent;
import events.PermissionEvent;
import events.TcfConsentEvent;

import fragments.PermissionFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import base.BaseApplication;

import listeners.SettingsCallback;
import listeners.BatteryChangeListener;

import managers.AlertDatabase;
import managers.PrefsManager;
import managers.IconSettings;
import managers.BatteryMonitor;
import managers.AppUtils;

import notification.BatteryNotifier;

import callbacks.HistoryCallback;
import callbacks.SyncCallback;

import logging.EventLogger;

import database.DatabaseBuilder;

import launcher.ActivityLauncher;

import data.SessionTracker;

import analytics.Analytics;
import analytics.AppInitializer;

import init.ProcessInit;

import config.AppConfig;

import base.BaseActivity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.belvidor.android.widgets.battery.BatteryWidget;
import com.belvidor.android.widgets.battery.R;
import com.belvidor.android.widgets.battery.activity.BatteryHistoryActivity;
import com.belvidor.android.widgets.battery.activity.HomeActivity;
import com.belvidor.android.widgets.battery.controller.WidgetController;
import com.belvidor.android.widgets.battery.controller.ControllerInit;
import com.belvidor.android.widgets.battery.reciever.AppCheckInReceiver;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.pelmelix.m2sdk.external.DataAvailability;
import com.parse.Parse;
import com.pelmelix.m2sdk.external.LoggingListener;
import com.pelmelix.m2sdk.external.M2Exception;
import com.pelmelix.m2sdk.external.M2LifecycleListener;
import com.pelmelix.m2sdk.external.M2SDK;
import com.pelmelix.m2sdk.external.M2SDKConfiguration;

import io.objectbox.BoxStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import kotlin.Pair;
import kotlin.Unit;

import org.greenrobot.eventbus.ThreadMode;

import resources.AttrIds;
import resources.BoolResIds;
import resources.DrawableIds;
import resources.ViewIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ThemeResIds;

public class BatteryWidgetApplication extends BaseApplication implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        SdkEventListener,
        CmpListener,
        CmpEventSource {

    /**
     * Assigned in onCreate from AppServices.getInstance; null until then.
     */
    public static AppServices appServices;
    /**
     * Assigned in attachBaseContext and again in onCreate; broadcastLogData, cancelPermissionPopup
     * and the permission runnable dereference it without a null check.
     */
    public static BatteryWidgetApplication instance;

    /**
     * Default shared preferences, assigned in onCreate where this object also registers as their
     * change listener; markNotificationsInitialized uses it, so it must not run before that
     * assignment.
     */
    public SharedPreferences defaultPrefs;
    public static boolean appStarted = false;

    public static String firstTimePrefKey = "SHARED_PREF_FIRST_TIME_INSTALLATION";

    IconSettings iconSettings;
    /**
     * Built lazily by getBoxStore and replaced by reopenDatabase; null until the first getBoxStore
     * call.
     */
    private BoxStore database;
    SessionTracker sessionTracker;
    BatteryNotifier notifier;

    public WidgetController widgetController;
    /**
     * Consent lifecycle callbacks; addListener skips duplicates, and the notify methods call them
     * in insertion order.
     */
    ArrayList<LifecycleCallback> listeners = new ArrayList<>();

    /**
     * Created lazily by isTosAccepted, and only when the stored ToS flag is false.
     */
    AlertDatabase alertDatabase = null;

    /**
     * Cached, orientation-normalized size filled in by getScreenSize; a zero width or height means
     * it is not computed yet, and callers share this one mutable Point.
     */
    public Point screenSize = new Point();

    boolean initialized = false;
    /**
     * Cached theme index; -1 means not loaded yet, so getThemeResId reads the stored value, and
     * setThemeIndex overwrites it.
     */
    public int theme = -1;

    /**
     * Listeners told by notifyThemeListeners after setThemeIndex; unlike listeners,
     * addThemeListener does not reject duplicates.
     */
    private ArrayList<BatteryChangeListener> themeListeners = new ArrayList<>();
    /**
     * Result of the latest setLanguage call: true if it stored a different code, false if the code
     * matched the current one.
     */
    public boolean languageChanged = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the Application;
     * it runs the delayed permission popup, the phone-state request and the status refresh.
     */
    Handler handler = new Handler();

    private AppUtils statusManager = null;
    private Analytics analytics = null;

    /**
     * In-memory copy of the next SDK check-in time in epoch milliseconds; only positive values
     * count as cached.
     */
    long sdkCheckInTime = -1;

    /**
     * Set to true when the callback arrives, whatever the consent value was.
     */
    public boolean tcfConsentGiven = false;
    /**
     * Set to true when the callback arrives, whatever the consent value was.
     */
    public boolean gdprConsentGiven = false;

    BatteryMonitor batteryMonitor;

    AppInitializer appInitializer = null;

    public AppConfig appConfig = AppConfig.getInstance();

    /**
     * Null until the consent loader reports a result or onLayerTriggered runs; true means the
     * consent was denied.
     */
    public Boolean cmpDenied = null;

    /**
     * Forwards M2SDK errors and logging events to analytics, which onCreate sets before this
     * listener is attached.
     */
    LoggingListener loggingListener = new LoggingListener() {
        @Override
        public void onError(Throwable error) {
            analytics.logException(error, null);
        }

        @Override
        public void onLoggingEvent(Pair pair) {
            // The first value is cast to the event name and the second to its parameter Bundle.
            analytics.logEvent((String)pair.getFirst(), (Bundle)pair.getSecond());
        }
    };

    /**
     * onCreate calls this only when the flag is missing, so the write happens once per install.
     */
    private void markNotificationsInitialized() {
        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putBoolean("notifications_initialized", true);
        editor.apply();
    }

    /**
     * Returns null as the Kotlin Unit result that the loader's callback type requires; stores the
     * inverse of the answer in cmpDenied.
     */
    private Unit onConsentResult(Boolean accepted) {
        cmpDenied = !accepted;
        return null;
    }

    /**
     * Called from M2SDK's network-data callback; a null availability does nothing, and an
     * M2Exception from addLoggingListener is swallowed, leaving no listener attached.
     */
    private void attachLoggingListener(DataAvailability.RFNetworkDataAvailability availability) {
        if (availability == null){
            return;
        }
        try {
            availability.addLoggingListener(loggingListener);
        } catch (M2Exception e) {}
        return;
    }

    /**
     * Sends M2SDK log data as a broadcast, together with the application's label. Only receivers
     * holding the signature permission LOG_DATA, apps signed with the same key, get it.
     *
     * @param tag  The category or identifier of the log event.
     * @param log  The log message.
     * @param data Additional data associated with the log.
     */
    public static void broadcastLogData(String tag, String log, String data) {
        // Reads the static instance, so this may only be called after the application is attached.
        PackageManager pm = instance.getPackageManager();

        // The package name doubles as a fallback label if the label lookup below fails.
        String appName = instance.getPackageName();

        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(appName, 0);

            appName = (String) pm.getApplicationLabel(applicationInfo);

        } catch (PackageManager.NameNotFoundException e) {}

        Intent logIntent = new Intent("com.pelmelix.sdk.LogData");

        logIntent.putExtra("com.pelmelix.sdk.tag", tag);
        logIntent.putExtra("com.pelmelix.sdk.log", log);
        logIntent.putExtra("com.pelmelix.sdk.data", data);
        logIntent.putExtra("com.pelmelix.sdk.app_name", appName);

        logIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // The receiver permission is built from this package's name, so only holders of that
        // permission receive the broadcast.
        instance.sendBroadcast(logIntent, instance.getPackageName() + ".permission.LOG_DATA");
    }

    /*
     * Re-applies the saved locale to the application resources if it differs from the current one.
     */
    private void updateLocale() {
        // Run from onConfigurationChanged and at the end of onCreate, because a configuration
        // change can bring back a locale other than the saved one.
        Resources res = getResources();
        Configuration config = res.getConfiguration();

        Locale selected = BaseActivity.getSavedLocale(this);
        // Returns early when the locale already matches, so no configuration update is made.
        if (config.locale.equals(selected)) return;
        if (selected.toString().equals("")) return;

        config.setLocale(selected);
        res.updateConfiguration(config, null);
    }

    /**
     * Posts the home notification, whose tap intent opens HomeActivity; onCreate calls this as its
     * last step.
     */
    private void showHomeNotification() {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);

        NotificationHelper.showNotification(this, intent, getResources().getString(StringIds.homeNotificationTitle),
                getResources().getString(StringIds.homeNotificationText),
                getResources().getString(StringIds.homeNotificationChannelName),
                getResources().getString(StringIds.homeNotificationChannelDescription));
    }

    /**
     * Must run after notifier is assigned in onCreate; each callback starts an activity from the
     * Application context, which is why every intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    private void setupNavigationCallbacks() {
        notifier.setHistoryCallback(new HistoryCallback() {
            @Override
            public void openHistory() {
                Intent intent = new Intent(instance, BatteryHistoryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            @Override
            public void requestPhoneStatePermission(long delayMillis) {
                // The permission screen opens after the caller's delay, through the main-thread
                // handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle permissions = new Bundle();
                        permissions.putBoolean("PERMISSION_READ_PHONE_STATE", true);

                        Intent permissionIntent = ActivityLauncher.createPermissionIntent(BatteryWidgetApplication.this, permissions);
                        permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(permissionIntent);
                    }
                }, delayMillis);
            }
            @Override
            public void openPowerUsage() {
                Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the permission screen once: it first stores showPermissionsPopup as false, so later
     * showPermissionsPopupIfNeeded calls schedule nothing.
     */
    private Runnable permissionPopupRunnable = new Runnable() {
        @Override
        public void run() {
            Context context = BatteryWidgetApplication.instance;

            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

            SharedPreferences.Editor editor = defaultPrefs.edit();
            editor.putBoolean("showPermissionsPopup", false);
            editor.apply();

            Bundle permissions = new Bundle();
            permissions.putBoolean("PERMISSION_ACCESS_LOCATION", true);
            // Background location is requested only on Android 10 (Q) and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissions.putBoolean("PERMISSION_ACCESS_LOCATION_BACKGROUND", true);
            }
            permissions.putBoolean("PERMISSION_READ_PHONE_STATE", true);
            // The notification permission is requested only on Android 13 (TIRAMISU) and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions.putBoolean("PERMISSION_NOTIFICATION", true);
            }

            Intent permissionIntent = ActivityLauncher.createPermissionIntent(BatteryWidgetApplication.instance, permissions);
            permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(permissionIntent);
        }
    };

    /**
     * Removes every pending copy of the popup runnable from the handler; a popup that has already
     * run is not affected.
     */
    public static void cancelPermissionPopup() {
        // Requires onCreate to have set the instance.
        instance.handler.removeCallbacks(instance.permissionPopupRunnable);
    }

    /**
     * Turns the megabyte setting into bytes; with the default of 2 this gives 2 × 1,048,576 =
     * 2,097,152 bytes.
     */
    private long getMaxDbSizeBytes()
    {
        return getDbMax() * (1024 * 1024); // uses 1MB as base unit
    }

    /**
     * An unset store returns -1; since -1 is not positive, it is never treated as cached and
     * preferences are read again on the next call.
     */
    public long getSdkCheckInTime() {
        if (sdkCheckInTime > 0) return sdkCheckInTime;

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        long sdkCheckInTime = defaultPrefs.getLong("sdk_check_in_time", -1);
        this.sdkCheckInTime = sdkCheckInTime;

        return sdkCheckInTime;
    }

    /**
     * Once width and height are both non-zero, the cached Point is returned and rotation does not
     * recompute it.
     */
    public Point getScreenSize() {
        if (screenSize.x != 0 && screenSize.y != 0)
            return screenSize;

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        Point screenSize = new  Point(screenWidth, screenHeight);

        // Normalizes to the orientation of the resource flag. For example, metrics of 1080×2340
        // with isLandscape true become 2340×1080; in portrait, metrics of 2340×1080 become
        // 1080×2340.
        if (getResources().getBoolean(BoolResIds.isLandscape)) {
            if (screenSize.y > screenSize.x){
                this.screenSize.y = screenSize.x;
                this.screenSize.x = screenSize.y;
            }
            else {
                this.screenSize.x = screenSize.x;
                this.screenSize.y = screenSize.y;
            }
        }
        else {
            if (screenSize.y < screenSize.x){
                this.screenSize.y = screenSize.x;
                this.screenSize.x = screenSize.y;
            }
            else {
                this.screenSize.x = screenSize.x;
                this.screenSize.y = screenSize.y;
            }
        }

        return this.screenSize;
    }

    /**
     * @return boolean indicating if the terms of service count as accepted.
     */
    public boolean isTosAccepted() {
        // Without the stored flag, a non-empty AlertDatabase counts as acceptance, and that result
        // is persisted so later calls skip the database check.
        SharedPreferences settings = getSharedPreferences("BatteryWidgetSettings", 0);
        boolean check = settings.getBoolean("tos_accepted", false);

        if (!check) {
            if(alertDatabase == null)
                alertDatabase = new AlertDatabase(this);
            check = !alertDatabase.isEmpty();

            if (check)
                this.setTosAccepted(true);
        }

        return check;
    }

    public boolean isTutorialShown() {
        SharedPreferences settings = getSharedPreferences("BatteryWidgetSettings", 0);
        return settings.getBoolean("tutorial", false);
    }

    /**
     * Called from onCreate and onSdkTrigger. registerSdkListener attaches the check-in listener
     * only when ToS is accepted, and then data collection is turned on.
     */
    public void initM2Sdk() {
        M2SDKConfiguration config = new M2SDKConfiguration.Builder(this)
                .withApiKey(getResources().getString(StringIds.m2ApiKey))
                .withAppName(getResources().getString(StringIds.m2AppName))
                .withSdkAnalyticEvent(true)
                .build();

        M2SDK.INSTANCE.initialize(this, config);
        this.registerSdkListener(this);
        M2SDK.INSTANCE.turnOnDataCollection(this);
    }

    public boolean isCmpSeen() {
        SharedPreferences settings = getSharedPreferences("BatteryWidgetSettings", 0);
        return settings.getBoolean("cmp_seen", false);
    }

    public boolean isIntroActivityShown() {
        SharedPreferences settings = getSharedPreferences("BatteryWidgetSettings", 0);
        return settings.getBoolean("intro_activity_shown", false);
    }

    public void notifyListenersAccepted() {
        for (LifecycleCallback callback : listeners) {
            callback.onAccepted();
        }
    }

    public void notifyThemeListeners() {
        for (BatteryChangeListener listener : themeListeners) {
            listener.onThemeChanged();
        }
    }

    /**
     * The flag defaults to true, so the first call schedules the popup 2000 ms later; each further
     * call made before the runnable runs queues another copy.
     */
    public void showPermissionsPopupIfNeeded() {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(instance);

        boolean showPermissionsPopup = defaultPrefs.getBoolean("showPermissionsPopup", true);

        if (showPermissionsPopup){
            handler.postDelayed(permissionPopupRunnable, 2000);
        }
    }

    public void notifyListenersRejected() {
        for (LifecycleCallback callback : listeners) {
            callback.onRejected();
        }
    }

    /**
     * Each call with ToS accepted adds a new M2SDK listener; repeated collection-start events stay
     * harmless because performSdkCheckIn only logs once its stored time has passed.
     */
    public void registerSdkListener(final Context context) {
        if (this.isTosAccepted()) {
            M2SDK.INSTANCE.addListener(new M2LifecycleListener() {
                @Override
                public void onSDKInitialized() {}

                @Override
                public void onSDKCollectionStarted() {
                    performSdkCheckIn();
                }

                @Override
                public void onSDKCollectionStopped() {}
            });
        }

    }

    public void removeThemeListener(BatteryChangeListener batteryChangeListener) {
        this.themeListeners.remove(batteryChangeListener);
    }

    /**
     * Read back by getAppCheckInTime; scheduleAppCheckIn writes it after logging.
     */
    public void setAppCheckInTime(long checkInTime) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putLong("app_check_in_time", checkInTime);
        editor.apply();
    }

    /**
     * Updates the cache and the stored value together, so getSdkCheckInTime returns the new time
     * without reading preferences.
     */
    public void setSdkCheckInTime(long checkInTime) {
        this.sdkCheckInTime = checkInTime;

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putLong("sdk_check_in_time", checkInTime);
        editor.apply();
    }


    public void scaleView(View view) {
        if (view == null) {
            return;
        }

        // Scales against a 720×1280 reference layout using the current screen size; a null view is
        // ignored above.
        EdgeToEdgeHelper.scaleView(view, DisplayHelper.getScreenSize(this), new Point(720, 1280));
    }

    public void scaleViewById(AppCompatActivity activity, int id) {
        scaleView(activity.findViewById(id));
    }

    /**
     * An unset time (-1) is already in the past, so the first call logs. A call at 15:30 moves the
     * next check-in to 01:00 the next day, and so does a call at 00:30, because the hour is set
     * before the day is added.
     */
    public void performSdkCheckIn() {
        Calendar checkInCal = new GregorianCalendar();
        checkInCal.setTimeInMillis(getSdkCheckInTime());

        if (checkInCal.getTimeInMillis() < System.currentTimeMillis()) {
            if (this.analytics == null) {
                this.analytics = Analytics.AnalyticsFactory.getInstance(this.getApplicationContext());
            }

            this.analytics.logEvent("sdk_check_in", null);

            // The next check-in is tomorrow at 01:00:00.
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.set(Calendar.HOUR_OF_DAY, 1);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.DAY_OF_YEAR, 1);

            this.setSdkCheckInTime(calendar.getTimeInMillis());
        }
    }

    /**
     * "en_US" gives Locale("en","US"). "en_" splits to just ["en"], so index 1 throws, is caught,
     * and the code falls back to Locale("en_"). Any code without an underscore becomes a
     * language-only locale.
     */
    public void setAppLocale(String code) {
        Locale locale;

        if (code.contains("_")) {
            String[] langLocale = code.split("_");
            try {
                locale = new Locale(langLocale[0], langLocale[1]);
            } catch (Exception exception) {  // whatever we caught, we don't care.
                locale = new Locale(code);
            }
        } else {
            locale = new Locale(code);
        }

        // Changes the JVM default locale as well as the app resources.
        Locale.setDefault(locale);
        android.content.res.Configuration config = new android.content.res.Configuration();

        // An empty locale falls back to the system's first configured locale instead of being
        // applied.
        if (locale.toString().equals("")) {
            config.setLocale(Resources.getSystem().getConfiguration().getLocales().get(0));
        } else {
            config.setLocale(locale);
        }

        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    public void setCmpSeen(boolean cmpSeen) {
        SharedPreferences.Editor editor = getSharedPreferences("BatteryWidgetSettings", 0).edit();
        editor.putBoolean("cmp_seen", cmpSeen);
        editor.apply();
    }

    /**
     * Persists the index, updates the cache read by getThemeResId, and notifies the theme
     * listeners synchronously.
     */
    public void setThemeIndex(int themeIndex) {
        this.theme = themeIndex;

        SharedPreferences.Editor editor = getSharedPreferences("BatteryWidgetSettings", 0).edit();
        editor.putInt("theme", themeIndex);
        editor.apply();
        this.notifyThemeListeners();
    }

    /**
     * Stored as the string "1" for the default color and "2" otherwise; isWidgetFontColorDefault
     * parses this back.
     */
    public void setFontColor(boolean isDefault) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putString("widget_font_color", String.valueOf(isDefault ? 1 : 2));
        editor.apply();
    }

    /** Stores the GDPR consent result and posts it on the event bus.
     *
     * @param accepted <code>boolean</code> True if the user accepted.
     */
    @Override
    public void onGdprConsentChanged(boolean accepted) {
        Log.v("sammm", "application class gdpr");


        // The flag records that an answer arrived, not that it was positive; the answer itself is
        // stored below as "1" or "0".
        this.gdprConsentGiven = true;

        String resultValue = accepted ? "1" : "0";

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        defaultPrefs.edit().putString("ad_mob_gdpr_consent", resultValue).apply();
        EventBus.getDefault().post(new ConsentChangedEvent(resultValue));
    }

    /**
     * Stored as a string; getFontSize parses it back with a default of "1".
     */
    public void setFontSize(int fontSize) {

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putString("widget_font_size", String.valueOf(fontSize));
        editor.apply();
    }

    /**
     * Stores the TCF consent string as received, then posts it as a TcfConsentEvent for
     * subscribers.
     */
    @Override
    public void onTcfConsent(String consent) {
        Log.v("sammm", "application class TCF");

        this.tcfConsentGiven = true;

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        defaultPrefs.edit().putString("ad_mob_tcf_consent", consent).apply();

        EventBus.getDefault().post(new TcfConsentEvent(consent));
    }


    public void setIntroActivityShown(boolean shown) {
        SharedPreferences.Editor editor = getSharedPreferences("BatteryWidgetSettings", 0).edit();
        editor.putBoolean("intro_activity_shown", shown);
        editor.apply();
    }

    public void setLanguage(String languageCode) {
        // Uses getLanguageCode, which prefers app_lang, so the comparison is made against the
        // language in effect.
        String existingLanguageCode = getLanguageCode();

        if (!existingLanguageCode.equalsIgnoreCase(languageCode)) {

            SharedPreferences.Editor editor = getSharedPreferences("BatteryWidgetSettings", 0).edit();
            editor.putString("lang_code", languageCode);
            editor.apply();

            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Putting null into SharedPreferences removes the key, so lang_code becomes the value
            // in effect from now on.
            if (defaultPrefs.getString("app_lang", null) != null) {
                SharedPreferences.Editor defaultPrefsEditor = defaultPrefs.edit();
                defaultPrefsEditor.putString("app_lang", null);
                defaultPrefsEditor.apply();
            }

            setAppLocale(languageCode);
            languageChanged = true;
        } else {
            languageChanged = false;
        }
    }

    /**
     * Value in megabytes; getMaxDbSizeBytes converts it, and reopenDatabase increments it.
     */
    public void setDbMax(long maxSizeOfDatabase) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putLong("db_max", maxSizeOfDatabase);
        editor.apply();
    }

    /**
     * Uses the key from getConsentKey; isConsentAccepted reads the same key.
     */
    public void setConsentAccepted(boolean accepted) {
        SharedPreferences.Editor editor = getSharedPreferences("BatteryWidgetSettings", 0).edit();
        editor.putBoolean(getConsentKey(), accepted);
        editor.apply();
    }

    @Override
    public void onSdkTrigger() {
        Log.v("sammm", "sdk trigger");

        // Acts only the first time: once consent is stored as accepted, further triggers do
        // nothing.
        if(!isConsentAccepted()) {
            Log.v("cmp", "sdk turn on");
            this.setConsentAccepted(true);
            this.initM2Sdk();
        }
    }


    public void setTosAccepted(boolean tosAccepted) {
        SharedPreferences.Editor editor = getSharedPreferences("BatteryWidgetSettings", 0).edit();
        editor.putBoolean("tos_accepted", tosAccepted);
        editor.apply();
    }

    /**
     * Duplicate registrations are ignored, so each callback is notified once per event.
     */
    public void addListener(LifecycleCallback callbacks) {
        if (!this.listeners.contains(callbacks)) {
            this.listeners.add(callbacks);
        }
    }

    public void setTutorialShown(boolean shown) {
        SharedPreferences.Editor editor = getSharedPreferences("BatteryWidgetSettings", 0).edit();
        editor.putBoolean("tutorial", shown);
        editor.apply();
    }

    public void addThemeListener(BatteryChangeListener listener) {
        this.themeListeners.add(listener);
    }

    public void setupActionBar(final AppCompatActivity activity, String title) {
        // These prefs are later used by the minor-allow button's click handler.
        final SharedPreferences prefs = activity.getSharedPreferences(BatteryWidget.PREFS_NAME, 0);

        // Set up the ActionBar
        ActionBar supportActionBar = activity.getSupportActionBar();
        // Replaces the standard bar content with the custom layout and removes its background and
        // elevation.
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowCustomEnabled(true);
            supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            supportActionBar.setCustomView(LayoutIds.customActionBar);
            supportActionBar.setBackgroundDrawable(null);
            supportActionBar.setElevation(0);

            // Zero insets let the custom view span the full toolbar width.
            Toolbar parent = (Toolbar) supportActionBar.getCustomView().getParent();
            if (parent != null) {
                parent.setContentInsetsAbsolute(0, 0);
            }
        }


        // The activity's layout must contain all four views, because they are used below without
        // null checks.
        LinearLayout titleBarLayout = activity.findViewById(ViewIds.titleBar);
        View titleBarBgNo9Patch = activity.findViewById(ViewIds.titleBarBackground);
        TextView titleTextView = activity.findViewById(ViewIds.titleText);
        titleTextView.setText(title);
        Button minorAllowButton = activity.findViewById(ViewIds.minorAllowButton);

        // Resolves the theme's title bar colors to resource ids, falling back to 0 when an
        // attribute is missing; the TypedArray is recycled once both are read.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { AttrIds.titleBarBackgroundColor, AttrIds.titleBarTextColor } );
        int titleBarBgColResId = a.getResourceId(0, 0);
        int titleBarTxtColResId = a.getResourceId(1, 0);
        a.recycle();

        titleBarBgNo9Patch.setBackgroundResource(titleBarBgColResId);
        titleBarLayout.setBackground(BackgroundFactory.createLayeredBackground(getResources(), titleBarBgColResId, titleBarTxtColResId, DrawableIds.titleBarBackgroundShape, new float[]{0,0,0,0,0,0,0,0,0}));

        activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(titleBarBgColResId)));

        //Scale view
        scaleViewById(activity, ViewIds.scaledContent);

        // Tapping the title bar closes the activity.
        titleBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        // Reacts only when the button shows the disallow text: it stores
        // allow_search_engine_for_minor as false and closes the activity.
        minorAllowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button minorAllowSearchEngineButton = (Button)view;

                if(minorAllowSearchEngineButton.getText().toString().equalsIgnoreCase(activity.getString(StringIds.disallowSearchEngine))) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("allow_search_engine_for_minor", false);
                    editor.apply();
                    activity.finish();
                }
            }
        });
        // The button is hidden right after setup, so its listener fires only if other code makes
        // it visible again.
        minorAllowButton.setVisibility(View.GONE);
    }

    /** Called by CMP when layer seen. */
    @Override
    public void onLayerSeen() {
        // Recording the layer as seen makes onCreate turn data collection off on the next start,
        // unless consent is stored as accepted.
        Log.v("cmp", "layer seen");
        setCmpSeen(true);
    }

    public void handleWidgetConfigResult(Activity configActivity){

        Intent configIntent = configActivity.getIntent();
        Bundle configExtras = configIntent.getExtras();

        if (configExtras != null){
            // Without a valid widget id, the method returns without setting a result.
            int widgetId = configExtras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
                return;

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
            appWidgetManager.getAppWidgetInfo(widgetId);

            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

            // RESULT_OK with the widget id tells the launcher the widget configuration finished.
            configActivity.setResult(Activity.RESULT_OK, resultValue);

            Intent initialUpdateIntent = new Intent();
            // The update broadcast is limited to this package through setPackage.
            initialUpdateIntent.setAction("com.belvidor.android.widgets.modern.UPDATE_ACTION").setPackage(getPackageName());

            initialUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

            sendBroadcast(initialUpdateIntent);
        }
    }

    @Override
    public void onLayerTriggered(Activity activity) {
        Log.v("cmp", "app class layer triggered");
        // With ToS accepted and CMP not seen, onCreate's check (!consent && (!tos || cmpSeen)) is
        // false on the next start, so initM2Sdk runs.
        setTosAccepted(true);
        setCmpSeen(false);
        cmpDenied = true;
    }

    /**
     * Must run after notifier is assigned; after each sync, the onSyncFinished hook runs before a
     * non-notification widget update.
     */
    public void registerSyncListener() {
        SyncCallback syncCallback = new SyncCallback() {
            @Override
            public void onSynced() {
                onSyncFinished();
                scheduleWidgetUpdate(false);
            }
        };
        notifier.setSyncCallback(syncCallback);
    }

    /**
     * Empty hook that runs after each sync, before the widget update.
     */
    public void onSyncFinished() {}

    /**
     * If the stored time is still in the future, the alarm is set for it. If it has passed (or is
     * unset, -1), the method logs app_check_in and then targets the next day at 01:00.
     */
    public void scheduleAppCheckIn() {
        GregorianCalendar checkInCal = new GregorianCalendar();
        checkInCal.setTimeInMillis(getAppCheckInTime());

        if (checkInCal.getTimeInMillis() < System.currentTimeMillis()) {
            if (this.analytics == null) {
                this.analytics = Analytics.AnalyticsFactory.getInstance(this.getApplicationContext());
            }
            this.analytics.logEvent("app_check_in", null);

            // Same next-time rule as performSdkCheckIn: tomorrow at 01:00:00.
            checkInCal = new GregorianCalendar();
            checkInCal.set(Calendar.HOUR_OF_DAY, 1);
            checkInCal.set(Calendar.MINUTE, 0);
            checkInCal.set(Calendar.SECOND, 0);
            checkInCal.set(Calendar.MILLISECOND, 0);
            checkInCal.add(Calendar.DAY_OF_YEAR, 1);

            this.setAppCheckInTime(checkInCal.getTimeInMillis());
        }

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, AppCheckInReceiver.class);

        // Request code 0 with the same explicit intent gives a PendingIntent that matches the
        // previous one, so cancel below removes the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // clean up alarm manager
        try {
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            Log.e("BatteryWidgetApp", "AlarmManager update was not canceled. " + e.toString());
        }

        // schedule alarm to start at correct time
        try {
            // RTC_WAKEUP fires at the wall-clock time even if the device is asleep.
            alarmManager.set(AlarmManager.RTC_WAKEUP, checkInCal.getTimeInMillis(), pendingIntent);
        } catch (Exception e) {
            Log.e("BatteryWidgetApp", "AlarmManager was not set. " + e.toString());
        }
    }

    /**
     * Uses notifier and batteryMonitor, which are set in onCreate, and does nothing while the
     * notifier is disabled.
     */
    public void scheduleWidgetUpdate(boolean isNotification) {
        if(notifier.isEnabled()) {
            // The interval is converted from minutes to milliseconds, so 15 becomes 900,000.
            notifier.update(batteryMonitor.getSettings().getLowThreshold(), batteryMonitor.getSettings().getHighThreshold(), (long) (batteryMonitor.getSettings().getIntervalMinutes() * 60000.0), batteryMonitor.getSettings().getAlertSetting(), isNotification);
        }
    }

    public void cancelNotification() {
        Context context = BatteryWidgetApplication.instance;
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifyManager != null) {
            // Cancels the notification posted under NotificationHelper's fixed id.
            notifyManager.cancel(NotificationHelper.NOTIFICATION_ID);
        }
    }

    public void reopenDatabase() {
        // The limit rises by 1 MB on each reopen and is stored: for example 2 becomes 3, and the
        // new store gets 3 × 1024 = 3072 KB.
        long databaseSize = getDbMax();
        setDbMax(++databaseSize);

        if(database != null)
        {
            // The old store is closed before a new one is built over the same files.
            database.close();
        }

        database = DatabaseBuilder.builder()
                .androidContext(this)
                .maxSizeInKByte(getMaxDbSizeBytes() / 1024)
                .build();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the saved locale again after the system configuration changes.
        updateLocale();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // A manifest receiver may be created before onCreate: the survey's reads the app when it is created
        instance = this;
    }

    @Override
    public void onCreate() {
        // The initializer is set up and attached before super.onCreate.
        appInitializer = AppInitializer.getInstance(getApplicationContext());
        appInitializer.initialize(getApplicationContext(), false);
        appInitializer.attach(this);

        super.onCreate();

        ControllerInit.init(getApplicationContext());

        // MobileAds is initialized on a separate thread, and its completion result is ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MobileAds.initialize(BatteryWidgetApplication.this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
            }
        }).start();

        try { // Google Bug 154855417
            // A marker in a private preferences file ensures the four files below are deleted only
            // once; any exception skips the step, and because the marker is written last, a failed
            // attempt is retried on the next start.
            SharedPreferences defaultPrefs = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE);
            if (!defaultPrefs.contains("fixed")) {
                File corruptedZoomFile = new File(getFilesDir(), "ZoomTables.data");
                File cacheFile = new File(getFilesDir(), "SavedClientParameters.data.cs");
                File cacheFile2 = new File(getFilesDir(), "DATA_ServerControlledParametersManager.data." + getBaseContext().getPackageName());
                File cacheFile3 = new File(getFilesDir(), "DATA_ServerControlledParametersManager.data.v1." + getBaseContext().getPackageName());

                corruptedZoomFile.delete();
                cacheFile.delete();
                cacheFile2.delete();
                cacheFile3.delete();
                defaultPrefs.edit().putBoolean("fixed", true).apply();
            }
        }
        catch (Exception appErr){}

        // Users who already accepted the ToS skip the intro activity.
        if(this.isTosAccepted()) {
            this.setIntroActivityShown(true);
        }

        instance = this;

        // Parse (the survey's and the data requests' backend)
        Parse.initialize(new Parse.Configuration.Builder(this).applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key)).server(getString(R.string.parse_server_url)).build());

        SdkInitializer.Companion.initialize(this.getApplicationContext());

        if (this.analytics == null) {
            this.analytics = Analytics.AnalyticsFactory.getInstance(this.getApplicationContext());
        }

        // Must be assigned before the setUseFahrenheit and notifications_initialized steps below,
        // which read it.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        defaultPrefs.registerOnSharedPreferenceChangeListener(this);

        CmpLoader cmpLoader = CmpLoader.Companion.getInstance(this, this.getPackageName());

        // The consent answer goes to cmpDenied; layer and consent events come back to this object
        // through CmpListener and CmpEventSource.
        cmpLoader.setConsentResultListener(accepted -> onConsentResult(accepted));
        cmpLoader.setListener(this);
        cmpLoader.setEventSource(this);

        // Collection starts when consent is stored as accepted, or when ToS is accepted and the
        // CMP layer was not seen; for example, ToS accepted with the layer seen and no consent
        // turns it off.
        if (!this.isConsentAccepted() && (!this.isTosAccepted() || this.isCmpSeen())) {
            Log.v("cmp", "stop sdk no consent");
            M2SDK.INSTANCE.turnOffDataCollection(this);
        } else {
            initM2Sdk();
            Log.v("cmp", "run sdk had consent");
        }

        appServices = AppServices.getInstance(this);

        this.analytics.logEvent("event_tos_check_total", null);

        // The logging listener needs analytics, which is already set above.
        M2SDK.INSTANCE.getRFNetworkData(availability -> attachLoggingListener(availability));
        EventLogger.init(this);

        // Called only to load the theme index into the cache; the returned resource id is
        // discarded.
        getThemeResId();

        // These singletons are created from the instance assigned above; the callback setup
        // further down needs notifier and statusManager.
        notifier = BatteryNotifier.getInstance(instance);
        sessionTracker = SessionTracker.getInstance(instance);
        statusManager = AppUtils.getInstance(instance);
        ProcessInit.getInstance(instance).start();

        PrefsManager.getInstance(instance).setEnabled(true);

        iconSettings = IconSettings.getInstance(instance);
        batteryMonitor = BatteryMonitor.getInstance(instance);
        batteryMonitor.start();

        // An empty code means no language is chosen, so the current locale stays.
        String defaultLanguage = getLanguageCode();
        if(!defaultLanguage.equalsIgnoreCase("")) {
            setAppLocale(defaultLanguage);
        }

        widgetController = WidgetController.getInstance(instance);
        // Sets the initial temperature unit; later changes arrive through
        // onSharedPreferenceChanged.
        notifier.setUseFahrenheit(defaultPrefs.getBoolean("use_fahrenheit", false));

        if (!defaultPrefs.getBoolean("notifications_initialized", false)) {
            markNotificationsInitialized();
        }

        // statusManager must already be set, since the delayed runnable uses it.
        scheduleStatusRefresh();

        setupNavigationCallbacks();

        registerSyncListener();

        // Only changes to alert or notification settings trigger a widget update; the other events
        // are ignored.
        batteryMonitor.addCallback(new SettingsCallback() {
            @Override
            public void onHistoryChanged() {}

            @Override
            public void onAlertSettingsChanged() {
                scheduleWidgetUpdate(false);
            }

            @Override
            public void onChargingStopped() {}

            @Override
            public void onChargingStarted() {}

            @Override
            public void onNotificationSettingsChanged() {
                scheduleWidgetUpdate(false);
            }

            @Override
            public void onLevelChanged() {}
        });

        updateLocale();

        // Registration enables onPermissionAccepted; PermissionEvents posted before this line do
        // not reach this object.
        EventBus.getDefault().register(this);

        PermissionFragment.configure(2, 1);

        AppCheckInReceiver appCheckInReceiver = new AppCheckInReceiver();

        IntentFilter appCheckInIntentFilter = new IntentFilter("");

        // On Android 13 and later, the exported flag is passed explicitly; older versions use the
        // two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            BatteryWidgetApplication.this.registerReceiver(appCheckInReceiver, appCheckInIntentFilter, Context.RECEIVER_EXPORTED);
        } else {
            BatteryWidgetApplication.this.registerReceiver(appCheckInReceiver, appCheckInIntentFilter);
        }
        // The alarm names the receiver explicitly, so it reaches the one declared in the manifest.
        scheduleAppCheckIn();

        // Runs last, after every notifier and helper above is set up.
        showHomeNotification();
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread whichever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionAccepted(PermissionEvent event) {
        cancelNotification();

        // Each event is a grant: 0 location, 1 background location, 2 phone state. Any other
        // value only cancels the notification. The notification is cancelled first in every case.
        if (event.result == 2 || event.result == 1 || event.result == 0) {
            instance.notifyListenersAccepted();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // A null key is ignored.
        if(key == null) {
            return;
        }

        // Only the Fahrenheit setting is forwarded; other keys change nothing here.
        if(key.equals("use_fahrenheit")) {
            boolean useFahrenheit = sharedPreferences.getBoolean(key, false);
            notifier.setUseFahrenheit(useFahrenheit);
        }
    }

    public BoxStore getBoxStore() {
        if (database == null) {
            database = DatabaseBuilder.builder()
                    .androidContext(this)
                    .maxSizeInKByte(getMaxDbSizeBytes() / 1024)
                    .build();
        }

        //checking db size and reopening if needed
        if (database.sizeOnDisk() > getMaxDbSizeBytes() * .8f) {
            reopenDatabase();
        }

        return database;
    }

    public void requestPhoneNumbersPermission(Activity activity) {
        // Asks for phone numbers only when phone state is already granted and numbers are not.
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[] { android.Manifest.permission.READ_PHONE_NUMBERS }, 0);
        }
    }

    public String getConsentKey() {
        // Fixed key under which setConsentAccepted and isConsentAccepted keep the flag in
        // BatteryWidgetSettings.
        return "consent_accepted1.0";
    }

    public void scheduleStatusRefresh() {
        // After 2000 ms, refreshes all widgets and then runs a notification-flagged widget update.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                statusManager.refreshWidgets();
                BatteryWidgetApplication.this.scheduleWidgetUpdate(true);
            }
        }, 2000);
    }
    public int getThemeIndex() {
        SharedPreferences prefs = getSharedPreferences("BatteryWidgetSettings", 0);
        // Index 1 is the default when no theme has been stored.
        return prefs.getInt("theme", 1);
    }


    public boolean isToggleScroll() {
        SharedPreferences prefs = getSharedPreferences("BatteryWidgetSettings", 0);
        return prefs.getBoolean("toggle_scroll", false);
    }

    public int getThemeResId() {
        // Loads the stored index only while the cache still holds -1.
        if (theme == -1)
            theme = getThemeIndex();
        // Indices 0 to 6 each map to a style, and any other stored index falls back to style 0.
        switch (theme) {
            case 0:  return ThemeResIds.themeStyle0;
            case 1:  return ThemeResIds.themeStyle1;
            case 2:  return ThemeResIds.themeStyle2;
            case 3:  return ThemeResIds.themeStyle3;
            case 4:  return ThemeResIds.themeStyle4;
            case 5:  return ThemeResIds.themeStyle5;
            case 6:  return ThemeResIds.themeStyle6;

            default: return ThemeResIds.themeStyle0;
        }
    }

    public boolean isWidgetFontColorDefault() {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String fontColor = defaultPrefs.getString("widget_font_color", String.valueOf(1));
        // Unset means "1", so the default color; a stored value that is not an integer makes
        // parseInt throw.
        return Integer.parseInt(fontColor) == 1;
    }

    public int getFontSize() {

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String fontSize = defaultPrefs.getString("widget_font_size", String.valueOf(1));

        // Defaults to 1 when unset; a stored value that is not an integer makes parseInt throw.
        return Integer.parseInt(fontSize);
    }

    public String getLanguageCode() {
        SharedPreferences prefs = getSharedPreferences("BatteryWidgetSettings", 0);

        String languageCode = prefs.getString("lang_code", "");

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String defaultLanguage = defaultPrefs.getString("app_lang", null);
        // A non-null app_lang takes precedence over lang_code; setLanguage removes app_lang so its
        // own choice takes effect.
        if (defaultLanguage != null) {
            languageCode = defaultPrefs.getString("app_lang", null);
        }

        return languageCode;
    }

    // returns database value in mbs. multiplication to get size in bytes is handled by helper func.
    public long getDbMax() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // 2 MB is used until setDbMax or reopenDatabase stores a value.
        long defaultValue = 2;
        return prefs.getLong("db_max", defaultValue);
    }

    public boolean isConsentAccepted() {
        SharedPreferences settings = getSharedPreferences("BatteryWidgetSettings", 0);
        // False until setConsentAccepted stores true, for example through onSdkTrigger.
        return settings.getBoolean(getConsentKey(), false);
    }

    public long getAppCheckInTime() {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // -1 when never set; scheduleAppCheckIn treats that as already due.
        return defaultPrefs.getLong("app_check_in_time", -1);
    }

}
