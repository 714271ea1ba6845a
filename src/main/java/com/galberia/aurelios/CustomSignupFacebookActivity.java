/*
 * Facebook variant of the signup form: it fills the email and name fields from a User, decides
 * whether the email may be edited, validates the input and sends a user update request. After
 * completion, a first-time Facebook signup is saved with its flag cleared and sent on to the
 * invite code screen, while any other user goes to the landing screen. The email is sent as
 * secondary_email when the session user's address is in the Facebook email domain, and as email
 * otherwise.
 */
package com.galberia.aurelios;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.galberia.BaseSignupActivity;
import com.galberia.aurelios.utilities.AppUtils;
import com.galberia.core.NetworkClient;
import com.galberia.core.SessionManager;
import com.galberia.requests.UserUpdateRequest;
import com.galberia.helpers.PrefsHelper;
import com.galberia.utils.ValidationUtils;
import com.galberia.utils.NetworkUtils;
import com.galberia.models.User;

import java.util.HashMap;

public class CustomSignupFacebookActivity extends BaseSignupActivity{

    @Override
    protected void lockField(final TextView view) {
        view.setClickable(false);
        view.setEnabled(false);

        // On API 17 and later, relative drawables put the lock icon at the end side, which follows
        // right-to-left layouts; older versions always put it on the right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.lock, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lock, 0);
        }
    }

    @Override
    public void populateFields(final User user) {
        this.user = user;
        newFacebookSignUp = this.user.isNewFacebookSignUp();
        // The literal string "null" is treated like a missing email and is not shown.
        if (User.getPresentableEmail(user) != null&& !User.getPresentableEmail(user).equalsIgnoreCase("null")) {
            emailInput.setText(User.getPresentableEmail(user));
        }

        // Galberia and upgraded users may edit their email. Otherwise it is locked unless it
        // contains the Facebook email domain.
        if (user.isGalberiaUser() || user.isUpgradedFbUser()) {
            emailInput.setEnabled(true);
            emailInput.setVisibility(View.VISIBLE);
        } else {
            // A Facebook-domain address stays editable so the user can enter another address,
            // which submitSignup then sends as secondary_email.
            if (user != null && !user.getEmailId().contains(
                    SessionManager.getInstance().getString(R.string.facebook_email_domain))) {
                lockField(emailInput);
            } else {
                emailInput.setEnabled(true);
            }
        }

        if (!TextUtils.isEmpty(user.getFirstName())) {
            firstNameInput.setText(user.getFirstName());
        }

        if (!TextUtils.isEmpty(user.getLastName())) {
            lastNameInput.setText(user.getLastName());
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onSignUpComplete() {

        // The preference flag is written before the branch, so it is set on both the invite code
        // and landing paths.
        PrefsHelper.getInstance(getApplicationContext()).putBoolean(CustomHomeActivity.fromFbSignup,true);
        // Clearing and saving the new-signup flag means a later completion for this user goes to
        // landing; finish() removes this form from the back stack.
        if (newFacebookSignUp) {
            user.setNewFacebookSignUp(false);
            User.saveUpdatedUser(user, User.LoginType.FB);
            Intent intent = new Intent(this.getString(R.string.INTENT_INVITE_CODE));
            intent.putExtra(AppUtils.extraFromLogin, true);
            startActivity(intent);
            finish();

        } else {
            AppUtils.navigateToLanding(this);
        }
    }

    @Override
    public void validateInputs() {
        // Only email and first name are checked for emptiness here; the last name reaches only the
        // isValidName check below.
        if (ValidationUtils.hasEmptyField(emailInput, firstNameInput)) {
            alerts.showAlert(getResources().getString(R.string.info_text_enterallfld));
        } else if (!ValidationUtils.isValidName((!firstNameInput.getText().toString().contains("(") && !firstNameInput.getText().toString().contains(")")) ? firstNameInput.getText().toString().trim() : firstNameInput.getText().toString().trim().replace("(", "").replace(")", ""))) {
            alerts.showAlert(getString(R.string.str_error_validfield, getString(R.string.str_fname_hint)));
        } else if (!ValidationUtils.isValidName((!lastNameInput.getText().toString().contains("(") && !lastNameInput.getText().toString().contains(")")) ? lastNameInput.getText().toString().trim() : lastNameInput.getText().toString().trim().replace("(", "").replace(")", ""))) {
            alerts.showAlert(getString(R.string.str_error_validfield, getString(R.string.str_lname_hint)));
        } else if (!ValidationUtils.isValidEmail(emailInput.getText().toString())) {
            alerts.showAlert(getString(R.string.str_error_email));
        } else {
            submitSignupForm();
        }
    }
    @Override
    protected void submitSignup(final Response.Listener<User> signupCompletionListener,
                                final Response.ErrorListener errorListener) {
        final String firstName = firstNameInput.getText().toString().trim();
        final String lastName = lastNameInput.getText().toString().trim();
        final String email = emailInput.getText().toString().trim();
        if (extraInput != null) {
            extraValue = extraInput.getText().toString().trim();
        }

        // Collect all the request data into a hashmap.
        final RequestQueue requestQueue = NetworkClient.getRequestQueue();
        final HashMap requestData = new HashMap<>();
        UserUpdateRequest.addParam("first_name", firstName, requestData);
        UserUpdateRequest.addParam("last_name", lastName, requestData);
        // The choice of key depends on the session user's stored email, not on what was typed into
        // the form.
        if (SessionManager.getInstance().getUser().getEmailId().contains(
                SessionManager.getInstance().getString(R.string.facebook_email_domain))) {
            UserUpdateRequest.addParam("secondary_email", email, requestData);
        } else {
            UserUpdateRequest.addParam("email", email, requestData);
        }
        // Phone is added only when its trimmed text is non-empty, but the untrimmed text is what
        // gets sent.
        if (phoneInput != null) {
            if (!NetworkUtils.isNullOrEmpty(phoneInput.getText().toString().trim())) {
                UserUpdateRequest.addParam("phone", phoneInput.getText().toString(), requestData);
            }
        }
        // The request is kept in the inherited field and queued on the shared Volley queue; the
        // listeners handed in by the base class receive its outcome.
        request = new UserUpdateRequest(this, requestData,
                signupCompletionListener, errorListener, String.valueOf(System.currentTimeMillis()), null);
        requestQueue.add(request);
    }

}
