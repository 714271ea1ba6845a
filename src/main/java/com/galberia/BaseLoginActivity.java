/*
 * Login screen base that starts FacebookActivity for a result, sends the returned profile through
 * the subclass's SignupService and keeps one progress dialog across the sign-in. The subclass
 * builds the views and must assign signupService before a Facebook result arrives. completeLogin
 * and showLoginError both close the progress. signingInWithFacebook is set when the profile is
 * sent and cleared by every dismissal, so onStop closes the progress only while a sign-in is in
 * flight.
 */
package com.galberia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galberia.aurelios.MyApplication;
import com.galberia.aurelios.R;
import com.galberia.base.FacebookActivity;
import com.galberia.helpers.AlertDialogHelper;
import com.galberia.models.User;
import com.galberia.utils.SignupService;

/**
 * SDK base of the login / sign-up screen. The app builds the two views in initLoginViews and sets
 * the SignupService callback; this base signs in with the profile that FacebookActivity returns
 * (request 8888) and hands the signed-in user to onUserReceived.
 */
public abstract class BaseLoginActivity extends FragmentActivity {

    protected View loginView;
    protected View signUpView;
    protected SignupService signupService;
    private ProgressDialog progressDialog;
    /**
     * True from sending the profile to SignupService until the next dismissProgressDialog; only
     * onStop reads it.
     */
    private boolean signingInWithFacebook;

    /** Target of the views' android:onClick. */
    public void onclick_Handler(View v) {
    }

    protected void initLoginViews() {
    }

    protected void startFacebookLogin() {
        // 8888 is the request code that onActivityResult matches, so the two must change together.
        startActivityForResult(new Intent(this, FacebookActivity.class), 8888);
    }

    /**
     * Default routing of a signed-in Facebook user: incomplete profile, else complete the login.
     */
    protected void onUserReceived(User user) {
        // An incomplete profile opens the edit-details screen and leaves the progress open; onStop
        // closes it once that screen covers this one.
        if (MyApplication.getInstance().isProfileIncomplete(user)) {
            openEditFacebookDetails(RESULT_OK);
        } else {
            completeLogin();
        }
    }

    protected void openEditFacebookDetails(int resultCode) {
        startActivity(new Intent(getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)));
    }

    /** The user is signed in: closes the progress and lets the app route on. */
    public void completeLogin() {
        dismissProgressDialog();
        onLoginComplete();
    }

    /**
     * Finishing is only the default; subclasses override this to route the signed-in user
     * elsewhere.
     */
    protected void onLoginComplete() {
        finish();
    }

    protected void showProgressDialog(String title, String msg, boolean cancelable) {
        // Closing any open dialog first keeps a single progress dialog; this also clears
        // signingInWithFacebook.
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(this, title, msg, true, cancelable);
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Nulling the field makes a repeated call do nothing.
        progressDialog = null;
        // Every dismissal ends the Facebook phase, so a later onStop does not dismiss again.
        signingInWithFacebook = false;
    }

    /** A sign-in that failed: the progress closes and the server's message shows. */
    protected void showLoginError(String message) {
        dismissProgressDialog();
        new AlertDialogHelper(this).showAlert(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8888) {
            // A cancelled or failed FacebookActivity, or a result without data, only closes the
            // progress and sends nothing.
            if (resultCode == RESULT_OK && data != null) {
                // Set before the request so that, if another screen covers this one while it runs,
                // onStop closes the progress.
                signingInWithFacebook = true;
                // A missing extra is passed on as null.
                signupService.facebookLogin(data.getStringExtra(FacebookActivity.EXTRA_ID),
                        data.getStringExtra(FacebookActivity.EXTRA_EMAIL),
                        data.getStringExtra(FacebookActivity.EXTRA_FIRST_NAME),
                        data.getStringExtra(FacebookActivity.EXTRA_LAST_NAME));
            } else {
                dismissProgressDialog();
            }
        }
    }

    @Override
    protected void onStop() {
        // After the Facebook sign-in the app may open a screen over this one (details form): the
        // progress closes then, while it stays up over the Facebook form itself.
        if (signingInWithFacebook) {
            // Only while a sign-in is pending; otherwise the dialog survives onStop, e.g. while
            // FacebookActivity itself covers this screen.
            dismissProgressDialog();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Keeps the dialog from outliving the activity's window.
        dismissProgressDialog();
        super.onDestroy();
    }
}
