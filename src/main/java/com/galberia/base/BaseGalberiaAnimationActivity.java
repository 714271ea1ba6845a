/*
 * Base for the check-in screen. onCreate sets the layout, starts the punch animation and sound,
 * and posts startCheckinIfReady to run once PUNCH_MILLIS have passed. Subclasses fill in
 * performCheckin and may override initLayout, startCheckinIfReady and showCheckinDetails. A code
 * returned for request 7004 is stored on this activity's own intent and checked in at once,
 * without the delay. The static animate method is shared with the redeem screen.
 */
package com.galberia.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.galberia.aurelios.R;
import com.galberia.core.SessionManager;
import com.galberia.helpers.SoundHelper;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.CheckinReceipt;
import com.galberia.utils.CheckinHelper;

/**
 * Check-in (punch) screen: plays the punch animation and sound, then checks in. A code typed on
 * the manual entry screen (request 7004) is checked in again the same way.
 */
public abstract class BaseGalberiaAnimationActivity extends FragmentActivity {

    /** Length of the punch animation; the check-in starts when it ends. */
    protected static final long PUNCH_MILLIS = 1200;

    /**
     * Becomes true once a code has come back for request 7004.
     */
    protected boolean isManual;
    protected SoundHelper soundHelper;
    protected int punchSoundId;
    protected SessionManager session;

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        animate(this, R.string.str_checking_in);
        // soundHelper and punchSoundId are read only here, so a subclass must assign them in
        // initLayout, the one hook that runs before this check; otherwise no sound plays.
        if (soundHelper != null) {
            soundHelper.playSound(punchSoundId);
        }
        // The delay equals the animation length, so the check-in starts as the punch ends.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCheckinIfReady();
            }
        }, PUNCH_MILLIS);
    }

    /** Shows the text and runs the punch animation on the animation layout's views (check-in and redeem). */
    static void animate(Activity activity, int textId) {
        TextView text = (TextView) activity.findViewById(R.id.animation_text);
        if (text != null) {
            text.setText(textId);
        }
        View image = activity.findViewById(R.id.animation_image);
        if (image != null) {
            // Shrinks the image to 80% around its centre for 600 ms, then one reversed repeat of
            // 600 ms brings it back, so the whole punch takes 1200 ms, as long as PUNCH_MILLIS.
            ScaleAnimation punch = new ScaleAnimation(1f, 0.8f, 1f, 0.8f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            punch.setDuration(PUNCH_MILLIS / 2);
            punch.setRepeatCount(1);
            punch.setRepeatMode(ScaleAnimation.REVERSE);
            image.startAnimation(punch);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending check-in so that it cannot run after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected void initLayout() {
        setContentView(R.layout.activity_galberia_animation);
    }

    protected void startCheckinIfReady() {
        // The default checks in at once; a subclass can override this to wait for something first.
        performCheckin();
    }

    protected void performCheckin() {
    }

    protected void showCheckinDetails(CheckinDetails checkinDetails) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7004) {
            if (resultCode == RESULT_OK && data != null && data.getStringExtra("SCAN_RESULT") != null) {
                CheckinReceipt receipt = new CheckinReceipt();
                receipt.setBarcode(data.getStringExtra("SCAN_RESULT"));
                receipt.setValidationType(Card.ValidationType.BAR_CODE);
                // Written onto this activity's own intent, so code that later calls getIntent sees
                // the typed code and the manual flag.
                getIntent().putExtra(CheckinHelper.EXTRA_RECEIPT, receipt);
                getIntent().putExtra("manual", true);
                isManual = true;
                performCheckin();
            } else {
                // A cancelled or empty result closes the screen; results for other request codes
                // are ignored.
                finish();
            }
        }
    }
}
