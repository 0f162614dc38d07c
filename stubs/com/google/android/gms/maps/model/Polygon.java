// Stand-in for Google Play services' maps model Polygon: an outline the map keeps until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final List<Polygon> owner;

    public Polygon(List<Polygon> owner) {
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
