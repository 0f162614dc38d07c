/*
 * Holds an area's id, name and outline points; the list is kept as passed, not copied.
 */
package records;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * The outline of one custom area.
 */
public class PolygonRing {
    public long id;
    public String name;
    public List<LatLng> points;

    public PolygonRing(long id, String name, List<LatLng> points) {
        this.id = id;
        this.name = name;
        this.points = points;
    }
}
