/*
 * Returns an image file to the caller when capture is pressed. It writes a 64 by 64 light-grey PNG
 * into the cache directory and sends back its file Uri as a String. If the write fails, it returns
 * RESULT_CANCELED with no data.
 */
package com.galberia.aurelios;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the receipt camera: no camera is read here; "Take photo" writes a placeholder
 * image to the app's cache and returns its Uri as the String extra "imageUri".
 */
public class CustomCameraViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_view);
    }

    public void onCaptureClick(View view) {
        // The millisecond timestamp gives each capture its own file name.
        File photo = new File(getCacheDir(), "receipt_" + System.currentTimeMillis() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        // Try-with-resources closes the stream on both paths, and RESULT_OK is set only after the
        // PNG has been fully written.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("imageUri", Uri.fromFile(photo).toString()));
        finish();
    }
}
