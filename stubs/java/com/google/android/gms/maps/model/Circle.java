// Stand-in for the Google Maps Android API class com.google.android.gms.maps.model.Circle
// (map renderer): a circle kept in memory by the GoogleMap stand-in (its plain view draws none).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final LatLng center;
    private final List<Circle> onMap;

    /** Stand-in only: GoogleMap.addCircle creates circles and keeps them in onMap. */
    public Circle(CircleOptions options, List<Circle> onMap) {
        this.center = options.getCenter();
        this.onMap = onMap;
    }

    public LatLng getCenter() {
        return center;
    }

    public void remove() {
        onMap.remove(this);
    }
}
