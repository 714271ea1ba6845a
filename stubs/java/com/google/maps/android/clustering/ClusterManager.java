// Stand-in for the android-maps-utils class com.google.maps.android.clustering.ClusterManager:
// keeps the items and, on cluster() or when the camera stops, groups each item with the items still
// ungrouped within 100 map pixels of it at the current zoom, and hands the groups to its renderer.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener {
    private static final double CLUSTER_PIXELS = 100;
    private final GoogleMap map;
    private final MarkerManager markerManager;
    private final ArrayList<T> items = new ArrayList<>();
    private ClusterRenderer<T> renderer;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.markerManager = new MarkerManager(map);
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public MarkerManager getMarkerManager() {
        return markerManager;
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void addItem(T item) {
        items.add(item);
    }

    @Override
    public void onCameraIdle() {
        // Reclusters on every stop; the real manager, by default, reclusters only after a zoom
        // change.
        cluster();
    }

    public void cluster() {
        // Map pixels per degree at this zoom: the world is 256 * 2^zoom pixels wide.
        double pixelsPerDegree = 256 * Math.pow(2, map.getCameraPosition().zoom) / 360;
        ArrayList<T> left = new ArrayList<>(items);
        Set<Group<T>> groups = new LinkedHashSet<>();
        while (!left.isEmpty()) {
            LatLng first = left.get(0).getPosition();
            Group<T> group = new Group<>();
            for (Iterator<T> it = left.iterator(); it.hasNext(); ) {
                T item = it.next();
                LatLng point = item.getPosition();
                // The real default algorithm searches a square on a Mercator projection, not a
                // circle in raw degrees.
                if (Math.hypot(point.latitude - first.latitude, point.longitude - first.longitude) * pixelsPerDegree <= CLUSTER_PIXELS) {
                    group.items.add(item);
                    it.remove();
                }
            }
            groups.add(group);
        }
        renderer.onClustersChanged(groups);
    }

    private static class Group<T extends ClusterItem> implements Cluster<T> {
        final ArrayList<T> items = new ArrayList<>();

        @Override
        public LatLng getPosition() {
            double lat = 0, lng = 0;
            for (T item : items) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            return new LatLng(lat / items.size(), lng / items.size());
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
