/*
 * Collects a birthday and saves it on the user's profile. Tapping the date text opens DatePicker,
 * whose confirm callback fills both the birthday field and the text. Save refuses an empty
 * birthday; otherwise it sends a UserUpdateRequest holding only that field. It then stores the
 * returned User in SessionManager and either closes or goes to landing, depending on the login
 * extra. The birthday field is the only state that picking and saving share.
 */
package com.galberia.aurelios;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.aurelios.datepicker.DatePicker;
import com.galberia.aurelios.utilities.AppUtils;
import com.galberia.core.NetworkClient;
import com.galberia.core.SessionManager;
import com.galberia.helpers.AlertDialogHelper;
import com.galberia.helpers.PrefsHelper;
import com.galberia.models.User;
import com.galberia.network.VolleyErrorParser;
import com.galberia.requests.UserUpdateRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Birthday step that the invite-code screen opens for a user without one: pick the date, save it
 * on the user, then go on as the invite-code screen does.
 */
public class CustomBirthdayActivity extends FragmentActivity {

    private TextView birthdateText;
    /**
     * Slash form "yyyy/M/d" from DatePicker; null until a date is confirmed, which is what
     * saveBirthday checks.
     */
    private String birthday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday);
        birthdateText = (TextView) findViewById(R.id.Birthday_tv_Date);
        birthdateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickBirthday();
            }
        });
        findViewById(R.id.Birthday_BTN_Save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBirthday();
            }
        });
    }

    private void pickBirthday() {
        Calendar calendar = Calendar.getInstance();
        // The dialog opens 13 years before today in the dash form that DatePicker.show parses: on
        // day 5 of month 3 of year Y, the default is "(Y-13)-3-5". A min age of 1 makes one year
        // ago the latest date that can be picked.
        new DatePicker.Builder(this, new DatePicker.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int monthOfYear, int dayOfMonth, String picked) {
                birthday = picked;
                birthdateText.setText(picked);
            }
        }).setConfirmText("CONFIRM").setCancelText("CANCEL").setMinAge(1)
                .setDefaultDate((calendar.get(Calendar.YEAR) - 13) + "-" + (calendar.get(Calendar.MONTH) + 1)
                        + "-" + calendar.get(Calendar.DAY_OF_MONTH))
                .build().show(this);
    }

    private void saveBirthday() {
        // Nothing is sent until a date has been confirmed.
        if (TextUtils.isEmpty(birthday)) {
            new AlertDialogHelper(this).showAlert(getString(R.string.account_pick_birthday));
            return;
        }
        Map<String, String> fields = new HashMap<String, String>();
        UserUpdateRequest.addParam("birthday", birthday, fields);
        // On success the server's User replaces the session user before moving on. On failure the
        // parsed Volley error is shown and the screen stays, so Save can be pressed again.
        NetworkClient.getInstance().addToRequestQueue(new UserUpdateRequest(this, fields, new Response.Listener<User>() {
            @Override
            public void onResponse(User user) {
                SessionManager.getInstance().updateUser(user, true);
                goOn();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new AlertDialogHelper(CustomBirthdayActivity.this).showAlert(new VolleyErrorParser(error).getErrorMessage());
            }
        }, String.valueOf(System.currentTimeMillis()), null));
    }

    /**
     * As the invite-code screen: from a login the hide-logout flag is set and this screen closes,
     * back to the screen that asked for the login; otherwise landing follows.
     */
    private void goOn() {
        // The extra defaults to false, so an intent without it leads to landing.
        if (getIntent().getBooleanExtra(AppUtils.extraFromLogin, false)) {
            PrefsHelper.getInstance(this).putBoolean(AppUtils.extraHideLogout, true);
            finish();
        } else {
            AppUtils.navigateToLanding(this);
        }
    }
}
