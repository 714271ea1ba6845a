/*
 * Base for the redeem screen. Its onCreate calls initRedeemData, then the shared punch animation,
 * then performRedemption, and subclasses fill in both hooks.
 */
package com.galberia.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galberia.aurelios.R;
import com.galberia.core.SessionManager;

/**
 * SDK base of the redeem animation screen: the app reads what to redeem (and sets the animation
 * layout) in initRedeemData and sends it in performRedemption while the check-in's punch
 * animation runs.
 */
public abstract class BaseRedeemAnimationActivity extends FragmentActivity {

    protected boolean isRewardRedemption;
    protected int redeemableId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because animate looks up its views in the content view that
        // initRedeemData sets and skips them when none is set.
        initRedeemData();
        BaseGalberiaAnimationActivity.animate(this, R.string.str_redeeming);
        performRedemption();
    }

    protected void initRedeemData() {
    }

    protected void performRedemption() {
    }

    /** A redemption spent points: the balance shown elsewhere must be fetched again. */
    protected void onRedeemCompleted(boolean isReward) {
        // isReward is not read; every redemption sets the flag that shouldRefreshBalance returns.
        SessionManager.getInstance().setRefreshRequired(true);
    }
}
