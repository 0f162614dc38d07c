/*
 * Holds the markers a render pass added, so that the next pass can remove every one from the map
 * with clear() and start from an empty list. SignalClusterManager keeps two of these, one for
 * single items and one for groups.
 */
package clustering;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers drawn by the cluster renderer, removed from the map together.
 */
public class MarkerCollection {
    private final List<Marker> markers = new ArrayList<>();

    public void add(Marker marker) {
        markers.add(marker);
    }

    public void clear() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }
}
