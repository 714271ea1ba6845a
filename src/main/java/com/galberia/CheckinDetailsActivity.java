/*
 * Shows the points a check-in earned and the balance after it, read from the serializable extra;
 * without the extra only the title shows. Done closes the screen.
 */
package com.galberia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galberia.aurelios.R;
import com.galberia.models.CheckinDetails;

import java.text.DecimalFormat;

/**
 * The result of a check-in (extra "EXTRA_Checkin_Detail"): the points it earned and the balance after it.
 */
public class CheckinDetailsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        CheckinDetails details = (CheckinDetails) getIntent().getSerializableExtra("EXTRA_Checkin_Detail");
        ((TextView) findViewById(R.id.details_title)).setText(R.string.str_checkin_done);
        if (details != null) {
            // "0.##" keeps at most two decimals and drops trailing zeros: 12.5 shows as "12.5",
            // 10.0 as "10", 3.456 as "3.46".
            DecimalFormat format = new DecimalFormat("0.##");
            ((TextView) findViewById(R.id.details_text)).setText(
                    getString(R.string.str_checkin_points, format.format(details.getPointsEarned())) + "\n"
                            + getString(R.string.str_checkin_balance, format.format(details.getTotalCredits())));
        }
    }

    public void onDoneClick(View view) {
        finish();
    }
}
