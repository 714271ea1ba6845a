/*
 * Shows a redemption's code, name, message and a countdown to its expiry, then formats the expiry
 * date. RedeemInfo comes from an intent extra when opened from the redemption list, and otherwise
 * from the current session. A one-second CountDownTimer splits the remaining time into hours,
 * minutes and seconds, plus days when the layout has day views. The list flag also decides whether
 * back returns to the list or opens the landing screen.
 */
package com.galberia.aurelios;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.aurelios.utilities.AppUtils;
import com.galberia.base.BaseRedeemPostAnimationActivity;
import com.galberia.core.SessionManager;
import com.galberia.helpers.AlertDialogHelper;
import com.galberia.utils.DateFormatter;
import com.galberia.models.RedeemInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CustomGalberiaRedeemPostAnimationPage extends BaseRedeemPostAnimationActivity {


    @Override
    public void onBackPressed() {
        // Opened from the redemption list, back returns there; otherwise it opens the landing
        // screen.
        if (getIntent().getBooleanExtra(getString(R.string.INTENT_Extra_isFromRedemptionList), false)) {
            finish();
        } else {
            AppUtils.navigateToLanding(this);
        }
    }

    public void launchLandingScreen(View v) {
        AppUtils.navigateToLanding(this);
    }

    @Override
    protected void initRedeemViews() {
        setContentView(R.layout.activity_redeem_postanimation);
        // Passing 0, 0 turns off the transition animation for this screen.
        overridePendingTransition(0, 0);
        alertHelper = new AlertDialogHelper(this);
        dateFormatter = new DateFormatter(this);
        minutesView = (TextView) findViewById(R.id.RedemptionScreen_tv_TimerMins);
        secondsView = (TextView) findViewById(R.id.RedemptionScreen_tv_TimerSec);
        hoursView = (TextView) findViewById(R.id.RedemptionScreen_tv_TimerHours);
        qrCodeView = (ImageView) findViewById(R.id.RedemptionScreen_iv_QrCode);
        if (getIntent().getBooleanExtra(getString(R.string.INTENT_Extra_isFromRedemptionList), false)) {
            redeemInfo = (RedeemInfo) getIntent().getSerializableExtra(getString(R.string.INTENT_Extra_RedeemInfo));
        } else {
            redeemInfo = SessionManager.getInstance().getCurrentSession().getRedeemInfo();
        }
        // With no RedeemInfo, the code, texts and timer are skipped. showExpiryDate still runs and
        // catches its own failures.
        if (redeemInfo != null) {
            // The remaining time from the base class sets the countdown length.
            remainingMillis = getRemainingMillis();
            displayRedemptionCode();
            // A failure while setting the name is printed, so the message and timer below are
            // still set up.
            try {
                TextView tvRedeemName = (TextView) findViewById(R.id.RedemptionScreen_tv_RedemptionTxt);
                if (!TextUtils.isEmpty(redeemInfo.getRedeemedRewardName())) {
                    tvRedeemName.setText(getString(R.string.str_redeem_for, redeemInfo.getRedeemedRewardName()));
                } else {
                    tvRedeemName.setText(getResources().getString(R.string.str_RedeemBy));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            TextView message = (TextView) findViewById(R.id.txtRedeemDesc);
            if (!TextUtils.isEmpty(redeemInfo.getRedemptionMsg())) {
                message.setText(redeemInfo.getRedemptionMsg());
            } else {
                message.setText(getString(R.string.PostRedeem_RedemptionTxt));
            }
            try {
                // Ticks every 1000 ms with the time left.
                countDownTimer = new CountDownTimer(remainingMillis, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // When the layout has day views: 90,061,000 ms gives 90061 s, 1501 min, 25
                        // h and 1 day. That shows "01" with the singular day label and 01:01:01
                        // (25 % 24, 1501 % 60, 90061 % 60).
                        if (findViewById(R.id.RedemptionScreen_tv_days) != null && findViewById(R.id.dateTimeLabelDays) != null) {
                            long seconds, minutes, hours, days;
                            seconds = millisUntilFinished / 1000;
                            minutes = seconds / 60;
                            hours = minutes / 60;
                            days = hours / 24;

                            daysView = (TextView) findViewById(R.id.RedemptionScreen_tv_days);
                            daysLabelView = (TextView) findViewById(R.id.dateTimeLabelDays);
                            hoursView.setText(AppUtils.padTwoDigits((int) hours % 24));
                            secondsView.setText(AppUtils.padTwoDigits((int) seconds % 60));
                            minutesView.setText(AppUtils.padTwoDigits((int) minutes % 60));
                            if (days > 0) {
                                daysView.setVisibility(View.VISIBLE);
                                daysLabelView.setVisibility(View.VISIBLE);
                                if (String.valueOf(days).equals("1")) {
                                    // A single-digit day count gets a leading "0", such as 5 →
                                    // "05", while 12 stays "12".
                                    daysView.setText(String.valueOf(days).length() == 1 ? "0" + String.valueOf(days) : String.valueOf(days));
                                    daysLabelView.setText(getString(R.string.str_day));
                                } else {
                                    daysView.setText(String.valueOf(days).length() == 1 ? "0" + String.valueOf(days) : String.valueOf(days));
                                    daysLabelView.setText(getString(R.string.str_days));
                                }
                            } else {
                                // Under one day, the day number and its label are hidden.
                                daysView.setVisibility(View.GONE);
                                daysLabelView.setVisibility(View.GONE);
                            }
                        } else {
                            // Without day views, hours are not wrapped at 24, so 90,061,000 ms
                            // shows 25:01:01.
                            hoursView.setText(AppUtils.padTwoDigits((int) (millisUntilFinished / (3600 * 1000))));
                            minutesView.setText(AppUtils.padTwoDigits((int) ((millisUntilFinished / (60 * 1000)) % 60)));
                            secondsView.setText(AppUtils.padTwoDigits((int) ((millisUntilFinished / 1000) % 60)));
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            onTimerStarted();
        }

        showExpiryDate();
    }

    @Override
    protected void showExpiryDate() {


        try {
            // The expiry string is parsed with the pattern that dateFormatter picks for it, in the
            // time zone named by a resource, then shown in the device's default zone with the
            // post-redemption format.
            TimeZone tz = TimeZone.getTimeZone(getString(R.string.timeZoneDefault));
            SimpleDateFormat df = new SimpleDateFormat(dateFormatter.getDateFormatPattern(redeemInfo.getExpiringOn()));
            df.setTimeZone(tz);
            SimpleDateFormat postRedemptionFormat = new SimpleDateFormat(getString(R.string.date_postRedemptionFormat));
            postRedemptionFormat.setTimeZone(TimeZone.getDefault());
            // A parse failure is printed and leaves the date text unchanged. The outer catch
            // covers failures while building the formats, including a missing RedeemInfo.
            try {
                Date date = df.parse(redeemInfo.getExpiringOn());
                TextView tv = (TextView) findViewById(R.id.RedemptionScreen_tv_Date);
                tv.setText(" " + postRedemptionFormat.format(date));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
