/*
 * Checks the consent loader in two ways. First, the bit fields of the encoded consent string,
 * which a helper turns back into '0' and '1' characters. Second, a full rejection run: the
 * loader's dialog is shown on a Robolectric activity, its negative button is clicked, and the
 * listener and result-callback calls are recorded in order. The loader comes from its companion's
 * getInstance, so the later init call reads the choice that the rejection stored.
 */
package consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CmpLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Turns the URL-safe Base64 string into its bits, eight per byte and most significant first,
     * so that fields can be cut out by bit offset.
     */
    private static String bits(String tcString) {
        StringBuilder bits = new StringBuilder();
        for (byte b : Base64.decode(tcString, Base64.URL_SAFE)) {
            // The mask makes a negative byte positive (-1 becomes 255, "11111111"), and the
            // padding keeps leading zeros, so 3 becomes "00000011".
            bits.append(String.format("%8s", Integer.toBinaryString(b & 0xff)).replace(' ', '0'));
        }
        return bits.toString();
    }

    @Test
    public void tcStringCarriesVersionLanguageAndPurposes() {
        String accepted = bits(CmpLoader.encodeTcString(true, 1_700_000_000_000L, Locale.GERMANY));
        assertEquals(2, Integer.parseInt(accepted.substring(0, 6), 2));
        // Bits 6 to 41 hold the creation time in tenths of a second: 1_700_000_000_000 ms / 100 =
        // 17_000_000_000.
        assertEquals(17_000_000_000L, Long.parseLong(accepted.substring(6, 42), 2));
        // Bits 108 to 113 hold the first language letter as its offset from 'A'; the German locale
        // gives 'D', so 3.
        assertEquals('D' - 'A', Integer.parseInt(accepted.substring(108, 114), 2));
        // Accepting sets the first eleven bits of the 24-bit field at 152; rejecting clears all
        // 24.
        assertEquals("111111111110000000000000", accepted.substring(152, 176));
        String rejected = bits(CmpLoader.encodeTcString(false, 1_700_000_000_000L, Locale.GERMANY));
        assertEquals("000000000000000000000000", rejected.substring(152, 176));
    }

    @Test
    public void rejectionIsStoredAndReportedOnTheMainThread() {
        CmpLoader loader = CmpLoader.Companion.getInstance(context, context.getPackageName());
        List<String> calls = new ArrayList<>();
        loader.setListener(new CmpListener() {
            @Override public void onLayerTriggered(Activity activity) { calls.add("triggered"); }
            @Override public void onUserAccepted(Activity activity) { calls.add("accepted"); }
            @Override public void onCmpReadyGoHome(Activity activity) { calls.add("home"); }
            @Override public void onGdprConsentChanged(boolean accepted) { calls.add("gdpr " + accepted); }
        });
        List<Boolean> needed = new ArrayList<>();
        // The callback type returns a value, so the lambda returns null; each call records whether
        // the layer is needed.
        loader.setResultCallback(show -> { needed.add(show); return null; });

        loader.show(Robolectric.buildActivity(Activity.class).setup().get());
        // Nothing reaches the listener until the main looper runs its queued work, which also puts
        // up the dialog.
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("triggered", "gdpr false", "accepted", "home"), calls);
        assertEquals(List.of(true), needed);
        // With the rejection stored, init reports false: no layer is needed.
        loader.init(context);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false), needed);
    }
}
