// Stand-in for the Google Maps Android API class com.google.android.gms.maps.model.Marker
// (map renderer): a pin kept in memory by the GoogleMap stand-in, which redraws its plain map view
// whenever a pin changes.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final Runnable onChange;
    private String title;
    private boolean removed;

    /** Stand-in only: GoogleMap.addMarker creates markers and is told of each change. */
    public Marker(MarkerOptions options, Runnable onChange) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        onChange.run();
    }

    public void remove() {
        removed = true;
        onChange.run();
    }

    /** Stand-in only: whether remove() was called. */
    public boolean isRemoved() {
        return removed;
    }

    /** Stand-in only: the image the plain map view draws. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
