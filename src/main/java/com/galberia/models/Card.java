/*
 * Models the loyalty program's configuration as parsed from the server, and fetches it.
 * getCardBasedOnKey queues a GET of the cards list, stores the first card in SessionManager from
 * the response callback, and only then passes the whole list to the caller's listener, so code run
 * from that listener already finds the new card in the session. The card's locations feed the
 * store map, and its maxStoreDistanceRadius becomes the map's nearby radius in miles.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galberia.core.NetworkClient;
import com.galberia.core.SessionManager;
import com.galberia.network.GsonRequest;
import com.galberia.network.RequestHandle;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The business card: the loyalty program's config with its reward levels (redeemables), its
 * stores and its settings. It comes from the server's cards list, of which the first is used.
 */
public class Card implements Serializable {

    /**
     * How a receipt code was obtained; CheckinReceipt carries one of these along with the code.
     */
    public enum ValidationType {
        BAR_CODE, QR_CODE, MANUAL
    }

    private int id;
    private String name;
    private boolean showForceUpdate;
    private String misc1;
    private int displayRedemptionMark;
    private int redemptionMark;
    private String facebook_signup;
    /**
     * Read by MapFragmentBase as its nearby radius and multiplied by metres per mile for the range
     * circle, so 2.0 gives a circle of 3218.688 m.
     */
    private double maxStoreDistanceRadius;
    private String oloBaseUrl;
    private ArrayList<RedeemableItem> redeemables;
    private ArrayList<BusinessLocation> businessLocation;
    private Settings settings;

    /**
     * Fetches the cards. The first one is saved in the session before the listener hears of
     * them. A signed-in user's token goes along; a guest gets the same public config.
     */
    public static RequestHandle<ArrayList<Card>> getCardBasedOnKey(Context context,
            final Response.Listener<ArrayList<Card>> listener, Response.ErrorListener errorListener) {
        // The anonymous TypeToken subclass keeps the generic ArrayList<Card> type at runtime so
        // that Gson builds Card objects rather than maps; the null params make GsonRequest send no
        // form fields.
        GsonRequest<ArrayList<Card>> request = new GsonRequest<ArrayList<Card>>(Request.Method.GET, GsonRequest.url("/cards"),
                new TypeToken<ArrayList<Card>>() {}.getType(), null, new Response.Listener<ArrayList<Card>>() {
            @Override
            public void onResponse(ArrayList<Card> cards) {
                // A null or empty list leaves the previously saved card in place, yet the listener
                // is still called with that list.
                if (cards != null && !cards.isEmpty()) {
                    SessionManager.getInstance().saveCard(cards.get(0));
                }
                listener.onResponse(cards);
            }
        }, errorListener);
        NetworkClient.getInstance().addToRequestQueue(request);
        return new RequestHandle<ArrayList<Card>>(request);
    }



    public boolean showForceUpdate() {
        return showForceUpdate;
    }

    /**
     * @return the feedback e-mail address
     */
    public String getMisc1() {
        return misc1;
    }

    public int getDisplayRedemptionMark() {
        return displayRedemptionMark;
    }

    public int getRedemptionMark() {
        return redemptionMark;
    }

    /**
     * @return the bonus text shown for a Facebook sign-up
     */
    public String getFacebook_signup() {
        return facebook_signup;
    }

    public double getMaxStoreDistanceRadius() {
        return maxStoreDistanceRadius;
    }

    public String getOloBaseUrl() {
        return oloBaseUrl;
    }

    public ArrayList<RedeemableItem> getRedeemables() {
        return redeemables;
    }

    public ArrayList<BusinessLocation> getBusinessLocation() {
        return businessLocation;
    }

    public Settings getSettings() {
        return settings;
    }
}
