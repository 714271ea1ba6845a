/*
 * Keeps the locator's store list in step with its data: initListView sorts the stores and pushes
 * them into the adapter, and filterLocations hands typed text to the adapter's filter.
 */
package com.galberia.offerui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.galberia.adapters.StoreListAdapter;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

/**
 * Store list of the locator. The subclass inflates the list and makes the adapter; initListView
 * then shows the stores nearest first.
 */
public abstract class ListFragmentBase extends Fragment {

    protected View rootView;
    protected FragmentActivity activity;
    protected MapFragmentBase mapFragment;
    protected ListFragmentBase listFragment;
    protected ListView listView;
    protected ArrayList<BusinessLocation> locations;
    protected StoreListAdapter storeAdapter;

    protected void initListView() {
        // Nothing happens before the adapter exists or while there are no stores, so a card
        // without stores leaves the list as it was.
        if (storeAdapter != null && locations != null && locations.size() > 0) {
            // Sorting comes first so that the adapter receives the list already in order.
            sortByDistance();
            storeAdapter.setLocations(locations);
            storeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the stores whose name or address contains the text; an empty text shows all.
     */
    public void filterLocations(String text) {
        if (storeAdapter != null) {
            storeAdapter.getFilter().filter(text);
        }
    }

    protected abstract StoreListAdapter createAdapter();

    protected abstract void sortByDistance();
}
