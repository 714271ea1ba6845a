/*
 * Runs a store locator screen that switches between a map fragment and a list fragment, drives a
 * search field, and reacts to the device's location. checkLocationPermission creates a
 * LocationHelper only when fine location is granted, and its callback feeds handleLocation, which
 * saves the fix in the session, passes it to the map and stops further updates. When the launching
 * intent carries the extraForSelFav flag, the screen runs list-only and installs no keyboard
 * listener. Otherwise a global-layout listener infers whether the keyboard is open and swaps the
 * map for the list while the user types. Location-settings dialogs use request codes 199 and 299,
 * which onActivityResult maps back to starting updates and, for 299, also zooming to the user.
 */
package com.galberia.aurelios;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.galberia.BaseMapActivity;
import com.galberia.PopupConfig;
import com.galberia.aurelios.fragments.StoreListFragment;
import com.galberia.aurelios.fragments.StoreMapFragment;
import com.galberia.aurelios.utilities.AppUtils;
import com.galberia.constants.AppConstants;
import com.galberia.core.SessionManager;
import com.galberia.helpers.AlertDialogHelper;
import com.galberia.helpers.PrefsHelper;
import com.galberia.models.BusinessLocation;
import com.galberia.permissions.PermissionHelper;
import com.galberia.utils.LocationHelper;
import com.galberia.utils.NetworkUtils;
import com.skyfishjy.library.RippleBackground;

import java.util.List;

/**
 * This activity displays google map using location api
 *
 */
public class CustomMapActivity extends BaseMapActivity {
    RelativeLayout headerLayout;
    TextView mapButton, storeListButton, cancelSearchButton;
    /**
     * Favourite location read in initData; onResume compares it with the current favourite to
     * decide whether to refresh the list, and emptying the search field replaces it with the map's
     * selected location.
     */
    protected BusinessLocation businessLocation;
    protected View clearSearchButton;
    RippleBackground locateRipple;
    /**
     * fragmentSwitched is true while the keyboard listener has hidden the map and shown the list,
     * so that closing the keyboard undoes exactly that swap; needsListRefresh records that the
     * keyboard was opened, so a list the user chose is refreshed once when the keyboard closes.
     */
    boolean fragmentSwitched, needsListRefresh;
    /**
     * This is what hasPendingSearch returns: set by typing, cleared when the field is emptied.
     */
    private boolean textEdited;

    @Override
    protected void checkLocationPermission() {
        // Without the permission locationHelper keeps whatever value it had, possibly null, so
        // callers check it for null before use.
        if (PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            //have permission to access fine location
            locationHelper = new LocationHelper(this, new LocationHelper.LocationCallback() {
                @Override
                public void onLocationReceived(Location location) {
                    //have location
                    handleLocation(location);
                }
            });
        }
    }

    @Override
    protected void onLocationSetup() {
        // Runs first so the enabled check below sees the helper just created; if none was created,
        // no settings dialog is requested.
        checkLocationPermission();
        // The tip is skipped in the list-only favourites mode.
        if (!getIntent().getBooleanExtra(AppUtils.extraForSelFav, false))
            showLocationTip();
        // Request code 199 routes the settings outcome to onActivityResult, which then only starts
        // location updates.
        if (locationHelper != null && !locationHelper.isLocationEnabled())
            requestLocationSettings(199);
    }


