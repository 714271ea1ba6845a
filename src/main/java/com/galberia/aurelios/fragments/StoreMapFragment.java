/*
 * Renders the store map for a CustomMapActivity: one pin per business location, an optional
 * current-location marker, and camera placement. addMarkers puts a pin for each store into the
 * shared markers map, keyed by trimmed name. When the clustering resource flag is on, it also
 * hands a MarkerItem to the cluster manager and removes the plain pin, and ClusterRenderer then
 * draws numbered bubbles. Camera moves fall back in a fixed order: the nearest in-range store,
 * then the user's favourite location, then a fixed default point. onMapReady adds the
 * current-location marker once and centres on the nearest store, and onLocationUpdated recentres
 * when the activity's business location differs from the favourite.
 */
package com.galberia.aurelios.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.galberia.aurelios.CustomMapActivity;
import com.galberia.aurelios.R;
import com.galberia.aurelios.utilities.AppUtils;
import com.galberia.core.SessionManager;
import com.galberia.models.BusinessLocation;
import com.galberia.models.MarkerItem;
import com.galberia.offerui.MapFragmentBase;
import com.galberia.utils.NetworkUtils;

/**
 * StoreMapFragment is derived from {@link MapFragmentBase} and manage common tasks for map view.
 */
public class StoreMapFragment extends MapFragmentBase implements GoogleMap.OnMapClickListener {

    private CustomMapActivity mapActivity;
    /**
     * Google Maps zoom levels: 12 frames a wider area and is used for store and default views,
     * while 15 is used when focusing on the user's own position.
     */
    private float defaultZoom = 12;
    private float focusZoom = 15;

    public static MapFragmentBase newInstance() {
        return new StoreMapFragment();
    }

    /**
     * Add current Location marker to the map.
     */
    @Override
    protected void addCurrentLocationMarker() {
        // With clustering on, the current-location marker is added twice, once in a new marker
        // collection of the cluster manager and once directly on the map. Only the direct one is
        // stored in markers.
        boolean doShowMapClustering = getResources().getBoolean(R.bool.doShowMapClustering);
        if (doShowMapClustering) {
            Marker currentLocationClusterMarker = clusterManager.getMarkerManager().newCollection().addMarker(createLocationMarkerOptions(getResources().getBoolean(R.bool.doShowDefaultMapPin), currentLatLng));
            currentLocationClusterMarker.setTitle(getString(R.string.str_current_location));
        }

        Marker currentLocationMarker = googleMap.addMarker(createLocationMarkerOptions(getResources().getBoolean(R.bool.doShowDefaultMapPin), currentLatLng));
        currentLocationMarker.setTitle(getString(R.string.str_current_location));
        markers.put("current_locaion", currentLocationMarker);
    }

    /**
     * Zoom to a specific area on the map.
     */
    @Override
    protected void zoomToBounds(LatLngBounds.Builder boundsBuilder) {
        // build throws when no point was included; refreshCamera's catch absorbs that case.
        LatLngBounds bounds = boundsBuilder.build();
        // 60 is the padding in pixels around the bounds. With this form of newLatLngBounds the map
        // must already be laid out, or moveCamera throws.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 60);

        googleMap.moveCamera(cu);
        // Cancels any camera animation still running, such as one started by zoomToMyLocation.
        googleMap.stopAnimation();
    }

