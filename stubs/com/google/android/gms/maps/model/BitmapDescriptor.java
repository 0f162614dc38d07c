// Stand-in for Google Play services' maps model BitmapDescriptor: the image of a marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Size in pixels used for hit tests; a resource image counts as 48 px. */
    int width() {
        return bitmap != null ? bitmap.getWidth() : 48;
    }

    int height() {
        return bitmap != null ? bitmap.getHeight() : 48;
    }
}
