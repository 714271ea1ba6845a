/*
 * Adapts a store position to the ClusterItem interface so that a ClusterManager can group nearby
 * pins; the store name serves as the title and its tags as the snippet.
 */
package com.galberia.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A store pin for the map's cluster manager.
 */
public class MarkerItem implements ClusterItem {

    /**
     * Public and not final; getTitle reads it on every call, so a change shows up in the next
     * title.
     */
    public String name;
    private final LatLng position;
    private final String tags;

    public MarkerItem(LatLng position, String name, String tags) {
        this.position = position;
        this.name = name;
        this.tags = tags;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getSnippet() {
        return tags;
    }
}
