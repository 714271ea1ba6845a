package com.galberia.requests;

import android.content.Context;

import com.android.volley.Response;
import com.galberia.models.User;
import com.galberia.network.GsonRequest;

import java.util.Map;

/**
 * Updates the signed-in user's profile with the given form fields and answers the updated user.
 */
public class UserUpdateRequest extends GsonRequest<User> {

    public UserUpdateRequest(Context context, Map<String, String> params, Response.Listener<User> listener,
            Response.ErrorListener errorListener, String tag, Map<String, String> headers) {
        super(Method.PUT, url("/users/me"), User.class, params, listener, errorListener);
        setTag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                putHeader(header.getKey(), header.getValue());
            }
        }
    }

    /**
     * Adds a form field; a null value is left out.
     */
    public static void addParam(String key, String value, Map<String, String> params) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
