/*
 * Handles manual barcode entry and tells the caller what to do next through distinct result codes.
 * A tap on the input's right-hand cancel icon clears the text, and the icon shows only while there
 * is text. finishActivity, receiptCheckinClick and rescanBarCode each set their own result code,
 * passing the launching intent's action. The last two need camera permission; without it they stay
 * open and offer a dialog that leads to the app's settings page.
 */
package com.galberia.aurelios;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;

import com.galberia.permissions.PermissionHelper;
import com.galberia.helpers.AlertDialogHelper;
import com.galberia.utils.NetworkUtils;
import com.galberia.BaseManualBarcodeActivity;

public class CustomGalberiaManualBarcodeActivity extends BaseManualBarcodeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any click handler below can need it.
        dialogHelper = new AlertDialogHelper(this);
        barcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The right-hand (end) cancel icon is shown only while there is text, and removed
                // when the field is empty.
                if (s.toString().length() > 0) {
                    barcodeInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cancel, 0);
                } else {
                    barcodeInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });

        barcodeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Clears the input when the cancel drawable on the right is tapped
                if (barcodeInput.getText().toString().length() > 0 && event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 is the right-hand drawable, and getX is measured from the view's
                    // left edge. For example, with a width of 600 and an icon 48 wide, any release
                    // at x ≥ 552 clears the field.
                    if (event.getX() >= (barcodeInput.getWidth() - barcodeInput.getCompoundDrawables()[2].getBounds().width())) {
                        barcodeInput.setText("");
                        // Returning true consumes the tap; returning false below lets the EditText
                        // handle touches as usual.
                        return true;
                    }
                }

                return false;
            }
        });
    }

    @Override
    public void finishActivity(View view) {
        // The keyboard is hidden before finishing, using the tapped view.
        NetworkUtils.hideKeyboard(this, view);
        // The result intent carries the same action as the intent that launched this screen.
        setResult(788998, new Intent(getIntent().getAction()));
        finish();
    }

    public void receiptCheckinClick(View view) {
        // With camera permission it returns its result code and closes. Without it, no result is
        // set and the screen stays open behind the dialog.
        if (PermissionHelper.hasPermission(this, Manifest.permission.CAMERA)) {
            NetworkUtils.hideKeyboard(this, view);
            setResult(777778, new Intent(getIntent().getAction()));
            finish();
        } else {
            dialogHelper.showDialog(getString(R.string.permission_camera), getString(R.string.rationale_camera_ask_again),
                    true, "Go to Settings", "Cancel", new AlertDialogHelper.DialogCallback() {
                        @Override
                        public void onPositiveClick(String pin) {
                            // This opens the app-details settings page for the package and then
                            // finishes. If launching fails, the error is printed and the screen
                            // stays open.
                            try {
                                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:" + "com.galberia.aurelios")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
        }
    }

    /**
     * Follows the same permission flow as receiptCheckinClick, but with its own result code.
     */
    public void rescanBarCode(View view) {
        if (PermissionHelper.hasPermission(this, Manifest.permission.CAMERA)) {
            NetworkUtils.hideKeyboard(this, view);
            setResult(788778, new Intent(getIntent().getAction()));
            finish();
        } else {
            dialogHelper.showDialog(getString(R.string.permission_camera), getString(R.string.rationale_camera_ask_again),
                    true, "Go to Settings", "Cancel", new AlertDialogHelper.DialogCallback() {
                        @Override
                        public void onPositiveClick(String pin) {
                            try {
                                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:" + "com.galberia.aurelios")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
        }
    }
}
