// Stand-in for Google Play services' FusedLocationProviderClient: updates come from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.os.Looper;

import java.util.Collections;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns nothing in this stub, where the real client returns a Task.
     */
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        PlatformUpdates.request(context, request, callback,
                location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location))), looper);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        PlatformUpdates.remove(context, callback);
    }
}
