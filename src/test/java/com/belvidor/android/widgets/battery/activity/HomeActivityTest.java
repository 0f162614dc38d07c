/*
 * Robolectric tests that drive HomeActivity through taps, broadcasts and intents, then check the
 * screens it starts, the views it shows and the preferences it writes. The @Before step marks the
 * first-run screens done, accepts consent and posts a sticky battery broadcast, so each test
 * begins on the main screen with a known battery state. Helpers start the activity and drain the
 * paused main looper, then read started intents one at a time from the application shadow. The
 * wait helper advances looper time to reach delayed popups. Consent tests either rewrite the
 * consent preferences and re-init the CMP loader, or swap in an application that stores an answer
 * before start-up.
 */
package com.belvidor.android.widgets.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;
import com.belvidor.android.widgets.battery.cleaner.Cleaner;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelmelix.activity.PermissionRequestActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import analytics.AppInitializer;
import consent.CmpLoader;
import events.ConsentChangedEvent;
import resources.IdRes;
import resources.StringRes;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final BatteryWidgetApplication app = (BatteryWidgetApplication) RuntimeEnvironment.getApplication();

    /**
     * Runs before every test. It marks intro, terms and tutorial as done so HomeActivity opens
     * straight on its main screen, records consent as accepted, and posts the battery state the
     * card reads on start.
     */
    @Before
    public void firstRunDoneOnDischargingBattery() {
        app.setIntroActivityShown(true);
        app.setTosAccepted(true);
        app.setTutorialShown(true);
        consent(true);
        // Sticky, so a receiver registered later still gets this intent. Level 87 of scale 100,
        // 4123 mV and 315 tenths of a degree are the values the battery card test traces into 87%,
        // 4.1V and 31.5°C.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 87).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4123).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        // Drains the main looper so the broadcast and any work the application queued have run
        // before the test body starts.
        idle();
    }

    private void consent(boolean decided) {
        // commit writes synchronously, so the loader init on the next line reads the new values.
        // The same flag goes into both decided and accepted, so false means no answer has been
        // given yet.
        app.getSharedPreferences(app.getPackageName() + "_consent", 0).edit()
                .putBoolean("decided", decided).putBoolean("accepted", decided).commit();
        // Re-inits the loader singleton so it picks up the preferences just written rather than
        // the state it loaded before.
        CmpLoader.Companion.getInstance(app, app.getPackageName()).init(app);
    }

    private static void idle() {
        // Robolectric's paused main looper runs queued work only when told to. This runs every
        // task due now without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void wait(int millis) {
        // Advances the main looper clock by millis and runs whatever falls due, which is how the
        // tests reach the popups that HomeActivity schedules with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private ActivityController<HomeActivity> start(Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible. The
        // idle afterwards runs the work those steps posted.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        idle();
        return controller;
    }

    private HomeActivity start() {
        return start(new Intent(app, HomeActivity.class)).get();
    }

    private Intent next() {
        // Pops the oldest intent the application recorded as started, or returns null. Each call
        // consumes one intent, so tests read them in the order they were started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String nextScreen(Intent intent) {
        // Needs an explicit component; a null or implicit intent throws here.
        return intent.getComponent().getClassName();
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void batteryCardShowsTheStickyBatteryState() {
        HomeActivity home = start();
        // 87 of scale 100 shows as 87%, and the progress bar holds the raw 87.
        assertEquals("87%", text(home, IdRes.percent_text));
        assertEquals(87, ((ProgressBar) home.findViewById(IdRes.charge_progress)).getProgress());
        // 4123 mV shows with one decimal as 4.1V, and 315 tenths show as 31.5°C. The warning icon
        // stays hidden for this state.
        assertEquals("4.1V", text(home, IdRes.voltage_text));
        assertEquals("31.5°C", text(home, IdRes.temperature_text));
        assertEquals(View.GONE, home.findViewById(IdRes.warning_icon).getVisibility());

        // Written while the screen is already up, with no restart, so the next check expects the
        // activity to react to the preference change: 31.5 × 9/5 + 32 = 88.7.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_fahrenheit", true).commit();
        assertEquals("88.7°F", text(home, IdRes.temperature_text));
    }

    @Test
    public void healthVoltageAndTechnologyOpenInfoPopups() {
        HomeActivity home = start();
        // Each tap starts PopUpActivity and passes its text in numbered extras: message1 for
        // health and technology, message4 for the voltage advice.
        home.findViewById(IdRes.health_icon).performClick();
        Intent health = next();
        assertEquals(PopUpActivity.class.getName(), nextScreen(health));
        assertEquals(app.getString(StringRes.health_good), health.getStringExtra("message1"));

        home.findViewById(IdRes.voltage_layout).performClick();
        assertEquals(app.getString(StringRes.voltage_advice), next().getStringExtra("message4"));

        home.findViewById(IdRes.technology_icon).performClick();
        assertEquals(app.getString(StringRes.technology_liion), next().getStringExtra("message1"));
    }

    @Test
    public void shortcutsOpenSystemSettings() {
        HomeActivity home = start();
        // Each shortcut is an implicit intent, checked only by its action.
        home.findViewById(IdRes.display_button).performClick();
        assertEquals("com.android.settings.DISPLAY_SETTINGS", next().getAction());
        home.findViewById(IdRes.battery_settings_button).performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, next().getAction());
        // no data-roaming screen here: the wireless settings, and the button is disabled
        home.findViewById(IdRes.network_settings_button).performClick();
        assertEquals("android.settings.WIRELESS_SETTINGS", next().getAction());
    }

    @Test
    public void networkButtonPrefersDataRoamingSettings() {
        // Registers a fake handler for the data-roaming action with the default category. The
        // package manager then resolves it, so HomeActivity enables the network button and routes
        // it there.
        ResolveInfo roaming = new ResolveInfo();
        roaming.activityInfo = new ActivityInfo();
        roaming.activityInfo.packageName = "com.android.phone";
        roaming.activityInfo.name = "Roaming";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.settings.DATA_ROAMING_SETTINGS").addCategory(Intent.CATEGORY_DEFAULT), roaming);
        HomeActivity home = start();
        assertTrue(home.findViewById(IdRes.network_settings_button).isEnabled());
        home.findViewById(IdRes.network_settings_button).performClick();
        assertEquals("android.settings.DATA_ROAMING_SETTINGS", next().getAction());
    }

    @Test
    public void pendingConsentBlocksAppScreensUntilAnswered() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Gives the active network a wifi transport for both rounds of the loop below.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // Runs the flow twice, answering first with the dialog's negative button (button2) and
        // then with the positive one (button1). consent(false) resets the stored answer at the
        // start of each round.
        for (int answer : new int[] {android.R.id.button2, android.R.id.button1}) {
            consent(false);
            ActivityController<HomeActivity> controller = start(new Intent(app, HomeActivity.class));
            HomeActivity home = controller.get();
            // The pause and resume check that the pending state survives a resume.
            controller.pause().resume();
            assertEquals(View.VISIBLE, home.findViewById(IdRes.consent_pending_layout).getVisibility());
            assertEquals(View.GONE, home.findViewById(IdRes.location_ok_layout).getVisibility());
            assertEquals(View.GONE, home.findViewById(IdRes.location_prompt_layout).getVisibility());

            // While consent is pending, the settings button starts nothing and shows the
            // connection_required toast instead.
            home.findViewById(IdRes.settings_button).performClick();
            assertNull(next());
            assertEquals(app.getString(StringRes.connection_required), ShadowToast.getTextOfLatestToast());

            home.findViewById(IdRes.retry_button).performClick();
            idle();
            // The retry tap opens a dialog and the chosen button answers it. Either answer hides
            // the pending panel and unlocks settings.
            ShadowDialog.getLatestDialog().findViewById(answer).performClick();
            idle();
            assertEquals(View.GONE, home.findViewById(IdRes.consent_pending_layout).getVisibility());
            home.findViewById(IdRes.settings_button).performClick();
            assertEquals(SettingsActivity.class.getName(), nextScreen(next()));
            // only Accept starts data collection
            assertEquals(answer == android.R.id.button1, app.isConsentAccepted());
        }
    }

    /** A returning user: the answer and TCF string that an earlier run stored are there before the App starts. */
    public static class ReturningUserApp extends BatteryWidgetApplication {
        @Override
        public void onCreate() {
            // Writes before super.onCreate so application start-up finds an earlier answer
            // (decided, not accepted) and a stored TC string. The @Before consent() call later
            // rewrites only decided and accepted, so tc_string is left in place.
            getSharedPreferences(getPackageName() + "_consent", 0).edit().putBoolean("decided", true)
                    .putBoolean("accepted", false).putString("tc_string", "CStoredTcString").commit();
            super.onCreate();
        }
    }

    /**
     * The Config swaps in ReturningUserApp, so the app field holds that subclass, and the launcher
     * intent starts HomeActivity as a user would.
     */
    @Test
    @Config(application = ReturningUserApp.class)
    public void storedAnswerReachesTheAdRequestOnTheNextStart() {
        HomeActivity home = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        AdView ad = home.findViewById(IdRes.ad_view);
        // The stored TC string must reach the AdMob request's network extras under
        // IABTCF_TCString.
        assertEquals("CStoredTcString", ad.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("IABTCF_TCString"));
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString("ad_mob_gdpr_consent", null));
    }

    @Test
    public void removeAdsDialogCountsMissingPermissionsAndOpensPermissionScreen() {
        HomeActivity home = start();
        // With no permissions granted, the dialog text should count 3 missing ones. Its
        // permissions button must start PermissionRequestActivity asking for location, and turn
        // showPermissionsPopup off.
        home.findViewById(IdRes.remove_ads_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(IdRes.remove_ads_dialog_text)).getText().toString();
        assertTrue(message, message.contains("3"));

        dialog.findViewById(IdRes.remove_ads_dialog_permissions_button).performClick();
        Intent ask = next();
        assertEquals(PermissionRequestActivity.class.getName(), nextScreen(ask));
        assertTrue(ask.getBooleanExtra("PERMISSION_ACCESS_LOCATION", false));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("showPermissionsPopup", true));
    }

    @Test
    public void shareShowDesktopAndWidgetNudge() {
        HomeActivity home = start();
        home.findViewById(IdRes.share_button).performClick();
        // The share button starts a chooser, so the share intent is read from its EXTRA_INTENT.
        // The text is share_text formatted with the app name and the share link.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(StringRes.share_text, app.getString(StringRes.app_name), app.getString(StringRes.share_link)),
                share.getStringExtra(Intent.EXTRA_TEXT));
        home.findViewById(IdRes.show_desktop_button).performClick();
        assertEquals(Cleaner.class.getName(), nextScreen(next()));
        // Pressing back on home must start the widget installation popup.
        home.onBackPressed();
        assertEquals(WidgetInstallationPopupActivity.class.getName(), nextScreen(next()));
    }

    @Test
    public void permissionPopupOpensOncePerInstall() {
        // The first start plus 2.5 s of looper time launches the permission popup. A second start
        // in the same run launches nothing.
        start();
        wait(2500);
        assertEquals(PermissionRequestActivity.class.getName(), nextScreen(next()));
        start();
        wait(2500);
        assertNull(next());
    }

    @Test
    public void tutorialStartsLaterInsteadOfPermissionPopup() {
        // With the tutorial not yet shown, only TutorialActivity starts after 3 s. The second
        // next() returning null shows the permission popup did not also open.
        app.setTutorialShown(false);
        start();
        wait(3000);
        assertEquals(TutorialActivity.class.getName(), nextScreen(next()));
        assertNull(next());
    }

    @Test
    public void deepLinkPathsOpenTheirScreens() {
        // The last path segment picks the screen. history and signalmap map to their activities,
        // newIntent delivers later links to the running instance, and an unknown segment starts
        // nothing.
        ActivityController<HomeActivity> controller = start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://example.com/apps/battery-widget/deep-link/history")));
        assertEquals(BatteryHistoryActivity.class.getName(), nextScreen(next()));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/apps/battery-widget/deep-link/signalmap")));
        idle();
        assertEquals(MapActivity.class.getName(), nextScreen(next()));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/apps/battery-widget/deep-link/unknown")));
        idle();
        assertNull(next());
    }

    @Test
    public void linkFromOutsideResolvesToHomeAndOpensItsScreen() {
        // Builds the link on the host of share_link and adds BROWSABLE as a browser would. The
        // test then checks that the manifest routes it to HomeActivity before starting that
        // resolved component.
        Uri host = Uri.parse(app.getString(StringRes.share_link));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + host.getHost() + "/apps/battery-widget/deep-link/settings"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo resolved = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(HomeActivity.class.getName(), resolved.activityInfo.name);
        start(link.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name));
        assertEquals(SettingsActivity.class.getName(), nextScreen(next()));
    }

    @Test
    public void pushTokenIsRegistered() {
        start();
        // getResult reads the token task directly, so the task must be complete by the time start
        // returns. The app's initializer must hold the same token.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertNotNull(token);
        assertEquals(token, AppInitializer.getInstance(app).getToken());
    }

    @Test
    public void themeChangeRecreatesTheScreen() {
        ActivityController<HomeActivity> controller = start(new Intent(app, HomeActivity.class));
        HomeActivity first = controller.get();
        // Notifying theme listeners makes HomeActivity recreate itself; after idle the controller
        // holds a new instance.
        app.notifyThemeListeners();
        idle();
        assertNotSame(first, controller.get());
    }

    @Test
    public void adRequestAsksForPersonalisedAdsOnlyWhenAccepted() {
        // npa is the inverse of the consent value. Stored consent "1" gives npa "0"
        // (personalised), and a ConsentChangedEvent carrying "0" makes HomeActivity request a
        // fresh ad with npa "1".
        app.gdprConsentGiven = true;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ad_mob_gdpr_consent", "1").commit();
        HomeActivity home = start();
        AdView ad = home.findViewById(IdRes.ad_view);
        assertEquals("0", ad.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        EventBus.getDefault().post(new ConsentChangedEvent("0"));
        idle();
        assertEquals("1", ad.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void grantedPermissionsHideAdAndShowLocationPanel() {
        HomeActivity home = start();
        assertEquals(View.VISIBLE, home.findViewById(IdRes.ad_view).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(IdRes.location_prompt_layout).getVisibility());

        // Grants these two permissions, then starts a fresh activity. The new screen must hide the
        // ad and the remove-ads button and swap the location prompt for the location OK panel.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        home = start();
        assertEquals(View.GONE, home.findViewById(IdRes.ad_view).getVisibility());
        assertEquals(View.GONE, home.findViewById(IdRes.remove_ads_button).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(IdRes.location_ok_layout).getVisibility());
    }
}
