package com.galberia.requests;

import android.content.Context;

import com.android.volley.Response;
import com.galberia.models.RedeemInfo;
import com.galberia.network.GsonRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Fetches the user's redemptions with their codes, newest first.
 */
public class RedemptionsRequest extends GsonRequest<ArrayList<RedeemInfo>> {

    private final Priority priority;

    /**
     * @param authorized whether accessToken signs the request (else the session's token does)
     */
    public RedemptionsRequest(Context context, boolean authorized, String accessToken, Type type,
            Response.Listener<ArrayList<RedeemInfo>> listener, Response.ErrorListener errorListener,
            Priority priority, String tag) {
        super(Method.GET, url("/redemptions"), type, null, listener, errorListener);
        this.priority = priority;
        setTag(tag);
        if (authorized && accessToken != null) {
            putHeader("Authorization", "Bearer " + accessToken);
        }
    }

    @Override
    public Priority getPriority() {
        return priority == null ? super.getPriority() : priority;
    }
}
