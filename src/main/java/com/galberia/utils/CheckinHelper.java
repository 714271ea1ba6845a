package com.galberia.utils;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.core.NetworkClient;
import com.galberia.models.CheckinDetails;
import com.galberia.models.CheckinReceipt;
import com.galberia.network.GsonRequest;
import com.galberia.network.VolleyErrorParser;

import java.util.HashMap;

/**
 * Submits the check-in of the receipt that the screen was started with (extra
 * {@link #EXTRA_RECEIPT}). The server answers 406 for a receipt it cannot accept.
 */
public class CheckinHelper {

    public static final String EXTRA_RECEIPT = "EXTRA_Checkin_Receipt";

    public interface CheckinCallback {
        void onCheckinSuccess(CheckinDetails checkinDetails);

        /**
         * @param code the HTTP status, or -1 when the server could not be reached
         */
        void onCheckinError(int code);
    }

    private final Context context;

    public CheckinHelper(Context context) {
        this.context = context;
    }

    public void checkIn(boolean isManual, final CheckinCallback callback) {
        CheckinReceipt receipt = context instanceof Activity
                ? (CheckinReceipt) ((Activity) context).getIntent().getSerializableExtra(EXTRA_RECEIPT) : null;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("manual", String.valueOf(isManual));
        if (receipt != null) {
            params.put("barcode", receipt.getBarcode());
            if (receipt.getValidationType() != null) {
                params.put("validation_type", receipt.getValidationType().name());
            }
            if (receipt.getLocationId() > 0) {
                params.put("location_id", String.valueOf(receipt.getLocationId()));
            }
        }
        NetworkClient.getInstance().addToRequestQueue(new GsonRequest<CheckinDetails>(Request.Method.POST,
                GsonRequest.url("/checkins"), CheckinDetails.class, params, new Response.Listener<CheckinDetails>() {
            @Override
            public void onResponse(CheckinDetails details) {
                callback.onCheckinSuccess(details);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onCheckinError(new VolleyErrorParser(error).getStatusCode());
            }
        }));
    }
}