    /**
     * Zoom to current location on the map.
     */
    @Override
    public void zoomToMyLocation() {
        // Does nothing until a current position is known, and it animates the camera rather than
        // jumping.
        if (currentLatLng != null) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(currentLatLng, focusZoom);
            googleMap.animateCamera(cu);
        }
    }

    /**
     * Refresh the camera corresponding to provide object.
     */
    @Override
    public void refreshCamera(boolean fitStores) {
        // When fitStores is true, the camera frames the search point and the stores inside the
        // card's maximum radius. When it is false, only the favourite-or-default placement is
        // used.
        if (fitStores) {
            double maxRadius = SessionManager.getInstance().getCard().getMaxStoreDistanceRadius();
            if (locations != null && locations.size() > 0) {
                try {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    if (searchLatLng != null) {
                        // The previous circle is removed so that only one range circle is on the
                        // map.
                        if (rangeCircle != null) {
                            rangeCircle.remove();
                        }
                        rangeCircle = googleMap.addCircle(createRangeCircleOptions(false, searchLatLng));
                        builder.include(rangeCircle.getCenter());
                    }

                    for (int i = 0; i < locations.size(); i++) {
                        double distance;
                        try {
                            // A null or unparsable distance becomes 0, which counts as inside any
                            // positive radius.
                            distance = Double.parseDouble(locations.get(i).getDistance());
                        } catch (Exception ex) {
                            distance = 0;
                        }
                        // A radius of 0 includes no store. For example, with a radius of 25,
                        // stores at "3.2" and "abc" are included and one at "30" is not. The
                        // lookup uses the trimmed name, matching the key in addMarkers; a missing
                        // key throws and ends the fit in the outer catch.
                        if (maxRadius != 0 && distance < maxRadius)
                            builder.include(markers.get(locations.get(i).getName().trim()).getPosition());
                    }
                    zoomToBounds(builder);
                } catch (Exception e) {
                    // Any failure, including empty bounds, leaves the camera where it was.
                    e.printStackTrace();
                }
            }
        } else {
            if (googleMap != null)
                moveToUserOrDefault();
        }
    }

    public void onLocationUpdated() {
        mapActivity = (CustomMapActivity) getActivity();
        // Runs only when the stored location differs from the favourite. Storing the favourite
        // afterwards means the next update does nothing until the favourite changes again.
        if (mapActivity.getBusinessLocation() != null && !mapActivity.getBusinessLocation().equals(AppUtils.findFavouriteLocation())) {
            moveToNearestStore();
            mapActivity.setBusinessLocation(AppUtils.findFavouriteLocation());
        }
    }

    private void moveToDefaultLocation() {
        if (googleMap != null) {
            // Fixed fallback point, used when no session user or no favourite location exists.
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(41.7958624, -88.0091563), defaultZoom);
            googleMap.moveCamera(cu);
        }
    }

    private void moveToLocation(BusinessLocation businessLocation) {
        if (googleMap != null) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(businessLocation.getLatitude(), businessLocation.getLongitude()), defaultZoom);
            googleMap.moveCamera(cu);
        }
    }

    private void moveToUserOrDefault() {
        // Needs both a session user and a favourite location; without either, the fixed default
        // point is used.
        if (SessionManager.getInstance().getUser() != null && AppUtils.findFavouriteLocation() != null) {
            moveToLocation(AppUtils.findFavouriteLocation());
        } else {
            moveToDefaultLocation();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        googleMap.setOnMapClickListener(this);
        // A latitude of exactly 0 is treated as having no position fix. The flag stops the marker
        // from being added again on a later map-ready call.
        if (currentLatLng != null && currentLatLng.latitude != 0 && !isCurrentMarkerAdded) {
            addCurrentLocationMarker();
            isCurrentMarkerAdded = true;
            moveToNearestStore();
        }
    }

    /**
     * Initialize Cluster Manager for the clustering.
     */
    @Override
    protected void initClusterManager() {
        super.initClusterManager();
        // The base class must create clusterManager first, so the super call comes before the
        // renderer is set.
        clusterManager.setRenderer(new ClusterRenderer());
    }

    /**
     * Use to add markers to the map corresponds to every BusinessLocation object.
     */
    @Override
    protected void addMarkers() {
        boolean doShowMapClustering = getResources().getBoolean(R.bool.doShowMapClustering);
        // locations must be non-null here. Because the key is the trimmed name, two stores whose
        // names trim to the same text keep only the later marker in markers.
        for (int i = 0; i < locations.size(); i++) {
            BusinessLocation business = locations.get(i);
            // create marker
            Marker marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(business.getLatitude(), business.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
            marker.setTitle(business.getName());
            markers.put(business.getName().trim(), marker);
            if (doShowMapClustering) {
                // getStoreTags must not return null, since it is lowercased before being passed to
                // the item.
                MarkerItem markerItem = new MarkerItem(new LatLng(business.getLatitude(), business.getLongitude()), business.getName(), business.getStoreTags().toLowerCase());
                clusterManager.addItem(markerItem);
                // The plain marker leaves the map at once but its entry stays in markers.
                marker.remove();
            }
        }
        // Places the camera by favourite or default before any distance-based fit.
        refreshCamera(false);
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                NetworkUtils.hideKeyboard(hostActivity, searchView);
                // Compares the untrimmed store name with the marker title. Both addMarkers and the
                // cluster renderer set that title from the name, and the first match wins.
                for (int i = 0; i < locations.size(); i++) {
                    String storeName = locations.get(i).getName();
                    if (storeName.equals(marker.getTitle())) {
                        startActivity(new Intent(getString(R.string.INTENT_STORE_DETAIL)).putExtra("EXTRA_MAP_BUSINESS_LOCATION", locations.get(i)));
                        break;
                    }
                }
            }
        });

    }

    @Override
    public void onMapClick(LatLng latLng) {
        ((CustomMapActivity) getActivity()).dismissLocationTip();

    }

    /**
     * A distance within nearbyRadius marks a store in range. The in-range store with the smallest
     * distance is kept.
     */
    @Override
    public void moveToNearestStore() {
        boolean isStoreInRange = false;
        BusinessLocation nearestLocation = null;
        // With no locations the camera is not moved at all.
        if (locations != null && locations.size() > 0) {
            LatLngBounds.Builder builder = null;
            try {
                builder = new LatLngBounds.Builder();
                for (int i = 0; i < locations.size(); i++) {
                    // A null or non-numeric distance throws and sends control to the catch, which
                    // falls back to the favourite-or-default position.
                    double distance = Double.parseDouble(locations.get(i).getDistance());
                    // A store qualifies when it lies within nearbyRadius and is strictly closer
                    // than the current best. For example, radius 5 with "4", "2" and "7" keeps the
                    // "2" store, and a tie keeps the earlier store.
                    if (distance <= nearbyRadius && (nearestLocation == null || distance < Double.parseDouble(nearestLocation.getDistance()))) {
                        isStoreInRange = true;
                        nearestLocation = locations.get(i);
                    }
                }

                // A favourite location takes precedence over the nearest store even when a store
                // is in range.
                if (isStoreInRange && nearestLocation != null && AppUtils.findFavouriteLocation() == null) {
                    moveCameraTo(nearestLocation);
                } else {
                    moveToUserOrDefault();
                }
            } catch (Exception e) {
                e.printStackTrace();
                moveToUserOrDefault();
            }
        }
    }

    private void moveCameraTo(BusinessLocation nearestLocation) {
        // Uses defaultZoom rather than focusZoom, so the store is shown at the wider zoom.
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(nearestLocation.getLatitude(), nearestLocation.getLongitude()), defaultZoom);
        googleMap.moveCamera(cu);
    }

    /**
     * An extension of {@link DefaultClusterRenderer} for customize the pins with a number if the corresponding marker represents a cluster.
     */
    protected class ClusterRenderer extends DefaultClusterRenderer<MarkerItem> {
        private final Context context;
        private final float density;
        private final IconGenerator iconGenerator;
        /**
         * Cache of bubble icons keyed by cluster size, so each count's bitmap is generated only
         * once.
         */
        private SparseArray<BitmapDescriptor> icons;

        public ClusterRenderer() {
            // appContext, googleMap and clusterManager must already be set when initClusterManager
            // creates this renderer.
            super(appContext, googleMap, clusterManager);
            this.icons = new SparseArray();
            this.context = appContext;
            this.density = this.context.getResources().getDisplayMetrics().density;
            this.iconGenerator = new IconGenerator(this.context);
            // The bubble layout is inflated without a parent, and makeIcon draws this view with
            // the given text.
            this.iconGenerator.setContentView((ViewGroup) LayoutInflater.from(StoreMapFragment.this.getContext()).inflate(R.layout.text_bubble, null));
        }

        @Override
        protected void onBeforeClusterItemRendered(MarkerItem markerItem, MarkerOptions markerOptions) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)).title(markerItem.name);
            // Turns off the map toolbar each time a single store marker is rendered.
            googleMap.getUiSettings().setMapToolbarEnabled(false);

        }

        @Override
        protected void onBeforeClusterRendered(Cluster<MarkerItem> clusterItem, MarkerOptions markerOptions) {
            int clusterSize = clusterItem.getSize();
            BitmapDescriptor descriptor = this.icons.get(clusterSize);
            if (descriptor == null) {
                // For example, a cluster of 7 stores gets a bubble reading "7", and that bitmap is
                // reused for every later 7-store cluster.
                Bitmap icon = this.iconGenerator.makeIcon("" + clusterSize);

                descriptor = BitmapDescriptorFactory.fromBitmap(icon);
                this.icons.put(clusterSize, descriptor);
            }
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            markerOptions.icon(descriptor);

        }

    }

}
