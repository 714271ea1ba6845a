/*
 * Wraps a Volley request so that callers such as Card.getCardBasedOnKey can return something
 * cancellable; both methods act on that one request.
 */
package com.galberia.network;

import com.android.volley.Request;

/**
 * A handle on a queued request that lets its caller cancel it; a cancelled request delivers
 * nothing.
 */
public class RequestHandle<T> {

    private final Request<?> request;

    public RequestHandle(Request<?> request) {
        this.request = request;
    }

    public void cancel() {
        request.cancel();
    }

    public boolean isCancelled() {
        return request.isCanceled();
    }
}
