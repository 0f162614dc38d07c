/*
 * Keeps the custom areas in one in-memory list, loaded from SignalDatabase once when the instance
 * is built. Every add or remove is written to the database before the list changes and the
 * listeners are told. The listener list is copy-on-write, so a listener may add or remove
 * listeners during a callback without disturbing the loop.
 */
package data;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import database.SignalDatabase;
import listeners.PolygonListener;
import records.PolygonRing;

/**
 * The custom areas: kept in the SignalDatabase, and as one live list that listeners are told about when it changes.
 * Used from the main thread.
 */
public class PolygonDataSource {
    private static PolygonDataSource instance;

    private final Context context;
    private final List<PolygonRing> polygons;
    private final List<PolygonListener> listeners = new CopyOnWriteArrayList<>();

    private PolygonDataSource(Context context) {
        this.context = context;
        this.polygons = SignalDatabase.getInstance(context).getAreas();
    }

    public static synchronized PolygonDataSource getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PolygonDataSource(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(PolygonListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PolygonListener listener) {
        listeners.remove(listener);
    }

    /** The live list of areas: it changes in place as areas are added and removed. */
    public List<PolygonRing> getPolygons() {
        return polygons;
    }

    public PolygonRing getPolygon(long id) {
        // Linear search by id; returns null when no area has that id.
        for (PolygonRing ring : polygons) {
            if (ring.id == id) {
                return ring;
            }
        }
        return null;
    }

    public PolygonRing addPolygon(String name, List<LatLng> points) {
        // The database insert comes first because its row id becomes the ring's id.
        PolygonRing ring = new PolygonRing(SignalDatabase.getInstance(context).insertArea(name, points), name, points);
        polygons.add(ring);
        for (PolygonListener listener : listeners) {
            listener.onPolygonAdded(ring);
        }
        return ring;
    }

    public void removePolygon(PolygonRing ring) {
        SignalDatabase.getInstance(context).deleteArea(ring.id);
        // The ring is removed from the list by equals, after the row with its id has been deleted.
        polygons.remove(ring);
        for (PolygonListener listener : listeners) {
            // Each listener gets onPolygonRemoved and then onPolygonsChanged before the next
            // listener is called.
            listener.onPolygonRemoved(ring);
            listener.onPolygonsChanged();
        }
    }
}
