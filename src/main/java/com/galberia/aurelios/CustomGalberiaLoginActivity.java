/*
 * Lets a user log in or sign up, using Facebook or the base class's own flow, and then decides
 * where the app goes next. The "From" extra picks whether the sign-up panel or the login panel is
 * shown. A Facebook login registers a callback on signupService before launching FacebookActivity,
 * so the user that comes back reaches onUserReceived or showLoginError. onUserReceived sends the
 * user to edit their details, to the invite-code screen or to completeLogin. Whether the caller
 * passed extraFromLogin decides if a finished login simply returns to the caller or opens the
 * landing screen.
 */
package com.galberia.aurelios;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galberia.aurelios.utilities.AppUtils;
import com.galberia.core.SessionManager;
import com.galberia.base.FacebookActivity;
import com.galberia.constants.AppConstants;
import com.galberia.helpers.PrefsHelper;
import com.galberia.utils.NetworkUtils;
import com.galberia.utils.SignupService;
import com.galberia.models.User;

public class CustomGalberiaLoginActivity extends com.galberia.BaseLoginActivity  {
    /**
     * Set from each user that arrives in onUserReceived; true sends the user to the invite-code
     * screen instead of completeLogin.
     */
    private boolean newFacebookSignUp;
    /**
     * The "From" extra: "SignUp" shows the sign-up panel, any other non-null value shows the login
     * panel, and null leaves both panels as the layout defines them.
     */
    private String fromScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLoginViews();
    }

    @Override
    protected void initLoginViews() {
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.activity_login_signup);
        loginView = findViewById(R.id.LoginSignup_VIEW_Login);
        signUpView = findViewById(R.id.LoginSignup_VIEW_SignUp);
        signupService = new SignupService(this);
        // equals is only called inside the null check, so a missing extra cannot throw here.
        fromScreen = getIntent().getStringExtra("From");
        if (fromScreen != null) {
            if (fromScreen.equals("SignUp")) {
                signUpView.setVisibility(View.VISIBLE);
                loginView.setVisibility(View.GONE);

                // Clearing the old focus first lets the shown panel take focus, so the keyboard
                // opens for it.
                if (getCurrentFocus() != null)
                    getCurrentFocus().clearFocus();
                signUpView.requestFocus(View.FOCUS_DOWN);
                NetworkUtils.showKeyboard(this, signUpView);
            } else {
                loginView.setVisibility(View.VISIBLE);
                signUpView.setVisibility(View.GONE);

                if (getCurrentFocus() != null)
                    getCurrentFocus().clearFocus();
                loginView.requestFocus(View.FOCUS_DOWN);
                NetworkUtils.showKeyboard(this, loginView);
            }
        }
    }


    @Override
    public void onclick_Handler(View v) {
        // The Facebook buttons on the login panel and on the sign-up panel both start the same
        // flow.
        switch (v.getId()) {

            case R.id.LoginHome_BTN_FBSignUp:
                startFacebookLogin();
                break;
            case R.id.SignUpHome_BTN_FBSignUp:
                startFacebookLogin();
                break;
        }
    }

    @Override
    protected void startFacebookLogin() {
        showProgressDialog(null, getString(R.string.str_FetchingData), false);
        // The callback is set before FacebookActivity starts, so the user returned by
        // signupService is routed to onUserReceived and a failure is routed to showLoginError.
        signupService.setSignupCallback(new SignupService.SignupCallback() {
            @Override
            public void onSuccess(User user) {
                onUserReceived(user);
            }

            @Override
            public void onFailure(String errorString) {
                showLoginError(errorString);
            }
        });
        startFacebookActivity();
    }

    protected void startFacebookActivity() {
        // The result comes back through onActivityResult under request code 8888, and the super
        // call there receives it.
        startActivityForResult(new Intent(this, FacebookActivity.class), 8888);
    }


    @Override
    public void onBackPressed() {
        // While either panel is visible, back goes to the home screen, unless the activity was
        // opened from the reward flow (extraFromReward true), which just finishes.
        if ((loginView.getVisibility() == View.VISIBLE || signUpView.getVisibility() == View.VISIBLE)
                && !getIntent().getBooleanExtra(AppUtils.extraFromReward, false)) {
            navigateToHome();
        } else {
            finish();
        }
    }

    public void sigbUpBackNavigation(View v) {
        finish();
    }

    private void navigateToHome() {
        // The home action comes from a string resource. The extras ask it to hide the card and
        // tell it the user came from login.
        Intent intent = new Intent(getString(R.string.INTENT_HOME));
        intent.putExtra("isHideCard", true);
        intent.putExtra(AppUtils.extraFromLogin, true);
        startActivity(intent);
        finish();
    }

    public void loginBackNavigation(View v) {
        navigateToHome();
    }

    private void handleLoginResult() {
        // When opened with extraFromLogin, it stores the hide-logout preference and finishes back
        // to the caller; otherwise it opens the landing screen.
        if (getIntent().getBooleanExtra(AppUtils.extraFromLogin, false)) {
            PrefsHelper.getInstance(this).putBoolean(AppUtils.extraHideLogout, true);
            finish();
        } else {
            AppUtils.navigateToLanding(this);
        }
    }

    public void navigateToInviteCode() {
        Intent intent = new Intent(getString(R.string.INTENT_INVITE_CODE));
        // CLEAR_TOP is set, and the caller's extraFromLogin flag is passed on, so the invite-code
        // screen knows how it was reached.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(AppUtils.extraFromLogin, getIntent().getBooleanExtra(AppUtils.extraFromLogin, false));
        startActivity(intent);
        finish();
    }


    @Override
    protected void onUserReceived(final User user) {
        // For an incomplete profile it records the login type and opens the edit-details screen,
        // then returns without finishing this activity.
        if (MyApplication.getInstance().isProfileIncomplete(user)) {
            SessionManager.getInstance().getPreferences().putString(AppConstants.PREF_LOGIN_TYPE, getResources().getString(R.string.str_galberia_user_login));
            startActivity(new Intent(getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)));
            return;
        }
        newFacebookSignUp = user.isNewFacebookSignUp();
        if (newFacebookSignUp) {
            navigateToInviteCode();
        } else {
            completeLogin();
        }
    }

    @Override
    protected void openEditFacebookDetails(int resultCode) {
        startActivity(new Intent(getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)));
        finish();
    }

    @Override
    protected void onLoginComplete() {
        handleLoginResult();
    }


    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // super runs first so the base class handles its own requests, including the Facebook one.
        super.onActivityResult(requestCode, resultCode, data);
        // For request 10, RESULT_OK with the invite-code flag opens the invite-code screen, and
        // plain RESULT_OK completes the login; any other result does nothing here.
        if (requestCode == 10) {
            if (data != null && data.getBooleanExtra("EXTRA_Intent_From_Invite_Code", false) && resultCode == RESULT_OK) {
                navigateToInviteCode();
            } else if (resultCode == RESULT_OK) {
                handleLoginResult();
            }
        }
    }
}
