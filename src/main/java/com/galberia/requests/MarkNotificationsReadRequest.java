package com.galberia.requests;

import android.content.Context;

import com.android.volley.Response;
import com.galberia.network.GsonRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Marks notifications read and says how they were read (in the app or from a push).
 */
public class MarkNotificationsReadRequest extends GsonRequest<String> {

    /**
     * @param ids comma-separated notification ids, such as "12,34"
     */
    public MarkNotificationsReadRequest(Context context, Map<String, String> headers, String ids, String readVia,
            Response.Listener<String> listener, Response.ErrorListener errorListener, String tag) {
        super(Method.PUT, url("/notifications/read"), String.class, params(ids, readVia), listener, errorListener);
        setTag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                putHeader(header.getKey(), header.getValue());
            }
        }
    }

    private static HashMap<String, String> params(String ids, String readVia) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ids", ids);
        params.put("read_via", readVia);
        return params;
    }
}
