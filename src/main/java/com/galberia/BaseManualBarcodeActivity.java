/*
 * Lets the user type a receipt code instead of scanning it, and returns the code to the caller the
 * way a scan result is returned. The subclass must assign dialogHelper before an invalid code is
 * submitted.
 */
package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.galberia.aurelios.R;
import com.galberia.helpers.AlertDialogHelper;
import com.galberia.utils.NetworkUtils;

/**
 * Manual receipt-code entry: the typed code goes back to the caller as RESULT_OK with the extra
 * "SCAN_RESULT"; the screen's other buttons are the subclass's.
 */
public abstract class BaseManualBarcodeActivity extends FragmentActivity {

    protected AlertDialogHelper dialogHelper;
    protected EditText barcodeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_barcode);
        barcodeInput = (EditText) findViewById(R.id.barcode_input);
    }

    /** Submit button: a valid code is returned, anything else is refused with an alert. */
    public void submitBarcode(View view) {
        // Surrounding spaces are trimmed before validation, so "  123 " is checked and returned as
        // "123".
        String barcode = barcodeInput.getText().toString().trim();
        if (!NetworkUtils.isValidBarcode(barcode)) {
            dialogHelper.showAlert(getString(R.string.str_invalid_barcode));
            return;
        }
        NetworkUtils.hideKeyboard(this, view);
        // The result Intent reuses the launching Intent's action, so the caller reads the code
        // under the same key as a scan.
        setResult(RESULT_OK, new Intent(getIntent().getAction()).putExtra("SCAN_RESULT", barcode));
        finish();
    }

    public void finishActivity(View view) {
        // Cancelling returns no data.
        setResult(RESULT_CANCELED);
        finish();
    }
}
