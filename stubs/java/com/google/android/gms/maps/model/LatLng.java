// Stand-in for the Google Maps Android API class com.google.android.gms.maps.model.LatLng
// (play-services-maps is a map renderer that cannot run here): an immutable point in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude));
        double lng = ((longitude + 180) % 360 + 360) % 360 - 180;
        // Keeps 180 as 180, while the real LatLng holds longitude in [-180, 180) and so stores
        // -180.
        this.longitude = longitude == 180 ? 180 : lng;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LatLng)) return false;
        LatLng other = (LatLng) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
