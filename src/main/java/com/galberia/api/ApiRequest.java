/*
 * Volley request for any loyalty end point that keeps the response as the raw body String and
 * attaches the caller's tag for the queue.
 */
package com.galberia.api;

import com.android.volley.Response;
import com.galberia.network.GsonRequest;

import java.util.HashMap;

/**
 * A request to any end point of the loyalty API whose answer is the body as text. The body map
 * goes as form params; the session user's token signs it.
 */
public class ApiRequest extends GsonRequest<String> {

    public ApiRequest(int method, String url, String tag, HashMap<String, String> body,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, String.class, body, listener, errorListener);
        // The callers shown pass the current millisecond time as the tag.
        setTag(tag);
    }
}
