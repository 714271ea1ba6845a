/*
 * Lists the user's active redemptions and offers, switching between a logged-out view and a
 * logged-in view. For a logged-in user, loadOffers requests the redemptions and keeps those whose
 * status matches the redeemable string, sorted by expiry. It shows them in a horizontal list and
 * then adds a RewardListFragment. onRewardsLoaded passes the loaded rewards to setRewards, and
 * updateVisibility shows each section and the empty-state message from loadCount and the reward
 * count. Returning with the extraForSelFav flag set reloads the offers, and Back after a login
 * goes to the landing screen.
 */
package com.galberia.aurelios;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.galberia.BaseOfferListActivity;
import com.galberia.aurelios.adapters.ActiveRedemptionAdapter;
import com.galberia.aurelios.fragments.RewardListFragment;
import com.galberia.aurelios.utilities.AppUtils;
import com.galberia.aurelios.utilities.EdgeSpacingDecoration;
import com.galberia.core.NetworkClient;
import com.galberia.core.SessionManager;
import com.galberia.helpers.PrefsHelper;
import com.galberia.models.RedeemInfo;
import com.galberia.models.UserReward;
import com.galberia.requests.RedemptionsRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CustomOfferListActivity extends BaseOfferListActivity implements ActiveRedemptionAdapter.OnRedemptionListener {
    private View logoutView;
    private View loggedInView;
    private View activeRedemptionView;
    private View offerView;
    /**
     * Latest rewards from onRewardsLoaded; null until then, which updateVisibility treats as zero
     * rewards.
     */
    protected ArrayList<UserReward> rewards;
    private RecyclerView activeRedemptionRecyclerView;
    private RecyclerView.LayoutManager redemptionLayoutManager;
    private LinearLayoutManager offerLayoutManager;
    private RelativeLayout headerLayout;
    /**
     * Counts the loads that found at least one redeemable entry; a load that finds none sets it
     * back to 0. updateVisibility shows the redemption section only while it is above 0.
     */
    int loadCount = 0;
    /**
     * Redeemable entries of the latest response in display order; onRedemptionClick positions
     * index into this list, which is cleared and refilled on each response.
     */
    private ArrayList<RedeemInfo> redeemInfos = new ArrayList<RedeemInfo>();


    @Override
    protected void onResume() {
        super.onResume();
        // The flag is read and reset together, so one set causes one reload; with no user the flag
        // is still reset but nothing loads.
        if (PrefsHelper.getInstance(CustomOfferListActivity.this).getBoolean(AppUtils.extraForSelFav, false)) {
            PrefsHelper.getInstance(CustomOfferListActivity.this).putBoolean(AppUtils.extraForSelFav, false);
            if (SessionManager.getInstance().getUser() != null) {
                logoutView.setVisibility(View.GONE);
                loggedInView.setVisibility(View.VISIBLE);
                loadOffers();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void initViews() {
        logoutView = findViewById(R.id.logoutView);
        loggedInView = findViewById(R.id.loggedIn_view);
        activeRedemptionView = findViewById(R.id.active_redemption_view);
        offerView = findViewById(R.id.offer_view);
        headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
        activeRedemptionRecyclerView = (RecyclerView) findViewById(R.id.active_redemption_recyler_view);
        if (SessionManager.getInstance().getUser() != null) {
            logoutView.setVisibility(View.GONE);
            loggedInView.setVisibility(View.VISIBLE);
            loadOffers();
        } else {
            loggedInView.setVisibility(View.GONE);
            logoutView.setVisibility(View.VISIBLE);
        }
    }

    private void loadOffers() {
        fetchRedeemInfos();
    }

    public void fetchRedeemInfos() {
        Response.Listener<ArrayList<RedeemInfo>> listener = new Response.Listener<ArrayList<RedeemInfo>>() {
            @Override
            public void onResponse(ArrayList<RedeemInfo> response) {

                redeemInfos.clear();
                for (int i = 0; i < response.size(); i++)
                    if (response.get(i).getCodeStatus().equalsIgnoreCase(getString(R.string.redemption_redeemable))) {
                        redeemInfos.add(response.get(i));
                    }
                if (redeemInfos.size() > 0) {
                    // earliest expiry first
                    Collections.sort(redeemInfos, new Comparator<RedeemInfo>() {
                        @Override
                        public int compare(RedeemInfo lhs, RedeemInfo rhs) {
                            // Expiry times are compared as ints, so expiries 300, 120 and 450 are
                            // shown as 120, 300, 450.
                            return Integer.valueOf(lhs.getExpiryTime()).compareTo(Integer.valueOf(rhs.getExpiryTime()));

                        }
                    });
                    redemptionLayoutManager = new LinearLayoutManager(CustomOfferListActivity.this);
                    activeRedemptionRecyclerView.setLayoutManager(redemptionLayoutManager);
                    // Converts 15 dp to pixels for the current screen, for example 45 px at
                    // density 3.0.
                    int spacingInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());

                    activeRedemptionRecyclerView.setAdapter(new ActiveRedemptionAdapter(CustomOfferListActivity.this, redeemInfos, CustomOfferListActivity.this));
                    offerLayoutManager = new LinearLayoutManager(CustomOfferListActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    // The horizontal manager set here replaces the vertical one set above, so the
                    // list scrolls sideways.
                    activeRedemptionRecyclerView.setLayoutManager(offerLayoutManager);
                    // Adding the decoration only when none exists keeps repeated loads from
                    // stacking the spacing.
                    if (activeRedemptionRecyclerView.getItemDecorationCount() == 0) activeRedemptionRecyclerView.addItemDecoration(new EdgeSpacingDecoration(spacingInPixels));
                    loadCount++;
                } else {
                    // No redeemable entries now, so a later updateVisibility keeps the section hidden.
                    loadCount = 0;
                    activeRedemptionView.setVisibility(View.GONE);
                }
                // Reached on success with or without redeemable entries, and from the error
                // listener below, so the offers fragment is added either way; it is added to
                // fragment_offers_container, not swapped in.
                showOffersFragment();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showOffersFragment();
            }
        };
        RequestQueue queue = NetworkClient.getRequestQueue();
        Type responseType = new TypeToken<ArrayList<RedeemInfo>>() {}.getType();
        // The request carries the session access token and HIGH priority, with the current time as
        // its last argument.
        queue.add(new RedemptionsRequest(CustomOfferListActivity.this, true, SessionManager.getInstance().getAccessToken(), responseType, listener, errorListener, Request.Priority.HIGH, String.valueOf(System.currentTimeMillis())));
    }

    public void onGetStartedClick(View view) {
        Intent intent = new Intent(getString(R.string.INTENT_HOME));
        intent.putExtra("isHideCard", true);
        intent.putExtra(AppUtils.extraFromLogin, true);
        startActivity(intent);
    }

    private void showOffersFragment() {
        RewardListFragment rewardListFragment = new RewardListFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_offers_container, rewardListFragment).commit();
    }

    @Override
    public void onRewardsLoaded(ArrayList<UserReward> rewards) {
        setRewards(rewards);
    }

    @Override
    public void onRewardsError(VolleyError error) {

        // On a rewards error, the empty-state message is hidden and the header shown, whatever the
        // redemption section shows.
        findViewById(R.id.NoNewsOfferInfo).setVisibility(View.GONE);
        headerLayout.setVisibility(View.VISIBLE);
    }

    protected void setRewards(ArrayList<UserReward> rewards) {
        this.rewards = rewards;
        updateVisibility();
    }

    @Override
    public void onRedemptionClick(int Position) {
        // Position is taken as an index into redeemInfos, the same list object the adapter was
        // given.
        openRedeemAnimation(redeemInfos.get(Position));
    }

    protected void openRedeemAnimation(RedeemInfo redeemInfo) {
        Intent i = new Intent(getString(R.string.INTENT_REDEEM_POST_ANIMATION));
        i.putExtra(getString(R.string.INTENT_Extra_isFromRedemptionList), true);
        i.putExtra(getString(R.string.INTENT_Extra_RedeemInfo), redeemInfo);
        startActivity(i);
    }

    public void updateVisibility() {
        int rewardCount = 0;
        if (rewards != null) {
            rewardCount = rewards.size();
        }
        // Example: loadCount 0 with 3 rewards gives a total of 3, so redemptions are hidden and
        // offers and header shown; loadCount 0 with no rewards shows the empty message and hides
        // the header.
        int totalCount = loadCount + rewardCount;

        if (loadCount > 0) {
            activeRedemptionView.setVisibility(View.VISIBLE);
        } else {
            activeRedemptionView.setVisibility(View.GONE);
        }
        if (rewardCount > 0) {
            offerView.setVisibility(View.VISIBLE);
        } else {
            offerView.setVisibility(View.GONE);
        }
        if (totalCount == 0) {
            findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);
        } else {
            findViewById(R.id.NoNewsOfferInfo).setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // extraFromLogin is read and reset in the preferences, so only the first Back after it was
        // set goes to the landing screen; later presses use the default behaviour.
        if (PrefsHelper.getInstance(CustomOfferListActivity.this).getBoolean(AppUtils.extraFromLogin, false)) {
            PrefsHelper.getInstance(CustomOfferListActivity.this).putBoolean(AppUtils.extraFromLogin, false);
            AppUtils.navigateToLanding(this);

        } else {
            super.onBackPressed();
        }
    }
}
