/*
 * Wraps the login layout in a vertical LinearLayout. The login button checks that neither field is
 * blank and that a network is up, then signs in through SignupService. A sign-in goes on to
 * onContinue, and a failure shows the server's message in an alert. By default onContinue hands
 * off to continueAfterLogin, which acts only when the host context is a BaseLoginActivity. The
 * skip button calls onDismiss, which does nothing unless a subclass overrides it.
 */
package com.galberia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galberia.BaseLoginActivity;
import com.galberia.aurelios.R;
import com.galberia.helpers.AlertDialogHelper;
import com.galberia.models.User;
import com.galberia.utils.NetworkUtils;
import com.galberia.utils.SignupService;
import com.galberia.utils.ValidationUtils;

/**
 * SDK login form: e-mail and password signed in at the API, then onContinue. The skip control
 * calls onDismiss.
 */
public abstract class BaseLoginView extends LinearLayout {

    protected EditText emailField;
    protected EditText passwordField;
    /** The hosting activity. */
    protected Context activity;
    /**
     * One service per view. login() sets a new callback before each request, and the service reads
     * that callback only when a response arrives.
     */
    private final SignupService signupService;

    public BaseLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = context;
        setOrientation(VERTICAL);
        // The layout must be inflated before the findViewById lookups below, which would otherwise
        // return null.
        inflate(context, R.layout.view_login, this);
        emailField = (EditText) findViewById(R.id.LoginHome_et_Email);
        passwordField = (EditText) findViewById(R.id.LoginHome_et_Password);
        signupService = new SignupService(context);
        findViewById(R.id.LoginHome_BTN_Login).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.LoginHome_BTN_Skip).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss();
            }
        });
    }

    private void login() {
        // The keyboard is hidden on every tap, even when validation then stops the login.
        NetworkUtils.hideKeyboard(activity, passwordField);
        // Fields that are blank or only whitespace stop the login here. The password is trimmed
        // only for this check; below it is sent exactly as typed.
        if (ValidationUtils.hasEmptyField(emailField, passwordField)) {
            new AlertDialogHelper(activity).showAlert(activity.getString(R.string.info_text_enterallfld));
            return;
        }
        // With no network there is only a short toast, and no request is queued.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getString(R.string.no_network_access), Toast.LENGTH_SHORT).show();
            return;
        }
        // The callback goes in before login() queues the request, so the response always finds it.
        signupService.setSignupCallback(new SignupService.SignupCallback() {
            @Override
            public void onSuccess(User user) {
                onContinue();
            }

            @Override
            public void onFailure(String message) {
                new AlertDialogHelper(activity).showAlert(message);
            }
        });
        // Only the e-mail is trimmed, so a password with leading or trailing spaces reaches the
        // server unchanged.
        signupService.login(emailField.getText().toString().trim(), passwordField.getText().toString());
    }

    /** Called once the user is signed in. */
    protected void onContinue() {
        continueAfterLogin(activity);
    }

    /** The user skipped logging in. */
    protected void onDismiss() {
    }

    /** The login screen's own after-login route. */
    protected void continueAfterLogin(Context host) {
        // For any other host nothing happens. A subclass must override onContinue or this method
        // to move on from such a host.
        if (host instanceof BaseLoginActivity) {
            ((BaseLoginActivity) host).completeLogin();
        }
    }
}
