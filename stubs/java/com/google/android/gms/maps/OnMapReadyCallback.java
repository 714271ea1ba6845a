// Stand-in for the Google Maps Android API interface com.google.android.gms.maps.OnMapReadyCallback
// (map renderer).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
