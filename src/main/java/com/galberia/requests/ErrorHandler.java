package com.galberia.requests;

import android.app.Activity;
import android.app.AlertDialog;

import com.android.volley.VolleyError;
import com.galberia.network.VolleyErrorParser;

/**
 * Shows a failed request's message in an alert.
 */
public class ErrorHandler {

    public static void showError(VolleyError error, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(new VolleyErrorParser(error).getErrorMessage())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
