package com.galberia.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galberia.core.SessionManager;

/**
 * SDK base of the redeem animation screen: the app reads what to redeem in initRedeemData and
 * sends it in performRedemption while the animation shows.
 */
public abstract class BaseRedeemAnimationActivity extends FragmentActivity {

    protected boolean isRewardRedemption;
    protected int redeemableId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRedeemData();
        performRedemption();
    }

    protected void initRedeemData() {
    }

    protected void performRedemption() {
    }

    /** A redemption spent points: the balance shown elsewhere must be fetched again. */
    protected void onRedeemCompleted(boolean isReward) {
        SessionManager.getInstance().setRefreshRequired(true);
    }
}
