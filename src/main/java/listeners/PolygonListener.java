/*
 * An added or removed area comes with its PolygonRing; onPolygonsChanged carries none.
 */
package listeners;

import records.PolygonRing;

/**
 * Changes of the custom areas in PolygonDataSource.
 */
public interface PolygonListener {
    void onPolygonsChanged();

    void onPolygonRemoved(PolygonRing polygon);

    void onPolygonAdded(PolygonRing polygon);
}
