/*
 * Offers screen base that sets the offer list layout and then calls initViews for the subclass to
 * bind it. As the OfferListFragment callback it receives the loaded rewards or the load error;
 * both do nothing here unless a subclass overrides them.
 */
package com.galberia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.galberia.aurelios.R;
import com.galberia.models.UserReward;
import com.galberia.offerui.OfferListFragment;

import java.util.ArrayList;

/**
 * SDK base of the offers screen: sets the offers layout, then lets the app bind it in initViews.
 * The reward list fragment reports its loads here.
 */
public abstract class BaseOfferListActivity extends FragmentActivity implements OfferListFragment.OfferListCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_list);
        // Called after setContentView so findViewById in initViews finds the layout's views.
        initViews();
    }

    protected void initViews() {
    }

    @Override
    public void onRewardsLoaded(ArrayList<UserReward> rewards) {
    }

    @Override
    public void onRewardsError(VolleyError error) {
    }
}
