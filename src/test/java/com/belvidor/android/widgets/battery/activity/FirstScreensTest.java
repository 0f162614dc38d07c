/*
 * Runs the first-launch screens: the intro with its terms check box, network check and consent
 * layer, the intro used as a widget configure screen, the tutorial, the popup and the permission
 * overlay. network fakes the active connection as Wi-Fi or as having no transport, and the intro
 * branches on it. Offline it goes home by itself after a delay; online it loads a consent dialog
 * and goes home once that is answered. wait advances the main looper's clock so delayed posts run,
 * and next reads the started activities that the application records.
 */
package com.belvidor.android.widgets.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;
import com.google.android.material.tabs.TabLayout;
import com.pelmelix.activity.PermissionRequestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;

import resources.IdRes;
import resources.StringRes;

@RunWith(RobolectricTestRunner.class)
public class FirstScreensTest {
    private final BatteryWidgetApplication app = (BatteryWidgetApplication) RuntimeEnvironment.getApplication();

    /**
     * idleFor advances the fake clock and runs every task due within that time, so delays pass
     * without real sleeping.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns null once no further started activity is queued, which the recheck test relies on.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Without the WIFI transport the capabilities carry no transport at all, which the intro
     * treats as being offline.
     */
    private void network(boolean wifi) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (wifi) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    @Test
    public void introContinueNeedsTermsAndGoesHome() {
        network(false);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        View go = intro.findViewById(IdRes.continue_button);
        // Continue stays disabled until the terms box is ticked, and ticking enables it.
        assertFalse(go.isEnabled());
        ((CheckBox) intro.findViewById(IdRes.terms_check_box)).setChecked(true);
        assertTrue(go.isEnabled());
        go.performClick();

        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // Continuing records on the application both that the intro was shown and that the terms
        // were accepted.
        assertTrue(app.isIntroActivityShown());
        assertTrue(app.isTosAccepted());
    }

    @Test
    public void introLeftByContinueStopsItsConsentRechecks() {
        network(true);
        // not made visible: drawing runs its animations, and the clock with them, past the consent load
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).create().start().postCreate(null).resume().get();
        ((CheckBox) intro.findViewById(IdRes.terms_check_box)).setChecked(true);
        intro.findViewById(IdRes.continue_button).performClick();
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());

        // Thirty seconds of fake time would run any pending consent recheck; no further started
        // activity shows that none is left once the intro has gone home.
        wait(30000);
        assertNull(next());
    }

    @Test
    public void introWithoutNetworkGoesHomeByItself() {
        network(false);
        Robolectric.buildActivity(IntroActivity.class).setup();
        // 800 ms covers the intro's delay before it goes home on its own.
        wait(800);
        Intent home = next();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Masking isolates FLAG_ACTIVITY_CLEAR_TASK, so other flags on the intent don't affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(app.isIntroActivityShown());
    }

    @Test
    public void introLoadsConsentLayerOnlineAndGoesHomeOnAnswer() {
        network(true);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        wait(800);
        assertEquals(app.getString(StringRes.consent_loaded), ((TextView) intro.findViewById(IdRes.status_text)).getText().toString());
        // button1 is the dialog's positive button; answering it lets the intro go home after a
        // further delay.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        wait(800);
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(app.isIntroActivityShown());
    }

    @Test
    public void introAsWidgetConfigureCancelsAnInvalidId() {
        // With the terms already accepted, an intro started with a widget id acts as a configure
        // screen and finishes with RESULT_CANCELED for an invalid id.
        app.setTosAccepted(true);
        Intent configure = new Intent(app, IntroActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        Activity invalid = Robolectric.buildActivity(IntroActivity.class, configure).setup().get();
        assertTrue(invalid.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(invalid).getResultCode());
    }

    @Test
    public void tutorialHasFourPagesAndCloseStartsPermissionPopup() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        assertTrue(app.isTutorialShown());
        assertEquals(4, ((TabLayout) tutorial.findViewById(IdRes.tabs)).getTabCount());
        tutorial.findViewById(IdRes.closeButton).performClick();
        assertTrue(tutorial.isFinishing());
        // The permission popup is started within two seconds of closing, so the clock is advanced
        // that far.
        wait(2000);
        assertEquals(PermissionRequestActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void popupShowsTheMessagesItGets() {
        Intent intent = new Intent(app, PopUpActivity.class).putExtra("title", "Health")
                .putExtra("message1", "Good").putExtra("message2", "<b>Fine</b>").putExtra("message3", "More");
        PopUpActivity popup = Robolectric.buildActivity(PopUpActivity.class, intent).setup().get();
        assertEquals("Health", ((TextView) popup.findViewById(IdRes.title)).getText().toString());
        assertEquals("Fine", ((TextView) popup.findViewById(IdRes.description_two)).getText().toString());
        assertEquals(View.VISIBLE, popup.findViewById(IdRes.description_three).getVisibility());
        assertEquals(View.GONE, popup.findViewById(IdRes.description_four).getVisibility());
        popup.findViewById(IdRes.button_close).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void overlayExplainsTheSpecialPermissionAndClosesOnTap() {
        // The handle selects the rationale text shown, and tapping the bottom sheet closes the
        // overlay.
        Intent intent = new Intent(app, AcceptPermissionsOverlay.class).putExtra("MESSAGE_HANDLE", "android.permission.write_settings");
        AcceptPermissionsOverlay overlay = Robolectric.buildActivity(AcceptPermissionsOverlay.class, intent).setup().get();
        assertEquals(app.getString(StringRes.settings_permission_rationale),
                ((TextView) overlay.findViewById(IdRes.permission_message)).getText().toString());
        overlay.findViewById(IdRes.permission_bottom_sheet).performClick();
        assertTrue(overlay.isFinishing());

        // A null handle makes the overlay finish straight away.
        intent.putExtra("MESSAGE_HANDLE", (String) null);
        assertTrue(Robolectric.buildActivity(AcceptPermissionsOverlay.class, intent).setup().get().isFinishing());
    }
}
