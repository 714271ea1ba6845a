/*
 * Returns typed text to the caller in the shape of a scan result. The reply Intent reuses the
 * caller's action, carries the trimmed input as SCAN_RESULT and echoes the location-list flag
 * back. The SCREEN_TAG extra becomes the on-screen message. The other button ends the screen with
 * a custom result code and no scan data.
 */
package com.galberia.aurelios;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Stand-in for the camera barcode scanner (action com.google.zxing.client.android.SCAN): no camera
 * is read here; the code typed into the field is returned as "SCAN_RESULT", as a scan would be.
 * "Photo of receipt" returns result 777778, which asks the caller for the receipt camera.
 */
public class CustomZxingScannerActivity extends Activity {

    private EditText codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        codeInput = (EditText) findViewById(R.id.scanner_input);
        ((TextView) findViewById(R.id.scanner_message)).setText(getIntent().getStringExtra("SCREEN_TAG"));
    }

    public void onScanClick(View view) {
        Intent result = new Intent(getIntent().getAction());
        result.putExtra("SCAN_RESULT", codeInput.getText().toString().trim());
        // The flag comes back as it went in, and it defaults to false when the caller did not set
        // it.
        result.putExtra("EXTRA_Intent_From_Location_List",
                getIntent().getBooleanExtra("EXTRA_Intent_From_Location_List", false));
        setResult(RESULT_OK, result);
        finish();
    }

    public void onReceiptPhotoClick(View view) {
        setResult(777778, new Intent(getIntent().getAction()));
        finish();
    }
}
