/*
 * Lets the signed-in user edit their name, email and birthday, pick a favourite location, change
 * the profile picture and log out. setupViews fills the fields from the inherited `user` and the
 * session user, and wires the buttons. updateProfile splits the name field, builds a form map and
 * queues a UserUpdateRequest whose listeners hide the progress and report the result. Picture
 * changes run through showImagePickerDialog, then either the camera or a storage permission check
 * before the gallery. uploadImageFromUri starts an upload service, and uploadProfileImage sends a
 * remote image URL as the new avatar. Logout cancels pending requests, clears local state and
 * restarts at LandingActivity.
 */
package com.galberia.aurelios;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.BaseEditProfileActivity;
import com.galberia.amazon.AmazonUploadService;
import com.galberia.aurelios.datepicker.DatePicker;
import com.galberia.aurelios.utilities.AppUtils;
import com.galberia.core.NetworkClient;
import com.galberia.core.SessionManager;
import com.galberia.permissions.PermissionHelper;
import com.galberia.network.VolleyErrorParser;
import com.galberia.requests.UserUpdateRequest;
import com.galberia.utils.ValidationUtils;
import com.galberia.badges.BadgeCounts;
import com.galberia.utils.DateFormatter;
import com.galberia.utils.NetworkUtils;
import com.galberia.utils.SignupService;
import com.galberia.models.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The four fields below are assigned only in setupViews; onResume, the image callbacks and the
 * picker all read them afterwards.
 */
public class CustomEditProfileActivity extends BaseEditProfileActivity {
    EditText favLocationField;
    ImageView profileImageView;
    ImageLoader imageLoader;
    DisplayImageOptions imageOptions;

