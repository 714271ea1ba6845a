/*
 * Runs the locator's store map. onAttach takes the stores and the nearby radius from the session
 * card, onCreateView returns an empty container, and onViewCreated puts a SupportMapFragment into
 * it and waits for onMapReady, which builds the cluster manager and lets the subclass add markers.
 * Location updates go to updateLocation, which writes each store's distance even before the map
 * exists; the search point, range circle and filtered list hold a search until clearSearchFilter
 * drops them.
 */
package com.galberia.offerui;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galberia.aurelios.R;
import com.galberia.core.SessionManager;
import com.galberia.models.BusinessLocation;
import com.galberia.models.Card;
import com.galberia.models.MarkerItem;
import com.galberia.utils.NetworkUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Store map of the locator: a map of the business's stores (the session card's locations) in a
 * child SupportMapFragment. When the map is ready the cluster manager is made and the store
 * markers are added; each location fix updates the stores' distances in miles.
 */
public abstract class MapFragmentBase extends Fragment implements OnMapReadyCallback {

    /**
     * Metres in one statute mile; map circles take a radius in metres, while the card's radius is
     * in miles.
     */
    private static final double METERS_PER_MILE = 1609.344;

    protected GoogleMap googleMap;
    protected ClusterManager<MarkerItem> clusterManager;
    protected LatLng currentLatLng;
    protected LatLng searchLatLng;
    protected Circle rangeCircle;
    protected Map<String, Marker> markers = new HashMap<>();
    protected ArrayList<BusinessLocation> locations;
    /**
     * Makes addCurrentLocationMarker run once; it stays false while updates arrive before the map
     * is ready.
     */
    protected boolean isCurrentMarkerAdded;
    /**
     * Miles; it stays 0 without a card, which gives a zero-radius circle.
     */
    protected double nearbyRadius;
    protected Activity hostActivity;
    protected View searchView;
    protected Context appContext;
    /**
     * While true, updateLocation leaves the camera where the search put it instead of moving to
     * the nearest store.
     */
    public boolean searchMode;
    private final ArrayList<BusinessLocation> filteredLocations = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = getActivity();
        appContext = context.getApplicationContext();
        // Without a card, locations stays null and every later step that needs stores skips them.
        Card card = SessionManager.getInstance().getCard();
        if (card != null) {
            locations = card.getBusinessLocation();
            nearbyRadius = card.getMaxStoreDistanceRadius();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapContainer = new FrameLayout(inflater.getContext());
        // A generated id is needed because the child transaction places the map by its container's
        // id.
        mapContainer.setId(View.generateViewId());
        return mapContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchView = hostActivity.findViewById(R.id.view_edittext_map_serach_location);
        SupportMapFragment mapFragment = new SupportMapFragment();
        // The child fragment manager ties the map's lifecycle to this fragment; getMapAsync calls
        // onMapReady later, on the main thread.
        getChildFragmentManager().beginTransaction().replace(view.getId(), mapFragment).commit();
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // The cluster manager is made before addMarkers runs, so a subclass can add items to it
        // there; cluster() then draws them, and it runs even when there are no stores.
        initClusterManager();
        if (locations != null) {
            addMarkers();
        }
        clusterManager.cluster();
    }

    protected void initClusterManager() {
        clusterManager = new ClusterManager<>(appContext, googleMap);
        // ClusterManager implements the camera-idle listener, so markers are regrouped each time
        // the camera stops after a pan or zoom.
        googleMap.setOnCameraIdleListener(clusterManager);
    }

    protected abstract void addMarkers();

    protected abstract void addCurrentLocationMarker();

    protected MarkerOptions createLocationMarkerOptions(boolean useDefaultPin, LatLng latLng) {
        return new MarkerOptions().position(latLng)
                .icon(useDefaultPin ? BitmapDescriptorFactory.defaultMarker() : BitmapDescriptorFactory.fromResource(R.drawable.pin));
    }

    /**
     * A circle of the nearby radius around the point; an invisible one only marks the area.
     */
    protected CircleOptions createRangeCircleOptions(boolean visible, LatLng latLng) {
        // Example: a radius of 5 gives 5 × 1609.344 = 8046.72 m.
        return new CircleOptions().center(latLng).radius(nearbyRadius * METERS_PER_MILE).visible(visible);
    }

    protected abstract void zoomToBounds(LatLngBounds.Builder boundsBuilder);

    public abstract void zoomToMyLocation();

    public abstract void refreshCamera(boolean fitStores);

    public abstract void moveToNearestStore();

    /**
     * Takes the fix as the user's position: every store gets its distance, the current-location
     * marker is added once, and outside a search the camera goes to the nearest store.
     */
    public void updateLocation(Location location) {
        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (locations != null) {
            for (BusinessLocation store : locations) {
                // Distances are filled in even before the map is ready, so a list sorted by
                // distance can use them at once; each is the text form of the double NetworkUtils
                // returns.
                store.setDistance(String.valueOf(NetworkUtils.distanceBetween(currentLatLng, new LatLng(store.getLatitude(), store.getLongitude()))));
            }
        }
        // Without a map no marker or camera work is possible; the flag stays false, so the first
        // update after onMapReady adds the marker.
        if (googleMap == null) {
            return;
        }
        if (!isCurrentMarkerAdded) {
            addCurrentLocationMarker();
            isCurrentMarkerAdded = true;
        }
        if (!searchMode) {
            moveToNearestStore();
        }
    }

    /**
     * Drops the search point and its circle; the map shows all stores again.
     */
    public void clearSearchFilter() {
        searchLatLng = null;
        filteredLocations.clear();
        if (rangeCircle != null) {
            // Removing takes the circle off the map, and nulling it keeps a second clear from
            // removing it again; markers are not regrouped here, refreshMarkers does that.
            rangeCircle.remove();
            rangeCircle = null;
        }
    }

    public void refreshMarkers() {
        // Does nothing before onMapReady, when there is no cluster manager yet.
        if (clusterManager != null) {
            clusterManager.cluster();
        }
    }

    /**
     * @return the user's favourite store among the map's stores, or null
     */
    public BusinessLocation getSelectedLocation() {
        if (locations != null) {
            for (BusinessLocation location : locations) {
                if (location.isSelected()) {
                    return location;
                }
            }
        }
        return null;
    }

    /**
     * @return the stores a search narrowed the map to; empty when there is no search
     */
    public ArrayList<BusinessLocation> getFilteredLocations() {
        // The list itself rather than a copy, so a caller holding it sees it emptied by
        // clearSearchFilter.
        return filteredLocations;
    }
}
