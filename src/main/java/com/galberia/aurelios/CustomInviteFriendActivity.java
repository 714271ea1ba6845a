/*
 * Shows the user's referral code and share text to signed-in users, and a Get Started button
 * instead to guests. setupViews binds the inherited views and fills them from the session user and
 * its settings. onResume repeats that fill once when CustomInviteCodeActivity has left the
 * extraHideLogout preference set. copyCode puts the shown code on the clipboard, and back either
 * goes to landing or uses the default behaviour, depending on a stored preference.
 */
package com.galberia.aurelios;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galberia.BaseInviteFriendActivity;
import com.galberia.aurelios.utilities.AppUtils;
import com.galberia.core.SessionManager;
import com.galberia.helpers.PrefsHelper;

public class CustomInviteFriendActivity extends BaseInviteFriendActivity {

    Button getStartedButton;
    View inviteView;

    @Override
    protected void setupViews() {
        discountText = (TextView) findViewById(R.id.InviteFrndDiscText);
        inviteCodeText = (TextView) findViewById(R.id.InviteFrndInviteCode);
        shareButton = (Button) this.findViewById(R.id.InviteFrndShare);
        inviteView =  this.findViewById(R.id.viewInviteFriend);
        getStartedButton = (Button) this.findViewById(R.id.btnGetStarted);

            // A session user sees the invite view with their referral code; otherwise only the Get
            // Started button is shown.
            if(SessionManager.getInstance().getUser()!=null){
                getStartedButton.setVisibility(View.GONE);
                inviteView.setVisibility(View.VISIBLE);
                String shareTitle = SessionManager.getInstance().getSettings().getSharePromoCodeTitle();
                String shareDescription = SessionManager.getInstance().getSettings().getShareInviteCodeDescription();

                // The description is preferred over the title. When both are null or empty, the
                // description text is left as it was.
                if (shareDescription != null && shareDescription.length() > 0) {
                    setDescriptionText(shareDescription);
                }
                else if(shareTitle != null && shareTitle.length() > 0){
                    setDescriptionText(shareTitle);
                }
                inviteCodeText.setText(SessionManager.getInstance().getUser().getReferralCode());
            }
            else{
                inviteView.setVisibility(View.GONE);
                getStartedButton.setVisibility(View.VISIBLE);
            }

        // Only guests see the misc3 setting as the discount text, and only when it is non-empty.
        if (SessionManager.getInstance().getUser() == null && !TextUtils.isEmpty(SessionManager.getInstance().getSettings().getMisc3())) {
            discountText.setText(SessionManager.getInstance().getSettings().getMisc3());
        }


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareInviteCode();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preference is cleared straight away, so this rebuild runs on one resume only after
        // CustomInviteCodeActivity sets it.
        if( PrefsHelper.getInstance(this).getBoolean(AppUtils.extraHideLogout,false)) {
            PrefsHelper.getInstance(this).putBoolean(AppUtils.extraHideLogout, false);

            if (SessionManager.getInstance().getUser() != null) {
                getStartedButton.setVisibility(View.GONE);
                inviteView.setVisibility(View.VISIBLE);
                String shareTitle = SessionManager.getInstance().getSettings().getSharePromoCodeTitle();
                String shareDescription = SessionManager.getInstance().getSettings().getShareInviteCodeDescription();

                if (shareDescription != null && shareDescription.length() > 0) {
                    setDescriptionText(shareDescription);
                } else if (shareTitle != null && shareTitle.length() > 0) {
                    setDescriptionText(shareTitle);
                }
                inviteCodeText.setText(SessionManager.getInstance().getUser().getReferralCode());
            } else {
                inviteView.setVisibility(View.GONE);
                getStartedButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onGetStartedClick(View view){
        Intent moveToHome = new Intent(getString(R.string.INTENT_HOME));
        // Home is opened through an action string, with the card hidden and the from-login flag
        // set.
        moveToHome.putExtra("isHideCard", true);
        moveToHome.putExtra(AppUtils.extraFromLogin, true);
        startActivity(moveToHome);
    }

    /**
     * Action method for Copy text button. Code text is copied to clip board
     */
    public void copyCode(View view) {
        // The trimmed code is copied under an empty label, the tap-to-copy text switches to a
        // confirmation, and onCodeCopied runs afterwards.
        String codeCopied = inviteCodeText.getText().toString().trim();

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", codeCopied);
        clipboard.setPrimaryClip(clip);
        ((TextView) findViewById(R.id.InviteFrndTapToCopy)).setText(getString(R.string.str_copied_clipboard));
        onCodeCopied();
    }

    @Override
    public void onBackPressed() {
        // The preference uses the same key as the from-login intent extra. When it is set, it is
        // cleared and the user goes to landing instead of the default back behaviour.
        if(PrefsHelper.getInstance(this).getBoolean(AppUtils.extraFromLogin,false)){
            PrefsHelper.getInstance(this).putBoolean(AppUtils.extraFromLogin,false);
            AppUtils.navigateToLanding(this);
        }
        else {
            super.onBackPressed();
        }
    }
}
