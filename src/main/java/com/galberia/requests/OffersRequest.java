package com.galberia.requests;

import android.content.Context;

import com.android.volley.Response;
import com.galberia.models.UserReward;
import com.galberia.network.GsonRequest;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Fetches the signed-in user's offers and rewards; the listener gets an ArrayList of UserReward.
 */
public class OffersRequest<T> extends GsonRequest<T> {

    public OffersRequest(Context context, Response.Listener<T> listener, Response.ErrorListener errorListener, String tag) {
        super(Method.GET, url("/rewards"), new TypeToken<ArrayList<UserReward>>() {}.getType(), null,
                listener, errorListener);
        setTag(tag);
    }
}
