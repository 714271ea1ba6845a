// Stand-in for the android-maps-utils interface
// com.google.maps.android.clustering.view.ClusterRenderer: draws the clusters a ClusterManager made.
package com.google.maps.android.clustering.view;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem> {
    void onClustersChanged(Set<? extends Cluster<T>> clusters);
}
