/*
 * Exercises the points screen against TestSupport's server. prepare starts the server with an
 * edited seed, loads the card as the landing does and optionally signs in. open builds the screen,
 * waits for the balance when someone is signed in and lets the animations end. Tests then read
 * views, preferences, SessionManager and the intents the screen starts. They cover the balance arc
 * and levels, pull to refresh, guest login and Facebook sign-up, Redeem through the store picker,
 * a pending POS check-in, profile completion, an offline start, a rejected session and the back
 * text. tearDown always stops the server.
 */
package com.galberia.aurelios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galberia.TransactionDetailsActivity;
import com.galberia.base.FacebookActivity;
import com.galberia.aurelios.adapters.RedeemableListAdapter;
import com.galberia.aurelios.utilities.AppUtils;
import com.galberia.aurelios.views.CustomSeekArc;
import com.galberia.constants.AppConstants;
import com.galberia.core.SessionManager;
import com.galberia.helpers.PrefsHelper;
import com.galberia.models.Card;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Consumer;

/**
 * The points screen (CustomHomeActivity on the SDK's BaseActivity) against the API replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Robolectric's application, used to reach PrefsHelper and system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** Starts the server (seed edited), loads the card as the landing does, signs Ann in when asked. */
    static void prepare(Consumer<JsonObject> editSeed, boolean signIn) {
        TestSupport.startServer(editSeed);
        // A one-element array lets both lambdas set the flag. Success and failure both end the
        // wait, so a failed card load cannot stall prepare for more than the limit.
        final boolean[] done = {false};
        Card.getCardBasedOnKey(RuntimeEnvironment.getApplication(), cards -> done[0] = true, e -> done[0] = true);
        assertTrue(TestSupport.idleUntil(() -> done[0], 10000));
        // Sign-in happens only after the card load has returned.
        if (signIn) {
            TestSupport.signIn();
        }
    }

    /**
     * Sets the first seeded user's points before the server starts; callers chain further edits
     * with andThen.
     */
    static Consumer<JsonObject> points(double points) {
        return seed -> seed.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("points", points);
    }

    /** Opens the screen and waits until the balance is in and the count and arc animations are over. */
    static ActivityController<CustomHomeActivity> open(Intent intent) {
        ActivityController<CustomHomeActivity> c = Robolectric.buildActivity(CustomHomeActivity.class, intent).setup();
        // Guests fetch no balance, so only a signed-in open waits for it, for up to 10 s.
        if (SessionManager.getInstance().getUser() != null) {
            assertTrue(TestSupport.idleUntil(() -> SessionManager.getInstance().getBalanceDetails() != null, 10000));
        }
        settle(c.get());
        return c;
    }

    static void settle(Activity a) {
        // Idles the main looper through 3 s of shadowed time, long enough for the point count and
        // arc animations to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void signedInShowsCountArcLevelsAndRedeem() {
        prepare(points(450), true);
        CustomHomeActivity a = open(new Intent()).get();
        assertEquals("450", text(a, R.id.txt_point));
        CustomSeekArc arc = a.findViewById(R.id.seekArc);
        // By the 320-degree rule traced in the next test, 160 degrees matches 50 points into a
        // 100-point level.
        assertEquals(160, arc.getProgress());
        assertEquals(50, arc.getPoints());
        assertEquals(20, arc.getStartAngle()); // the layout's SeekArc attributes, read by index
        assertEquals(SessionManager.getInstance().getCard().getFacebook_signup(), text(a, R.id.txtBonusPoints));
        ListView levels = a.findViewById(R.id.level_detail_layout);
        assertEquals(4, levels.getAdapter().getCount());
        assertEquals("START HERE", ((RedeemableListAdapter) levels.getAdapter()).getRedeemable(0).getName());
        assertTrue(a.findViewById(R.id.HomeScreen_B_GalberiaRedeem).isEnabled());
        assertEquals(20.0, MyApplication.getInstance().getRewardAmount(), 0.001);
        // The balance is also written to preferences as current_balance, and that value contains
        // the 450 on screen.
        assertTrue(PrefsHelper.getInstance(app).getString("current_balance").contains("450"));
    }

    @Test
    public void belowFirstTierFadesLevelsDisablesRedeemAndUsesPlainMarkWithoutDisplayMark() {
        // A zero display mark makes the screen use the plain redemptionMark of 30 instead.
        prepare(points(40).andThen(seed -> {
            seed.getAsJsonObject("card").addProperty("displayRedemptionMark", 0);
            seed.getAsJsonObject("card").addProperty("redemptionMark", 30);
        }), true);
        CustomHomeActivity a = open(new Intent()).get();
        // 40 mod 30 = 10 points into the level, 10 * 320 / 30 = 106.7 degrees
        assertEquals(107, ((CustomSeekArc) a.findViewById(R.id.seekArc)).getProgress());
        View redeem = a.findViewById(R.id.HomeScreen_B_GalberiaRedeem);
        // Below the first tier, Redeem is disabled and drawn at half alpha; the first level row
        // stays opaque while the next rows fade to 0.3.
        assertFalse(redeem.isEnabled());
        assertEquals(0.5f, redeem.getAlpha(), 0.001);
        assertEquals(10, MyApplication.getInstance().getPointsToNextReward());
        ListView levels = a.findViewById(R.id.level_detail_layout);
        assertEquals(1f, levels.getAdapter().getView(0, null, levels).getAlpha(), 0.001);
        assertEquals(0.3f, levels.getAdapter().getView(1, null, levels).getAlpha(), 0.001);

        // signed out and in again: the first visit loads the levels and the Redeem state once more
        MyApplication.getInstance().resetState();
        TestSupport.signIn();
        a = open(new Intent()).get();
        assertEquals(4, ((ListView) a.findViewById(R.id.level_detail_layout)).getAdapter().getCount());
        assertFalse(a.findViewById(R.id.HomeScreen_B_GalberiaRedeem).isEnabled());
    }

    @Test
    public void pullToRefreshFetchesNewBalanceAndGuestCannotPull() throws Exception {
        prepare(null, true);
        CustomHomeActivity a = open(new Intent()).get();
        assertEquals("70", text(a, R.id.txt_point));
        JsonObject ann = TestSupport.server.state().getAsJsonArray("users").get(0).getAsJsonObject();
        // Raising earned and points in the server's live state changes what the next balance fetch
        // returns, without restarting the server.
        ann.addProperty("earned", ann.get("earned").getAsDouble() + 30);
        ann.addProperty("points", 100);
        // SwipeRefreshLayout keeps its listener in a private field with no getter, so reflection
        // reads it; calling onRefresh runs the refresh as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        // The refresh is asynchronous; settle then lets the count animate up to 100.
        assertTrue(TestSupport.idleUntil(() -> SessionManager.getInstance().getBalanceDetails().getTotalCredits() == 100, 10000));
        settle(a);
        assertEquals("100", text(a, R.id.txt_point));

        // With the user cleared, the screen disables the pull and shows 0.
        SessionManager.getInstance().updateUser(null, true);
        CustomHomeActivity guest = open(new Intent()).get();
        assertFalse(guest.findViewById(R.id.swipe_refresh_layout).isEnabled());
        assertEquals("0", text(guest, R.id.txt_point));
    }

    @Test
    public void guestLogInCopiesFlagsAndEarnShowsLoginView() {
        prepare(null, false);
        // extraFromLogin on the opening intent is the flag that the Log In button passes on.
        Intent intent = new Intent().putExtra(AppUtils.extraFromLogin, true);
        CustomHomeActivity a = open(intent).get();
        // As a guest, Earn Points swaps the card layout for the login view.
        a.onclick_Handler(a.findViewById(R.id.HomeScreen_B_GalberiaRedeem_earnPoints));
        assertEquals(View.VISIBLE, a.findViewById(R.id.home_login_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.llCardLayout).getVisibility());
        a.findViewById(R.id.HomeScreen_B_LogIn).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(a.getString(R.string.INTENT_LOGIN), login.getAction());
        assertEquals("LogIn", login.getStringExtra("From"));
        // With a default of true, assertFalse passes only if the extra is present and false, not
        // merely missing.
        assertTrue(login.getBooleanExtra(AppUtils.extraFromLogin, false));
        assertFalse(login.getBooleanExtra(AppUtils.extraFromReward, true));
        assertTrue(a.isFinishing());

        // The isHideCard extra on its own also shows the login view.
        CustomHomeActivity hidden = open(new Intent().putExtra("isHideCard", true)).get();
        assertEquals(View.VISIBLE, hidden.findViewById(R.id.home_login_view).getVisibility());
    }

    @Test
    public void facebookSignUpOfNewProfileOpensInviteCode() {
        prepare(null, false);
        CustomHomeActivity a = open(new Intent()).get();
        a.findViewById(R.id.FBSignUp).performClick();
        ShadowActivity.IntentForResult fb = shadowOf(a).getNextStartedActivityForResult();
        // FBSignUp starts the Facebook screen for a result with request code 8888.
        assertEquals(8888, fb.requestCode);
        // Clearing the record keeps the Facebook intent out of the later peek, so the wait ends
        // only on what the result starts.
        shadowOf(a).clearNextStartedActivities();
        // A new Facebook profile signs up through the server and lands on the invite-code screen,
        // with the user saved from the result's email.
        shadowOf(a).receiveResult(fb.intent, Activity.RESULT_OK, new Intent().putExtra(FacebookActivity.EXTRA_ID, "fb77")
                .putExtra(FacebookActivity.EXTRA_EMAIL, "zoe@example.com")
                .putExtra(FacebookActivity.EXTRA_FIRST_NAME, "Zoe").putExtra(FacebookActivity.EXTRA_LAST_NAME, "Fox"));
        assertTrue(TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 10000));
        assertEquals(a.getString(R.string.INTENT_INVITE_CODE), shadowOf(a).getNextStartedActivity().getAction());
        assertEquals("zoe@example.com", SessionManager.getInstance().getUser().getEmailId());
    }

    @Test
    public void failedFacebookSignUpClosesTheProgressAndShowsTheError() {
        prepare(null, false);
        CustomHomeActivity a = open(new Intent()).get();
        a.findViewById(R.id.FBSignUp).performClick();
        ShadowActivity.IntentForResult fb = shadowOf(a).getNextStartedActivityForResult();
        // Stopping the server before the result arrives makes the sign-up request fail, which must
        // end in the no-connection alert.
        TestSupport.stopServer();
        shadowOf(a).receiveResult(fb.intent, Activity.RESULT_OK, new Intent().putExtra(FacebookActivity.EXTRA_ID, "fb78"));
        assertTrue(TestSupport.idleUntil(() -> a.getString(R.string.api_error_no_connection).equals(LoginTest.alert()), 10000));
    }

    @Test
    public void signedInRedeemOpensStorePickerThenRedeemScreen() {
        prepare(null, true);
        CustomHomeActivity a = open(new Intent()).get();
        // Signed-in Redeem resets the saved location id to -1 and opens the store picker for
        // result 7007; returning OK from it opens the redeem screen.
        a.onclick_Handler(a.findViewById(R.id.HomeScreen_B_GalberiaRedeem));
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(a.getString(R.string.INTENT_STORE_LIST), picker.intent.getAction());
        assertEquals(7007, picker.requestCode);
        assertEquals(-1, a.getSharedPreferences("current_user", Context.MODE_PRIVATE).getInt(a.getString(R.string.location_id), 0));
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        assertEquals(CustomRewardRedeemActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pendingPosCheckinFetchesBalanceThenOpensTransactionDetails() {
        prepare(null, true);
        // The flag is set before the screen starts, so its first balance fetch is followed by
        // opening the transaction details.
        PrefsHelper.getInstance(app).putBoolean(AppConstants.POS_CHECKIN_PENDING, true);
        // Built directly rather than through open, so the test can wait for the started intent
        // before the animations settle.
        CustomHomeActivity a = Robolectric.buildActivity(CustomHomeActivity.class, new Intent()).setup().get();
        assertTrue(TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 10000));
        settle(a);
        assertEquals("70", text(a, R.id.txt_point));
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(a.getString(R.string.INTENT_TRANSACTION_DETAILS), details.getAction());
        TransactionDetailsActivity t = Robolectric.buildActivity(TransactionDetailsActivity.class, details).setup().get();
        assertTrue(TestSupport.idleUntil(() -> text(t, R.id.details_text).contains("70"), 10000));
        // With a default of true, only a stored false passes, so the flow must have written the
        // flag back as false.
        assertFalse(PrefsHelper.getInstance(app).getBoolean(AppConstants.POS_CHECKIN_PENDING, true));
    }

    @Test
    public void incompleteProfileIsSentToProfileCompletion() {
        // An empty last name makes the profile incomplete, so Earn Points opens profile completion
        // for result 10.
        prepare(seed -> seed.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("lastName", ""), true);
        CustomHomeActivity a = open(new Intent()).get();
        a.onclick_Handler(a.findViewById(R.id.HomeScreen_B_GalberiaRedeem_earnPoints));
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(a.getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS), next.intent.getAction());
        assertEquals(10, next.requestCode);
    }

    @Test
    public void offlineShowsNoConnectionDialogInsteadOfFetching() {
        prepare(null, true);
        // With no active network, the screen's connection check fails at start.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CustomHomeActivity a = Robolectric.buildActivity(CustomHomeActivity.class, new Intent()).setup().get();
        // A plain idle is enough because nothing is fetched, and the balance stays null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(a.getString(R.string.str_no_connection_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, SessionManager.getInstance().getBalanceDetails());
    }

    @Test
    public void rejectedSessionSignsOutWithoutAlert() {
        prepare(null, true);
        // Gson's add replaces an existing member, so an empty tokens object drops the server's
        // token list and the stored access token is refused.
        TestSupport.server.state().add("tokens", new JsonObject());
        CustomHomeActivity a = Robolectric.buildActivity(CustomHomeActivity.class, new Intent()).setup().get();
        assertTrue(TestSupport.idleUntil(() -> SessionManager.getInstance().getUser() == null, 10000));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the progress dialog, no alert after it
        assertFalse(a.findViewById(R.id.swipe_refresh_layout).isEnabled());
    }

    @Test
    public void backTextAfterLoginGoesToLandingOtherwiseFinishes() {
        prepare(null, false);
        CustomHomeActivity a = open(new Intent()).get();
        // The flag is set after the screen opens, so only the back click sees it; that click
        // starts the landing screen and resets the flag to false.
        PrefsHelper.getInstance(app).putBoolean(AppUtils.extraFromLogin, true);
        a.findViewById(R.id.home_back).performClick();
        Intent landing = shadowOf(a).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
        // a new task, or the clear-task flag leaves the screens below in place
        assertTrue((landing.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(PrefsHelper.getInstance(app).getBoolean(AppUtils.extraFromLogin, true));
        // With the flag now false, back just finishes the screen and starts nothing.
        CustomHomeActivity b = open(new Intent()).get();
        b.findViewById(R.id.home_back).performClick();
        assertTrue(b.isFinishing());
        assertEquals(null, shadowOf(b).getNextStartedActivity());
    }
}
