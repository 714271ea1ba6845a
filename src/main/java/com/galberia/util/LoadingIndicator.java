package com.galberia.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One modal progress spinner for the whole app.
 */
public class LoadingIndicator {

    private static ProgressDialog dialog;

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Shows the spinner over the activity; nothing happens without a live activity.
     */
    public static void show(Activity activity, boolean cancelable, boolean indeterminate) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismiss();
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(cancelable);
        dialog.setIndeterminate(indeterminate);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
