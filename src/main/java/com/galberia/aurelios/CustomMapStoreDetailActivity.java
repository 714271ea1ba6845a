/*
 * Shows one store's details: a map pin, address, distance, phone and order rows, an opening-hours
 * strip and a favourite star. populateDetails drives the layout and uses hasNoStartTimes to choose
 * between building the horizontal timing list and hiding the hours section. The star toggles
 * through updateFavourite, which sends a user update carrying either this store's id or an empty
 * value. On success it copies the server's favourite list into the session user and sets the star
 * to match.
 */
package com.galberia.aurelios;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galberia.BaseStoreDetailActivity;
import com.galberia.aurelios.adapters.StoreTimingAdapter;
import com.galberia.aurelios.utilities.EdgeSpacingDecoration;
import com.galberia.aurelios.views.StickyRecyclerView;
import com.galberia.core.NetworkClient;
import com.galberia.core.SessionManager;
import com.galberia.models.BusinessLocation;
import com.galberia.models.User;
import com.galberia.requests.ErrorHandler;
import com.galberia.requests.UserUpdateRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CustomMapStoreDetailActivity extends BaseStoreDetailActivity {
    private ImageView favouriteStar;
    private ArrayList<BusinessLocation.StoreTiming> storeTimings;
    private StickyRecyclerView timingRecyclerView;
    private RecyclerView.LayoutManager verticalLayoutManager;
    private LinearLayoutManager horizontalLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void showStoreMarker() {
        // Places a pin at the store's coordinates titled with its name; the map must already exist
        // when this runs.
        map.addMarker(new MarkerOptions()
                .position(new LatLng(store.getLatitude(), store.getLongitude()))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)))
                .setTitle(store.getName());
    }

    @Override
    protected void bindTimingRow(LinearLayout row, BusinessLocation.StoreTiming timing) {

    }

    @Override
    protected void populateDetails() {
        favouriteStar = (ImageView) findViewById(R.id.image_fav_star);
        timingRecyclerView = (StickyRecyclerView) findViewById(R.id.store_timing_recyler_view);
        // The timing list is built only when at least one start time exists.
        if (!hasNoStartTimes()) {
            setupStoreTimingList();
        } else {
            hideHoursLayout();
        }

        ((TextView) findViewById(R.id.view_map_detail_store_address))
                .setText(store.getAddress() + ","
                        + "\n"
                        + store.getCityName() + ", "
                        + store.getState() + ",  "
                        + store.getPostalCode() + " ");

        // With a distance, the value gets the visible unit string plus a separate accessibility
        // unit string for its content description; without one, both the label and the value are
        // blanked so no bare label remains.
        if (!TextUtils.isEmpty(store.getDistance())) {

            ((TextView) findViewById(R.id.view_map_detail_store_distance)).setText(store
                    .getDistance()
                    + " "
                    + getResources().getString(R.string.str_distance_unit) + " ");
            ((TextView) findViewById(R.id.view_map_detail_store_distance))
                    .setContentDescription(store
                            .getDistance()
                            + " "
                            + getResources()
                            .getString(
                                    R.string.str_distance_unit_accessibility));
        } else {
            ((TextView) findViewById(R.id.view_distance_label)).setText("");
            ((TextView) findViewById(R.id.view_map_detail_store_distance)).setText("");
        }

        ((TextView) findViewById(R.id.view_map_detail_store_name))
                .setText(store.getName());

        updatePhoneButton();
        updateOrderButton();

        // Map setup failures are printed so the rest of the details still fill in.
        try {
            setUpMap();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Logged-in users see the star in the store's current state, while guests have it hidden.
        if (SessionManager.getInstance().getUser() != null) {
            if (store.isSelected()) {
                favouriteStar.setImageResource(R.drawable.make_favourite_active);
            } else {
                favouriteStar.setImageResource(R.drawable.make_favourite_inactive);
            }
        } else {
            favouriteStar.setVisibility(View.GONE);
        }

        favouriteStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected store sends -1, which updateFavourite turns into an empty favourites
                // value; otherwise the request carries only this store's id.
                if (!store.isSelected()) {
                    markFavourite(store.getLocationId());
                } else {
                    markFavourite(-1);
                }
            }
        });

        timingRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


    }

    private void updateOrderButton() {
        // The order row appears only when the location extra has a non-empty online order URL, and
        // orderOnline relies on that row being visible.
        if (store.getLocationExtra() != null && !TextUtils.isEmpty(store
                .getLocationExtra()
                .getOnlineOrderUrl())) {

            findViewById(R.id.layoutOrder).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutOrder).setVisibility(View.GONE);
        }
    }

    @Override
    protected void updatePhoneButton() {
        // A phone number shows both the call button and its row; without one the whole row is
        // hidden.
        if (!TextUtils.isEmpty(store.getPhoneNumber())) {
            findViewById(R.id.view_button_map_detail_call)
                    .setVisibility(View.VISIBLE);
            findViewById(R.id.layoutPhone).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutPhone).setVisibility(View.GONE);
        }
    }

    @Override
    protected void hideHoursLayout() {
        findViewById(R.id.layout_hours_operation).setVisibility(View.GONE);
    }


    @Override
    protected boolean hasNoStartTimes() {
        // Returns true when there is no extra, the timing list is empty, or every start time is
        // blank; one non-blank start time makes it false.
        boolean hasEmptyStartTimes = true;
        if (store.getLocationExtra() != null
                && store.getLocationExtra().getArrStoreTiming().size() > 0) {

            for (BusinessLocation.StoreTiming day : store.getLocationExtra()
                    .getArrStoreTiming()) {

                if (!TextUtils.isEmpty
                        (day.getStartTime())) {
                    hasEmptyStartTimes = false;
                    break;
                }
            }

        }
        return hasEmptyStartTimes;
    }

    @Override
    protected void setupStoreTimingList() {
        // The location extra is non-null here, because this runs only when some day has a start
        // time.
        storeTimings = store.getLocationExtra().getArrStoreTiming();
        Iterator<BusinessLocation.StoreTiming> iterator = storeTimings.iterator();
        while (iterator.hasNext()) {
            BusinessLocation.StoreTiming storeTiming = iterator.next();
            // A row is dropped only when its day label is blank and at least one of its times is
            // blank. Example: day "" with start "9:00" and end "" is removed, while a row with a
            // day name and blank times is kept.
            if (TextUtils.isEmpty(storeTiming.getDay()) && (TextUtils.isEmpty(storeTiming.getEndTime()) || TextUtils.isEmpty(storeTiming.getStartTime()))) {
                iterator.remove();
            }
        }

        verticalLayoutManager = new LinearLayoutManager(this);
        timingRecyclerView.setLayoutManager(verticalLayoutManager);

        horizontalLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        timingRecyclerView.setLayoutManager(horizontalLayoutManager);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Account for different screen density
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);

        float density = getResources().getDisplayMetrics().density;
        // Half the screen width in dp, minus 70, then converted back to pixels. Example: 1080 px
        // at density 3 gives 180 dp, minus 70 gives 110 dp, and that becomes 330 px.
        int marginInDp = (int) (displaymetrics.widthPixels / density / 2);

        marginInDp -= 70;

        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginInDp, getResources().getDisplayMetrics());

        horizontalLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        // The horizontal manager set last is the one the strip uses.
        timingRecyclerView.setLayoutManager(horizontalLayoutManager);

        timingRecyclerView.addItemDecoration(new EdgeSpacingDecoration(margin));

        timingRecyclerView.setAdapter(new StoreTimingAdapter(storeTimings));
    }

    public void orderOnline(View view) {
        // Opens the order URL with whatever app handles a VIEW intent; reachable only after
        // updateOrderButton has shown the order row.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("" + store.getLocationExtra().getOnlineOrderUrl())));
    }

    public void backNavigation(View view) {
        finish();

    }

    private void markFavourite(final int locationId) {
        updateFavourite(locationId);
    }

    protected void updateFavourite(final int locationId) {
        // Both response listeners dismiss this dialog before doing anything else.
        showProgressDialog("", "", false);
        final String locIds;
        // The value -1 stands for no favourite and is sent as an empty string.
        if (locationId != -1) {
            locIds = String.valueOf(locationId);
        } else {
            locIds = "";
        }
        Response.Listener<User> successListener = new Response.Listener<User>() {
            @Override
            public void onResponse(User user) {
                handleFavouriteResponse(user);

            }

            // Copies the server's favourite list into the session user and recomputes the selected
            // locations. It then sets the store's selected flag and the star icon by whether an id
            // was sent: active for an id, inactive for -1.
            public void handleFavouriteResponse(User user) {
                dismissProgressDialog();
                store.setSelected(true);
                SessionManager.getInstance().getUser().setFavouriteLocations(user.getRawFavouriteLocations());
                User.updateSelectedLocations();
                favouriteStar.setImageResource(R.drawable.make_favourite_active);

                if (locationId != -1) {
                    store.setSelected(true);
                    store.setSelected(true);
                    SessionManager.getInstance().getUser().setFavouriteLocations(user.getRawFavouriteLocations());
                    User.updateSelectedLocations();
                    favouriteStar.setImageResource(R.drawable.make_favourite_active);
                } else {
                    store.setSelected(false);
                    store.setSelected(false);
                    SessionManager.getInstance().getUser().setFavouriteLocations(user.getRawFavouriteLocations());
                    User.updateSelectedLocations();
                    favouriteStar.setImageResource(R.drawable.make_favourite_inactive);
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                String data = null;
                try {
                    // When there is no network response, the exception is caught and data stays
                    // null. Either way the error is shown: the server's message from the body, or
                    // the generic error.
                    data = new String(error.networkResponse.data, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The error is shown through ErrorHandler whether or not a response body was read.
                ErrorHandler.showError(error, CustomMapStoreDetailActivity.this);
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        // The user's current notification preference is sent along with the favourites; the
        // session user must be non-null, which holds only while the star is visible.
        UserUpdateRequest.addParam("wants_menu_notifications", Boolean.toString(SessionManager.getInstance
                ().getUser().isWantsMenuNotifications()), params);
        UserUpdateRequest.addParam(
                "favourite_locations",
                locIds,
                params);
        NetworkClient.getInstance().addToRequestQueue(new UserUpdateRequest(
                CustomMapStoreDetailActivity.this, params,
                successListener, errorListener, String.valueOf(System
                .currentTimeMillis()), null));
    }

    @Override
    public void callBranch(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // A dial intent opens the dialer with the number filled in rather than placing the
            // call, and a failure to start it is only printed.
            intent.setData(Uri.parse("tel:" + store.getPhoneNumber()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
