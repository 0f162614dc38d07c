/*
 * Two stateless calculations for map queries: clamping a zoom level to a whole-number bucket, and
 * enlarging bounds around their centre.
 */
package com.pelmelix.signalhistory.maps.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Zoom buckets of the signal data and bounds arithmetic for MapViewUtility.
 */
public class MapZoomHelper {

    /** The data bucket of a zoom level (see SignalDatabase.queryDataPoints): its whole level, 0 to 21. */
    public float zoomBucket(float zoom) {
        // The zoom is clamped first and then floored: 14.7 gives 14, -2 gives 0, and 23.4 gives
        // 21.
        return (float) Math.floor(Math.max(0f, Math.min(21f, zoom)));
    }

    /** The bounds grown by factor about their centre, within the globe. */
    public LatLngBounds scaleBounds(LatLngBounds bounds, int factor) {
        LatLng center = bounds.getCenter();
        // Half the latitude span times factor; bounds from 10 to 20 with factor 3 give a
        // half-height of 15, so 0 to 30.
        double halfLat = (bounds.northeast.latitude - bounds.southwest.latitude) / 2 * factor;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        // A negative span means the bounds cross the antimeridian, so 360 is added; 170 to -170 is
        // a span of 20.
        double halfLng = Math.min(180.0, (lngSpan < 0 ? lngSpan + 360 : lngSpan) / 2 * factor);
        // At a half-width of 180 the bounds cover every longitude. The east edge sits just under
        // 180 because LatLng wraps 180 to -180, which would make the span empty.
        if (halfLng >= 180.0) {
            return new LatLngBounds(new LatLng(center.latitude - halfLat, -180.0), new LatLng(center.latitude + halfLat, 179.999999));
        }
        return new LatLngBounds(new LatLng(center.latitude - halfLat, center.longitude - halfLng),
                new LatLng(center.latitude + halfLat, center.longitude + halfLng));
    }
}
