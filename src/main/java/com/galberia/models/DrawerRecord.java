/*
 * Describes one drawer row as an immutable value: its label, the drawable resource id for its
 * icon, whether it is the active row, and the click listener to attach when the row's view is
 * bound.
 */
package com.galberia.models;

import android.view.View;

/**
 * A row of the navigation drawer.
 */
public class DrawerRecord {

    private final String name;
    private final int imageResource;
    private final boolean active;
    private final View.OnClickListener onDrawerItemClickListener;

    public DrawerRecord(String name, int imageResource, boolean active, View.OnClickListener onDrawerItemClickListener) {
        this.name = name;
        this.imageResource = imageResource;
        this.active = active;
        this.onDrawerItemClickListener = onDrawerItemClickListener;
    }

    public String getName() {
        return name;
    }

    public int getImageResource() {
        return imageResource;
    }

    public boolean isActive() {
        return active;
    }

    public View.OnClickListener getOnDrawerItemClickListener() {
        return onDrawerItemClickListener;
    }
}
