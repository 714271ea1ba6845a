/*
 * Posts one scratch-match reveal to the games endpoint and parses the answer into a
 * ScratchMatchGameResult through GsonRequest. The params helper always puts all five keys, and
 * GsonRequest then drops those whose value is null, so a first reveal sends only the uuid, the
 * first item and the first position.
 */
package com.galberia.network;

import android.content.Context;

import com.android.volley.Response;
import com.galberia.models.ScratchMatchGameResult;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Reports a scratch-match reveal. The first reveal goes without the second item and position;
 * the second one gets the game's verdict.
 */
public class ScratchMatchRequest extends GsonRequest<ScratchMatchGameResult> {

    public ScratchMatchRequest(Context context, Type type, String uuid, String firstItemId, String secondItemId,
            String firstPosition, String secondPosition, Response.Listener<ScratchMatchGameResult> listener,
            Response.ErrorListener errorListener, String tag) {
        super(Method.POST, url("/games/scratch/result"), type,
                params(uuid, firstItemId, secondItemId, firstPosition, secondPosition), listener, errorListener);
        // The tag lets the request queue cancel this request together with any others that share
        // it.
        setTag(tag);
    }

    private static HashMap<String, String> params(String uuid, String firstItemId, String secondItemId,
            String firstPosition, String secondPosition) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uuid", uuid);
        params.put("first_item_id", firstItemId);
        params.put("first_position", firstPosition);
        params.put("second_item_id", secondItemId);
        params.put("second_position", secondPosition);
        return params;
    }
}
