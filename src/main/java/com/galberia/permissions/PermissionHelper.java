package com.galberia.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.galberia.aurelios.R;

import java.util.List;

/**
 * Runtime permission checks and the no-connection message.
 */
public class PermissionHelper {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermissions(Context context, List<String> permissions) {
        return hasPermissions(context, permissions.toArray(new String[0]));
    }

    /**
     * After a denial, a permission is permanently denied when the system no longer offers to
     * explain it ("don't ask again").
     */
    public static boolean isPermanentlyDenied(Activity activity, List<String> permissions) {
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void showNoNetworkDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.str_no_connection_title)
                .setMessage(R.string.str_no_connection_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
