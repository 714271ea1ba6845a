package com.galberia.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.aurelios.R;
import com.galberia.helpers.AlertDialogHelper;
import com.galberia.models.RedeemInfo;
import com.galberia.utils.DateFormatter;

/**
 * SDK base of the redemption code page: the app binds its views in initRedeemViews; the base
 * shows the code and works out the time left until the code expires.
 */
public abstract class BaseRedeemPostAnimationActivity extends FragmentActivity {

    protected AlertDialogHelper alertHelper;
    protected DateFormatter dateFormatter;
    protected TextView minutesView, secondsView, hoursView, daysView, daysLabelView;
    protected ImageView qrCodeView;
    protected RedeemInfo redeemInfo;
    protected long remainingMillis;
    protected CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRedeemViews();
    }

    protected void initRedeemViews() {
    }

    protected void showExpiryDate() {
    }

    /** The server sends the seconds the code has left. */
    protected long getRemainingMillis() {
        try {
            return Math.max(0L, Long.parseLong(redeemInfo.getExpiryTime()) * 1000L);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Shows the code as text and as a card image the cashier can read. */
    protected void displayRedemptionCode() {
        String code = redeemInfo.getRedemptionCode();
        TextView codeView = (TextView) findViewById(R.id.RedemptionScreen_tv_Code);
        if (codeView != null) {
            codeView.setText(code);
        }
        if (qrCodeView != null && code != null) {
            Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(72);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(code, 200, 224, paint);
            qrCodeView.setImageBitmap(bitmap);
            qrCodeView.setContentDescription(code);
        }
    }

    protected void onTimerStarted() {
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
