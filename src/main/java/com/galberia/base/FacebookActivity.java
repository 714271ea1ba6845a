/*
 * Form screen that collects a profile (id, e-mail, first and last name) and hands it back as an
 * activity result. Continue checks the id and returns the trimmed values under the EXTRA_ keys
 * with RESULT_OK. Cancel returns RESULT_CANCELED with no data, and pressing back does the same by
 * platform default.
 */
package com.galberia.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galberia.aurelios.R;

/**
 * STAND-IN for the Facebook sign-in (a sign-in service that is not rebuilt here). Instead of the
 * Facebook SDK it shows a small form for the profile that Facebook would hand back (id, e-mail,
 * first and last name) and returns it as the activity result. The SDK then signs in with it at
 * the API replacement (SignupService.facebookLogin). Started for request 8888.
 */
public class FacebookActivity extends Activity {

    /**
     * The caller reads the result under these keys, so changing a value breaks the code that reads
     * it.
     */
    public static final String EXTRA_ID = "fb_id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_FIRST_NAME = "first_name";
    public static final String EXTRA_LAST_NAME = "last_name";

    private EditText idField;
    private EditText emailField;
    private EditText firstNameField;
    private EditText lastNameField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook);
        idField = (EditText) findViewById(R.id.fb_et_Id);
        emailField = (EditText) findViewById(R.id.fb_et_Email);
        firstNameField = (EditText) findViewById(R.id.fb_et_FirstName);
        lastNameField = (EditText) findViewById(R.id.fb_et_LastName);
        // The field lookups must come after setContentView, or findViewById returns null.
        findViewById(R.id.fb_BTN_Continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnProfile();
            }
        });
        findViewById(R.id.fb_BTN_Cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * A profile needs its id; the e-mail may be left out, as Facebook allows.
     */
    private void returnProfile() {
        // Trimmed first, so an id made only of spaces counts as empty.
        String id = idField.getText().toString().trim();
        if (TextUtils.isEmpty(id)) {
            // The screen stays open and shows the error on the id field.
            idField.setError(getString(R.string.info_text_enterallfld));
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_ID, id);
        // Empty fields are sent as empty strings, never null.
        data.putExtra(EXTRA_EMAIL, emailField.getText().toString().trim());
        data.putExtra(EXTRA_FIRST_NAME, firstNameField.getText().toString().trim());
        data.putExtra(EXTRA_LAST_NAME, lastNameField.getText().toString().trim());
        setResult(RESULT_OK, data);
        finish();
    }
}
