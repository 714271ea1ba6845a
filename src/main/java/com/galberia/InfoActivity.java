/*
 * About screen built in code without a layout: a vertical, centred pair of texts with the app name
 * and the installed version name.
 */
package com.galberia;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberia.aurelios.R;

/**
 * About screen (action INTENT_INFO): the app's name and version.
 */
public class InfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays empty if the lookup fails, so the version line still shows, with an empty value.
        String version = "";
        try {
            // Reads the versionName of this app's own package from the package manager.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView nameText = new TextView(this);
        nameText.setText(R.string.app_name);
        // 24 is in scaled pixels, the unit setTextSize(float) uses.
        nameText.setTextSize(24);
        TextView versionText = new TextView(this);
        versionText.setText(getString(R.string.str_version, version));
        layout.addView(nameText);
        layout.addView(versionText);
        setContentView(layout);
    }
}
