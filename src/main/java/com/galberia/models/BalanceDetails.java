package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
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
     * Fetches the signed-in user's balance; it becomes the session's cached balance before the
     * listener hears of it.
     */
    public static RequestHandle<BalanceDetails> getBalance(Context context,
            final Response.Listener<BalanceDetails> listener, Response.ErrorListener errorListener) {
        GsonRequest<BalanceDetails> request = new GsonRequest<BalanceDetails>(Request.Method.GET, GsonRequest.url("/balance"),
                BalanceDetails.class, null, new Response.Listener<BalanceDetails>() {
            @Override
            public void onResponse(BalanceDetails balance) {
                if (SessionManager.getInstance().getUser() != null) {
                    SessionManager.getInstance().setBalanceDetails(balance);
                }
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
