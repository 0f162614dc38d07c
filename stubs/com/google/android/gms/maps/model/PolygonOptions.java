// Stand-in for Google Play services' maps model PolygonOptions: the map draws nothing, so nothing is kept.
package com.google.android.gms.maps.model;

public final class PolygonOptions {

    public PolygonOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }
}
