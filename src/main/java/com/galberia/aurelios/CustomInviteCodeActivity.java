/*
 * Sends the user on after the invite-code step, depending on whether the session user has a
 * birthday. With a birthday, a login flow finishes and leaves the extraHideLogout preference set;
 * otherwise it goes to landing. Users without a birthday, or with no session user, go to
 * CustomBirthdayActivity in a cleared task, with the from-login extra passed along.
 */
package com.galberia.aurelios;

import android.content.Intent;
import android.text.TextUtils;

import com.galberia.aurelios.utilities.AppUtils;
import com.galberia.core.SessionManager;
import com.galberia.helpers.PrefsHelper;
import com.galberia.BaseInviteCodeActivity;

public class CustomInviteCodeActivity extends BaseInviteCodeActivity {

    @Override
    protected void setupViews() {

        if (SessionManager.getInstance().getUser() != null && !TextUtils.isEmpty(SessionManager.getInstance().getUser().getBirthday())) {
            if(getIntent().getBooleanExtra(AppUtils.extraFromLogin,false)){
                // CustomInviteFriendActivity.onResume reads this preference, rebuilds its invite
                // view and clears it again.
                PrefsHelper.getInstance(this).putBoolean(AppUtils.extraHideLogout, true);
                finish();
            }
            else {
                AppUtils.navigateToLanding(this);
            }
        } else {
            Intent birthdayScreen = new Intent(this, CustomBirthdayActivity.class);
            birthdayScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            birthdayScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            birthdayScreen.putExtra(AppUtils.extraFromLogin, getIntent().getBooleanExtra(AppUtils.extraFromLogin, false));
            startActivity(birthdayScreen);
            finish();
        }
    }
}
