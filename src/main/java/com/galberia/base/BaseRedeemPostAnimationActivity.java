/*
 * Base for the page that shows a redemption code. Subclasses bind the view fields and redeemInfo
 * in initRedeemViews, then use getRemainingMillis to start their countDownTimer and
 * displayRedemptionCode to show the code as text and as a QR image. The timer belongs to the
 * subclass, but onDestroy here cancels it. redeemInfo must be set before either helper is called.
 */
package com.galberia.base;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.aurelios.R;
import com.galberia.helpers.AlertDialogHelper;
import com.galberia.models.RedeemInfo;
import com.galberia.utils.DateFormatter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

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
            // Example: "90" gives 90000 ms and "-5" gives 0. Text that is not a number, or null,
            // makes parseLong throw NumberFormatException, which also gives 0.
            return Math.max(0L, Long.parseLong(redeemInfo.getExpiryTime()) * 1000L);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Shows the code as text and as a QR code the cashier can scan. */
    protected void displayRedemptionCode() {
        String code = redeemInfo.getRedemptionCode();
        TextView codeView = (TextView) findViewById(R.id.RedemptionScreen_tv_Code);
        if (codeView != null) {
            codeView.setText(code);
        }
        // With a null code the text view is left empty and no QR image is drawn.
        if (qrCodeView != null && code != null) {
            try {
                // Encoded at a requested 400 by 400 pixels. The bitmap takes the matrix's own
                // size, and each module becomes one black or white pixel.
                BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
                Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
                for (int x = 0; x < matrix.getWidth(); x++) {
                    for (int y = 0; y < matrix.getHeight(); y++) {
                        bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                qrCodeView.setImageBitmap(bitmap);
                qrCodeView.setContentDescription(code);
            } catch (WriterException e) {
                // An encoding failure leaves the image empty instead of showing an older code.
                qrCodeView.setImageDrawable(null);
            }
        }
    }

    protected void onTimerStarted() {
    }

    @Override
    protected void onDestroy() {
        // Stops ticks that would otherwise update the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
