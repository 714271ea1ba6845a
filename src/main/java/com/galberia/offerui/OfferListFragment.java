package com.galberia.offerui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galberia.BaseNewsOffersDetailActivity;
import com.galberia.adapters.OfferAdapter;
import com.galberia.aurelios.CustomNewsOffersV2DetailActivity;
import com.galberia.aurelios.R;
import com.galberia.badges.BadgeCounts;
import com.galberia.models.UserReward;

import java.util.ArrayList;

/**
 * SDK list of the user's rewards. The subclass fetches and binds them; the host activity hears
 * about each load, and a tapped tile opens the detail pager at that reward.
 */
public abstract class OfferListFragment extends Fragment implements OfferAdapter.OnOfferClickListener {

    public interface OfferListCallback {
        void onRewardsLoaded(ArrayList<UserReward> rewards);

        void onRewardsError(VolleyError error);
    }

    protected RecyclerView recyclerView;
    protected OfferListCallback callback;
    protected ArrayList<UserReward> offers;
    protected OfferAdapter adapter;
    private TextView messageView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (OfferListCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_offer_list, container, false);
        messageView = (TextView) rootView.findViewById(R.id.offer_list_message);
        setupRecyclerView(rootView);
        fetchOffers();
        return rootView;
    }

    protected void setupRecyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
    }

    protected void fetchOffers() {
    }

    protected void showOffers(ArrayList<UserReward> offers) {
    }

    /** Shows the fetched offers; the counts of all offers and of those still open feed the home's offers card. */
    protected void deliverOffers(ArrayList<UserReward> offers) {
        messageView.setVisibility(View.GONE);
        int allOffers = offers == null ? 0 : offers.size();
        showOffers(offers);
        // the list shown is the fetched one, expired offers dropped
        BadgeCounts.setOfferCounts(getActivity(), allOffers, offers == null ? 0 : offers.size());
    }

    protected void onFetchError(VolleyError error) {
        messageView.setVisibility(View.GONE);
        callback.onRewardsError(error);
    }

    protected void showFetchingMessage() {
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(getActivity(), CustomNewsOffersV2DetailActivity.class);
        intent.putExtra(BaseNewsOffersDetailActivity.EXTRA_ITEMS, offers);
        intent.putExtra(BaseNewsOffersDetailActivity.EXTRA_POSITION, position);
        startActivity(intent);
    }
}
