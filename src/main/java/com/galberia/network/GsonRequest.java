/*
 * Builds every loyalty API call on Volley's Request. The constructor copies the params, takes the
 * auth headers once and fixes caching, timeout and retries; Volley later calls getHeaders and
 * getParams to build the HTTP request, parseNetworkResponse on a network thread to decode the
 * body, and deliverResponse on its delivery thread to hand the result to the listener.
 */
package com.galberia.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.api.ApiConfig;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A request to the loyalty API whose JSON answer Gson turns into the given type (a String type
 * gets the body as it is). It signs itself with the session user's token as it was when the
 * request was made, sends its params as a form and is never retried, so that nothing is
 * submitted twice.
 */
public class GsonRequest<T> extends Request<T> {

    protected static final Gson GSON = new Gson();

    private final Type type;
    private final Response.Listener<T> listener;
    private final Map<String, String> params;
    private final Map<String, String> headers;

    public GsonRequest(int method, String url, Type type, Map<String, String> params,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.type = type;
        this.listener = listener;
        this.params = new HashMap<String, String>();
        // Entries with a null key or value are dropped, so a caller can pass null for an optional
        // field and it is simply not sent, as ScratchMatchRequest does on a first reveal.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getKey() != null && param.getValue() != null) {
                    this.params.put(param.getKey(), param.getValue());
                }
            }
        }
        this.headers = ApiConfig.authHeaders();
        setShouldCache(false);
        // A 15000 ms timeout and 0 retries: a POST that times out fails once instead of being sent
        // again.
        setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * @param path the end point under /api/v1, such as "/cards"
     */
    public static String url(String path) {
        return ApiConfig.getApiBaseUrl() + "/api/v1" + path;
    }

    protected void putHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String body = new String(response.data, StandardCharsets.UTF_8);
            // A String type bypasses Gson, so a plain-text body reaches the listener unchanged;
            // for any other type, malformed JSON throws a runtime exception that becomes a
            // ParseError for the error listener.
            T result = type == String.class ? (T) body : (T) GSON.fromJson(body, type);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
