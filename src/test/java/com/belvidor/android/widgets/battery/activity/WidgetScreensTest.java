/*
 * Drives two install-help screens through their buttons and checks when each one finishes. The
 * how-to screen is set up twice, so each of its two buttons is tried on a fresh activity, since
 * the first click already leaves that activity finishing. The popup test walks main, detail, main,
 * detail, main and only then presses back. It checks panel visibility after every step, plus the
 * preference the popup writes when it opens.
 */
package com.belvidor.android.widgets.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;
import android.view.View;

import com.belvidor.android.widgets.battery.R;
import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void howToDoneAndCloseButtonsLeaveTheScreen() {
        WidgetHowToActivity done = Robolectric.setupActivity(WidgetHowToActivity.class);
        done.findViewById(R.id.doneButton).performClick();
        assertTrue(done.isFinishing());

        WidgetHowToActivity close = Robolectric.setupActivity(WidgetHowToActivity.class);
        close.findViewById(R.id.closeButton).performClick();
        assertTrue(close.isFinishing());
    }

    @Test
    public void installPopupSwitchesPanelsAndClosesFromTheMainPanel() {
        WidgetInstallationPopupActivity popup = Robolectric.setupActivity(WidgetInstallationPopupActivity.class);
        View main = popup.findViewById(R.id.mainPanel);
        View detail = popup.findViewById(R.id.detailPanel);
        // Opening the popup alone must record the first-time flag; the false default makes the
        // assertion fail if nothing wrote it.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(BatteryWidgetApplication.firstTimePrefKey, false));
        assertEquals(View.GONE, detail.getVisibility());

        popup.findViewById(R.id.visit).performClick();
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals(View.GONE, main.getVisibility());

        // The detail panel's back button reverses the switch, showing main again and hiding
        // detail.
        popup.findViewById(R.id.detailBack).performClick();
        assertEquals(View.GONE, detail.getVisibility());
        assertEquals(View.VISIBLE, main.getVisibility());

        popup.findViewById(R.id.visit).performClick();
        // OK on the detail panel returns to the main panel instead of closing, so only back from
        // the main panel finishes the popup.
        popup.findViewById(R.id.okButton).performClick();
        assertEquals(View.VISIBLE, main.getVisibility());
        assertFalse(popup.isFinishing());

        popup.onBackPressed();
        assertTrue(popup.isFinishing());
    }
}
