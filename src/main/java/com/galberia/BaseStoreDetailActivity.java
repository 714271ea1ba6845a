/*
 * Store detail base that reads the store from the launching Intent and lets the subclass fill the
 * layout in populateDetails. setUpMap requests the map asynchronously with this activity as
 * callback; onMapReady then keeps the map, centres it on the store at a fixed zoom and has the
 * subclass draw the marker. One progress dialog at a time is kept for the subclass's use.
 */
package com.galberia;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.galberia.aurelios.R;
import com.galberia.models.BusinessLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Store detail base: the store comes in the extra "EXTRA_MAP_BUSINESS_LOCATION"; onCreate sets
 * the detail layout and lets the subclass fill it (populateDetails). setUpMap shows the store on
 * the small map.
 */
public abstract class BaseStoreDetailActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Zoom level used when centring on the store, roughly street level.
     */
    private static final float STORE_ZOOM = 15;

    protected GoogleMap map;
    protected BusinessLocation store;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);
        // A missing extra leaves store null; onMapReady reads its coordinates, so setUpMap needs a
        // store that was passed.
        store = (BusinessLocation) getIntent().getSerializableExtra("EXTRA_MAP_BUSINESS_LOCATION");
        populateDetails();
    }

    /**
     * Loads the small map; once it is ready it is centred on the store and the store marker is
     * shown.
     */
    protected void setUpMap() {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.store_detail_map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept so showStoreMarker and other subclass code can draw on it.
        map = googleMap;
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(store.getLatitude(), store.getLongitude()), STORE_ZOOM));
        // Called after the field is set and the camera moved, so the marker code can use map.
        showStoreMarker();
    }

    protected void showProgressDialog(String title, String msg, boolean cancelable) {
        // Closing any open dialog first keeps one dialog at a time.
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(this, title, msg, true, cancelable);
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Nulling the field makes a repeated dismiss do nothing.
        progressDialog = null;
    }

    protected abstract void showStoreMarker();

    protected abstract void bindTimingRow(LinearLayout row, BusinessLocation.StoreTiming timing);

    protected abstract void populateDetails();

    protected abstract void updatePhoneButton();

    protected abstract void hideHoursLayout();

    protected abstract boolean hasNoStartTimes();

    protected abstract void setupStoreTimingList();

    public abstract void callBranch(View view);
}
