/*
 * Clicks the trial and restore rows of the settings screen and checks that each one starts the
 * billing screen, which answers unpaid and finishes.
 */
package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belvidor.android.widgets.battery.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import billing.PurchaseActivity;
import resources.IdRes;

@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherTest {

    /** Clicks the settings row, runs the billing screen it opens and returns that screen's answer. */
    private PurchaseActivity billingAnswer(int row) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(row).performClick();
        // Robolectric records the started intent instead of opening the activity, so the test
        // builds the billing screen from that intent by hand.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), intent.getComponent().getClassName());
        // Only create is run, because the billing screen sets its result and finishes inside
        // onCreate.
        ActivityController<PurchaseActivity> billing = Robolectric.buildActivity(PurchaseActivity.class, intent).create();
        return billing.get();
    }

    @Test
    public void trialAndRestoreAnswerUnpaid() {
        for (int row : new int[]{IdRes.trialRow, IdRes.restoreRow}) {
            PurchaseActivity billing = billingAnswer(row);
            assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());
            // The default of true means a false result can only come from the extra itself.
            assertFalse(shadowOf(billing).getResultIntent().getBooleanExtra(PurchaseActivity.EXTRA_PAID, true));
            assertTrue(billing.isFinishing());
        }
    }
}
