/*
 * Wraps a DataPoint so the clustering code can place it, using the point's latitude and longitude.
 */
package items;

import com.google.android.gms.maps.model.LatLng;

import clustering.ClusterItem;
import model.DataPoint;

/**
 * One map point (a reading or a grid cell of readings) as a cluster item.
 */
public class SignalClusterItem implements ClusterItem {
    public final DataPoint dataPoint;

    public SignalClusterItem(DataPoint dataPoint) {
        this.dataPoint = dataPoint;
    }

    @Override
    public LatLng getPosition() {
        // A new LatLng is built from the point on every call.
        return new LatLng(dataPoint.getLatitude(), dataPoint.getLongitude());
    }
}
