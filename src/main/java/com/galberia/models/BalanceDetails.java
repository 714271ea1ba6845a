/*
 * Model of the points response, filled from JSON by the GsonRequest built in getBalance. The
 * static getBalance queues a GET on the shared NetworkClient queue. On success it updates the
 * SessionManager cache and BadgeCounts, then hands the same object to the caller's listener. The
 * errorListener is passed through unchanged, and the returned RequestHandle wraps the queued
 * request.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galberia.badges.BadgeCounts;
import com.galberia.core.NetworkClient;
import com.galberia.core.SessionManager;
import com.galberia.network.GsonRequest;
import com.galberia.network.RequestHandle;

import java.io.Serializable;

/**
 * The signed-in user's points: the balance and what made it.
 */
public class BalanceDetails implements Serializable {

    private double totalCredits;
    private double totalEarned;
    private double totalRedeemed;
    private int checkinCount;
    /**
     * Read only inside getBalance to update the badge counts; no getter exposes this or the two
     * offer counts.
     */
    private int unreadNewsCount;
    private int allTimeOfferCount;
    private int rewardCount;

    /**
     * Fetches the signed-in user's balance; it becomes the session's cached balance, and its
     * unread news and offer counts the home cards' counts, before the listener hears of it.
     */
    public static RequestHandle<BalanceDetails> getBalance(final Context context,
            final Response.Listener<BalanceDetails> listener, Response.ErrorListener errorListener) {
        GsonRequest<BalanceDetails> request = new GsonRequest<BalanceDetails>(Request.Method.GET, GsonRequest.url("/balance"),
                BalanceDetails.class, null, new Response.Listener<BalanceDetails>() {
            @Override
            public void onResponse(BalanceDetails balance) {
                // A response that arrives after sign-out is not cached, so a cleared session stays
                // clear; the listener is still called.
                if (SessionManager.getInstance().getUser() != null) {
                    SessionManager.getInstance().setBalanceDetails(balance);
                    BadgeCounts.updateBadgeCount(context, balance.unreadNewsCount);
                    BadgeCounts.setOfferCounts(context, balance.allTimeOfferCount, balance.rewardCount);
                }
                // Runs after the cache and the counts are updated, so the listener can read them
                // from SessionManager and BadgeCounts.
                listener.onResponse(balance);
            }
        }, errorListener);
        NetworkClient.getInstance().addToRequestQueue(request);
        return new RequestHandle<BalanceDetails>(request);
    }

    public double getTotalCredits() {
        return totalCredits;
    }

    public double getTotalEarned() {
        return totalEarned;
    }

    public double getTotalRedeemed() {
        return totalRedeemed;
    }

    public int getCheckinCount() {
        return checkinCount;
    }
}
