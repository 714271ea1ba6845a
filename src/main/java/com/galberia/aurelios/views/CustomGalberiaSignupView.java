/*
 * A signup form view built on BaseSignupView. It checks name, email, password and the optional
 * phone locally, then sends them with the birthday and any card number to the signup service.
 * Clicking initialFocusField submits when the network is reachable. The last name field's editor
 * action moves focus to the email, or to the password when email is disabled. The date callback
 * rejects future dates, and the clear button id resets both the shown date and the stored
 * birthday. On success the invite code screen opens and the hosting activity, cast to
 * CustomGalberiaLoginActivity, finishes.
 */
package com.galberia.aurelios.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galberia.aurelios.CustomGalberiaLoginActivity;
import com.galberia.aurelios.R;
import com.galberia.aurelios.utilities.AppUtils;
import com.galberia.core.SessionManager;
import com.galberia.helpers.AlertDialogHelper;
import com.galberia.utils.ValidationUtils;
import com.galberia.utils.DateFormatter;
import com.galberia.utils.NetworkUtils;
import com.galberia.utils.SignupService;
import com.galberia.models.User;
import com.galberia.views.BaseSignupView;

import java.util.Calendar;
import java.util.HashMap;

public class CustomGalberiaSignupView extends BaseSignupView implements View.OnClickListener {
  /**
   * Kept so the anonymous listeners and openInviteCode can reach the host; openInviteCode casts it
   * to CustomGalberiaLoginActivity.
   */
  private Context context;
  private EditText phoneField;
  DateFormatter dateFormatter;
  /**
   * Sent as user[card_number] only when non-empty.
   */
  public String cardNumber;
  Calendar today;
  Calendar selectedDate;
  private TextView bonusPointsText;
  public CustomGalberiaSignupView(Context context,AttributeSet attrs) {
    super(context,attrs);
    this.context = context;
    bonusPointsText = (TextView) findViewById(R.id.txtBonusPoints);
    dateFormatter = new DateFormatter(context);
    initialFocusField.requestFocus();
    phoneField = (EditText) findViewById(R.id.LoginHome_et_phoneNumber);
    lastNameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Done, next, go and previous all move focus; returning false still lets the default
        // editor action run.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT ||
            actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_PREVIOUS) {
          // When email can't be edited, focus skips to the password and the keyboard is hidden;
          // otherwise focus moves to the email and the keyboard stays.
          if (!emailField.isEnabled()) {
            firstNameField.clearFocus();
            lastNameField.clearFocus();
            emailField.clearFocus();
            passwordField.requestFocus();
            NetworkUtils.hideKeyboard(context, lastNameField);
          } else {
            firstNameField.clearFocus();
            lastNameField.clearFocus();
            emailField.requestFocus();
          }
        }

