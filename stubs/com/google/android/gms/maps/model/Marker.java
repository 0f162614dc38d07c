// Stand-in for Google Play services' maps model Marker: a marker the map keeps until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    /**
     * The icon, anchor and z-index are fixed when the marker is made; the real Marker also has
     * setters for them.
     */
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private final float zIndex;
    private Object tag;

    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.position;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.zIndex = options.zIndex;
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** The stand-in shows no info window: title and snippet are not kept. */
    public void setTitle(String title) {
    }

    public void setSnippet(String snippet) {
    }

    public float getZIndex() {
        return zIndex;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** True when the screen point (x, y) falls on the icon drawn with its anchor at (px, py). */
    public boolean hits(float x, float y, float px, float py) {
        int w = icon != null ? icon.width() : 48;
        int h = icon != null ? icon.height() : 48;
        float left = px - anchorU * w;
        float top = py - anchorV * h;
        return x >= left && x <= left + w && y >= top && y <= top + h;
    }
}
