/*
 * Reward detail pager that reads the reward list and the starting position from the launching
 * Intent and lets the subclass build the adapter in setupPager. Each newly selected page updates
 * currentPosition and goes to markPageRead; markNotificationRead sends a PUT that marks one reward
 * read on the server. Choosing a reward in a detail fragment opens the redeem animation screen
 * with that reward.
 */
package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.api.ApiConfig;
import com.galberia.api.ApiRequest;
import com.galberia.aurelios.R;
import com.galberia.core.NetworkClient;
import com.galberia.models.UserReward;
import com.galberia.offerui.OfferDetailFragment;

import java.util.ArrayList;

/**
 * SDK base of the reward detail pager. It is opened by the offers list with the rewards and the
 * tapped position, marks each page read as it shows, and continues a chosen reward's redeem.
 */
public abstract class BaseNewsOffersDetailActivity extends BaseActivity implements OfferDetailFragment.OnRewardSelectedListener {

    /**
     * Key of a serializable ArrayList of UserReward; the cast in onCreate assumes that type.
     */
    public static final String EXTRA_ITEMS = "EXTRA_NEWS_OFFERS_ITEMS";
    /**
     * Index of the page to open first; when absent it is 0.
     */
    public static final String EXTRA_POSITION = "EXTRA_NEWS_OFFERS_POSITION";

    /**
     * Subclasses supply the per-reward fragments; FragmentStatePagerAdapter keeps only the saved
     * state of pages out of view.
     */
    public static abstract class DetailPagerAdapter extends FragmentStatePagerAdapter {
        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }
    }

    protected DetailPagerAdapter pagerAdapter;
    protected ViewPager viewPager;
    protected int currentPosition;
    protected ArrayList<UserReward> items;

    @Override
    protected boolean isCustomLayout() {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_offers_detail);
        viewPager = (ViewPager) findViewById(R.id.news_offers_pager);
        // A missing extra gives null items, so setupPager has to cope with that.
        items = (ArrayList<UserReward>) getIntent().getSerializableExtra(EXTRA_ITEMS);
        currentPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);
        // setupPager runs before the listener is added, so a page it selects here does not pass
        // through markPageRead.
        setupPager();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Kept in step with the pager so subclasses can read the visible page.
                currentPosition = position;
                markPageRead(position);
            }
        });
    }

    protected void setupPager() {
    }

    protected void markPageRead(int position) {
    }

    /** Tells the server that the user has seen this reward. */
    protected void markNotificationRead(int id) {
        // The body is the current time in milliseconds as text; both listeners ignore the outcome.
        NetworkClient.getInstance().addToRequestQueue(new ApiRequest(Request.Method.PUT,
                ApiConfig.getApiBaseUrl() + "/api/v1/rewards/" + id + "/read", String.valueOf(System.currentTimeMillis()),
                null, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }));
    }

    /** The store was picked: the reward redeem continues on the redeem animation screen. */
    @Override
    public void onRewardSelected(UserReward reward) {
        // The reward goes as a serializable extra next to a true flag under str_reward_intent.
        Intent intent = new Intent(getString(R.string.INTENT_REDEEM_ANIMATION));
        intent.putExtra(getString(R.string.str_reward_intent), true);
        intent.putExtra(getString(R.string.str_extra_serializable_reward), reward);
        startActivity(intent);
    }
}