        return false;
      }
    });
    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
    initialFocusField.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hideKeyboard();
        // Without network no request is made; only a short toast is shown.
        if (NetworkUtils.isNetworkAvailable(context)) {
          submitSignup();
        } else {
          Toast.makeText(context, context.getString(R.string.no_network_access), Toast.LENGTH_SHORT).show();
        }
      }
    });
    setupKeyboardListener();
    // The card must already be in the session when this view is built.
    bonusPointsText.setText(SessionManager.getInstance().getCard().getFacebook_signup());
  }


  private void setupKeyboardListener() {
    final View signupView = findViewById(R.id.signupView);
    signupView.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            Rect r = new Rect();
            signupView.getWindowVisibleDisplayFrame(r);
            int screenHeight = signupView.getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - r.bottom;

            // With a root height of 2400, a frame bottom of 2400 gives a hidden height of 0, not
            // above 360, so the keyboard counts as closed and the button shows.
            if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
              // keyboard is opened
              findViewById(R.id.SignUpHome_BTN_FBSignUp).setVisibility(View.GONE);
            }
            else {
              // keyboard is closed
              findViewById(R.id.SignUpHome_BTN_FBSignUp).setVisibility(View.VISIBLE);
            }
          }
        });
  }


  @Override protected void onContinue() {
    openInviteCode();
  }

  /**
   * The context must be a CustomGalberiaLoginActivity, or these casts throw.
   */
  private void openInviteCode() {
    // The target comes from an action string resource; the from_login extra travels with it, and
    // the current activity is finished after the start.
    Intent in = new Intent(this.context.getString(R.string.INTENT_INVITE_CODE));
    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    in.putExtra(AppUtils.extraFromLogin, true);
    ((CustomGalberiaLoginActivity) context).startActivity(in);
    ((CustomGalberiaLoginActivity) context).finish();
  }

  @Override public void onClick(View view) {
    // Clearing only the text would leave the old value in birthday, which submitSignup sends.
    if (view.getId() == R.id.view_button_clear_birthdate_text) {
      birthdateText.setText("");
      birthday = "";
    }
  }

  /**
   * Checks year, then month, then day against today: the same year and month with a day one past
   * today is rejected with a long toast, while today itself is accepted.
   */
  @Override protected void onDateSelected(int year, int monthOfYear, int dayOfMonth) {
    today = Calendar.getInstance();
    int curYear = today.get(Calendar.YEAR);
    int curMonth = today.get(Calendar.MONTH);
    int curDay = today.get(Calendar.DAY_OF_MONTH);
    //set the selected date to calendar object
    selectedDate = Calendar.getInstance();
    selectedDate.set(year, monthOfYear, dayOfMonth);
    // monthOfYear is zero-based like Calendar.MONTH, so both sides compare on the same scale.
    if ((!((year > curYear) || (monthOfYear > curMonth && year == curYear) || (dayOfMonth > curDay && year == curYear
        && monthOfYear == curMonth)))) {
      displayDate(year, monthOfYear, dayOfMonth);
    } else {
      Toast.makeText(context, context.getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
    }
  }

  @Override public void displayDate(int selectedYear, int selectedMonth, int selectedDay) {
    // Stored year first with a one-based month and no zero padding, e.g. month index 0 and day 5
    // end in "/1/5"; the day-first copy is formatted for display with the dateFormat5 pattern.
    birthday = selectedYear + "/" + (selectedMonth + 1) + "/"
        + selectedDay;
    String dayFirstDate = selectedDay + "/" + (selectedMonth + 1) + "/"
        + selectedYear;
    birthdateText.setText(dateFormatter.formatDate(context, dayFirstDate, getResources().getString(R.string.dateFormat5)));
  }
  @Override public void submitSignup() {
    // Checks run in order and stop at the first failure, each showing one alert.
    if (ValidationUtils.hasEmptyField(emailField, firstNameField, lastNameField, passwordField)) {
      alertDialogHelper.showAlert(getResources().getString(R.string.info_text_enterallfld));
      return;
    }
    // Parentheses anywhere are removed and outer whitespace trimmed before validation, e.g. "
    // (Ann) " becomes "Ann"; the last name below is handled the same way.
    String firstName = firstNameField.getText().toString().contains("(") || firstNameField.getText().toString().contains(")") ? firstNameField.getText().toString().trim().replace("(", "").replace(")", "") : firstNameField.getText().toString().trim();
    if (!ValidationUtils.isValidName(firstName)) {
      alertDialogHelper.showAlert(context.getString(R.string.str_error_validfield,
          context.getString(R.string.str_fname_hint)));
      return;
    }
    String lastName = lastNameField.getText().toString().contains("(") || lastNameField.getText().toString().contains(")") ? lastNameField.getText().toString().trim().replace("(", "").replace(")", "") : lastNameField.getText().toString().trim();
    if (!ValidationUtils.isValidName(lastName)) {
      alertDialogHelper.showAlert(context.getString(R.string.str_error_validfield,
          context.getString(R.string.str_lname_hint)));
      return;
    }
    String email = emailField.getText().toString();
    if (!ValidationUtils.isValidEmail(email)) {
      alertDialogHelper.showAlert(context.getString(R.string.str_error_email));
      return;
    }
    String password = passwordField.getText().toString();
    // Needs at least six characters; the password is not trimmed, so spaces count.
    if (password.length() < 6) {
      alertDialogHelper.showAlert(getResources().getString(R.string.info_text_password_short));
      return;
    }
    String phone = "" + phoneField.getText();
    // Phone is optional: empty passes, but if present it needs ten or more characters, so 9 digits
    // are rejected.
    if (!TextUtils.isEmpty(phone) && phone.length() < 10) {
      alertDialogHelper.showAlert(getResources().getString(R.string.str_error_phone));
      return;
    }
    // On success onContinue opens the invite code screen; on failure the service's error text is
    // shown in an alert.
    signupService.setSignupCallback(new SignupService.SignupCallback() {
      @Override
      public void onSuccess(User user) {
        onContinue();
      }

      @Override
      public void onFailure(String error) {
        alertDialogHelper.showAlert(error);
      }
    });

    // Keys use the bracketed user[...] form; phone is sent even when empty and birthday is sent as
    // it stands.
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("user[first_name]", firstName);
    params.put("user[last_name]", lastName);
    params.put("user[email]", email);
    params.put("user[password]", password);
    params.put("user[phone]", phone);
    params.put("user[birthday]", birthday);
    if (!TextUtils.isEmpty(cardNumber)) {
      params.put("user[card_number]", cardNumber);
    }
    signupService.signup(params);
  }

}
