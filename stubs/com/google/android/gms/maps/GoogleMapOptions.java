// Stand-in for Google Play services' maps GoogleMapOptions: the options a MapView starts with (none are read).
package com.google.android.gms.maps;

/**
 * It has no options to set here, unlike the real class, which sets camera, zoom and gesture
 * options.
 */
public final class GoogleMapOptions {
}
