/*
 * Redeems points or a reward and then hands off to the post-redemption screen. initRedeemData
 * fills the amount, redeemableId and rewardId fields from intent extras in one of three cases:
 * reward redemption, special offer, or plain points. performRedemption sends those fields through
 * RedeemService. On success, the returned RedeemInfo is stored on the current session and the
 * post-animation screen opens. On error, a dialog that cannot be cancelled appears, and its second
 * button depends on the HTTP error code.
 */
package com.galberia.aurelios;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galberia.base.BaseRedeemAnimationActivity;
import com.galberia.network.RequestHandle;
import com.galberia.utils.NetworkUtils;
import com.galberia.util.RedeemService;
import com.galberia.models.RedeemInfo;
import com.galberia.models.UserReward;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class CustomGalberiaRedeemAnimationPointBased extends BaseRedeemAnimationActivity {

    /**
     * Created in initRedeemData; performRedemption uses it.
     */
    private RedeemService redeemHelper = null;
    /**
     * The amount sent with the redemption; its source depends on which of the three cases
     * initRedeemData takes.
     */
    private Double pointsToRedeem = 0.0;
    private RedeemInfo redeemInfo;
    private Dialog errorDialog;
    /**
     * Stays 0 for a plain points redemption; otherwise it is the reward's id.
     */
    private int rewardId = 0;
    /**
     * When true, the view-code button in the 406 error dialog finishes without opening account
     * history.
     */
    private Boolean isFromList = false;
    UserReward userReward;
    private MyApplication application;
    protected RequestHandle<ArrayList<RedeemInfo>> redeemInfoTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initRedeemData() {
        setContentView(R.layout.activity_galberia_animation);
        application = (MyApplication) getApplicationContext();
        // Order matters: a reward redemption replaces this value below; a plain points redemption
        // reads it again with its redeemable id, while a special offer keeps its amount and id.
        pointsToRedeem = getIntent().getDoubleExtra("PointsToRedeem", 0.0);
        isRewardRedemption = getIntent().getBooleanExtra(getString(R.string.str_reward_intent), false);
        redeemHelper = new RedeemService(this);
        isFromList = getIntent().getBooleanExtra("Is_From_List",false);
        // For a special offer, the "reward" extra supplies the id. Its discount amount string,
        // such as "150" → 150.0, replaces the PointsToRedeem value only when it is not null.
        if (getIntent().getBooleanExtra("FROM_SPECIAL_OFFER", false)) {
            userReward = (UserReward) getIntent().getSerializableExtra("reward");
            if (userReward != null) {
                rewardId = userReward.getId();
                if (userReward.getDiscountAmount() != null)
                    pointsToRedeem = Double.valueOf(userReward.getDiscountAmount());
            }
        }

        // For a reward redemption, the reward extra must be present, because it is used without a
        // check. It supplies redeemableId, rewardId and, when set, the amount, such as "250" →
        // 250.0.
        if (isRewardRedemption) {
            UserReward reward = (UserReward) getIntent().getSerializableExtra(getString(R.string.str_extra_serializable_reward));
            if (reward.getDiscountAmount() != null) {
                pointsToRedeem = Double.parseDouble(reward.getDiscountAmount());
            }
            redeemableId = reward.getRedeemableId();
            rewardId = reward.getId();
        } else if (userReward == null) {
            pointsToRedeem = getIntent().getDoubleExtra("PointsToRedeem", 0.0);
            redeemableId = getIntent().getIntExtra("RedeemableId", 0);
            rewardId = 0;
        }
    }

    @Override
    protected void performRedemption() {
        redeemHelper.redeem(pointsToRedeem, redeemableId, rewardId, isRewardRedemption, new RedeemService.RedeemCallback() {
            @Override
            public void onSuccess(RedeemInfo info) {
                redeemInfo = info;
                // Both branches store the info on the session and open the post-animation screen.
                // The reward branch does it through finishRedeemWithInfo using the redeemInfo
                // field. onRedeemCompleted then runs with the flag.
                if (!isRewardRedemption)
                {
                    application.getCurrentSession().setRedeemInfo(info);
                    launchPostRedeemAnimation(info);
                    finish();
                }else {
                    redeemInfo = info;
                    finishRedeemWithInfo();
                }
                onRedeemCompleted(isRewardRedemption);
            }

            @Override
            public void onError(int errorCode, String errorStr) {
                // 406 Not Acceptable gets a "view code" button. Every other error code gets a
                // "need help" button that opens the help screen.
                if (errorCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                    showErrorDialog(getString(R.string.str_Error), errorStr, getString(R.string.str_ViewCode), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With network, it opens account history and dismisses the dialog
                            // unless opened from the list, then finishes either way. Without
                            // network, it shows a toast and finishes.
                            if (NetworkUtils.isNetworkAvailable(CustomGalberiaRedeemAnimationPointBased.this)) {
                                if(!isFromList) {
                                    Intent redeemIntent = new Intent(getString(R.string.INTENT_ACCOUNT_HISTORY));
                                    startActivity(redeemIntent);
                                    errorDialog.dismiss();
                                }
                                finish();
                            } else {
                                Toast.makeText(CustomGalberiaRedeemAnimationPointBased.this, getString(R.string.no_network_access), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    });
                } else {
                    showErrorDialog(getString(R.string.str_Error), errorStr, getString(R.string.str_need_help), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NetworkUtils.openHelpScreen(CustomGalberiaRedeemAnimationPointBased.this);
                            finish();
                        }
                    });
                }
            }

            private void showErrorDialog(String title, String errorMsg, String btnTxt, View.OnClickListener listener) {
                // A fresh dialog is built for each error and kept in errorDialog so onDestroy can
                // dismiss it. Because it cannot be cancelled, the user must tap OK, which
                // finishes, or the second button.
                errorDialog = new Dialog(CustomGalberiaRedeemAnimationPointBased.this);
                errorDialog.setContentView(R.layout.dialog_redemption_failure);
                errorDialog.setTitle(title);
                errorDialog.setCancelable(false);
                Button btnOK = errorDialog.findViewById(R.id.redemption_btn_ok);
                Button btnhelp = errorDialog.findViewById(R.id.redemption_btn_help);
                btnhelp.setText(btnTxt);
                TextView errorMessageView = errorDialog.findViewById(R.id.redemption_tv_errormsg);
                errorMessageView.setText(errorMsg);

                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                btnhelp.setOnClickListener(listener);
                errorDialog.show();

            }
        });

    }

    @Override
    protected void onStop() {
        if (redeemInfoTask != null && !redeemInfoTask.isCancelled()) {
            redeemInfoTask.cancel();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed and the field cleared.
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
        super.onDestroy();
    }

    protected void launchPostRedeemAnimation(RedeemInfo info) {
        Intent intent = new Intent(getString(R.string.INTENT_REDEEM_POST_ANIMATION));
        // Passes the caller's IS_FROM_REDEEMABLE flag on, along with the RedeemInfo as an extra.
        intent.putExtra("IS_FROM_REDEEMABLE", getIntent().getBooleanExtra("IS_FROM_REDEEMABLE", false));
        intent.putExtra(getString(R.string.INTENT_Extra_RedeemInfo), info);
        startActivity(intent);
        finish();
    }

    protected void finishRedeemWithInfo() {
        // The info is stored before launch because the post-animation screen, when not opened from
        // the redemption list, reads RedeemInfo from a current session.
        application.getCurrentSession().setRedeemInfo(redeemInfo);
        launchPostRedeemAnimation(redeemInfo);
        finish();
    }

}
