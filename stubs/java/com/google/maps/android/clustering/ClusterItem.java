// Stand-in for the android-maps-utils interface com.google.maps.android.clustering.ClusterItem
// (the library is built on the real Maps renderer, which is replaced here).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