    @Override
    protected void initLayout() {
        alertDialogHelper = new AlertDialogHelper(this);
        setContentView(R.layout.new_activity_map_screen);
        // Must run before the listeners and fragment calls below, because they use the mapFragment
        // and listFragment it creates.
        initData();
        searchEditText = (EditText) findViewById(R.id.view_edittext_map_serach_location);

        headerLayout = (RelativeLayout) findViewById(R.id.view_map_header_layout);
        searchLayout = (RelativeLayout) findViewById(R.id.view_map_search_layout);
        storeListButton = (TextView) findViewById(R.id.view_store_list);
        mapButton = (TextView) findViewById(R.id.view_map);
        cancelSearchButton = (TextView) findViewById(R.id.txt_cancel_search);
        textEdited = false;
        clearSearchButton = findViewById(R.id.view_map_button_clear_search_text);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action with non-empty text submits, and returning false leaves the
                // default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String searchString = v.getText().toString();
                    if (searchString.length() > 0) {
                        onSearchSubmitted();
                    }
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty, so the clear button and filtering react
                // only to visible characters; textEdited is set for every change, even one that
                // empties the field, and afterTextChanged then resets it.
                if (s.toString().trim().length() > 0) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                    if (getResources().getBoolean(R.bool.enableLocationFiltering)
                            && listFragment != null)
                        listFragment.filterLocations(s.toString());
                }
                textEdited = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int after,
                                          int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {

                // Emptying the field undoes the search: the filter is reset (list in favourites
                // mode, map otherwise), search mode is turned off, the camera moves to the nearest
                // store when location is on or is refreshed otherwise, markers are redrawn and the
                // map's selected location becomes businessLocation.
                if (s.toString().trim().length() == 0) {
                    clearSearchButton.setVisibility(View.GONE);
                    if (getIntent().getBooleanExtra(AppUtils.extraForSelFav, false)) {
                        listFragment.filterLocations("");
                    } else {
                        mapFragment.clearSearchFilter();
                    }

                    mapFragment.searchMode = false;
                    if (locationHelper != null && locationHelper.isLocationEnabled()) {
                        mapFragment.moveToNearestStore();
                    } else {
                        mapFragment.refreshCamera(false);
                    }

                    mapFragment.refreshMarkers();
                    textEdited = false;
                    setBusinessLocation(mapFragment.getSelectedLocation());
                }
            }

        });

        locateRipple = (RippleBackground) findViewById(R.id.layout_locate);

        // In favourites mode only the list appears, the tip is hidden and the header shows back
        // text; the keyboard listener is installed only in map mode.
        if (getIntent().getBooleanExtra(AppUtils.extraForSelFav, false)) {
            showListOnlyFragment();
            if (findViewById(R.id.location_tip_layout).getVisibility() == View.VISIBLE)
                findViewById(R.id.location_tip_layout).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.txt_header)).setText(getString(R.string.str_back));
        } else {
            showDefaultFragment();
            setupKeyboardListener();
        }

        // A tap on the header dismisses the tip, which also stores the flag that keeps it hidden.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissLocationTip();
            }
        });
    }


    public void showLocationTip() {
        // The tip and its ripple show until extraHideTip is stored as true, and dismissLocationTip
        // is the only method here that stores it.
        if (!PrefsHelper.getInstance(CustomMapActivity.this).getBoolean(AppUtils.extraHideTip, false)) {
            findViewById(R.id.location_tip_layout).setVisibility(View.VISIBLE);
            locateRipple.startRippleAnimation();
        } else {
            findViewById(R.id.location_tip_layout).setVisibility(View.GONE);
            locateRipple.stopRippleAnimation();
        }
    }

    public void dismissLocationTip() {
        if (findViewById(R.id.location_tip_layout).getVisibility() == View.VISIBLE)
            findViewById(R.id.location_tip_layout).setVisibility(View.GONE);

        // Stored on every dismissal, so showLocationTip hides the tip on later launches.
        PrefsHelper.getInstance(CustomMapActivity.this).putBoolean(AppUtils.extraHideTip, true);
        locateRipple.stopRippleAnimation();
    }

    /* Show location list */
    @Override
    protected void showListView() {
        //first switch fragments
        getSupportFragmentManager().beginTransaction().hide(mapFragment).commit();

        // The list is created on demand and placed in the second container while the map stays
        // hidden in the first, so the map fragment is kept rather than replaced.
        if (listFragment == null)
            listFragment = StoreListFragment.newInstance();

        getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment_container1, listFragment).commit();

        //update side ui
        NetworkUtils.hideKeyboard(this, storeListButton);
        storeListButton.setVisibility(View.GONE);
        mapButton.setVisibility(View.VISIBLE);
        headerLayout.setBackground(null);
        // Recording LIST lets onResume know that the list adapter needs refreshing.
        viewMode = BaseMapActivity.MapMode.LIST;

        searchLayout.setBackgroundColor(AppUtils.getColorCompat(this, R.color.locationSearchContainerColor));
    }

    /**
     * Reverses showListView: the list is removed unless it is already being removed, the map is
     * shown again, the toggle buttons and header overlay swap, and the map fragment is told to
     * react to the current location.
     */
    @Override
    protected void showMapView() {
        //first switch fragments
        if (listFragment != null && !listFragment.isRemoving())
            getSupportFragmentManager().beginTransaction().remove(listFragment).commit();

        getSupportFragmentManager().beginTransaction().show(mapFragment).commit();

        //update side ui
        NetworkUtils.hideKeyboard(this, mapButton);
        mapButton.setVisibility(View.GONE);
        storeListButton.setVisibility(View.VISIBLE);
        headerLayout.setBackgroundResource(R.drawable.top_overlay);
        viewMode = BaseMapActivity.MapMode.MAP;

        searchLayout.setBackgroundColor(AppUtils.getColorCompat(this, R.color.transparent));

        ((StoreMapFragment) mapFragment).onLocationUpdated();
    }

    public void onMapViewClick(View v) {
        showMapView();
    }

    public void onListViewClick(View view) {
        showListView();
    }

    @Override
    protected void handleLocation(Location currentLocation) {
        if (currentLocation != null) {
            // A null fix is ignored entirely; a real one is stored in the session singleton before
            // the map sees it.
            SessionManager.getInstance().setCurrentLocation(currentLocation);

            // The map is updated only outside favourites mode.
            if (!getIntent().getBooleanExtra(AppUtils.extraForSelFav, false) && mapFragment != null) {
                mapFragment.updateLocation(currentLocation);
            }

            // Updates stop after the first usable fix while location is on, so the helper delivers
            // one fix per setup rather than a stream.
            if (locationHelper != null && locationHelper.isLocationEnabled())
                locationHelper.stopLocationUpdates();
        }

    }

    @Override
    protected View getSearchFragmentView() {
        return null;
    }

    /**
     * BaseMapActivity hooks this screen leaves empty, so a submitted search does nothing beyond
     * the Done check in initLayout.
     */
    @Override
    protected void onMapLoaded() {

    }

    @Override
    protected void setSearchVisible(boolean byDefault) {

    }

    @Override
    protected boolean shouldShowLocateButton() {
        // The locate button is shown in every mode.
        return true;
    }

    @Override
    public void onSearchReset() {

    }

    @Override
    protected void onSearchSubmitted() {

    }

    @Override
    protected void onListViewHidden() {

    }

    @Override
    protected void onMapHidden() {

    }

    @Override
    protected void onMapShown() {

    }

    @Override
    public boolean hasPendingSearch() {
        // True from the first typed text until the field is emptied.
        return textEdited;
    }

    @Override
    protected void clearSearchText() {
        // Setting null text fires the text watcher, so afterTextChanged performs the full search
        // reset before the keyboard is hidden.
        searchEditText.setText(null);
        NetworkUtils.hideKeyboard(this, searchEditText);
    }

    @Override
    protected PopupConfig.PopupType getPopupType(PopupConfig.PopupType type) {
        // The requested type is ignored and the share popup is returned every time.
        return PopupConfig.PopupType.SHARE_POPUP;
    }

    public void onLocateButtonClick(View view) {
        // The tip is dismissed first on every press, whatever happens next.
        dismissLocationTip();
        if (PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // In favourites mode the list scrolls to the top, then either a settings dialog is
            // requested with code 199 or onLocationSetup runs again to get a fresh fix.
            if (getIntent().getBooleanExtra(AppUtils.extraForSelFav, false)) {
                ((StoreListFragment) listFragment).scrollToTop();
                if (locationHelper != null && !locationHelper.isLocationEnabled())
                    requestLocationSettings(199);
                else
                    onLocationSetup();
            } else {
                // In map mode disabled location uses code 299, so that once the user turns it on
                // onActivityResult also zooms; otherwise the zoom happens now, switching from the
                // list to the map first when needed.
                if (locationHelper != null && !locationHelper.isLocationEnabled()) {
                    requestLocationSettings(299);
                } else {
                    if (mapFragment.isVisible())
                        mapFragment.zoomToMyLocation();
                    else {
                        showMapView();
                        mapFragment.zoomToMyLocation();
                    }
                }
            }
        } else {
            // The permission request, code 122, is made until onPermissionsDenied has stored a
            // permanent denial; after that the only route is a dialog that opens the app's system
            // settings page.
            if (!PrefsHelper.getInstance(CustomMapActivity.this).getBoolean(AppConstants.LOCATION_PERMISSION_DENIED, false)) {
                askForPermissions(122, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
            } else {
                alertDialogHelper.showDialog(getString(R.string.str_location_per), getString(R.string.str_loc_dec), true, "Open Settings", "Cancel", new AlertDialogHelper.DialogCallback() {
                    @Override
                    public void onPositiveClick(String text) {
                        try {
                            // The settings page is opened for the package name given here, and any
                            // failure to start it is only printed.
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.galberia.aurelios")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
            }
        }
    }

    public void hideKeypad(View view) {
        // Clearing the text also triggers the search reset in the text watcher.
        clearSearchText();
    }

    @Override
    protected void initData() {
        // Runs from initLayout and creates new map and list fragment instances each time it is
        // called.
        businessLocation = AppUtils.findFavouriteLocation();
        mapFragment = StoreMapFragment.newInstance();
        listFragment = StoreListFragment.newInstance();
    }

    /**
     * View default fragment
     */
    private void showDefaultFragment() {
        // The map goes into the first container and the list into the second, so both fragments
        // can be attached at once and toggled with hide and show.
        getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment_container, mapFragment).commit();
    }

    private void showListOnlyFragment() {
        //first switch fragments
        getSupportFragmentManager().beginTransaction().hide(mapFragment).commit();

        if (listFragment == null)
            listFragment = StoreListFragment.newInstance();

        getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment_container1, listFragment).commit();

        // Both toggle buttons are hidden, so in this mode the user cannot switch to the map.
        storeListButton.setVisibility(View.GONE);
        mapButton.setVisibility(View.GONE);
        NetworkUtils.hideKeyboard(this, storeListButton);


        headerLayout.setBackground(null);
        viewMode = MapMode.LIST;
        searchLayout.setBackgroundColor(AppUtils.getColorCompat(this, R.color.locationSearchContainerColor));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: stored A and current B refreshes the list but keeps A; stored null and current
        // B adopts B and refreshes; stored A and current A reassigns A and refreshes; stored null
        // and current null does nothing. Refreshing happens only in LIST mode.
        if (businessLocation != null && !businessLocation.equals(AppUtils.findFavouriteLocation())) {
            if (viewMode.equals(MapMode.LIST)) {
                ((StoreListFragment) listFragment).refreshAdapter();
            }
        } else if (AppUtils.findFavouriteLocation() != null) {
            businessLocation = AppUtils.findFavouriteLocation();
            if (viewMode.equals(MapMode.LIST)) {
                ((StoreListFragment) listFragment).refreshAdapter();
            }
        }

    }

    public BusinessLocation getBusinessLocation() {
        return businessLocation;
    }

    public void setBusinessLocation(BusinessLocation businessLocation) {
        this.businessLocation = businessLocation;
    }

    private void setupKeyboardListener() {
        try {
            // Any exception while installing the listener is printed and the screen carries on
            // without keyboard handling.
            final View locationView = findViewById(R.id.location_view);
            locationView.getViewTreeObserver().addOnGlobalLayoutListener (
                    new ViewTreeObserver.OnGlobalLayoutListener () {

                        @Override
                        public void onGlobalLayout() {
                            Rect r = new Rect();
                            locationView.getWindowVisibleDisplayFrame(r);
                            int screenHeight = locationView.getRootView().getHeight();
                            // Keyboard height is the root view height minus the bottom of the
                            // visible frame, and it counts as open above 15% of that height.
                            // Example: with a 2000 px root, a visible bottom of 1200 gives 800 >
                            // 300, so open; a bottom of 1900 gives 100, so closed.
                            int keypadHeight = screenHeight - r.bottom;
                            if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                                // keyboard is opened
                                dismissLocationTip();

                                headerLayout.setVisibility(View.GONE);
                                locateRipple.setVisibility(View.GONE);

                                // The search start layout shows only while the field is empty.
                                if (!TextUtils.isEmpty(searchEditText.getText().toString()))
                                    findViewById(R.id.search_start_layout).setVisibility(View.GONE);
                                else
                                    findViewById(R.id.search_start_layout).setVisibility(View.VISIBLE);

                                needsListRefresh = true;
                                cancelSearchButton.setVisibility(View.VISIBLE);

                                // onGlobalLayout fires on every layout pass while the keyboard is
                                // open, so the flag limits the swap to one time and it happens
                                // only while the map is showing.
                                if (mapFragment != null && mapFragment.isVisible() && !fragmentSwitched) {
                                    //hide map and show list
                                    getSupportFragmentManager().beginTransaction().hide(mapFragment).commit();

                                    if (listFragment == null)
                                        listFragment = StoreListFragment.newInstance();

                                    getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment_container1, listFragment).commit();
                                    fragmentSwitched = true;
                                }

                                searchLayout.setBackgroundColor(AppUtils.getColorCompat(CustomMapActivity.this, R.color.locationSearchContainerColor));

                            } else {
                                // keyboard is closed

                                headerLayout.setVisibility(View.VISIBLE);
                                findViewById(R.id.search_start_layout).setVisibility(View.GONE);
                                locateRipple.setVisibility(View.VISIBLE);

                                cancelSearchButton.setVisibility(View.GONE);
                                // Closing the keyboard empties the field, which runs the watcher's
                                // reset.
                                if (!TextUtils.isEmpty(searchEditText.getEditableText()))
                                    searchEditText.setText(null);


                                if (listFragment != null && listFragment.isVisible()) {

                                    // A list shown by the swap is removed and the map is shown
                                    // again; a list the user opened stays and is refreshed once.
                                    if (fragmentSwitched) {
                                        //remove list and show map
                                        getSupportFragmentManager().beginTransaction().remove(listFragment).commit();
                                        getSupportFragmentManager().beginTransaction().show(mapFragment).commit();
                                        fragmentSwitched = false;
                                    } else if (needsListRefresh) {
                                        ((StoreListFragment) listFragment).refreshList();
                                        needsListRefresh = false;
                                    }

                                } else {

                                    // With the list not showing, the search bar turns transparent
                                    // over the map.
                                    searchLayout.setBackgroundColor(AppUtils.getColorCompat(CustomMapActivity.this, R.color.transparent));
                                }
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Dereferences locationHelper, so callers must only reach it after a non-null check, as every
     * caller here does.
     */
    private void requestLocationSettings(final int requestCode) {
        LocationRequest mLocationRequest = locationHelper.getLocationRequest();
        GoogleApiClient mGoogleApiClient = locationHelper.getGoogleApiClient();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // SUCCESS needs no action here. RESOLUTION_REQUIRED starts the system dialog with
                // the caller's request code, so the user's choice arrives in onActivityResult. Any
                // other status code is left unhandled.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can
                        // initialize location
                        // requests here.

                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be
                        // fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling
                            // startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(CustomMapActivity.this,
                                    requestCode);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Code 199 only starts updates and is not passed to the superclass. Code 299 also zooms,
        // showing the map first if needed. Results other than OK do nothing here, and codes 299
        // and any unknown code reach the superclass.
        switch(requestCode){
            case 199:
                if(resultCode == Activity.RESULT_OK){
                    locationHelper.startLocationUpdates();
                }
                break;
            case 299:
                if(resultCode == Activity.RESULT_OK){
                    locationHelper.startLocationUpdates();
                    if (mapFragment.isVisible())
                        mapFragment.zoomToMyLocation();
                    else {
                        showMapView();
                        mapFragment.zoomToMyLocation();
                    }
                }
                super.onActivityResult(requestCode, resultCode, intent);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }

    }

    @Override
    public void onPermissionsDenied(final int requestCode, final List<String> perms) {
        // Only a permanent denial is stored, and that flag makes onLocateButtonClick show the
        // settings dialog instead of asking again.
        if (PermissionHelper.isPermanentlyDenied(this, perms))
            PrefsHelper.getInstance(CustomMapActivity.this).putBoolean(AppConstants.LOCATION_PERMISSION_DENIED, true);
    }

}
