/*
 * Inflates the sign-up layout and keeps its fields for subclasses, which do the submitting in
 * submitSignup with the shared SignupService and AlertDialogHelper. Tapping the birthday text
 * opens a DatePicker. Its choice passes through onDateSelected to displayDate, which stores the
 * "yyyy/M/d" string in birthday and shows it.
 */
package com.galberia.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberia.aurelios.R;
import com.galberia.aurelios.datepicker.DatePicker;
import com.galberia.helpers.AlertDialogHelper;
import com.galberia.utils.NetworkUtils;
import com.galberia.utils.SignupService;

/**
 * SDK sign-up form. Tapping the birthday opens a date picker whose choice goes to onDateSelected
 * (0-based month); the clear control goes to the view's own click listener when it has one.
 */
public abstract class BaseSignupView extends LinearLayout {

    /** The submit button. */
    protected View initialFocusField;
    protected EditText firstNameField;
    protected EditText lastNameField;
    protected EditText emailField;
    protected EditText passwordField;
    protected TextView birthdateText;
    /** Sent as user[birthday]: "yyyy/M/d", "" when cleared. */
    protected String birthday = "";
    protected AlertDialogHelper alertDialogHelper;
    protected SignupService signupService;

    public BaseSignupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating comes before the lookups that follow, because they search the inflated
        // children.
        inflate(context, R.layout.view_signup, this);
        initialFocusField = findViewById(R.id.SignUpHome_BTN_SignUp);
        firstNameField = (EditText) findViewById(R.id.SignUpHome_et_FirstName);
        lastNameField = (EditText) findViewById(R.id.SignUpHome_et_LastName);
        emailField = (EditText) findViewById(R.id.SignUpHome_et_Email);
        passwordField = (EditText) findViewById(R.id.SignUpHome_et_Password);
        birthdateText = (TextView) findViewById(R.id.SignUpHome_tv_Birthdate);
        alertDialogHelper = new AlertDialogHelper(context);
        signupService = new SignupService(context);
        // The clear button gets a listener only when the concrete subclass implements
        // OnClickListener itself. Otherwise taps on it do nothing.
        if (this instanceof OnClickListener) {
            findViewById(R.id.view_button_clear_birthdate_text).setOnClickListener((OnClickListener) this);
        }
        birthdateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Both casts require the view's context to be an Activity. With any other context
                // the tap throws ClassCastException.
                new DatePicker.Builder((Activity) getContext(), new DatePicker.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int monthOfYear, int dayOfMonth, String picked) {
                        // Subtracting one hands onDateSelected the 0-based month it takes, and
                        // displayDate adds the one back. So a picker month of 3 is stored as
                        // ".../3/...".
                        onDateSelected(year, monthOfYear - 1, dayOfMonth);
                    }
                }).build().show((Activity) getContext());
            }
        });
    }

    protected void hideKeyboard() {
        // Hides the keyboard by way of this view's window rather than a particular field.
        NetworkUtils.hideKeyboard(getContext(), this);
    }

    /**
     * Implementations read the fields and birthday, then send them through signupService.
     */
    public abstract void submitSignup();

    /** Called once the account is created and signed in. */
    protected void onContinue() {
    }

    /**
     * The default only displays the date. Overrides can check it first, and they must call
     * displayDate for birthday to change.
     */
    protected void onDateSelected(int year, int monthOfYear, int dayOfMonth) {
        displayDate(year, monthOfYear, dayOfMonth);
    }

    public void displayDate(int year, int monthOfYear, int dayOfMonth) {
        // No zero padding: year 1990, monthOfYear 2 and day 5 give "1990/3/5".
        birthday = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
        birthdateText.setText(birthday);
    }
}
