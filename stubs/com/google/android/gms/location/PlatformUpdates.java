// Part of the Play services location stand-in: hands location requests on to Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

final class PlatformUpdates {
    /** Registrations are keyed by the caller's callback or listener, whichever client made them. */
    private static final Map<Object, android.location.LocationListener> registered = new HashMap<>();

    private PlatformUpdates() {
    }

    static synchronized void request(Context context, LocationRequest request, Object key,
                                     android.location.LocationListener listener, Looper looper) {
        remove(context, key);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER};
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        for (String provider : providers) {
            try {
                manager.requestLocationUpdates(provider, request.getIntervalMillis(),
                        request.getMinUpdateDistanceMeters(), listener, looper);
                registered.put(key, listener);
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: this request gets no updates from it
            }
        }
    }

    static synchronized void remove(Context context, Object key) {
        android.location.LocationListener listener = registered.remove(key);
        if (listener != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
        }
    }
}
