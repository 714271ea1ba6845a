package com.galberia.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.aurelios.R;
import com.galberia.core.NetworkClient;
import com.galberia.core.SessionManager;
import com.galberia.models.RedeemInfo;
import com.galberia.network.GsonRequest;
import com.galberia.network.VolleyErrorParser;

import java.util.HashMap;

/**
 * Redeems a reward level with points, or a reward the user holds, and gets the redemption code.
 * The server answers 406 while the user still holds an active code.
 */
public class RedeemService {

    public interface RedeemCallback {
        void onSuccess(RedeemInfo redeemInfo);

        /**
         * @param errorCode the HTTP status, or -1 when the server could not be reached
         */
        void onError(int errorCode, String errorMsg);
    }

    private final Context context;

    public RedeemService(Context context) {
        this.context = context;
    }

    public void redeem(double points, int redeemableId, int rewardId, boolean isReward, final RedeemCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("points", String.valueOf(points));
        params.put("redeemable_id", String.valueOf(redeemableId));
        params.put("reward_id", String.valueOf(rewardId));
        params.put("is_reward", String.valueOf(isReward));
        // The store picked before redeeming (the store list stores it in "current_user").
        params.put("location_id", String.valueOf(context.getSharedPreferences("current_user", Context.MODE_PRIVATE)
                .getInt(context.getString(R.string.location_id), -1)));
        NetworkClient.getInstance().addToRequestQueue(new GsonRequest<RedeemInfo>(Request.Method.POST,
                GsonRequest.url("/redemptions"), RedeemInfo.class, params, new Response.Listener<RedeemInfo>() {
            @Override
            public void onResponse(RedeemInfo redeemInfo) {
                // The balance changed: screens fetch it again.
                SessionManager.getInstance().setRefreshRequired(true);
                callback.onSuccess(redeemInfo);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorParser parser = new VolleyErrorParser(error);
                callback.onError(parser.getStatusCode(), parser.getErrorMessage());
            }
        }));
    }
}
