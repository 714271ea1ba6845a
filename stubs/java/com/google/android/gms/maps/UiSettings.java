// Stand-in for the Google Maps Android API class com.google.android.gms.maps.UiSettings
// (map renderer): the map's control switches, kept in memory (the plain map view draws no controls).
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControls, compass = true, mapToolbar = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }
}
