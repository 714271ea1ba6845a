// Stand-in for the android-maps-utils class
// com.google.maps.android.clustering.view.DefaultClusterRenderer: each time the clusters change it
// clears its pins and adds one pin per cluster of two or more items, or one per lone item; the
// onBefore...Rendered hooks style each pin before it is added.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {
    private final MarkerManager.Collection pins;

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        pins = clusterManager.getMarkerManager().newCollection();
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /**
     * Empty here; the real default sets the numbered cluster icon.
     */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        pins.clear();
        for (Cluster<T> cluster : clusters) {
            // By default the real renderer draws groups smaller than its minimum cluster size,
            // which is above two, as lone pins.
            if (cluster.getSize() > 1) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                pins.addMarker(options);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition()).title(item.getTitle());
                    onBeforeClusterItemRendered(item, options);
                    pins.addMarker(options);
                }
            }
        }
    }
}
