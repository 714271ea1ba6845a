package com.galberia.requests;

import android.content.Context;

import com.android.volley.Response;
import com.galberia.models.UserNotification;
import com.galberia.network.GsonRequest;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Fetches the signed-in user's notifications, newest first.
 */
public class UserNotificationsRequest extends GsonRequest<ArrayList<UserNotification>> {

    public UserNotificationsRequest(Context context, Response.Listener<ArrayList<UserNotification>> listener,
            Response.ErrorListener errorListener, String tag) {
        super(Method.GET, url("/notifications"), new TypeToken<ArrayList<UserNotification>>() {}.getType(), null,
                listener, errorListener);
        setTag(tag);
    }
}