    @Override
    protected void setupViews() {
        setContentView(R.layout.activity_edit_profile);
        hostActivity = this;
        // hostActivity and dateFormatter are inherited fields, so they are set here before
        // anything else uses them.
        dateFormatter = new DateFormatter(hostActivity);
        updateButton = (Button) findViewById(R.id.btnUpdateUser);
        firstNameField = (EditText) findViewById(R.id.editTxt_edit_FirstNamePunchAcnt);

        emailField = (EditText) findViewById(R.id.editTxt_edit_EmailPunchAcnt);
        favLocationField = (EditText) findViewById(R.id.LoginHome_et_FavLocation);
        profileImageView = (ImageView) findViewById(R.id.imgUserProfile);

        imageLoader = ImageLoader.getInstance();
        // Both an empty URI and a failed load fall back to the silhouette drawable, and loaded
        // images are cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(R.drawable.profile_silhouette).showImageOnFail(R.drawable.profile_silhouette).cacheOnDisk(true).build();

        // The name field shows the complete username as one string; validateInputs and
        // updateProfile split it back into first and last name.
        firstNameField.setText(User.getCompleteUsername(user));
        emailField.setText(User.getPresentableEmail(user));

        // The layout may not contain a birthdate view, so the picker wiring runs only when one is
        // found.
        birthdateField = (TextView) findViewById(R.id.LoginHome_et_Birthdate);
        if(birthdateField != null){
            setupBirthdateField();
        }
        loadPreferences();

        // The email field is locked only when the session user has a Facebook id, the inherited
        // `user` has no secondary email, and the primary email does not contain the configured
        // Facebook email domain. A Facebook user with an ordinary address and no secondary email
        // is locked; one whose address contains that domain can still edit it.
        if (!TextUtils.isEmpty(SessionManager.getInstance().getUser().getFbUserId())) {
            if (TextUtils.isEmpty(user.getSecondaryEmail()) && !user.getEmailId().contains(SessionManager.getInstance().getString(R.string.facebook_email_domain))) {
                lockField(emailField);
            } else {
                emailField.setEnabled(true);
            }
        }
        else{
            emailField.setEnabled(true);
        }

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });

        // The picture is shown only when the resource flag allows it. If the session URL is empty
        // or invalid, a Facebook user gets a Graph picture URL built from their id, stored on the
        // session user and displayed. Anyone else gets no load, so the view keeps its layout
        // image.
        if (getResources().getBoolean(R.bool.enableEditProfileImageEditing)) {
            String profileUrl = SessionManager.getInstance().getUser().getProfileImageUrl();
            if (TextUtils.isEmpty(profileUrl) || !URLUtil.isValidUrl(profileUrl)) {
                if (user != null && !TextUtils.isEmpty(user.getFbUserId())) {
                    String profileImage = "https://graph.facebook.com/" + user.getFbUserId() + "/picture?type=large&width=400&height=400";
                    SessionManager.getInstance().getUser().setProfileImageUrl(profileImage);
                    imageLoader.displayImage(SessionManager.getInstance().getUser().getProfileImageUrl(), profileImageView, imageOptions);
                }

            } else {
                imageLoader.displayImage(SessionManager.getInstance().getUser().getProfileImageUrl(), profileImageView, imageOptions);
            }
        }

        findViewById(R.id.imgEditProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePickerDialog();
            }
        });
        findViewById(R.id.LoginHome_et_FavLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store locator is opened through an action string in favourite-selection
                // mode; onResume reads the chosen location back when this screen returns to the
                // front.
                Intent moveToStoreLocator = new Intent(getString(R.string.INTENT_STORE_LOCATOR));
                moveToStoreLocator.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                moveToStoreLocator.putExtra(AppUtils.extraForSelFav, true);
                startActivity(moveToStoreLocator);
            }
        });
    }

    @Override
    protected void lockField(final TextView textView) {
        // The field is disabled and shows a lock at its end. On API 17 and later the relative
        // drawable call puts it at the end in right-to-left layouts too; older versions always use
        // the right side.
        textView.setClickable(false);
        textView.setEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.lock, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lock, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The favourite location is re-read on every resume so a choice made in the store locator
        // appears at once, and the field is blanked when there is none.
        if (AppUtils.findFavouriteLocation() != null) {
            favLocationField.setText(AppUtils.findFavouriteLocation().getName().trim());
        } else {
            favLocationField.setText("");
        }
    }

    /**
     * Validate fields
     *
     * @return True if inputs are valid else false.
     */
    @Override
    protected boolean validateInputs() {
        // Brackets are stripped before any check, so "Ann (Lee)" is validated as "Ann Lee". The
        // checks run in a fixed order: both fields filled, valid name, last name present, valid
        // email, network available. The first one that fails shows its alert and returns false.
        // For "Ann" the split gives ["Ann"], lastName is "", and the full-name alert is shown.
        String nameWitoutBrc;
        if (firstNameField.getText().toString().contains("(") || firstNameField.getText().toString().contains(")")) {
            nameWitoutBrc = firstNameField.getText().toString().trim().replace("(", "").replace(")", "");
        } else {
            nameWitoutBrc = firstNameField.getText().toString().trim();
        }
        // Splits on runs of whitespace, so two spaces between words still give a last name.
        String[] parts = nameWitoutBrc.split("\\s+");
        String firstName = parts[0];
        String lastName = parts.length > 1 ? parts[1] : "";

        if (firstNameField.getText().toString().trim().length() != 0
                && emailField.getText().toString().trim().length() != 0) {
            if (!ValidationUtils.isValidName(nameWitoutBrc)) {
                firstNameField.requestFocus();
                alerts.showAlert(getResources().getString(R.string.str_error_validfield, getString(R.string.str_name)));

                return false;
            } else if (TextUtils.isEmpty(lastName)) {
                firstNameField.requestFocus();
                alerts.showAlert(getResources().getString(R.string.str_enter_full_name));

                return false;
            } else if (!ValidationUtils.isValidEmail(emailField.getText().toString().trim())) {
                emailField.requestFocus();
                alerts.showAlert(getResources().getString(R.string.str_error_email));

                return false;
            } else if (!NetworkUtils.isNetworkAvailable(this)) {
                alerts.showAlert(getResources().getString(R.string.no_network_access));

                return false;
            }

        } else {
            firstNameField.requestFocus();
            alerts.showAlert(getResources().getString(R.string.info_text_enterallfld));

            return false;
        }

        return true;
    }

    /**
     * Update the user profile
     */
    @Override
    protected void updateProfile() {
        // Progress is shown before the request is queued; both the success and the error listener
        // call hideProgress.
        String strProgress = getString(R.string.updating_profile);
        String title = "";
        showProgress(title, strProgress, false);

        final Response.Listener<User> listener = new Response.Listener<User>() {
            @Override
            public void onResponse(User user) {
                onProfileUpdated(user);
            }


            public void onProfileUpdated(User updatedUser) {
                // The server's copy replaces the local `user`, so the next update sends the
                // subscription flags from that copy.
                user = updatedUser;
                hideProgress();
                showMessage(getString(R.string.str_Message), getString(R.string.profile_updted));
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();

                // The raw response body is tried first as UTF-8. When there is no network
                // response, the exception is caught and msg stays null, so VolleyErrorParser
                // supplies the text instead.
                String msg = null;
                try {
                    msg = new String(error.networkResponse.data, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (msg == null) {
                    msg = new VolleyErrorParser(error).getErrorMessage();
                }
                showMessage("Error", extractMessage(msg));
            }
        };

        // This split is at the first single space: "Mary Ann Smith" gives first "Mary" and last
        // "Ann Smith", while "Ann" gives first "Ann" and last "".
        String nameWitoutBrc = firstNameField.getText().toString().trim().replace("(", "").replace(")", "");
        int firstSpace = nameWitoutBrc.indexOf(" ");
        String firstName = "";
        String lastName = "";
        if (firstSpace >= 0) {
            firstName = nameWitoutBrc.substring(0, firstSpace);
            lastName = nameWitoutBrc.substring(firstSpace).trim();

        } else {
            firstName = nameWitoutBrc;
        }


        Map<String, String> fields = new HashMap<String, String>();

        if (!TextUtils.isEmpty(firstName)) {
            UserUpdateRequest.addParam("first_name", firstName, fields);
        }

        // lastName is never null here, so last_name is always added, as an empty string when the
        // name has no space.
        if (lastName != null) {
            UserUpdateRequest.addParam("last_name", lastName, fields);
        }

        if (emailField != null) {
            UserUpdateRequest.addParam("email", emailField.getText().toString().trim(), fields);
        }

        // The inherited birthday value is sent only when it is non-empty, so an unset birthday
        // leaves the stored one untouched in the request.
        if (!TextUtils.isEmpty(birthday)) {
            UserUpdateRequest.addParam("birthday", birthday, fields);
        }

        // Both marketing subscriptions are sent as the user has them, "1" or "0".
        UserUpdateRequest.addParam("marketing_email_subscription", user.isMarketingEmailSubscription() ? "1" : "0", fields);
        UserUpdateRequest.addParam("marketing_pn_subscription", user.isMarketingPnSubscription() ? "1" : "0", fields);

        // The request goes onto the shared NetworkClient queue, and its outcome arrives on the
        // listeners above.
        NetworkClient.getInstance().addToRequestQueue(new UserUpdateRequest(this, fields, listener, errorListener, String.valueOf(System.currentTimeMillis()), null));

    }

    /**
     * It takes a View so it can act as a click handler, and it only opens the confirmation dialog.
     */
    public void processLogout(View view) {
        showLogoutDialog();
    }


    /**
     * Show the logout alert dialog
     */
    protected void showLogoutDialog() {
        // The dialog names the account by its presentable email, or by the complete username when
        // the email is null.
        String email = User.getPresentableEmail(SessionManager.getInstance().getUser());
        if (email == null) {
            email = User.getCompleteUsername(SessionManager.getInstance().getUser());
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(getString(R.string.str_Logout));
        alertBuilder.setMessage(getString(R.string.str_LogoutConfirmation) + " " + email + "?");
        alertBuilder.setNegativeButton(getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Only the positive button runs logout; the negative one just dismisses the dialog.
        alertBuilder.setPositiveButton(getString(R.string.str_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                logout();
            }
        });

        alertBuilder.show();
    }

    @Override
    public void onBackPressed() {

        // Back closes the inherited dialog if it is showing and otherwise finishes the activity,
        // so super.onBackPressed is never called.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            finish();
        }
    }

    /**
     * The server sign-out is started before clearUserData, whose filter spares the sign-out
     * request. App state, badges and the memory image cache are then cleared, and LandingActivity
     * starts with the clear flags and the logout extra before this activity finishes.
     */
    private void logout() {
        //Logout from server
        new SignupService(this).logoutUser();
        //Reset application state
        MyApplication.getInstance().resetState();
        //Clear user data fro application
        clearUserData();
        //Clear notifications
        clearNotifications();

        //Clear image cache
        ImageLoader.getInstance().clearMemoryCache();

        //Start new activity
        Intent loginActivity = new Intent(this, LandingActivity.class);
        loginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        loginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        loginActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        loginActivity.putExtra(AppUtils.extraFromLogout, true);
        startActivity(loginActivity);
        finish();
    }

    /**
     * Clear notification badge counts
     */
    protected void clearNotifications() {
        BadgeCounts.updateBadgeCount(this, 0);
        BadgeCounts.resetCount(this, 0);
    }

    /**
     * Clear the network request queue
     */
    protected void clearUserData() {
        // The server sign-out sent just before stays queued.
        NetworkClient.getInstance().getRequestQueue().cancelAll(request -> !request.getUrl().endsWith("/users/sign_out"));
    }

    /**
     * Show image picker dialog
     */
    @Override
    protected void showImagePickerDialog() {
        // The cases follow the order of the item array below: index 0 is the take-photo entry and
        // index 1 is the library entry. The Cancel button has a null listener, so it only closes
        // the dialog.
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // Camera
                        openCamera();
                        break;
                    case 1: // Gallery
                        requestGalleryAccess();
                        break;

                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.str_select_file));

        builder.setItems(new String[]{getString(R.string.str_takePhoto), getString(R.string.str_library)}, listener);

        builder.setNegativeButton(getString(R.string.str_Cancel), null);
        builder.create().show();
    }

    @Override
    protected void requestGalleryAccess() {
        // Without storage permission, the request uses code 1239; onPermissionGranted calls this
        // method again for that code, so the gallery opens once access is granted.
        if (PermissionHelper.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            super.requestGalleryAccess();
        } else {
            // Request storage permission
            requestPermission(1239, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    /**
     * Send the uploaded image url as the user's avatar
     */
    @Override
    protected void uploadProfileImage(final String imageUrl) {
        // Only avatar_remote_url is sent. On success the session user is updated, and both image
        // caches are cleared before the new URL is displayed, so a cached copy is not shown
        // instead. On error a fixed upload-failure string is shown.
        Map<String, String> fields = new HashMap<String, String>();

        final Response.Listener<User> listener = new Response.Listener<User>() {
            @Override
            public void onResponse(User user) {
                onImageUploaded(user);
            }


            public void onImageUploaded(User updatedUser) {
                hideProgress();
                showMessage("Success", getString(R.string.str_profile_img_update_success));
                SessionManager.getInstance().updateUser(updatedUser, true);
                imageLoader.clearDiskCache();
                imageLoader.clearMemoryCache();
                imageLoader.displayImage(imageUrl, profileImageView, imageOptions);
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String msg = null;
                try {
                    msg = new String(error.networkResponse.data, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (msg == null) {
                    msg = new VolleyErrorParser(error).getErrorMessage();
                }
                hideProgress();
                showMessage("Error", getString(R.string.str_profile_img_uploading_error));
            }
        };

        UserUpdateRequest.addParam("avatar_remote_url", imageUrl, fields);
        NetworkClient.getInstance().addToRequestQueue(new UserUpdateRequest(this, fields, listener, errorListener, String.valueOf(System.currentTimeMillis()), null));
    }

    /**
     * upload profile image from the uri
     */
    @Override
    protected void uploadImageFromUri(final String imageUri) {
        // The content URI is turned into a file path and handed to AmazonUploadService, with a
        // boolean extra under a resource-string key marking it as a user image. On success this
        // method leaves the progress showing. Any exception hides the progress, shows a toast, and
        // prints the stack trace unless session logging is disabled.
        try {
            showProgress("", getString(R.string.updating_profile), false);
            final String mediaUri = NetworkUtils.getFilePath(CustomEditProfileActivity.this, imageUri);
            //upload image from aws-amazon
            final Intent uploadIntent = new Intent(this, AmazonUploadService.class);
            uploadIntent.putExtra("EXTRA_Media_Uri", mediaUri);
            uploadIntent.putExtra(getResources().getString(R.string.bool_user_image_upload), true);
            startService(uploadIntent);

        } catch (Exception e) {
            hideProgress();
            Toast.makeText(CustomEditProfileActivity.this, R.string.str_image_not_upload, Toast.LENGTH_SHORT).show();
            final boolean isLoggingDisabled = SessionManager.getInstance().isLoggingDisabled();
            if (!isLoggingDisabled) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        super.onPermissionGranted(requestCode, perms);
        if (requestCode == 1239) {
            //show image picker again..
            requestGalleryAccess();
        }
    }

    @Override
    public void onPermissionsResult(int requestCode, List<String> perms) {
        // The granted state is re-checked for perms instead of being trusted. Code 124 goes to the
        // camera callbacks, codes 123 and 1239 go to the storage callbacks, and any other code
        // does nothing.
        if (PermissionHelper.hasPermissions(this, perms)) {
            switch (requestCode) {
                case 124:
                    onCameraGranted();
                    break;
                case 123:
                case 1239:
                    onStorageGranted();
                    break;
            }

        } else {
            switch (requestCode) {
                case 124:
                    onCameraDenied();
                    break;
                case 123:
                case 1239:
                    onStorageDenied();
                    break;
            }

        }
    }

    @Override
    protected void setupBirthdatePicker() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added for the default date string.
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDate = calendar.get(Calendar.DAY_OF_MONTH);
        int currentYear = calendar.get(Calendar.YEAR);

        // The default date is the current day 14 years back, the picker's minimum age, unpadded.
        // For example, month 3 day 5 becomes "(year-14)-3-5".
        currentYear = currentYear - 14;
        DatePicker datePicker = new DatePicker.Builder(CustomEditProfileActivity.this, new DatePicker.OnDateSetListener() {

            @Override
            public void onDateSet(int year, int monthOfYear,
                                  int dayOfMonth, String birthday) {
                // The month is lowered by one before setBirthdayDate, matching the +1 applied to
                // Calendar.MONTH above.
                setBirthdayDate(year, monthOfYear - 1, dayOfMonth);
            }
        }).setConfirmText("CONFIRM")
                .setCancelText("CANCEL")
                .setMinAge(14)
                .setMaxAge(22)
                .setHeaderColor(AppUtils.getColorCompat(CustomEditProfileActivity.this, R.color.colorSecondaryDark))
                .setButtonColor(AppUtils.getColorCompat(CustomEditProfileActivity.this, R.color.colorSecondaryDark))
                .setDefaultDate(currentYear + "-" + currentMonth + "-" + currentDate)

                .build();
        datePicker.show(CustomEditProfileActivity.this);

    }

    @Override
    protected boolean isEditEnabled() {
        return true;
    }


}
