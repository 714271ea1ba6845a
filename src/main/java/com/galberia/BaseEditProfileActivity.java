/*
 * Base for the signed-in user's profile editor. onCreate closes the screen when nobody is signed
 * in; otherwise it has the subclass build its views, disables editing when isEditEnabled is false,
 * and listens for the upload-finished broadcast until onDestroy. Photos arrive in
 * onActivityResult, from the camera as an "imageUri" extra or from the gallery as the result Uri,
 * and go to uploadImageFromUri. The upload broadcast then carries a URL to uploadProfileImage, or
 * ends in an error alert when it has none. Permission answers reach onPermissionGranted only when
 * every listed permission is held, and reach onPermissionsResult every time.
 */
package com.galberia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galberia.amazon.AmazonUploadService;
import com.galberia.aurelios.CustomCameraViewActivity;
import com.galberia.aurelios.R;
import com.galberia.core.SessionManager;
import com.galberia.helpers.AlertDialogHelper;
import com.galberia.models.User;
import com.galberia.permissions.PermissionHelper;
import com.galberia.utils.DateFormatter;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * SDK base of the edit-profile screen for the signed-in user. Update runs saveProfile
 * (validateInputs, then updateProfile); a photo taken or picked goes to uploadImageFromUri, and
 * the URL that AmazonUploadService reports goes to uploadProfileImage.
 */
public abstract class BaseEditProfileActivity extends FragmentActivity {

    /**
     * Private request codes; onActivityResult acts only on these two.
     */
    private static final int REQUEST_CAMERA = 2001;
    private static final int REQUEST_GALLERY = 2002;

    protected Activity hostActivity;
    protected DateFormatter dateFormatter;
    protected Button updateButton;
    protected EditText firstNameField;
    protected EditText emailField;
    protected User user;
    protected TextView birthdateField;
    /** Sent with the update: "yyyy/M/d". */
    protected String birthday;
    protected Dialog dialog;
    protected AlertDialogHelper alerts;

    /**
     * A broadcast without a "url" extra counts as a failed upload: the progress dialog closes and
     * an error alert is shown.
     */
    private final BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("url");
            if (url != null) {
                uploadProfileImage(url);
            } else {
                hideProgress();
                showMessage("Error", getString(R.string.str_profile_img_uploading_error));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alerts = new AlertDialogHelper(this);
        user = SessionManager.getInstance().getUser();
        // Finishes before any view is built or the receiver registered. onDestroy checks user
        // again so that it does not unregister a receiver that was never registered.
        if (user == null) {
            finish();
            return;
        }
        setupViews();
        // setupViews must have assigned firstNameField, emailField and updateButton, because they
        // are used here without a null check.
        if (!isEditEnabled()) {
            firstNameField.setEnabled(false);
            emailField.setEnabled(false);
            updateButton.setEnabled(false);
        }
        IntentFilter filter = new IntentFilter(AmazonUploadService.ACTION_UPLOAD_DONE);
        // From API 33 the receiver is not exported, so only broadcasts from within the app reach
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(uploadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(uploadReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        if (user != null) {
            unregisterReceiver(uploadReceiver);
        }
        // Closes any progress dialog that is showing, so it does not outlive the screen.
        hideProgress();
        super.onDestroy();
    }

    protected abstract void setupViews();

    protected abstract boolean validateInputs();

    protected abstract void updateProfile();

    protected abstract void showImagePickerDialog();

    protected abstract void uploadProfileImage(String url);

    protected abstract void uploadImageFromUri(String uri);

    protected abstract void setupBirthdatePicker();

    protected void lockField(TextView textView) {
        textView.setEnabled(false);
    }

    protected boolean isEditEnabled() {
        return true;
    }

    /** Shows the saved birthday; a tap opens the picker. */
    protected void setupBirthdateField() {
        // With no saved birthday the field keeps its layout text. A saved value is shown exactly
        // as stored, not reformatted.
        if (!TextUtils.isEmpty(user.getBirthday())) {
            birthdateField.setText(user.getBirthday());
        }
        birthdateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupBirthdatePicker();
            }
        });
    }

    /** Hook for preference fields of the app's own form; the base form has none. */
    protected void loadPreferences() {
    }

    protected void saveProfile() {
        // Invalid input stops here, and nothing else is shown by this method.
        if (validateInputs()) {
            updateProfile();
        }
    }

    protected void setBirthdayDate(int year, int monthOfYear, int dayOfMonth) {
        // The month arrives zero-based, as from a date picker, so 1 is added, and nothing is
        // zero-padded. For example, 2001, 0, 5 gives "2001/1/5".
        birthday = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
        if (birthdateField != null) {
            birthdateField.setText(birthday);
        }
    }

    protected void showProgress(String title, String msg, boolean cancelable) {
        hideProgress();
        // Only one progress dialog at a time: an earlier one is dismissed before the field is
        // replaced.
        dialog = ProgressDialog.show(this, title, msg, true, cancelable);
    }

    protected void hideProgress() {
        // The field is not cleared here, so later calls just find a dismissed dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected void showMessage(String title, String msg) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** The "error" text of an API error body, else the body itself. */
    protected String extractMessage(String body) {
        try {
            // A body that is not JSON, or that has no "error" string, falls back to the raw body;
            // a null body gives null.
            return new JSONObject(body).getString("error");
        } catch (Exception e) {
            return body;
        }
    }

    protected void openCamera() {
        // Without the camera permission it only asks under request 124, and the camera opens after
        // a grant only if a subclass calls onCameraGranted.
        if (PermissionHelper.hasPermission(this, Manifest.permission.CAMERA)) {
            startActivityForResult(new Intent(this, CustomCameraViewActivity.class), REQUEST_CAMERA);
        } else {
            requestPermission(124, new String[]{Manifest.permission.CAMERA});
        }
    }

    /** Opens the gallery; the app checks the storage permission first. */
    protected void requestGalleryAccess() {
        // Accepts any image content type; the pick comes back as a Uri under REQUEST_GALLERY.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
    }

    protected void requestPermission(int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> perms = Arrays.asList(permissions);
        // A grant is judged by checking the listed permissions again, not from grantResults.
        // onPermissionsResult runs afterwards whatever the outcome.
        if (PermissionHelper.hasPermissions(this, perms)) {
            onPermissionGranted(requestCode, perms);
        }
        onPermissionsResult(requestCode, perms);
    }

    /** All the requested permissions were granted. */
    public void onPermissionGranted(int requestCode, List<String> perms) {
    }

    /** The answer to a permission request, granted or not. */
    public void onPermissionsResult(int requestCode, List<String> perms) {
    }

    protected void onCameraGranted() {
        openCamera();
    }

    /** The app reopens the gallery itself (onPermissionGranted). */
    protected void onStorageGranted() {
    }

    protected void onCameraDenied() {
        Toast.makeText(this, R.string.account_profile_permission_denied, Toast.LENGTH_SHORT).show();
    }

    protected void onStorageDenied() {
        Toast.makeText(this, R.string.account_profile_permission_denied, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data are ignored.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The two sources deliver the image differently: the camera screen as an "imageUri" string
        // extra, and the gallery as the result's data Uri turned into a string.
        if (requestCode == REQUEST_CAMERA && data.getStringExtra("imageUri") != null) {
            uploadImageFromUri(data.getStringExtra("imageUri"));
        } else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
            uploadImageFromUri(data.getData().toString());
        }
    }
}
