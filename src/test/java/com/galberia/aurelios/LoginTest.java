/*
 * Robolectric tests that drive the login screen and the screens it leads to against the test
 * server, which is started before each test and stopped after it. Each test opens an activity from
 * an intent, types into fields and clicks buttons. It then waits with TestSupport.idleUntil for
 * the server round trip before checking alert and toast text, started intents, SessionManager
 * state and PrefsHelper flags. The card must be loaded into the session before any login screen is
 * built, because the login view shows a value from it. The alert, awaitStarted and pickDate
 * helpers each read only the latest dialog or the next started intent, so they must be called
 * right after the action they check.
 */
package com.galberia.aurelios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galberia.base.FacebookActivity;
import com.galberia.aurelios.utilities.AppUtils;
import com.galberia.core.SessionManager;
import com.galberia.helpers.PrefsHelper;
import com.galberia.models.Card;
import com.galberia.models.User;
import com.galberia.utils.SignupService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * Log in, sign up, Facebook sign-in, completing a Facebook profile, the invite-code and
 * birthday steps, and back from the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // The server has to be up before loadCard, because loadCard fetches the card from it.
        TestSupport.startServer();
        loadCard();
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp, so no server outlives its test.
        TestSupport.stopServer();
    }

    static void loadCard() {
        // Both callbacks are empty on purpose; the result is observed through SessionManager on
        // the next line instead.
        Card.getCardBasedOnKey(RuntimeEnvironment.getApplication(), cards -> { }, error -> { });
        // Fails the test if no card arrives within 10000 ms; fromExtraChoosesTheShownView compares
        // the login view's bonus text with this card.
        assertTrue(TestSupport.idleUntil(() -> SessionManager.getInstance().getCard() != null, 10000));
    }

    /**
     * Returns the message of the most recently shown AlertDialog, or null if none was shown; a
     * dialog stays the latest until another one appears, so after a click that shows nothing this
     * still returns the earlier message.
     */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Resolves resources with format arguments so expectations use the app's own text, e.g.
     * str_error_validfield filled with the first-name hint.
     */
    static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    static Intent awaitStarted(Activity activity) {
        // A one-element array lets the lambda hand out the intent; getNextStartedActivity removes
        // the intent it returns, so the first non-null one is kept and the polling ends.
        Intent[] started = new Intent[1];
        // The result of idleUntil is ignored, so after 10000 ms with nothing started this returns
        // null and the caller fails when it reads the intent.
        TestSupport.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
        return started[0];
    }

    /** Picks a date in the latest date dialog and confirms it. */
    static void pickDate(int year, int month0, int day) {
        // Assumes a date field was just clicked so the latest dialog is a DatePickerDialog; month0
        // is zero-based, so pickDate(1991, 2, 4) picks 4 March, which the birthday test reads back
        // as "1991/3/4".
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month0, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> true, 0);
    }

    /**
     * The action comes from the INTENT_LOGIN resource; "From" picks the shown view ("SignUp" or
     * "LogIn") and flag, when given, becomes a boolean extra set to true, e.g. extraFromReward;
     * setup() runs the activity through create, start and resume.
     */
    private static CustomGalberiaLoginActivity open(String from, String flag) {
        Intent intent = new Intent(str(R.string.INTENT_LOGIN));
        if (from != null) {
            intent.putExtra("From", from);
        }
        if (flag != null) {
            intent.putExtra(flag, true);
        }
        return Robolectric.buildActivity(CustomGalberiaLoginActivity.class, intent).setup().get();
    }

    /**
     * The id must name an EditText in that activity, or the cast fails.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The last name is always "Smith"; passing "" as phone leaves the phone field empty, which the
     * signup checks accept.
     */
    private static void fillSignup(Activity a, String first, String email, String password, String phone) {
        type(a, R.id.SignUpHome_et_FirstName, first);
        type(a, R.id.SignUpHome_et_LastName, "Smith");
        type(a, R.id.SignUpHome_et_Email, email);
        type(a, R.id.SignUpHome_et_Password, password);
        type(a, R.id.LoginHome_et_phoneNumber, phone);
    }

    /**
     * Signs in through SignupService directly, without any screen, so a Facebook account exists on
     * the server before a test opens the UI; the names are always "Bo" and "Ray", and email may be
     * null to create an account with no real email.
     */
    private static User facebookSignIn(String fbId, String email) {
        User[] user = new User[1];
        SignupService service = new SignupService(RuntimeEnvironment.getApplication());
        service.setSignupCallback(new SignupService.SignupCallback() {
            @Override
            public void onSuccess(User signedIn) {
                user[0] = signedIn;
            }

            @Override
            public void onFailure(String message) {
            }
        });
        service.facebookLogin(fbId, email, "Bo", "Ray");
        assertTrue(TestSupport.idleUntil(() -> user[0] != null, 10000));
        return user[0];
    }

    @Test
    public void fromExtraChoosesTheShownView() {
        CustomGalberiaLoginActivity signUp = open("SignUp", null);
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.LoginSignup_VIEW_SignUp).getVisibility());
        assertEquals(View.GONE, signUp.findViewById(R.id.LoginSignup_VIEW_Login).getVisibility());
        CustomGalberiaLoginActivity logIn = open("LogIn", null);
        assertEquals(View.VISIBLE, logIn.findViewById(R.id.LoginSignup_VIEW_Login).getVisibility());
        assertEquals(View.GONE, logIn.findViewById(R.id.LoginSignup_VIEW_SignUp).getVisibility());
        // The Login view's bonus-points text is the facebook_signup value of the card that setUp
        // loaded.
        assertEquals(SessionManager.getInstance().getCard().getFacebook_signup(), ((TextView)
                logIn.findViewById(R.id.LoginSignup_VIEW_Login).findViewById(R.id.txtBonusPoints)).getText().toString());
    }

    @Test
    public void skipReturnsToTheCallerOrGoesToLanding() {
        CustomGalberiaLoginActivity fromReward = open("LogIn", AppUtils.extraFromReward);
        // Opened with extraFromReward, Skip finishes back to the caller without starting anything
        // and sets the hideLogout preference.
        fromReward.findViewById(R.id.LoginHome_BTN_Skip).performClick();
        assertTrue(fromReward.isFinishing());
        assertNull(shadowOf(fromReward).getNextStartedActivity());
        assertTrue(PrefsHelper.getInstance(fromReward).getBoolean(AppUtils.extraHideLogout, false));

        CustomGalberiaLoginActivity plain = open("LogIn", null);
        plain.findViewById(R.id.LoginHome_BTN_Skip).performClick();
        // Without the reward flag, Skip opens LandingActivity.
        assertEquals(LandingActivity.class.getName(), shadowOf(plain).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInShowsTheServerMessageThenSignsInAndOpensLanding() {
        CustomGalberiaLoginActivity a = open("LogIn", null);
        type(a, R.id.LoginHome_et_Email, TestSupport.EMAIL);
        type(a, R.id.LoginHome_et_Password, "wrong-password");
        a.findViewById(R.id.LoginHome_BTN_Login).performClick();
        // The server's rejection message is shown verbatim in an alert, and the failed attempt
        // leaves no user in the session.
        assertTrue(TestSupport.idleUntil(() -> "Invalid email or password.".equals(alert()), 10000));
        assertNull(SessionManager.getInstance().getUser());

        // The same activity is reused: after the corrected password, the second attempt signs in,
        // stores a token, opens Landing and finishes.
        type(a, R.id.LoginHome_et_Password, TestSupport.PASSWORD);
        a.findViewById(R.id.LoginHome_BTN_Login).performClick();
        Intent started = awaitStarted(a);
        assertEquals(LandingActivity.class.getName(), started.getComponent().getClassName());
        assertNotNull(SessionManager.getInstance().getAccessToken());
        assertTrue(a.isFinishing());
    }

    @Test
    public void logInFromAnotherScreenReturnsToItWithHideLogout() {
        CustomGalberiaLoginActivity a = open("LogIn", AppUtils.extraFromLogin);
        type(a, R.id.LoginHome_et_Email, TestSupport.EMAIL);
        type(a, R.id.LoginHome_et_Password, TestSupport.PASSWORD);
        // With extraFromLogin a successful login finishes back to the opening screen instead of
        // starting Landing, and sets hideLogout.
        a.findViewById(R.id.LoginHome_BTN_Login).performClick();
        assertTrue(TestSupport.idleUntil(a::isFinishing, 10000));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(PrefsHelper.getInstance(a).getBoolean(AppUtils.extraHideLogout, false));
    }

    @Test
    public void signUpCreatesTheAccountAndOpensTheInviteCodeStep() {
        CustomGalberiaLoginActivity a = open("SignUp", null);
        // The empty phone is accepted, while a short one such as "12" is rejected in the next
        // test.
        fillSignup(a, "Cy", "cy@example.com", "secret9", "");
        a.findViewById(R.id.SignUpHome_BTN_SignUp).performClick();
        Intent started = awaitStarted(a);
        // The invite-code step is opened by action and is told, through extraFromLogin, that it
        // follows a login.
        assertEquals(str(R.string.INTENT_INVITE_CODE), started.getAction());
        assertTrue(started.getBooleanExtra(AppUtils.extraFromLogin, false));
        assertEquals("cy@example.com", SessionManager.getInstance().getUser().getEmailId());
        assertNotNull(SessionManager.getInstance().getAccessToken());
        assertTrue(a.isFinishing());
    }

    @Test
    public void signUpChecksStopAtTheFirstFailure() {
        CustomGalberiaLoginActivity a = open("SignUp", null);
        View submit = a.findViewById(R.id.SignUpHome_BTN_SignUp);
        // Each click reports only the first failing check, in this order: all fields filled, first
        // name, email, password length, phone; the test fixes one field per round to reach the
        // next message.
        submit.performClick();
        assertEquals(str(R.string.info_text_enterallfld), alert());
        // Every field now has a value, so the all-fields check passes and "Cy2" fails as a first
        // name before the bad email, short password and short phone are reached.
        fillSignup(a, "Cy2", "bad", "123", "12");
        submit.performClick();
        assertEquals(str(R.string.str_error_validfield, str(R.string.str_fname_hint)), alert());
        type(a, R.id.SignUpHome_et_FirstName, "Cy");
        submit.performClick();
        assertEquals(str(R.string.str_error_email), alert());
        type(a, R.id.SignUpHome_et_Email, "cy@example.com");
        submit.performClick();
        assertEquals(str(R.string.info_text_password_short), alert());
        type(a, R.id.SignUpHome_et_Password, "secret9");
        submit.performClick();
        assertEquals(str(R.string.str_error_phone), alert());

        a.findViewById(R.id.SignUpHome_tv_Birthdate).performClick();
        // A birth date in the future (year 2999) is refused with a toast, and the field stays
        // empty.
        pickDate(2999, 0, 1);
        assertEquals(str(R.string.str_valid_date), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) a.findViewById(R.id.SignUpHome_tv_Birthdate)).getText().toString());

        // Clearing the phone lets validation pass, so the next click reaches the network check,
        // which stops it with a toast.
        type(a, R.id.LoginHome_et_phoneNumber, "");
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit.performClick();
        assertEquals(str(R.string.no_network_access), ShadowToast.getTextOfLatestToast());
        // The always-false condition simply waits 300 ms, giving any request time to land before
        // the test checks that no user was created.
        TestSupport.idleUntil(() -> false, 300);
        assertNull(SessionManager.getInstance().getUser());
    }

    @Test
    public void facebookSignInOfANewProfileOpensTheInviteCodeStep() {
        CustomGalberiaLoginActivity a = open("LogIn", null);
        a.findViewById(R.id.LoginHome_BTN_FBSignUp).performClick();
        // The Facebook button starts an activity for result with request code 8888; the for-result
        // record and the plain started intent are read from separate queues.
        assertEquals(8888, shadowOf(a).getNextStartedActivityForResult().requestCode);
        Intent fbIntent = shadowOf(a).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), fbIntent.getComponent().getClassName());

        // The Facebook screen is built from the started intent and filled in, and its result is
        // then handed to the login screen as the system would deliver it.
        FacebookActivity fb = Robolectric.buildActivity(FacebookActivity.class, fbIntent).setup().get();
        type(fb, R.id.fb_et_Id, "fb-777");
        type(fb, R.id.fb_et_Email, "dee@example.com");
        type(fb, R.id.fb_et_FirstName, "Dee");
        type(fb, R.id.fb_et_LastName, "Fox");
        fb.findViewById(R.id.fb_BTN_Continue).performClick();
        shadowOf(a).receiveResult(fbIntent, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());

        Intent started = awaitStarted(a);
        assertEquals(str(R.string.INTENT_INVITE_CODE), started.getAction());
        // An unknown Facebook id creates a new account, marked as a new Facebook sign-up, and goes
        // to the invite-code step.
        assertTrue(SessionManager.getInstance().getUser().isNewFacebookSignUp());
        assertEquals("dee@example.com", SessionManager.getInstance().getUser().getEmailId());
    }

    /** Taps the Facebook button and hands the stand-in's answer back. */
    private static void facebookResult(CustomGalberiaLoginActivity a, Intent profile) {
        a.findViewById(R.id.LoginHome_BTN_FBSignUp).performClick();
        // Takes the for-result record off its queue; only the plain started intent is needed to
        // route the result.
        shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, profile);
    }

    @Test
    public void facebookSignInRoutesIncompleteAndReturningProfiles() {
        // Creating fb-888 with an email first makes the later sign-in a returning, complete
        // profile, which goes to Landing.
        facebookSignIn("fb-888", "eve@example.com");
        CustomGalberiaLoginActivity a = open("LogIn", null);
        Intent result = new Intent().putExtra(FacebookActivity.EXTRA_ID, "fb-888")
                .putExtra(FacebookActivity.EXTRA_EMAIL, "eve@example.com")
                .putExtra(FacebookActivity.EXTRA_FIRST_NAME, "Eve").putExtra(FacebookActivity.EXTRA_LAST_NAME, "Ng");
        facebookResult(a, result);
        assertEquals(LandingActivity.class.getName(), awaitStarted(a).getComponent().getClassName());

        CustomGalberiaLoginActivity b = open("LogIn", null);
        // fb-999 has no email and no existing account, so the profile is incomplete: the
        // edit-details screen opens and the login screen stays open.
        facebookResult(b, new Intent().putExtra(FacebookActivity.EXTRA_ID, "fb-999")
                .putExtra(FacebookActivity.EXTRA_FIRST_NAME, "Fay").putExtra(FacebookActivity.EXTRA_LAST_NAME, "Ng"));
        assertEquals(str(R.string.INTENT_EDIT_FACEBOOK_DETAILS), awaitStarted(b).getAction());
        assertFalse(b.isFinishing());
    }

    @Test
    public void completingAFacebookProfileSavesTheSecondaryEmailAndOpensInviteCode() {
        // A null email creates the account without a real email, so the form shows an empty,
        // editable email field.
        facebookSignIn("fb-555", null);
        CustomSignupFacebookActivity a = Robolectric.buildActivity(CustomSignupFacebookActivity.class).setup().get();
        // The first name is prefilled with "Bo", the name facebookSignIn always sends.
        assertEquals("Bo", ((EditText) a.findViewById(R.id.SignupFB_et_FirstName)).getText().toString());
        assertEquals("", ((EditText) a.findViewById(R.id.SignupFB_et_Email)).getText().toString());
        assertTrue(a.findViewById(R.id.SignupFB_et_Email).isEnabled());
        a.findViewById(R.id.SignupFB_BTN_Submit).performClick();
        // Submitting with the email empty is refused with the all-fields message.
        assertEquals(str(R.string.info_text_enterallfld), alert());

        type(a, R.id.SignupFB_et_Email, "gus@example.com");
        a.findViewById(R.id.SignupFB_BTN_Submit).performClick();
        Intent started = awaitStarted(a);
        assertEquals(str(R.string.INTENT_INVITE_CODE), started.getAction());
        // The typed address is stored as the secondary email, the new-sign-up flag is cleared, and
        // fromFbSignup is set in preferences.
        assertEquals("gus@example.com", SessionManager.getInstance().getUser().getSecondaryEmail());
        assertFalse(SessionManager.getInstance().getUser().isNewFacebookSignUp());
        assertTrue(PrefsHelper.getInstance(a).getBoolean(CustomHomeActivity.fromFbSignup, false));
    }

    @Test
    public void aFacebookAccountWithARealEmailHasItLocked() {
        facebookSignIn("fb-556", "hal@example.com");
        CustomSignupFacebookActivity a = Robolectric.buildActivity(CustomSignupFacebookActivity.class).setup().get();
        // When the account has a real email, the form shows it and disables the field so it can't
        // be changed.
        assertEquals("hal@example.com", ((EditText) a.findViewById(R.id.SignupFB_et_Email)).getText().toString());
        assertFalse(a.findViewById(R.id.SignupFB_et_Email).isEnabled());
    }

    @Test
    public void inviteCodeStepAsksForAMissingBirthdayAndSavesIt() {
        // Signs up through the service with an empty birthday, which skips the screen's checks so
        // the user reaches the invite step without a birthday.
        HashMap<String, String> params = new HashMap<>();
        params.put("user[first_name]", "Ida");
        params.put("user[last_name]", "Moss");
        params.put("user[email]", "ida@example.com");
        params.put("user[password]", "secret9");
        params.put("user[phone]", "");
        params.put("user[birthday]", "");
        new SignupService(RuntimeEnvironment.getApplication()).signup(params);
        assertTrue(TestSupport.idleUntil(() -> SessionManager.getInstance().getUser() != null, 10000));

        Intent invite = new Intent(str(R.string.INTENT_INVITE_CODE));
        // With no birthday on the user, the invite step starts CustomBirthdayActivity and finishes
        // itself.
        CustomInviteCodeActivity router = Robolectric.buildActivity(CustomInviteCodeActivity.class, invite).setup().get();
        Intent birthdayIntent = shadowOf(router).getNextStartedActivity();
        assertEquals(CustomBirthdayActivity.class.getName(), birthdayIntent.getComponent().getClassName());
        assertTrue(router.isFinishing());

        CustomBirthdayActivity birthday = Robolectric.buildActivity(CustomBirthdayActivity.class, birthdayIntent).setup().get();
        birthday.findViewById(R.id.Birthday_tv_Date).performClick();
        pickDate(1991, 2, 4);
        birthday.findViewById(R.id.Birthday_BTN_Save).performClick();
        assertEquals(LandingActivity.class.getName(), awaitStarted(birthday).getComponent().getClassName());
        // Month 2 picked zero-based is stored as March; the birthday is read back by signing in
        // again against the server.
        assertEquals("1991/3/4", TestSupport.signIn("ida@example.com", "secret9").getBirthday());
        // This chain didn't start from another screen, so Save opens Landing and hideLogout stays
        // false.
        assertFalse(PrefsHelper.getInstance(birthday).getBoolean(AppUtils.extraHideLogout, false));
    }

    @Test
    public void facebookSignUpFromInviteFriendsComesBackThereWithTheNewCode() {
        // The chain runs invite friends, home, login, Facebook result, invite code, birthday; each
        // screen is built from the intent the one before it started.
        ActivityController<CustomInviteFriendActivity> invite = Robolectric.buildActivity(CustomInviteFriendActivity.class).setup();
        invite.get().findViewById(R.id.btnGetStarted).performClick();
        CustomHomeActivity home = HomeTest.open(shadowOf(invite.get()).getNextStartedActivity()).get();
        home.findViewById(R.id.HomeScreen_B_SignUp).performClick();
        CustomGalberiaLoginActivity a = Robolectric.buildActivity(CustomGalberiaLoginActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        a.findViewById(R.id.SignUpHome_BTN_FBSignUp).performClick();
        // The result is delivered without first reading the for-result record, with a complete
        // profile for a new id.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra(FacebookActivity.EXTRA_ID, "fb-321")
                .putExtra(FacebookActivity.EXTRA_EMAIL, "jo@example.com")
                .putExtra(FacebookActivity.EXTRA_FIRST_NAME, "Jo").putExtra(FacebookActivity.EXTRA_LAST_NAME, "Lee"));

        CustomInviteCodeActivity router = Robolectric.buildActivity(CustomInviteCodeActivity.class, awaitStarted(a)).setup().get();
        CustomBirthdayActivity birthday = Robolectric.buildActivity(CustomBirthdayActivity.class,
                shadowOf(router).getNextStartedActivity()).setup().get();
        birthday.findViewById(R.id.Birthday_tv_Date).performClick();
        pickDate(1990, 4, 6);
        birthday.findViewById(R.id.Birthday_BTN_Save).performClick();
        // Unlike the plain birthday flow, here Save finishes back without starting Landing and
        // sets hideLogout.
        assertTrue(TestSupport.idleUntil(birthday::isFinishing, 10000));
        assertNull(shadowOf(birthday).getNextStartedActivity());
        assertTrue(PrefsHelper.getInstance(birthday).getBoolean(AppUtils.extraHideLogout, false));

        // Pausing and resuming the invite-friends screen makes it show the signed-in view with the
        // new user's referral code.
        invite.pause().resume();
        assertEquals(View.VISIBLE, invite.get().findViewById(R.id.viewInviteFriend).getVisibility());
        assertEquals(SessionManager.getInstance().getUser().getReferralCode(),
                ((TextView) invite.get().findViewById(R.id.InviteFrndInviteCode)).getText().toString());
    }

    @Test
    public void inviteCodeStepLetsAUserWithABirthdayGoOn() {
        // The default test user already has a birthday, so the invite step asks nothing.
        TestSupport.signIn();
        Intent invite = new Intent(str(R.string.INTENT_INVITE_CODE)).putExtra(AppUtils.extraFromLogin, true);
        CustomInviteCodeActivity fromLogin = Robolectric.buildActivity(CustomInviteCodeActivity.class, invite).setup().get();
        // With extraFromLogin the step finishes immediately, starts nothing and sets hideLogout.
        assertTrue(fromLogin.isFinishing());
        assertNull(shadowOf(fromLogin).getNextStartedActivity());
        assertTrue(PrefsHelper.getInstance(fromLogin).getBoolean(AppUtils.extraHideLogout, false));

        CustomInviteCodeActivity plain = Robolectric.buildActivity(CustomInviteCodeActivity.class).setup().get();
        // Without the extra, the step goes on to Landing.
        assertEquals(LandingActivity.class.getName(), shadowOf(plain).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOpensHomeUnlessFromTheRewardFlow() {
        CustomGalberiaLoginActivity a = open("LogIn", null);
        // Back opens home by action with isHideCard set and finishes the login screen.
        a.onBackPressed();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(str(R.string.INTENT_HOME), home.getAction());
        assertTrue(home.getBooleanExtra("isHideCard", false));
        assertTrue(a.isFinishing());

        CustomGalberiaLoginActivity reward = open("LogIn", AppUtils.extraFromReward);
        // In the reward flow, Back only finishes.
        reward.onBackPressed();
        assertNull(shadowOf(reward).getNextStartedActivity());
        assertTrue(reward.isFinishing());
    }
}
