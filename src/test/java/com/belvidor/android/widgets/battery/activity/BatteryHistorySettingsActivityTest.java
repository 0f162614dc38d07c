/*
 * Checks the history-length picker screen against the BatteryWidgetSettings shared preferences.
 * openWith stores an option through ProcessInit and opens the screen, whose radio group shows that
 * option, and the save button applies the picked one. A raise to a higher option waits for a
 * confirmation dialog, and only its positive button stores the option and finishes. A lower option
 * is stored and the screen finishes without any dialog.
 */
package com.belvidor.android.widgets.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import init.ProcessInit;
import resources.IdRes;

@RunWith(RobolectricTestRunner.class)
public class BatteryHistorySettingsActivityTest {

    static int storedOption() {
        // -1 marks an unset key, so a missing value is told apart from option 0.
        return BatteryWidgetApplication.instance.getSharedPreferences("BatteryWidgetSettings", Context.MODE_PRIVATE)
                .getInt("history_option", -1);
    }

    static BatteryHistorySettingsActivity openWith(int option) {
        ProcessInit settings = ProcessInit.getInstance(BatteryWidgetApplication.instance);
        // save must follow the setter for the value to reach the shared preferences that
        // storedOption reads.
        settings.setHistoryOption(option);
        settings.save();
        return Robolectric.buildActivity(BatteryHistorySettingsActivity.class).setup().get();
    }

    @Test
    public void raisedOptionIsStoredOnceConfirmed() {
        BatteryHistorySettingsActivity activity = openWith(1);
        assertEquals(IdRes.history_option_1, ((RadioGroup) activity.findViewById(IdRes.history_radio_group)).getCheckedRadioButtonId());

        activity.findViewById(IdRes.history_option_3).performClick();
        activity.findViewById(IdRes.history_save_button).performClick();
        // Still 1 after save: a raise from 1 to 3 only shows the dialog.
        assertEquals(1, storedOption());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, storedOption());
        // Both the stored int and the ProcessInit instance read 3, so the in-memory settings are
        // updated along with the preferences.
        assertEquals(3, ProcessInit.getInstance(activity).getHistoryOption());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declinedRaiseKeepsTheOptionAndLoweringNeedsNoConfirmation() {
        BatteryHistorySettingsActivity activity = openWith(2);
        activity.findViewById(IdRes.history_option_4).performClick();
        activity.findViewById(IdRes.history_save_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(2, storedOption());
        assertFalse(activity.isFinishing());

        activity.findViewById(IdRes.history_option_0).performClick();
        activity.findViewById(IdRes.history_save_button).performClick();
        // The only dialog shown is the one declined earlier; lowering from 2 to 0 adds none and
        // stores 0 at once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(0, storedOption());
        assertTrue(activity.isFinishing());
    }
}
