/*
 * Base invite screen: it inflates the invite layout, leaves the binding of discountText,
 * inviteCodeText and shareButton to setupViews, and builds the share message from those two texts.
 * shareInviteCode asks the package manager for every activity that accepts plain text, lists them
 * in a dialog and sends the message straight to the chosen one.
 */
package com.galberia;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.TextView;

import com.galberia.adapters.ShareAdapter;
import com.galberia.aurelios.R;

import java.util.List;

/**
 * SDK base of the invite-friends screen: sets its layout, lets the app bind it in setupViews, and
 * shares the invite code through the apps that can send text.
 */
public abstract class BaseInviteFriendActivity extends FragmentActivity {

    /**
     * Assigned by the subclass in setupViews; setDescriptionText and shareInviteCode use them, so
     * they must be set first.
     */
    protected TextView discountText;
    protected TextView inviteCodeText;
    protected Button shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        setupViews();
    }

    protected abstract void setupViews();

    protected void setDescriptionText(String description) {
        discountText.setText(description);
    }

    /** Lists the apps that send text (ShareAdapter rows); the chosen one gets the invite. */
    protected void shareInviteCode() {
        final Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.account_share_invite_text,
                        discountText.getText(), inviteCodeText.getText()));
        // The dialog rows follow this list's order, so which indexes straight into it. An empty
        // list gives a dialog with no rows.
        final List<ResolveInfo> targets = getPackageManager().queryIntentActivities(send, 0);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.account_share_via))
                .setAdapter(new ShareAdapter(this, targets.toArray()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityInfo target = targets.get(which).activityInfo;
                        // A copy of the send intent pinned to the chosen component, so the system
                        // chooser is skipped.
                        startActivity(new Intent(send).setComponent(new ComponentName(target.packageName, target.name)));
                    }
                })
                .show();
    }

    /** Hook after the code went to the clipboard. */
    protected void onCodeCopied() {
    }
}
