/*
 * Lists business locations in a ListView that sits beside the map screen of a BaseMapActivity.
 * onCreateView takes the map fragment's filtered locations when there are any, otherwise all
 * locations of the session card. It builds a LocationListAdapter only if that list is non-empty;
 * otherwise the empty view shows. Tapping a row opens the store detail screen for that location,
 * hides the location tip and records in preferences that the tip is hidden. refreshList re-sorts
 * the list by numeric distance before pushing it into the adapter, while refreshAdapter only
 * redraws.
 */
package com.galberia.aurelios.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galberia.BaseMapActivity;
import com.galberia.adapters.StoreListAdapter;
import com.galberia.aurelios.R;
import com.galberia.aurelios.adapters.LocationListAdapter;
import com.galberia.aurelios.utilities.AppUtils;
import com.galberia.core.SessionManager;
import com.galberia.helpers.PrefsHelper;
import com.galberia.models.BusinessLocation;
import com.galberia.offerui.ListFragmentBase;
import com.skyfishjy.library.RippleBackground;

import java.util.Collections;
import java.util.Comparator;

/**
 * StoreListFragment is derived from {@link ListFragmentBase} and manage common tasks for list view.
 */
public class StoreListFragment extends ListFragmentBase {

    public static StoreListFragment newInstance() {
        return new StoreListFragment();
    }

    RippleBackground rippleBackground;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_fragment_tab_store_list, container, false);
        activity = getActivity();
        // Both casts require the host to be a BaseMapActivity. The map fragment must already
        // exist, because its filtered locations are read below.
        mapFragment = ((BaseMapActivity) activity).getMapFragment();
        // Looked up in the activity's view hierarchy, not in rootView, because the ripple layout
        // belongs to the host screen.
        rippleBackground = (RippleBackground) getActivity().findViewById(R.id.layout_locate);
        listFragment = ((BaseMapActivity) activity).getListFragment();
        listView = (ListView) rootView.findViewById(R.id.view_list_locations);
        View tvEmptyList = rootView.findViewById(R.id.tv_empty_List);
        listView.setEmptyView(tvEmptyList);
        // A non-empty filtered list wins; for example, 3 filtered out of 40 stores shows just
        // those 3. sortByDistance later reorders whichever list this expression returned, in
        // place.
        locations = mapFragment.getFilteredLocations() != null && mapFragment.getFilteredLocations().size() > 0 ? mapFragment.getFilteredLocations() : SessionManager.getInstance().getCard().getBusinessLocation();
        if (locations != null && locations.size() > 0) {
            storeAdapter = createAdapter();
            listView.setAdapter(storeAdapter);
        }
        // storeAdapter is set only when locations were non-empty, and rows to click exist only
        // when an adapter supplies them.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                startActivity(new Intent(getString(R.string.INTENT_STORE_DETAIL)).putExtra("EXTRA_MAP_BUSINESS_LOCATION", storeAdapter.getLocation(position)));
                hideLocationTip();
            }
        });

        initListView();
        return rootView;
    }

    public void hideLocationTip() {
        // Requires the host layout to contain location_tip_layout, otherwise the lookup returns
        // null and this call throws.
        if (getActivity().findViewById(R.id.location_tip_layout).getVisibility() == View.VISIBLE) {
            getActivity().findViewById(R.id.location_tip_layout).setVisibility(View.GONE);
        }
        // The flag is written on every row tap, whether or not the tip was visible.
        PrefsHelper.getInstance(getActivity()).putBoolean(AppUtils.extraHideTip, true);
        rippleBackground.stopRippleAnimation();

    }

    @Override
    protected StoreListAdapter createAdapter() {
        // Setting the field here as well as in onCreateView keeps storeAdapter set even when the
        // base class calls createAdapter directly.
        LocationListAdapter adapter = new LocationListAdapter(activity, locations);
        storeAdapter = adapter;
        return adapter;
    }

    /**
     * If require , we can refresh the list.
     */
    public void refreshList() {
        // Without an adapter nothing happens. With an empty list the adapter keeps its old data,
        // but the message is still logged.
        if (storeAdapter != null) {
            if (locations != null && locations.size() > 0) {
                sortByDistance();
                storeAdapter.setLocations(locations);
                storeAdapter.notifyDataSetChanged();
            }
            Log.e("Notify", "Data Set Changed");
        }
    }

    /**
     * Sort the all available stores by distance from current location.
     */
    @Override
    protected void sortByDistance() {
        // The Comparator is raw, so each element is cast to BusinessLocation; any other element
        // type throws ClassCastException.
        Collections.sort(locations, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                return compareByDistance((BusinessLocation) first, (BusinessLocation) second);
            }

            public int compareByDistance(BusinessLocation loc1, BusinessLocation loc2) {
                // Stores with an empty distance go after those with one. A non-numeric distance
                // throws NumberFormatException and aborts the sort.
                if (TextUtils.isEmpty(loc1.getDistance()) || TextUtils.isEmpty(loc2.getDistance())) {
                    // Boolean.compare orders false before true, so an empty distance counts as the
                    // larger one: empty versus "2.5" gives 1, and two empty distances give 0.
                    return Boolean.compare(TextUtils.isEmpty(loc1.getDistance()), TextUtils.isEmpty(loc2.getDistance()));
                }
                // Distances are strings but are compared as numbers: "10" versus "9.5" gives 1,
                // even though string order would put "10" first.
                Double distance1 = Double.valueOf(Double.parseDouble(loc1.getDistance()));
                Double distance2 = Double.valueOf(Double.parseDouble(loc2.getDistance()));
                return distance1.compareTo(distance2);

            }
        });
    }

    /**
     * Scroll to top of the list.
     */
    public void scrollToTop() {
        listView.smoothScrollToPosition(0);
    }

    public void refreshAdapter() {
        // Redraws with the adapter's current data without re-sorting, unlike refreshList.
        if (storeAdapter != null)
            storeAdapter.notifyDataSetChanged();
    }
}
