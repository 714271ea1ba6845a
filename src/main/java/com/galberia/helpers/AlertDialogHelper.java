/*
 * Builds and shows platform AlertDialogs on the context given at construction. showConfirmDialog
 * is showDialog with the platform OK and Cancel labels, and the callback reports which button was
 * tapped. The context must be able to host a window, such as an Activity, for show to work.
 */
package com.galberia.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows the SDK's alert and confirm dialogs.
 */
public class AlertDialogHelper {

    private final Context context;

    public AlertDialogHelper(Context context) {
        this.context = context;
    }

    /**
     * The answers of a dialog. The positive answer's text is null: these dialogs have no input
     * field.
     */
    public interface DialogCallback {
        void onPositiveClick(String input);

        void onNegativeClick();
    }

    /**
     * A message with a single OK button.
     */
    public void showAlert(String msg) {
        // The null listener still lets OK close the dialog; nothing is reported back.
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A dialog with the given button labels; a null label leaves that button out.
     */
    public void showDialog(String title, String msg, boolean cancelable, String positive,
                           String negative, final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(cancelable);
        // When cancelable is true the user can also close the dialog with back, and then neither
        // callback method runs.
        if (positive != null) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The callback may be null; the button then only closes the dialog.
                    if (callback != null) {
                        callback.onPositiveClick(null);
                    }
                }
            });
        }
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onNegativeClick();
                    }
                }
            });
        }
        // A tap on either button also dismisses the dialog.
        builder.show();
    }

    /**
     * An OK / Cancel confirmation.
     */
    public void showConfirmDialog(String title, String msg, boolean cancelable, DialogCallback callback) {
        // The labels come from android.R, so they follow the device language.
        showDialog(title, msg, cancelable, context.getString(android.R.string.ok),
                context.getString(android.R.string.cancel), callback);
    }
}
