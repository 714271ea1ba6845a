/*
 * Holds a single Volley request queue tied to the current SessionManager. getInstance compares the
 * stored application with SessionManager.getInstance() by identity. On a mismatch it stops the old
 * queue and builds a new one, so requests always go through the live application's queue.
 */
package com.galberia.core;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue. Answers are delivered on the main thread. A new application
 * instance (a restart of the app) gets a new queue.
 */
public class NetworkClient {

    private static NetworkClient instance;

    private final SessionManager application;
    private final RequestQueue requestQueue;

    private NetworkClient(SessionManager application) {
        this.application = application;
        this.requestQueue = Volley.newRequestQueue(application);
    }

    public static synchronized NetworkClient getInstance() {
        SessionManager application = SessionManager.getInstance();
        if (instance == null || instance.application != application) {
            if (instance != null) {
                // Stopping the old queue ends its dispatching, so requests still waiting in it are
                // not processed.
                instance.requestQueue.stop();
            }
            instance = new NetworkClient(application);
        }
        return instance;
    }

    public static RequestQueue getRequestQueue() {
        return getInstance().requestQueue;
    }

    public void addToRequestQueue(Request<?> request) {
        requestQueue.add(request);
    }
}
