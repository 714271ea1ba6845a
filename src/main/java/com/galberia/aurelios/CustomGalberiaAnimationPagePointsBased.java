/*
 * Runs the check-in step of the points-based animation screen. initLayout reads the manual flag
 * and prepares the punch sound, the session and a CheckinHelper, and performCheckin sends the
 * check-in only when the application has a user. A successful check-in stores its details on the
 * session user, flags a refresh and opens the details screen, closing this one; an HTTP 406 reply
 * opens the manual barcode screen instead.
 */
package com.galberia.aurelios;

import android.content.Intent;
import android.os.Bundle;

import com.galberia.base.BaseGalberiaAnimationActivity;
import com.galberia.core.SessionManager;
import com.galberia.helpers.SoundHelper;
import com.galberia.models.CheckinDetails;
import com.galberia.utils.CheckinHelper;

import java.net.HttpURLConnection;

public class CustomGalberiaAnimationPagePointsBased extends BaseGalberiaAnimationActivity {

    private CheckinHelper checkinHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_galberia_animation);
        // The 'manual' extra defaults to false, and the value goes unchanged to
        // CheckinHelper.checkIn.
        isManual = getIntent().getBooleanExtra("manual", false);
        soundHelper = new SoundHelper(this);
        checkinHelper = new CheckinHelper(this);
        punchSoundId = soundHelper.loadSound(R.raw.three_hole_punch_press);
        session = (SessionManager) getApplicationContext();
    }

    @Override
    protected void startCheckinIfReady() {
        // Both the application instance and its user must exist; otherwise no check-in is sent and
        // nothing else happens here.
        if (MyApplication.getInstance() != null && MyApplication.getInstance().getUser() != null) {
            performCheckin();
        }
    }

    @Override
    protected void performCheckin() {
        checkinHelper.checkIn(isManual, new CheckinHelper.CheckinCallback() {
            @Override
            public void onCheckinSuccess(CheckinDetails checkinDetails) {
                session.getUser().setLastCheckinDetails(checkinDetails);
                SessionManager.getInstance().setRefreshRequired(true);
                showCheckinDetails(checkinDetails);
            }

            @Override
            public void onCheckinError(int errCode) {
                // Only HTTP 406 gets a reaction; any other error code is ignored and the screen
                // stays as it is.
                if (errCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                    Intent i = new Intent(CustomGalberiaAnimationPagePointsBased.this, CustomGalberiaManualBarcodeActivity.class);
                    startActivityForResult(i, 7004);
                }
            }
        });
    }

    @Override
    protected void showCheckinDetails(CheckinDetails checkinDetails) {
        Intent i = new Intent(getString(R.string.INTENT_CHECKIN_DETAILS));
        i.putExtra("EXTRA_Checkin_Detail", checkinDetails);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
}
