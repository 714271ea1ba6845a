/*
 * Store locator base that holds a map fragment and a list fragment, with viewMode recording which
 * one is shown. onCreate runs initLayout and then onLocationSetup, so location setup can rely on
 * the views. Permission requests made through askForPermissions come back to
 * onRequestPermissionsResult, which reports the refused permissions or, when all were granted,
 * runs onLocationSetup again. onDestroy stops location updates when a helper exists.
 */
package com.galberia;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.galberia.helpers.AlertDialogHelper;
import com.galberia.offerui.ListFragmentBase;
import com.galberia.offerui.MapFragmentBase;
import com.galberia.utils.LocationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Store locator base: hosts the map and list fragments, owns the location helper and the
 * location permission flow. onCreate builds the screen (initLayout) and then sets up location
 * (onLocationSetup).
 */
public abstract class BaseMapActivity extends FragmentActivity {

    public enum MapMode {
        MAP, LIST
    }

    protected LocationHelper locationHelper;
    protected AlertDialogHelper alertDialogHelper;
    protected EditText searchEditText;
    protected RelativeLayout searchLayout;
    protected MapFragmentBase mapFragment;
    protected ListFragmentBase listFragment;
    /**
     * Starts on the map; showMapView and showListView are the subclass's switches between the two.
     */
    protected MapMode viewMode = MapMode.MAP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        // Runs after initLayout so location handling can use the views that exist by then.
        onLocationSetup();
    }

    @Override
    protected void onDestroy() {
        // locationHelper is created by the subclass and may still be null, e.g. when setup never
        // created it.
        if (locationHelper != null) {
            locationHelper.stopLocationUpdates();
        }
        super.onDestroy();
    }

    public MapFragmentBase getMapFragment() {
        return mapFragment;
    }

    public ListFragmentBase getListFragment() {
        return listFragment;
    }

    /**
     * Shows the system prompt; the answer goes to onPermissionsDenied, or, when all are granted,
     * location is set up again.
     */
    protected void askForPermissions(int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> denied = new ArrayList<>();
        // Bounded by both arrays so a shorter grantResults cannot index out of range; only
        // positions present in both are judged.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // Any single refusal takes this branch with the refused names only: two granted and one
        // refused reports a list of one.
        if (!denied.isEmpty()) {
            onPermissionsDenied(requestCode, denied);
        } else if (permissions.length > 0) {
            onLocationSetup();
        }
    }

    protected abstract void checkLocationPermission();

    protected abstract void onLocationSetup();

    protected abstract void initLayout();

    protected abstract void initData();

    protected abstract void showListView();

    protected abstract void showMapView();

    protected abstract void handleLocation(Location location);

    protected abstract View getSearchFragmentView();

    protected abstract void onMapLoaded();

    protected abstract void setSearchVisible(boolean byDefault);

    protected abstract boolean shouldShowLocateButton();

    public abstract void onSearchReset();

    protected abstract void onSearchSubmitted();

    protected abstract void onListViewHidden();

    protected abstract void onMapHidden();

    protected abstract void onMapShown();

    public abstract boolean hasPendingSearch();

    protected abstract void clearSearchText();

    protected abstract PopupConfig.PopupType getPopupType(PopupConfig.PopupType type);

    public abstract void onPermissionsDenied(int requestCode, List<String> permissions);
}
