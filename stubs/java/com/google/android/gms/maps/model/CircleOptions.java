// Stand-in for the Google Maps Android API class com.google.android.gms.maps.model.CircleOptions
// (map renderer): centre, radius in metres and visibility of a new circle.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    private LatLng center;
    private double radius;
    private boolean visible = true;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /**
     * Radius and visibility never reach the Circle here.
     */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }
}
