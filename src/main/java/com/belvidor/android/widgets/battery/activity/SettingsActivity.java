/*
 * Builds the settings screen and wires each row to open an in-app activity, a system settings
 * page, a store or web page, or the consent dialog. Notification-related checkboxes are loaded
 * from default SharedPreferences and written back on click, but they are all shown unchecked while
 * the app's notifications are disabled. Choosing a theme swatch stores the index in
 * BatteryWidgetApplication, and this activity, registered as a theme listener in onCreate, is
 * recreated by onThemeChanged. A HandlerThread started in onCreate schedules the staggered swatch
 * animations on the main handler, and onDestroy stops it and drops pending ones. Device details
 * from two chained M2SDK callbacks fill a hidden panel that shows after the version text is tapped
 * more than five times.
 */
package com.belvidor.android.widgets.battery.activity;

import helpers.BackgroundFactory;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import launcher.ActivityLauncher;
import listeners.BatteryChangeListener;
import managers.IconSettings;
import consent.CmpLoader;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;
import com.pelmelix.m2sdk.business.models.DeviceInfo;
import com.pelmelix.m2sdk.external.DataAvailability;
import com.pelmelix.m2sdk.external.M2SDK;

import resources.AnimIds;
import resources.ArrayRes;
import resources.AttrRes;
import resources.ColorRes;
import resources.DrawableRes;
import resources.IdRes;
import resources.LayoutIds;
import resources.StringRes;

import base.BaseActivity;

/**
 * Implements BatteryChangeListener so it can be added to the application's theme listeners;
 * onThemeChanged is its callback.
 */
public class SettingsActivity extends BaseActivity implements BatteryChangeListener {

    /**
     * Created during field initialisation with the no-argument constructor, so it is bound to the
     * Looper of the thread that constructs the activity; all swatch view updates are posted here,
     * and stopBackgroundThread clears it.
     */
    Handler mainHandler = new Handler();
    /**
     * Started in onCreate and quit in stopBackgroundThread; its only work here is running the
     * runnable from animateSwatches that schedules the animations.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;

    /**
     * All six are looked up in onCreate before restoreCheckBoxStates first runs, which
     * dereferences every one of them.
     */
    private CheckBox alertsCheckBox, fahrenheitCheckBox, percentCheckBox, drainCheckBox, tempSpikeCheckBox, pushCheckBox;

    private Context activityContext;
    private TextView fontColorText;
    private TextView fontSizeText;
    private LinearLayout hiddenPanel;
    /**
     * Taps on the version view: 1 to 5 do nothing, 6 to 10 show the hidden panel, and the 11th
     * resets to 0 and hides it.
     */
    private int debugTapCount = 0;
    /**
     * Set by showDeviceInfo once both SDK callbacks have returned; until then the version-tap
     * handler broadcasts the initial value.
     */
    private String deviceInfoText = "";
    String[] optionNames;

