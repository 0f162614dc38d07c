/*
 * Turns serving-cell reports from the M2SDK into located SignalRecords for this session.
 * getInstance keeps asking the SDK for network data until observeCells has subscribed to the
 * primary-cell live data. Each report then passes through onCell, which keeps only the data SIM's
 * cell and needs a recent location, and then through record, which informs the listeners and
 * flushes every BATCH_SIZE readings to SignalDatabase. recentSignals is guarded by locking on
 * itself, and getReadings merges it with the stored rows.
 */
package data;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.pelmelix.m2sdk.business.models.MNSI;
import com.pelmelix.m2sdk.business.repositories.MNSI_TYPE;
import com.pelmelix.m2sdk.business.repositories.SIM_SLOT_TYPE;
import com.pelmelix.m2sdk.external.AccessDeniedException;
import com.pelmelix.m2sdk.external.DataAvailability;
import com.pelmelix.m2sdk.external.M2SDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import database.SignalDatabase;
import listeners.LivePointsListener;
import model.DataPoint;
import models.SignalReading;
import records.SignalRecord;

/**
 * Records this session's signal readings: each serving-cell reading of the data SIM that the M2 SDK reports is
 * placed at the device's last known location, handed to the live-point listeners and stored in batches.
 */
public class SessionTracker {
    /** Readings kept in memory before they are written to the database together. */
    static final int BATCH_SIZE = 10;
    /** A last known location older than this is not used for a reading. */
    static final long MAX_LOCATION_AGE_MS = 2 * 60 * 1000;

    private static SessionTracker instance;

    /** This session's readings (SignalRecords) not yet in the database, oldest first. */
    public final ArrayList<SignalRecord> recentSignals = new ArrayList<>();

    private final Context context;
    private final List<LivePointsListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only after a successful subscription, so an attempt refused for lack of permission is
     * retried on the next getInstance call.
     */
    private boolean observing;

    private SessionTracker(Context context) {
        this.context = context;
    }

    /** The tracker; until it receives cell readings, each call asks the M2 SDK for them again. */
    public static synchronized SessionTracker getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SessionTracker(context.getApplicationContext());
        }
        if (!instance.observing) {
            SessionTracker tracker = instance;
            // The answer is posted to the main looper, so observeCells and observing are only
            // touched on the main thread; each request made before subscribing gets its answer
            // handled there.
            M2SDK.INSTANCE.getRFNetworkData(availability -> tracker.mainHandler.post(() -> tracker.observeCells(availability)));
        }
        return instance;
    }

    public void addListener(LivePointsListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LivePointsListener listener) {
        listeners.remove(listener);
    }

    private void observeCells(DataAvailability.RFNetworkDataAvailability availability) {
        // An answer arriving after the first subscription returns here, so the live data is
        // observed only once.
        if (availability == null || observing) {
            return;
        }
        try {
            availability.getPrimaryCellLiveData(MNSI_TYPE.COMPLETE).observeForever(mnsi -> onCell(availability, (MNSI) mnsi));
            observing = true;
        } catch (AccessDeniedException e) {
            // no phone-state permission: nothing is recorded
        }
    }

    void onCell(DataAvailability.RFNetworkDataAvailability availability, MNSI mnsi) {
        if (mnsi == null) {
            return;
        }
        try {
            // Reports for the other SIM slot are dropped. Without permission to learn the data
            // slot, every report is dropped.
            if (availability.getSimSlot(context, SIM_SLOT_TYPE.DATA).getSimSlot() != mnsi.getSimSlot()) {
                return;
            }
        } catch (AccessDeniedException e) {
            return;
        }
        Location location = lastLocation();
        // Without a fix from the last two minutes the reading is dropped rather than stored
        // without a position.
        if (location == null) {
            return;
        }
        // The SignalReading serves only to compute the network class and the level for the record.
        SignalReading reading = new SignalReading();
        reading.dbm = mnsi.getDbm();
        reading.networkType = mnsi.getNetworkTypeString();
        reading.is5GConnected = mnsi.is5GConnected();

        SignalRecord record = new SignalRecord();
        record.time = System.currentTimeMillis();
        record.latitude = location.getLatitude();
        record.longitude = location.getLongitude();
        record.dbm = mnsi.getDbm();
        // A report without dBm is stored with network type 0, whatever its network type string
        // says.
        record.networkType = mnsi.getDbm() == null ? 0 : SignalReading.classifyNetwork(reading.networkType, reading.is5GConnected);
        record.level = reading.getSignalLevel();
        record.operator = mnsi.getNetworkOperatorName() == null ? "" : mnsi.getNetworkOperatorName().toString();
        record(record);
    }

    /** Adds a reading of this session; listeners get it as a live point. */
    public void record(SignalRecord record) {
        synchronized (recentSignals) {
            // Added under the same lock that flush and getReadings take.
            recentSignals.add(record);
        }
        // Listeners receive the new reading on its own, as a one-element list.
        List<DataPoint> points = new ArrayList<>(Collections.singletonList(record));
        for (LivePointsListener listener : listeners) {
            listener.onLivePointsUpdated(points);
        }
        // With BATCH_SIZE 10, the tenth unsaved reading triggers the write, and recentSignals
        // starts over empty.
        if (recentSignals.size() >= BATCH_SIZE) {
            flush();
        }
    }

    /** Writes the readings kept in memory to the database. */
    public void flush() {
        synchronized (recentSignals) {
            // A copy goes to the database, and insert sets the ids on the same record objects.
            // Holding the lock keeps record from adding a reading between the insert and the
            // clear.
            SignalDatabase.getInstance(context).insert(new ArrayList<>(recentSignals));
            recentSignals.clear();
        }
    }

    /** The newest readings first: this session's unsaved ones, then those in the database. */
    public List<SignalRecord> getReadings(int limit) {
        List<SignalRecord> readings = new ArrayList<>();
        synchronized (recentSignals) {
            // Walks recentSignals from the end, newest first, and stops at the limit. With limit 5
            // and 3 unsaved readings, those 3 come first and the database supplies the other 2.
            for (int i = recentSignals.size() - 1; i >= 0 && readings.size() < limit; i--) {
                readings.add(recentSignals.get(i));
            }
        }
        readings.addAll(SignalDatabase.getInstance(context).getReadings(limit - readings.size()));
        return readings;
    }

    private Location lastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider
            }
        }
        // The newer of the GPS and network fixes is used only if it is at most MAX_LOCATION_AGE_MS
        // old: a 90-second-old fix is returned, while a 150-second-old one gives null.
        return best != null && System.currentTimeMillis() - best.getTime() <= MAX_LOCATION_AGE_MS ? best : null;
    }
}
