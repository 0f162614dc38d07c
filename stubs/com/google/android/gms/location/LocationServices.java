// Stand-in for Google Play services' LocationServices: the fused provider, handed on to Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        // Returns nothing, where the library returns a PendingResult of Status.
        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            PlatformUpdates.request(client.getContext(), request, listener, new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // a disconnected client's requests end with it
                    if (client.isConnected()) {
                        listener.onLocationChanged(location);
                    } else {
                        PlatformUpdates.remove(client.getContext(), listener);
                    }
                }
            }, null);
        }

        // Skips the library's connection check, which throws IllegalStateException for a client
        // that is not connected.
        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            PlatformUpdates.remove(client.getContext(), listener);
        }
    };

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
