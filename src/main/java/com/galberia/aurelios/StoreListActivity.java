/*
 * Lists the stores of the session card's business so one can be picked. The stores are copied from
 * the card into a list that the adapter shares. Both the search box and the location callback
 * re-run the adapter's filter. A location fix, asked for only when fine location is already
 * granted, writes each store's distance into that shared list before filtering again. A tap saves
 * the store under keys that getSelectedLocationId reads back for the adapter.
 */
package com.galberia.aurelios;

import android.Manifest;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.galberia.aurelios.adapters.StoreListAdapter;
import com.galberia.core.SessionManager;
import com.galberia.models.BusinessLocation;
import com.galberia.models.Card;
import com.galberia.permissions.PermissionHelper;
import com.galberia.utils.LocationHelper;
import com.galberia.utils.NetworkUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Store picker (INTENT_STORE_LIST), started for a result before a check-in or a redeem: the
 * business's stores nearest first, filtered by the search text. The picked store is kept in the
 * "current_user" preferences (name, id, latitude, longitude) and the screen returns RESULT_OK.
 */
public class StoreListActivity extends FragmentActivity implements StoreListAdapter.SelectedLocationProvider,
        LocationHelper.LocationCallback {

    /**
     * Starts empty, so a missing card or store list still gives a working, empty screen.
     */
    private ArrayList<BusinessLocation> locations = new ArrayList<>();
    private StoreListAdapter adapter;
    private EditText searchInput;
    private LocationHelper locationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        Card card = SessionManager.getInstance().getCard();
        if (card != null && card.getBusinessLocation() != null) {
            // A shallow copy: the card's list is left alone, but the BusinessLocation objects are
            // shared, so distances set here show through the card too.
            locations = new ArrayList<>(card.getBusinessLocation());
        }
        // The adapter gets the same list instance that onLocationReceived later updates.
        adapter = new StoreListAdapter(locations, this, this);
        ListView listView = (ListView) findViewById(R.id.store_list);
        listView.setEmptyView(findViewById(R.id.store_list_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null store from the adapter is ignored in selectLocation.
                selectLocation(adapter.getLocation(position));
            }
        });
        searchInput = (EditText) findViewById(R.id.store_list_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.getFilter().filter(s);
            }
        });
        // An empty filter shows every store, nearest first.
        adapter.getFilter().filter(null);
        // Without the permission no helper is created, so distances stay unset and onDestroy has
        // nothing to stop; no permission is requested here.
        if (PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationHelper = new LocationHelper(this, this);
        }
    }

    @Override
    protected void onDestroy() {
        if (locationHelper != null) {
            locationHelper.stopLocationUpdates();
        }
        super.onDestroy();
    }

    /**
     * The first fix gives every store its distance; the list is then sorted again.
     */
    @Override
    public void onLocationReceived(Location location) {
        if (location == null) {
            return;
        }
        // The fix is also saved on the session.
        SessionManager.getInstance().setCurrentLocation(location);
        LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
        for (BusinessLocation store : locations) {
            // Distance is kept as text: the String form of what NetworkUtils.distanceBetween
            // returns for the two points.
            store.setDistance(String.valueOf(NetworkUtils.distanceBetween(here, new LatLng(store.getLatitude(), store.getLongitude()))));
        }
        // Filtering again with the current search text re-sorts the stores and keeps the user's
        // filter.
        adapter.getFilter().filter(searchInput.getText());
        // Updates stop after the first non-null fix; a null location leaves them running.
        locationHelper.stopLocationUpdates();
    }

    @Override
    public int getSelectedLocationId() {
        // Returns -1 when nothing has been picked yet.
        return getSharedPreferences("current_user", MODE_PRIVATE).getInt(getString(R.string.location_id), -1);
    }

    private void selectLocation(BusinessLocation location) {
        if (location == null) {
            return;
        }
        // Coordinates are narrowed to float, which keeps about seven significant digits. commit
        // writes synchronously, so the store is saved before the caller sees RESULT_OK.
        SharedPreferences.Editor editor = getSharedPreferences("current_user", MODE_PRIVATE).edit();
        editor.putString(getString(R.string.selectd_location), location.getName());
        editor.putInt(getString(R.string.location_id), location.getLocationId());
        editor.putFloat(getString(R.string.lattitude), (float) location.getLatitude());
        editor.putFloat(getString(R.string.longitude), (float) location.getLongitude());
        editor.commit();
        setResult(RESULT_OK);
        finish();
    }
}
