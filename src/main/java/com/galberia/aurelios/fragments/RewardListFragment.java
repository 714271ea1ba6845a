/*
 * Loads the user's rewards over Volley and shows them as a two-column grid. setupRecyclerView only
 * finds the list and prepares the grid manager. fetchOffers builds an OffersRequest that sends
 * success to deliverOffers and failure to onFetchError, shows a fetching message and queues the
 * request. showOffers attaches the manager, spacing and adapter only when the list is non-empty,
 * and always reports this.offers to the callback. onStop cancels a pending request so that no
 * response is handled after the fragment stops.
 */
package com.galberia.aurelios.fragments;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.aurelios.R;
import com.galberia.adapters.OfferAdapter;
import com.galberia.aurelios.utilities.GridSpacingDecoration;
import com.galberia.core.NetworkClient;
import com.galberia.models.UserReward;
import com.galberia.offerui.OfferListFragment;
import com.galberia.requests.OffersRequest;

import java.util.ArrayList;

public class RewardListFragment extends OfferListFragment {
	OffersRequest<ArrayList<UserReward>> rewardRequest;
	GridLayoutManager gridLayoutManager;
	RequestQueue requestQueue;

	@Override
	protected void setupRecyclerView(View rootView) {
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		// The layout manager is not attached yet; showOffers sets it once there is data.
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);

	}

	@Override
	protected void fetchOffers() {
		requestQueue = NetworkClient.getRequestQueue();
		// callback is cast to Context, so whatever implements the callback must also be a Context,
		// such as the host activity. The last argument is the current time in milliseconds, which
		// gives a new value on every fetch.
		rewardRequest = new OffersRequest<>((Context) callback,
				new Response.Listener<ArrayList<UserReward>>() {
					@Override
					public void onResponse(ArrayList<UserReward> rewards) {
						deliverOffers(rewards);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onFetchError(error);
					}
				}, String.valueOf(System.currentTimeMillis()));
		showFetchingMessage();
		requestQueue.add(rewardRequest);
	}

	@Override
	protected void showOffers(ArrayList<UserReward> offers) {
		// With a null or empty list the grid is left untouched, and the offers stored earlier are
		// still reported below.
		if (offers != null && offers.size() > 0) {
			this.offers = offers;
			recyclerView.setLayoutManager(gridLayoutManager);
			int spanCount = 2;
			// Converts 20 dp to pixels for the current screen density; for example, a density of
			// 3.0 gives 60 px.
			int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					20, getResources().getDisplayMetrics());
			boolean includeEdge = true;
			recyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, spacing,
					includeEdge, 0));
			adapter = new OfferAdapter(getActivity(), this);
			recyclerView.setAdapter(adapter);
			adapter.setRewards(offers);
			adapter.notifyDataSetChanged();
		}
		callback.onRewardsLoaded(this.offers);
	}

	@Override
	public void onStop() {
		super.onStop();
		cancelRequests();
	}

	private void cancelRequests() {
		// Both fields exist only after fetchOffers has run, so stopping before any fetch cancels
		// nothing.
		if (requestQueue != null && rewardRequest != null) {
			rewardRequest.cancel();
			requestQueue.cancelAll(this);
		}
	}

}
