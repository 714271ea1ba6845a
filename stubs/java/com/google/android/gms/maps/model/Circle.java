// Stand-in for the Google Maps Android API class com.google.android.gms.maps.model.Circle
// (map renderer): a circle kept in memory by the GoogleMap stand-in.
package com.google.android.gms.maps.model;

public final class Circle {
    private final LatLng center;
    private final double radius;
    private boolean removed;

    /** Stand-in only: GoogleMap.addCircle creates circles. */
    public Circle(CircleOptions options) {
        center = options.getCenter();
        radius = options.getRadius();
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void remove() {
        removed = true;
    }

    /** Stand-in only: whether remove() was called. */
    public boolean isRemoved() {
        return removed;
    }
}
