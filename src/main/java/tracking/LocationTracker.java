package tracking;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelmelix.m2sdk.business.models.MNSI;

import signalresources.StringIds;

/**
 * While enabled, a marker at the device's location whose title and snippet tell the serving cell's operator and
 * signal.
 */
public class LocationTracker {
    private final GoogleMap map;
    private final Context context;
    private final int markerDrawable;
    private Marker marker;
    private MNSI mnsi;
    private Location location;
    private boolean enabled;

    public LocationTracker(GoogleMap map, Context context, int markerDrawable) {
        this.map = map;
        this.context = context;
        this.markerDrawable = markerDrawable;
    }

    public void setMnsi(MNSI mnsi) {
        this.mnsi = mnsi;
        update();
    }

    public void setLocation(Location location) {
        this.location = location;
        update();
    }

    public void enable() {
        enabled = true;
        update();
    }

    public void disable() {
        enabled = false;
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    private void update() {
        if (!enabled || location == null) {
            return;
        }
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions()
                    .position(position)
                    .icon(BitmapDescriptorFactory.fromResource(markerDrawable))
                    .anchor(0.5f, 0.5f)
                    .zIndex(10));
        } else {
            marker.setPosition(position);
        }
        if (mnsi != null) {
            marker.setTitle(String.valueOf(mnsi.getNetworkOperatorName()));
            marker.setSnippet(mnsi.getDbm() == null ? context.getString(StringIds.noSignalMessage)
                    : mnsi.getDbm() + context.getString(StringIds.dbmUnit) + " " + mnsi.getNetworkTypeString());
        }
    }
}