    /**
     * Taken from the application instance, not the activity, because field initialisers run before
     * onCreate; BatteryWidgetApplication.instance must already be set when this activity is
     * constructed.
     */
    private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BatteryWidgetApplication.instance);
    /**
     * One editor shared by the percent, drain and temperature listeners, which write through it
     * with commit(); the fahrenheit and push listeners make fresh editors and use apply().
     */
    SharedPreferences.Editor prefsEditor = prefs.edit();

    /**
     * Singleton from IconSettings.getInstance, assigned in onCreate before restoreCheckBoxStates
     * reads it; it holds the alerts-enabled flag and starts or cancels alerts.
     */
    IconSettings notifier;
    /**
     * Seeded from "use_fahrenheit" in onCreate and then flipped on each click rather than read
     * from the checkbox, so it stays in step with the box only while every click toggles both
     * once.
     */
    boolean useFahrenheit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Counts ACTION_DOWN events in a 2000 ms window opened by the first one. Example: seven
        // downs within 2000 ms take touchCount from 1 to 7 and back to 0; a down 2500 ms after the
        // first sets it to 0 instead, and the next down opens a new window because the count is 0
        // again.
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            if(touchCount == 0){
                firstTouchTime = System.currentTimeMillis();
            }
            if(System.currentTimeMillis() - firstTouchTime < 2000){
                touchCount++;
            }else touchCount = 0;
            if(touchCount >= 7){
                touchCount = 0;
            }
        }
        // The event is always passed on, so the counting never blocks normal touch handling.
        return super.dispatchTouchEvent(event);
    }

    private int touchCount = 0;
    private long firstTouchTime;

    /**
     * Gives each of the seven swatch views a click that stores a fixed index 0 to 6 in the
     * application; the screen itself is redrawn through onThemeChanged, not here.
     */
    public void bindSwatches() {
        themeSwatch0 = findViewById(IdRes.themeSwatch0);
        themeSwatch0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryWidgetApplication.instance.setThemeIndex(0);
            }
        });
        themeSwatch1 = findViewById(IdRes.themeSwatch1);
        themeSwatch1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryWidgetApplication.instance.setThemeIndex(1);
            }
        });
        themeSwatch2 = findViewById(IdRes.themeSwatch2);
        themeSwatch2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryWidgetApplication.instance.setThemeIndex(2);
            }
        });
        themeSwatch3 = findViewById(IdRes.themeSwatch3);
        themeSwatch3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryWidgetApplication.instance.setThemeIndex(3);
            }
        });
        themeSwatch4 = findViewById(IdRes.themeSwatch4);
        themeSwatch4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryWidgetApplication.instance.setThemeIndex(4);
            }
        });
        themeSwatch5 = findViewById(IdRes.themeSwatch5);
        themeSwatch5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryWidgetApplication.instance.setThemeIndex(5);
            }
        });
        themeSwatch6 = findViewById(IdRes.themeSwatch6);
        themeSwatch6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryWidgetApplication.instance.setThemeIndex(6);
            }
        });

        // Relies on backgroundHandler, so this method may only be called after onCreate has
        // started backgroundThread.
        animateSwatches();

    }

    /**
     * Assigned in bindSwatches; animateSwatches passes them to animateSwatch by value when its
     * runnable runs, so they must be set before that.
     */
    ImageView themeSwatch0, themeSwatch1, themeSwatch2, themeSwatch3, themeSwatch4, themeSwatch5, themeSwatch6;

    @Override
    public void onBackPressed() {
        // HomeActivity is started explicitly before the default back handling finishes this
        // activity, then the custom transition replaces the default one.
        Intent useIntent = new Intent(SettingsActivity.this, HomeActivity.class);
        startActivity(useIntent);
        super.onBackPressed();
        overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTheme(BatteryWidgetApplication.instance.getThemeResId());//must come before setcontentview
        setContentView(LayoutIds.activitySettings);
        // Paired with removeThemeListener in onDestroy; each recreate() goes through both, so one
        // registration is live per instance.
        BatteryWidgetApplication.instance.addThemeListener(this);

        TypedValue typedValue = new TypedValue();
        // The theme attribute is resolved to its referenced resource id (resourceId), which
        // getColor then turns into the colour for the status bar.
        getTheme().resolveAttribute(AttrRes.statusBarColor, typedValue, true);
        int colorRes = typedValue.resourceId;
        getWindow().setStatusBarColor(getResources().getColor(colorRes));
        getWindow().setNavigationBarColor(getResources().getColor(ColorRes.navigationBar));

        //get a reference to the custom actionbar
        BatteryWidgetApplication.instance.setupActionBar(this, getResources().getString(StringRes.settingsTitle));

        // The custom action bar acts as an up button: it opens HomeActivity and finishes this
        // screen, the same way back does.
        LinearLayout bar = findViewById(IdRes.actionBar);
        TextView title = findViewById(IdRes.actionBarTitle);
        title.setText(getResources().getString(StringRes.settingsTitle));
        // Kept so the anonymous listeners below can pass this activity as the Context for intents
        // and toasts.
        activityContext = this;

        notifier = IconSettings.getInstance(this);

        // The thread must be running before getLooper() is called; the Handler built on that
        // looper is what animateSwatches posts to.
        backgroundThread = new HandlerThread("DeviceBatteryThread");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());


        // obtainStyledAttributes returns values in this array's order, so index 0 below is
        // groupBackground; the other two entries are not read.
        int[] attrs = {AttrRes.groupBackground,AttrRes.statusBarColor,AttrRes.groupAccent};
        String packageName = getPackageName();
        // Shown after the version label when the package lookup below throws.
        String versionName = "#.#.#";
        try
        {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(packageName, 0);
            versionName = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        TypedArray ta_group = getTheme().obtainStyledAttributes(attrs);

        int groupBackground = ta_group.getResourceId(0, 0);
        // The TypedArray is recycled right after the one read.
        ta_group.recycle();

        //set header background
        findViewById(IdRes.headerLayout).setBackground(BackgroundFactory.createRoundedBackground(getResources(),ColorRes.panelBackground,new float[]{15, 15, 15, 15, 0, 0, 0, 0}));

        bar.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View arg0)
            {
                Intent useIntent = new Intent(SettingsActivity.this, HomeActivity.class);
                startActivity(useIntent);
                finish();
                overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
            }

        });

        RelativeLayout indicatorColor = findViewById(IdRes.indicatorColorRow);
        // This row is hidden here; its click listener is still set below but cannot be reached
        // while it is GONE.
        indicatorColor.setVisibility(View.GONE);
        LinearLayout options = findViewById(IdRes.optionsList);
        // Styles the rows of the options list. Index 0 and odd indices get a panel-coloured
        // layered background; even indices from 2 alternate between a group-coloured background
        // and keeping their own, with c as the toggle. A GONE child makes the loop hide and skip
        // the child after it without touching c. Example with no hidden rows: 2 and 6 get the
        // group colour, 4 and 8 keep theirs. If child 2 is GONE, child 3 is hidden and child 4
        // gets the group colour instead.
        int c = 0;
        for (int i = 0; i < options.getChildCount(); i++) {
            if (options.getChildAt(i).getVisibility() == View.GONE) {
                i++;
                options.getChildAt(i).setVisibility(View.GONE);
            } else if (i > 0 && i % 2 == 0) {
                if (c == 0) {
                    options.getChildAt(i).setBackground(BackgroundFactory.createLayeredBackground(getResources(),groupBackground,ColorRes.panelBackground, DrawableRes.groupShape,new float[]{0, 0, 0, 0, 0, 0, 0, 0}));
                }
                c = 1 - c;
            } else {
                options.getChildAt(i).setBackground(BackgroundFactory.createLayeredBackground(getResources(),ColorRes.panelBackground,ColorRes.panelBackground, DrawableRes.groupShape,new float[]{0, 0, 0, 0, 0, 0, 0, 0}));
            }

        }

        RelativeLayout iconPicker = findViewById(IdRes.iconPickerRow);
        RelativeLayout alertSettings = findViewById(IdRes.alertSettingsRow);
        RelativeLayout fontPicker = findViewById(IdRes.fontPickerRow);
        RelativeLayout fontSizePicker = findViewById(IdRes.fontSizeRow);
        RelativeLayout rate = findViewById(IdRes.rateRow);
        RelativeLayout contact = findViewById(IdRes.contactRow);
        RelativeLayout website = findViewById(IdRes.websiteRow);
        RelativeLayout privacy = findViewById(IdRes.privacyRow);
        RelativeLayout language = findViewById(IdRes.languageRow);
        RelativeLayout startTrial = findViewById(IdRes.trialRow);
        RelativeLayout restore = findViewById(IdRes.restoreRow);
        RelativeLayout osNotificationSettings = findViewById(IdRes.notificationSettingsRow);
        RelativeLayout alertChannel = findViewById(IdRes.alertChannelRow);
        RelativeLayout cleverTapChannel = findViewById(IdRes.cleverTapChannelRow);
        RelativeLayout cmp = findViewById(IdRes.consentRow);
        percentCheckBox = findViewById(IdRes.percentCheckBox);
        drainCheckBox = findViewById(IdRes.drainCheckBox);
        tempSpikeCheckBox = findViewById(IdRes.tempSpikeCheckBox);
        fahrenheitCheckBox = findViewById(IdRes.fahrenheitCheckBox);
        pushCheckBox = findViewById(IdRes.pushCheckBox);
        // Defaults to Celsius (false) when the key has never been written.
        useFahrenheit = prefs.getBoolean("use_fahrenheit", false);
        fahrenheitCheckBox.setChecked(useFahrenheit);

        alertsCheckBox = findViewById(IdRes.alertsCheckBox);
        // Sends the user to notification settings when notifications are off, but still applies
        // the checkbox state straight away: enabling stores the flag and starts alerts, disabling
        // stores it and cancels them.
        alertsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!NotificationManagerCompat.from(getBaseContext()).areNotificationsEnabled()) {
                    openAppNotificationSettings();
                }
                boolean isChecked = alertsCheckBox.isChecked();
                //always ensure notifications are cancelled if alerts disabled
                notifier.setAlertsEnabled(isChecked);
                if (isChecked) {
                    notifier.startAlerts();
                } else {
                    notifier.cancelAlerts();
                }
            }
        });

        // Runs before listeners are bound and after notifier and every checkbox are assigned;
        // setChecked does not fire the OnClickListeners, so restoring states writes nothing back
        // to preferences.
        restoreCheckBoxStates();
        bindCheckBoxListeners();

        // Each of these rows opens an in-app activity with the same enter and exit animation pair
        // used across this screen.
        iconPicker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent useIntent = new Intent(activityContext, NotificationIconPickerActivity.class);
                startActivity(useIntent);
                overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
            }
        });

        indicatorColor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent useIntent = new Intent(activityContext, IndicatorColorActivity.class);
                startActivity(useIntent);
                overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
            }
        });

        fontPicker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent useIntent = new Intent(activityContext, FontPickerActivity.class);
                startActivity(useIntent);
                overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
            }
        });

        fontColorText = findViewById(IdRes.fontColorText);
        optionNames = getResources().getStringArray(ArrayRes.optionNames);
        fontSizeText = findViewById(IdRes.fontSizeText);
        fontSizePicker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent useIntent = new Intent(activityContext, FontSizePickerActivity.class);
                startActivity(useIntent);
                overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String packageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });

        // Sends a plain-text message to a fixed recipient with a subject from resources, through a
        // chooser with an empty title.
        contact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(StringRes.contactSubject));
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });

        website.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When no app can view the URL, it is copied to the clipboard instead, without any
                // message to the user.
                try {
                    Intent viewIntent =
                            new Intent("android.intent.action.VIEW",
                                    Uri.parse(getResources().getString(StringRes.websiteUrl)));
                    startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("URL", getResources().getString(StringRes.websiteUrl));
                    clipboard.setPrimaryClip(clip);
                }
            }
        });
        privacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same fallback as the website row: the policy URL goes to the clipboard when
                // nothing can open it.
                try {
                    Intent viewIntent =
                            new Intent("android.intent.action.VIEW",
                                    Uri.parse(getResources().getString(StringRes.privacyPolicyUrl)));
                    startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("URL", getResources().getString(StringRes.privacyPolicyUrl));
                    clipboard.setPrimaryClip(clip);
                }
            }
        });

        language.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // From API 33 the system has a per-app language page, so it opens that and shows a
                // hint toast; older versions use the in-app LanguagePickerActivity. onResume
                // restarts this screen when the application's languageChanged flag is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    startActivity(new Intent(Settings.ACTION_APP_LOCALE_SETTINGS, Uri.parse("package:" + getPackageName())));
                    Toast.makeText(activityContext, getString(StringRes.languageSettingsHint), Toast.LENGTH_LONG).show();
                    overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
                } else {
                    Intent useIntent = new Intent(activityContext, LanguagePickerActivity.class);
                    startActivity(useIntent);
                    overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
                }
            }
        });

        cmp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loader is fetched by package name and given this activity before show() is
                // called.
                CmpLoader cmploader = CmpLoader.Companion.getInstance(activityContext,getPackageName());
                cmploader.setActivity(SettingsActivity.this);
                cmploader.show(SettingsActivity.this);
            }
        });

        alertSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts AlertSettings by an explicit ComponentName built from this package, with
                // FLAG_ACTIVITY_NEW_TASK.
                ComponentName cn = new ComponentName(getPackageName(), AlertSettings.class.getName());
                Intent intent = new Intent().setComponent(cn);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        startTrial.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both intents are built by ActivityLauncher from this activity's context.
                startActivity(ActivityLauncher.createTrialIntent(activityContext));
            }
        });
        restore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(ActivityLauncher.createRestoreIntent(activityContext));
            }
        });

        TextView appVersion = findViewById(IdRes.appVersion);

        appVersion.setText(getResources().getString(StringRes.versionLabel) + ": " + versionName);
        RelativeLayout updateApp = findViewById(IdRes.updateAppRow);
        updateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = BatteryWidgetApplication.instance.getPackageName();
                Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName));
                startActivity(rateIntent);
            }
        });

        String versionStr = null;
        try {
            versionStr = activityContext.getPackageManager().getPackageInfo(activityContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        updateApp.setVisibility(View.GONE);

        // Each tap from the 6th to the 10th broadcasts the current deviceInfoText and shows the
        // panel; the 11th resets the count and hides it. hiddenPanel is assigned after this
        // listener, but taps can only arrive once onCreate has returned.
        TextView versionTapView = findViewById(IdRes.versionTap);
        versionTapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debugTapCount++;
                if (debugTapCount > 10) {
                    debugTapCount = 0;
                    hiddenPanel.setVisibility(View.GONE);
                } else if (debugTapCount > 5) {
                    BatteryWidgetApplication.broadcastLogData("SettingsActivity", "M2AppInsightSDK Info", deviceInfoText);
                    hiddenPanel.setVisibility(View.VISIBLE);
                }
            }
        });

        hiddenPanel = findViewById(IdRes.hiddenPanel);
        hiddenPanel.setVisibility(View.GONE);
        TextView deviceInfo = findViewById(IdRes.deviceInfo);
        // Two chained callbacks: the configuration arrives first, then loadDeviceInfo asks for
        // device data and showDeviceInfo fills the text. Each Java lambda returns null because the
        // callback type expects a return value.
        M2SDK.INSTANCE.getConfiguration(ca -> {
            loadDeviceInfo(deviceInfo, ca);
            return null;
        });

        // Called after backgroundHandler exists, since bindSwatches ends in animateSwatches.
        bindSwatches();

        osNotificationSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent;
                // With app notifications off, the channel page cannot be used, so the app-level
                // page opens instead; otherwise the top-bar channel's own page opens. Unlike the
                // next two rows, this start is not wrapped in a catch.
                if (!NotificationManagerCompat.from(getBaseContext()).areNotificationsEnabled()) {
                    intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, getApplicationContext().getPackageName());
                } else {
                    intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, getApplicationContext().getPackageName())
                            .putExtra(Settings.EXTRA_CHANNEL_ID,"battery_top_bar_channel_id");
                }
                startActivity(intent);
            }
        });

        alertChannel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent;
                    // Same choice as above for the battery alert channel; an
                    // ActivityNotFoundException is caught and ignored, so the tap just does
                    // nothing.
                    if (!NotificationManagerCompat.from(getBaseContext()).areNotificationsEnabled()) {
                        intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, getApplicationContext().getPackageName());
                    } else {
                        intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, getApplicationContext().getPackageName())
                                .putExtra(Settings.EXTRA_CHANNEL_ID,"battery_alert_channel_id");
                    }
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {

                }
            }
        });

        cleverTapChannel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent;
                    // Same choice again for the channel named in EXTRA_CHANNEL_ID below, also
                    // ignoring ActivityNotFoundException.
                    if (!NotificationManagerCompat.from(getBaseContext()).areNotificationsEnabled()) {
                        intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, getApplicationContext().getPackageName());
                    } else {
                        intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, getApplicationContext().getPackageName())
                                .putExtra(Settings.EXTRA_CHANNEL_ID, "clevertap_channel_id");
                    }
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {

                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Pending swatch runnables are removed before the activity is torn down, then the theme
        // listener is dropped.
        stopBackgroundThread();
        BatteryWidgetApplication.instance.removeThemeListener(this);
        super.onDestroy();
    }

    public void stopBackgroundThread() {
        // A null token removes every pending callback and message on the main handler, so delayed
        // swatch animations do not touch views after destroy.
        mainHandler.removeCallbacksAndMessages(null);
        try {
            // quit() ends the looper, then join waits at most 5000 ms for the thread to finish; an
            // interrupt is only logged.
            backgroundThread.quit();
            backgroundThread.join(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onThemeChanged() {
        // recreate() runs onDestroy and onCreate again, where setTheme picks up the new theme
        // index before the layout is inflated.
        recreate();
    }

    private void showDeviceInfo(DataAvailability.ConfigurationAvailability ca, TextView deviceInfo, DeviceInfo d) {
        String str = "";
        // Example: a null DeviceInfo with a configuration whose SDK version is "x" gives the text
        // "-3\nx"; a null configuration leaves the second line empty.
        int deviceId = -3;//designating error
        if (d != null) deviceId = d.getDeviceId();
        if (ca != null) str = ca.getSDKVersion();

        deviceInfoText = deviceId + "\n" + str;
        deviceInfo.setText(deviceInfoText);

    }

    private void loadDeviceInfo(TextView deviceInfo, DataAvailability.ConfigurationAvailability ca) {
        // The configuration passed in is held by the lambda until the device data arrives, so both
        // values reach showDeviceInfo together.
        M2SDK.INSTANCE.getDeviceInfoData(d -> {
            showDeviceInfo(ca, deviceInfo, d);
            return null;
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before the restart so the new instance does not restart again, and
        // this instance is replaced so resources load in the new language.
        if(BatteryWidgetApplication.instance.languageChanged){
            BatteryWidgetApplication.instance.languageChanged = false;
            Intent useIntent = new Intent(SettingsActivity.this, SettingsActivity.class);
            startActivity(useIntent);
            finish();
            overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
        }else {

            // These views are null only if onCreate did not reach their lookups.
            if (fontColorText != null) {
                if (BatteryWidgetApplication.instance.isWidgetFontColorDefault()) {
                    fontColorText.setText(activityContext.getResources().getString(StringRes.fontColorLabel) + " " + activityContext.getResources().getString(StringRes.fontColorDefault));
                } else {
                    fontColorText.setText(activityContext.getResources().getString(StringRes.fontColorLabel) + " " + activityContext.getResources().getString(StringRes.fontColorCustom));
                }
            }

            //update font size
            if (fontSizeText != null) {
                // Index 0 shows small, 1 shows medium, and any other value, including negatives,
                // shows large.
                int index = BatteryWidgetApplication.instance.getFontSize();
                if (index == 0){
                    fontSizeText.setText(activityContext.getResources().getString(StringRes.fontSizeLabel) + " " + activityContext.getResources().getString(StringRes.fontSizeSmall));
                }else if (index == 1){
                    fontSizeText.setText(activityContext.getResources().getString(StringRes.fontSizeLabel) + " " + activityContext.getResources().getString(StringRes.fontSizeMedium));
                }else{
                    fontSizeText.setText(activityContext.getResources().getString(StringRes.fontSizeLabel) + " " + activityContext.getResources().getString(StringRes.fontSizeLarge));
                }
            }
        }
        // Runs in both branches, including the one that just called finish(), and restarts alerts
        // whenever the alerts box ends up checked.
        restoreCheckBoxStates();
        if (alertsCheckBox.isChecked()) {
            notifier.startAlerts();
        }

    }

    private void restoreCheckBoxStates() {
        // With notifications enabled, the boxes load their stored values, defaulting to unchecked
        // except the push box, which defaults to checked; the alerts box is only ever set checked
        // here. With notifications disabled, every box is cleared and alerts are cancelled, but
        // preferences are not written, so the stored values return once notifications are back on.
        if (NotificationManagerCompat.from(getBaseContext()).areNotificationsEnabled()) {
            percentCheckBox.setChecked(prefs.getBoolean("BATTERY_PERCENT_NOTIFICATION", false));
            drainCheckBox.setChecked(prefs.getBoolean("HIGH_BATTERY_DRAIN_NOTIFICATION", false));
            tempSpikeCheckBox.setChecked(prefs.getBoolean("BATTERY_TEMP_SPIKE_NOTIFICATION", false));
            pushCheckBox.setChecked(prefs.getBoolean("pref_send_push_notification", true));
            if (notifier.isAlertsEnabled()) {
                alertsCheckBox.setChecked(true);
            }
        } else {
            percentCheckBox.setChecked(false);
            drainCheckBox.setChecked(false);
            tempSpikeCheckBox.setChecked(false);
            pushCheckBox.setChecked(false);
            alertsCheckBox.setChecked(false);
            notifier.cancelAlerts();
        }

    }

    /**
     * The percent, drain and temperature boxes share one pattern: with notifications off, the user
     * is sent to enable them and only a check (true) is stored, so unchecking in that state is not
     * saved; with notifications on, the current state is stored with a synchronous commit().
     */
    private void bindCheckBoxListeners() {
        percentCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NotificationManagerCompat.from(getBaseContext()).areNotificationsEnabled()) {
                    openAppNotificationSettings();
                    if (percentCheckBox.isChecked()) {
                        prefsEditor.putBoolean("BATTERY_PERCENT_NOTIFICATION", percentCheckBox.isChecked());
                        prefsEditor.commit();
                    }
                } else {
                    prefsEditor.putBoolean("BATTERY_PERCENT_NOTIFICATION", percentCheckBox.isChecked());
                    prefsEditor.commit();
                }
            }
        });
        drainCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!NotificationManagerCompat.from(getBaseContext()).areNotificationsEnabled()) {
                    openAppNotificationSettings();
                    if (drainCheckBox.isChecked()) {
                        prefsEditor.putBoolean("HIGH_BATTERY_DRAIN_NOTIFICATION", drainCheckBox.isChecked());
                        prefsEditor.commit();
                    }
                } else {
                    prefsEditor.putBoolean("HIGH_BATTERY_DRAIN_NOTIFICATION", drainCheckBox.isChecked());
                    prefsEditor.commit();
                }
            }
        });
        tempSpikeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!NotificationManagerCompat.from(getBaseContext()).areNotificationsEnabled()) {
                    openAppNotificationSettings();
                    if (tempSpikeCheckBox.isChecked()) {
                        prefsEditor.putBoolean("BATTERY_TEMP_SPIKE_NOTIFICATION", tempSpikeCheckBox.isChecked());
                        prefsEditor.commit();
                    }
                } else {
                    prefsEditor.putBoolean("BATTERY_TEMP_SPIKE_NOTIFICATION", tempSpikeCheckBox.isChecked());
                    prefsEditor.commit();
                }
            }
        });
        fahrenheitCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the field instead of reading the box, then saves it asynchronously with
                // apply().
                useFahrenheit = !useFahrenheit;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("use_fahrenheit", useFahrenheit);
                editor.apply();

            }
        });
        pushCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same rule as the alert boxes above, but written through its own editor with
                // apply().
                SharedPreferences.Editor editor = prefs.edit();
                if (!NotificationManagerCompat.from(getBaseContext()).areNotificationsEnabled()) {
                    openAppNotificationSettings();
                    if (pushCheckBox.isChecked()) {
                        editor.putBoolean("pref_send_push_notification", pushCheckBox.isChecked());
                        editor.apply();
                    }
                } else {
                    editor.putBoolean("pref_send_push_notification", pushCheckBox.isChecked());
                    editor.apply();
                }
            }
        });

    }

    private void openAppNotificationSettings() {
        // From API 33 the request goes through ActivityLauncher's permission intent with a
        // PERMISSION_NOTIFICATION flag in the bundle; earlier versions open the system
        // notification page for this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("PERMISSION_NOTIFICATION", true);
            startActivity(ActivityLauncher.createPermissionIntent(activityContext, bundle));
        } else {
            startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, getApplicationContext().getPackageName()));
        }

    }

    public void animateSwatches() {
        // The background thread only schedules the work; every animateSwatch posts its view
        // changes back to mainHandler. Delays rise from 500 to 1100 ms in 100 ms steps, so the
        // seven swatches appear one after another.
        backgroundHandler.post(new Runnable() {
            public void run() {
                animateSwatch(themeSwatch0, 0, ColorRes.swatch0, ColorRes.swatchBacking, 500);
                animateSwatch(themeSwatch1, 1, ColorRes.swatch1, ColorRes.swatchBacking, 600);
                animateSwatch(themeSwatch2, 2, ColorRes.swatch2, ColorRes.swatchBacking, 700);
                animateSwatch(themeSwatch3, 3, ColorRes.swatch3, ColorRes.swatchBacking, 800);
                animateSwatch(themeSwatch4, 4, ColorRes.swatch4, ColorRes.swatchBacking, 900);
                animateSwatch(themeSwatch5, 5, ColorRes.swatch5, ColorRes.swatchBacking, 1000);
                animateSwatch(themeSwatch6, 6, ColorRes.swatch6, ColorRes.swatchBacking, 1100);
            }
        });
    }

    public void animateSwatch(final ImageView v, final int swatch, final int color, final int backingColor, final int delay) {//delay in millis

        // Runs on mainHandler after the delay; stopBackgroundThread removes it if the activity is
        // destroyed first.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Drawable theBack;
                // The swatch matching the current theme index shows a tick and is made
                // unclickable, so choosing the active theme again is ignored; both branches build
                // the same rounded background.
                if (swatch == BatteryWidgetApplication.instance.getThemeIndex()) {//the chosen one
                    theBack = BackgroundFactory.createLayeredBackground(getResources(), color,backingColor, DrawableRes.groupShape,new float[]{15, 15, 15, 15, 15, 15, 15, 15});
                    v.setImageResource(DrawableRes.tick);//tick
                    v.setClickable(false);
                } else {//no, you are not the one
                    theBack = BackgroundFactory.createLayeredBackground(getResources(), color,backingColor, DrawableRes.groupShape,new float[]{15, 15, 15, 15, 15, 15, 15, 15});
                }
                v.setBackground(theBack);
                // The view is made visible before the animation is attached.
                v.setVisibility(View.VISIBLE);
                // Rotates from -90 to 0 degrees about the view's centre (0.5 of its own width and
                // height).
                Animation an = new RotateAnimation(-90.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                an.setDuration(1000);               // duration in ms
                an.setRepeatCount(0);                // -1 = infinite repeated
                an.setFillAfter(true);               // keep rotation after animation
                v.setAnimation(an);
            }
        }, delay);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

}
