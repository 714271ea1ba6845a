/*
 * A login screen view built on BaseLoginView. It adds a bonus points label taken from the session
 * card, masks the password field and focuses the email field. A global layout listener judges from
 * the hidden part of the root view whether the soft keyboard is open, and hides the Facebook
 * signup button while it is. After login, onContinue sends users whose profile is incomplete to
 * the edit details screen and passes everyone else to the base flow. onDismiss either closes the
 * screen or returns to landing, depending on how the screen was opened. Both callbacks cast
 * activity to CustomGalberiaLoginActivity.
 */
package com.galberia.aurelios.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.galberia.aurelios.CustomGalberiaLoginActivity;
import com.galberia.aurelios.MyApplication;
import com.galberia.aurelios.R;
import com.galberia.aurelios.utilities.AppUtils;
import com.galberia.constants.AppConstants;
import com.galberia.core.SessionManager;
import com.galberia.helpers.PrefsHelper;
import com.galberia.views.BaseLoginView;

public class CustomGalberiaLoginView extends BaseLoginView {
  private TextView bonusPointsText;

    public CustomGalberiaLoginView(Context context,AttributeSet attrs) {
        super(context,attrs);
        this.bonusPointsText = (TextView) findViewById(R.id.txtBonusPoints);
        emailField.requestFocus();
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        setupKeyboardListener();
        // The card is read from the session while the view is built, so one must already be loaded
        // before this view is inflated.
        bonusPointsText.setText(SessionManager.getInstance().getCard().getFacebook_signup());
    }
    private void setupKeyboardListener() {
        final View loginView = findViewById(R.id.loginView);
        loginView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        loginView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = loginView.getRootView().getHeight();

                        // r.bottom is the position above soft keypad or device button.
                        // if keypad is shown, the r.bottom is smaller than that before.
                        int keypadHeight = screenHeight - r.bottom;

                        // With a root height of 1920 and a visible frame bottom of 1100, the
                        // hidden height is 820, above 288 (15%), so the keyboard counts as open.
                        if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                            // keyboard is opened
                            findViewById(R.id.LoginHome_BTN_FBSignUp).setVisibility(View.GONE);
                        }
                        else {
                            // keyboard is closed
                            findViewById(R.id.LoginHome_BTN_FBSignUp).setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override protected void onContinue() {
        // The login type is stored before the edit details screen is opened by its action string;
        // finishing the login activity keeps back from returning to it.
        if(MyApplication.getInstance().isProfileIncomplete(SessionManager.getInstance().getUser())) {
            SessionManager.getInstance().getPreferences().putString(AppConstants.PREF_LOGIN_TYPE, activity.getResources().getString(R.string.str_galberia_user_login));
            ((Activity) activity).startActivity(new Intent(activity.getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)));
            ((CustomGalberiaLoginActivity)activity).finish();
        } else {
            continueAfterLogin(activity);
        }
    }

    @Override protected void onDismiss() {
        // Entry from login or from a reward sets the hide logout flag in preferences and just
        // closes this screen; any other entry goes to landing with a cleared task.
        if(((CustomGalberiaLoginActivity)activity).getIntent().getBooleanExtra(AppUtils.extraFromLogin,false)) {
            PrefsHelper.getInstance(activity).putBoolean(AppUtils.extraHideLogout, true);
            ((CustomGalberiaLoginActivity) activity).finish();
        } else if(((CustomGalberiaLoginActivity)activity).getIntent().getBooleanExtra(AppUtils.extraFromReward,false)){
            PrefsHelper.getInstance(activity).putBoolean(AppUtils.extraHideLogout, true);
            ((CustomGalberiaLoginActivity)activity).finish();
        } else {
            AppUtils.navigateToLanding(((CustomGalberiaLoginActivity)activity));
        }
    }
}
