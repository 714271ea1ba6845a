// Stand-in for the Google Maps Android API class com.google.android.gms.maps.CameraUpdate
// (map renderer): a camera move the in-memory GoogleMap applies at once.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The position after this update on a map view of the given size in pixels. */
    CameraPosition apply(int width, int height) {
        if (bounds == null) return new CameraPosition(target, zoom);
        // Web Mercator is 256 px wide at zoom 0; pick the largest zoom at which the box fits.
        double lngSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-9);
        double latSpan = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-9);
        double fitW = Math.max(width - 2 * padding, 1) / (lngSpan / 360 * 256);
        // Latitude is scaled linearly here, unlike the Mercator projection real maps use, and zoom
        // is then clamped to 2 through 21.
        double fitH = Math.max(height - 2 * padding, 1) / (latSpan / 180 * 256);
        double z = Math.log(Math.min(fitW, fitH)) / Math.log(2);
        return new CameraPosition(bounds.getCenter(), (float) Math.max(2, Math.min(21, z)));
    }
}
