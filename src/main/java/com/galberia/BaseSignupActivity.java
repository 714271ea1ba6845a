/*
 * Profile-completion form for a signed-in user. onCreate binds the email, name and phone fields,
 * wires the submit button to validateInputs and fills the fields from the session user, closing at
 * once when the session has none. submitSignupForm is the step that sends the form: it shows a
 * non-cancelable progress dialog and runs the subclass's submitSignup request. Success stores the
 * returned user here and in the session before onSignUpComplete; failure shows the parsed server
 * error.
 */
package com.galberia;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.aurelios.R;
import com.galberia.core.SessionManager;
import com.galberia.helpers.AlertDialogHelper;
import com.galberia.models.User;
import com.galberia.network.VolleyErrorParser;

/**
 * SDK form that completes a Facebook user's profile: the signed-in user fills the fields, the
 * submit button validates, and the app's update request saves them before onSignUpComplete.
 */
public abstract class BaseSignupActivity extends FragmentActivity {

    protected User user;
    protected boolean newFacebookSignUp;
    protected EditText emailInput;
    protected EditText firstNameInput;
    protected EditText lastNameInput;
    /** Optional fields; null when the layout has none. */
    protected EditText extraInput;
    protected EditText phoneInput;
    protected String extraValue;
    protected Request<User> request;
    protected AlertDialogHelper alerts;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_facebook);
        emailInput = (EditText) findViewById(R.id.SignupFB_et_Email);
        firstNameInput = (EditText) findViewById(R.id.SignupFB_et_FirstName);
        lastNameInput = (EditText) findViewById(R.id.SignupFB_et_LastName);
        phoneInput = (EditText) findViewById(R.id.SignupFB_et_Phone);
        alerts = new AlertDialogHelper(this);
        findViewById(R.id.SignupFB_BTN_Submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInputs();
            }
        });
        // With no session user there is nothing to complete, so the screen closes before
        // populateFields could receive null.
        if (SessionManager.getInstance().getUser() == null) {
            finish();
            return;
        }
        populateFields(SessionManager.getInstance().getUser());
    }

    protected void lockField(TextView view) {
        // Disabling keeps the shown value but stops the user from editing it.
        view.setEnabled(false);
    }

    public abstract void populateFields(User user);

    public abstract void validateInputs();

    protected abstract void submitSignup(Response.Listener<User> listener, Response.ErrorListener errorListener);

    /** The details are saved and the session user holds them. */
    protected void onSignUpComplete() {
        finish();
    }

    protected void submitSignupForm() {
        // Not cancelable, so it stays until one of the two listeners dismisses it.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.updating_profile), true, false);
        submitSignup(new Response.Listener<User>() {
            @Override
            public void onResponse(User updatedUser) {
                progressDialog.dismiss();
                user = updatedUser;
                // Stored in the session before onSignUpComplete so the next screen reads the
                // updated user.
                SessionManager.getInstance().updateUser(updatedUser, true);
                onSignUpComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // VolleyErrorParser turns the error into the text shown in the alert.
                alerts.showAlert(new VolleyErrorParser(error).getErrorMessage());
            }
        });
    }
}
