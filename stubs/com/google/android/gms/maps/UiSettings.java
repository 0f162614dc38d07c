// Stand-in for Google Play services' maps UiSettings: the stand-in draws no controls or gestures these switch.
package com.google.android.gms.maps;

/**
 * Every setter is ignored and there are no getters, unlike the real class.
 */
public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
