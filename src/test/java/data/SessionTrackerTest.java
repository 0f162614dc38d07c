/*
 * Feeds the session tracker cell readings by hand and checks which ones it records. It records
 * none without a known location and none from a SIM slot other than the data SIM's. Every other
 * reading becomes a record with class, level, operator and position, which also goes to live
 * listeners. Readings gather in recentSignals until there are BATCH_SIZE of them; then the batch
 * is written to the signal database and the list is emptied.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.pelmelix.m2sdk.business.models.MNSI;
import com.pelmelix.m2sdk.business.repositories.SIM_SLOT_TYPE;
import com.pelmelix.m2sdk.external.DataAvailability;
import com.pelmelix.m2sdk.external.M2SDK;
import com.pelmelix.m2sdk.external.M2SDKConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import database.SignalDatabase;
import records.SignalRecord;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {

    @Test
    public void dataSimReadingsAreRecordedWhereTheDeviceIsAndStoredInBatches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        M2SDK.INSTANCE.initialize(app, new M2SDKConfiguration.Builder(app).build());
        // A one-element array lets the lambda below store the availability object, which an
        // ordinary local variable could not take.
        DataAvailability.RFNetworkDataAvailability[] availability = new DataAvailability.RFNetworkDataAvailability[1];
        M2SDK.INSTANCE.getRFNetworkData(a -> availability[0] = a);
        SessionTracker tracker = SessionTracker.getInstance(app);
        // Idling the main looper lets the queued availability callback run before its SIM slot is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        int slot = availability[0].getSimSlot(app, SIM_SLOT_TYPE.DATA).getSimSlot();
        List<List> live = new ArrayList<>();
        tracker.addListener(live::add);
        int lte = TelephonyManager.NETWORK_TYPE_LTE;

        // no location yet
        tracker.onCell(availability[0], new MNSI(-95, lte, lte, "LTE", "Alpha", false, slot));
        assertEquals(0, tracker.recentSignals.size());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5);
        here.setLongitude(13.4);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // another SIM's cell
        tracker.onCell(availability[0], new MNSI(-95, lte, lte, "LTE", "Alpha", false, slot + 1));
        assertEquals(0, tracker.recentSignals.size());

        tracker.onCell(availability[0], new MNSI(-95, lte, lte, "LTE", "Alpha", false, slot));
        SignalRecord recorded = tracker.recentSignals.get(0);
        // An LTE reading at -95 dBm gives class 5 and level 4, being 10 dB or less below the best
        // LTE value of -85.
        assertEquals(5, recorded.networkType);
        assertEquals(4, recorded.level);
        assertEquals("Alpha", recorded.operator);
        assertEquals(52.5, recorded.latitude, 0);
        assertEquals(recorded, live.get(0).get(0));
        // no dBm: a no-signal reading
        tracker.onCell(availability[0], new MNSI(null, lte, lte, "LTE", "Alpha", false, slot));
        // A reading with no dBm is kept as class 0 rather than dropped.
        assertEquals(0, tracker.recentSignals.get(1).networkType);

        // Starting at 2 counts the two readings already kept, so the loop brings the list to
        // exactly BATCH_SIZE, which flushes it to the database.
        for (int i = 2; i < SessionTracker.BATCH_SIZE; i++) {
            tracker.onCell(availability[0], new MNSI(-110, lte, lte, "LTE", "Alpha", false, slot));
        }
        assertEquals(0, tracker.recentSignals.size());
        assertEquals(SessionTracker.BATCH_SIZE, SignalDatabase.getInstance(app).getReadings(100).size());
        assertEquals(SessionTracker.BATCH_SIZE, tracker.getReadings(100).size());
    }
}
