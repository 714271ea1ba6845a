// Stand-in for the android-maps-utils interface com.google.maps.android.clustering.Cluster:
// items drawn as one pin.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
