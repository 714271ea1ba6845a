/*
 * Covers the points-based redemption flow screen by screen: the reward-level carousel, the redeem
 * animation screen that sends the request, the page that shows the code with its countdown, and
 * the account history list. Each test seeds a local server through signedInWith, where the only
 * user gets a points balance and optional extra seed data, then signs in so the screens read that
 * session. Time-driven behaviour such as carousel scrolling, animations and the countdown is
 * advanced with idle, which moves the main looper's clock forward. Results are read from views,
 * started intents, the session's RedeemInfo and the server's live state.
 */
package com.galberia.aurelios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galberia.AccountHistoryActivity;
import com.galberia.core.SessionManager;
import com.galberia.models.Card;
import com.galberia.models.RedeemInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.function.Consumer;

/** Choosing a reward level, the redeem animation, the code page and the account history. */
@RunWith(RobolectricTestRunner.class)
public class RedeemTest {

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * The seeded user is the first entry of the users array. The same accessor also reads the
     * server's live state after requests.
     */
    private static JsonObject ann(JsonObject seed) {
        return seed.getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /** Ann, signed in, with the given points and the seed's tiers 50/$5, 100/$10, 200/$20. */
    private static void signedInWith(int points, Consumer<JsonObject> moreSeed) {
        // The seed is edited inside the start callback, so the balance is in place for the sign-in
        // that follows. A null moreSeed adds nothing further.
        TestSupport.startServer(seed -> {
            ann(seed).addProperty("points", points);
            if (moreSeed != null) {
                moreSeed.accept(seed);
            }
        });
        TestSupport.signIn();
    }

    /**
     * Builds the start intent the carousel would send, aimed explicitly at the animation activity.
     * The points extra is a double, matching what the carousel sends (read with getDoubleExtra
     * below).
     */
    private static Intent redeemIntent(double points, int redeemableId) {
        Context app = RuntimeEnvironment.getApplication();
        return new Intent(app.getString(R.string.INTENT_REDEEM_ANIMATION)).setClass(app, CustomGalberiaRedeemAnimationPointBased.class)
                .putExtra("PointsToRedeem", points).putExtra("RedeemableId", redeemableId);
    }

    /**
     * Advances the main looper's clock by the given seconds and runs every task that falls due,
     * which drives delayed UI work. Zero runs only what is already pending.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private CustomRewardRedeemActivity openCarousel() {
        signedInWith(120, null);
        // A one-element array lets the callback set the flag from inside the lambda. The error
        // callback does nothing, so a failed load shows up as the wait below timing out.
        final boolean[] done = {false};
        Card.getCardBasedOnKey(RuntimeEnvironment.getApplication(), cards -> {
            // The carousel reads its levels from the first card's redeemables stored on the
            // application.
            MyApplication.getInstance().setRedeemableItems(cards.get(0).getRedeemables());
            done[0] = true;
        }, e -> { });
        assertTrue(TestSupport.idleUntil(() -> done[0], 10000));
        // 120 points cover the $10 level; the store picker stored store 1
        MyApplication.getInstance().setRewardAmount(10);
        // Stores location 1 under the location_id key in the current_user preferences, which later
        // arrives as the LocationId extra.
        RuntimeEnvironment.getApplication().getSharedPreferences("current_user", Context.MODE_PRIVATE).edit()
                .putInt(RuntimeEnvironment.getApplication().getString(R.string.location_id), 1).commit();
        CustomRewardRedeemActivity activity = Robolectric.buildActivity(CustomRewardRedeemActivity.class).setup().get();
        // One second lets the carousel settle on its first level before the test moves it.
        idle(1);
        return activity;
    }

    @Test
    public void centredAffordableLevelIsConfirmedAndOpensTheRedeemAnimation() {
        CustomRewardRedeemActivity activity = openCarousel();
        RecyclerView carousel = activity.findViewById(R.id.reward_recyler_view);
        // The first level shows 5.00 and 50 POINTS, matching the 50/$5 tier.
        assertEquals("5.00", ((TextView) carousel.getChildAt(0).findViewById(R.id.txt_amount)).getText());
        assertEquals("50 POINTS", ((TextView) carousel.getChildAt(0).findViewById(R.id.txt_points)).getText());

        // One step forward centres the $10 level, which needs 100 points and is therefore
        // affordable with 120. The two seconds let the scroll finish.
        activity.moveForward(null);
        idle(2);
        Button redeem = activity.findViewById(R.id.btnRedeem);
        assertTrue(redeem.isEnabled());
        redeem.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("10.00"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the tasks the confirm button posted, so the start intent exists before it is read.
        idle(0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.INTENT_REDEEM_ANIMATION), next.getAction());
        // PointsToRedeem carries the dollar value 10.0, not the 100 points. It travels with level
        // id 2, the formatted value and the location 1 stored earlier.
        assertEquals(10.0, next.getDoubleExtra("PointsToRedeem", 0), 0.001);
        assertEquals(2, next.getIntExtra("RedeemableId", 0));
        assertEquals("10.00", next.getStringExtra("RedeemValue"));
        assertEquals(1, next.getIntExtra("LocationId", -1));
    }

    @Test
    public void levelAboveTheBalanceIsFadedAndATapShowsTheMaxRedeemAlert() {
        CustomRewardRedeemActivity activity = openCarousel();
        // Two steps centre the $20 level, which needs 200 points against a balance of 120.
        activity.moveForward(null);
        idle(2);
        activity.moveForward(null);
        idle(2);
        Button redeem = activity.findViewById(R.id.btnRedeem);
        assertFalse(redeem.isEnabled());
        assertEquals(0.5f, redeem.getAlpha(), 0.001);

        // The disabled, half-faded button still handles the click. The alert names 10.00, the
        // largest level the balance covers, and no activity is started.
        redeem.performClick();
        assertEquals(activity.getString(R.string.max_redeem_alert_msg, "10.00"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void redemptionSpendsThePointsStoresTheCodeAndOpensTheCodePage() {
        signedInWith(120, null);
        // Location 2 is stored so the test can check that it reaches the server's redemption
        // record.
        RuntimeEnvironment.getApplication().getSharedPreferences("current_user", Context.MODE_PRIVATE).edit()
                .putInt(RuntimeEnvironment.getApplication().getString(R.string.location_id), 2).commit();
        CustomGalberiaRedeemAnimationPointBased activity = Robolectric.buildActivity(
                CustomGalberiaRedeemAnimationPointBased.class, redeemIntent(10.0, 2)).setup().get();
        // the check-in's punch animation runs while the redemption is sent
        assertEquals(activity.getString(R.string.str_redeeming), ((TextView) activity.findViewById(R.id.animation_text)).getText());
        // The activity finishes once the server has answered and the code page has been started.
        assertTrue(TestSupport.idleUntil(() -> activity.isFinishing(), 10000));

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.INTENT_REDEEM_POST_ANIMATION), page.getAction());
        RedeemInfo info = SessionManager.getInstance().getCurrentSession().getRedeemInfo();
        // A six-character code is issued, and the level's 100 points are taken: 120 − 100 leaves
        // 20.
        assertEquals(6, info.getRedemptionCode().length());
        assertEquals("$10 Reward", info.getRedeemedRewardName());
        assertEquals(20, ann(TestSupport.server.state()).get("points").getAsInt());
        assertEquals(2, ann(TestSupport.server.state()).getAsJsonArray("redemptions").get(0).getAsJsonObject().get("locationId").getAsInt());
    }

    @Test
    public void aHeldActiveCodeGives406WhoseButtonOpensTheHistory() {
        signedInWith(120, null);
        // The first $5 redemption succeeds and leaves an active code in the session.
        Robolectric.buildActivity(CustomGalberiaRedeemAnimationPointBased.class, redeemIntent(5.0, 1)).setup();
        assertTrue(TestSupport.idleUntil(() -> SessionManager.getInstance().getCurrentSession().getRedeemInfo() != null, 10000));

        CustomGalberiaRedeemAnimationPointBased again = Robolectric.buildActivity(
                CustomGalberiaRedeemAnimationPointBased.class, redeemIntent(5.0, 1)).setup().get();
        // Drops whatever the second activity started during setup, so the next started activity
        // read below can only come from the dialog button.
        shadowOf(again).clearNextStartedActivities();
        // With a code already active, the server refuses the second request. Its message is shown
        // in the error dialog along with a View Code button.
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You already have an active code. Use it before redeeming again.",
                ((TextView) dialog.findViewById(R.id.redemption_tv_errormsg)).getText());
        Button viewCode = dialog.findViewById(R.id.redemption_btn_help);
        assertEquals(again.getString(R.string.str_ViewCode), viewCode.getText());

        viewCode.performClick();
        assertEquals(again.getString(R.string.INTENT_ACCOUNT_HISTORY), shadowOf(again).getNextStartedActivity().getAction());
        assertTrue(again.isFinishing());
        // Only the first redemption was charged: 120 − 50 leaves 70.
        assertEquals(70, ann(TestSupport.server.state()).get("points").getAsInt());
    }

    @Test
    public void otherRedeemErrorsOfferTheHelpScreen() {
        // A balance of 70 cannot pay for the 100-point level, so the request fails and the error
        // dialog offers help instead of the code.
        signedInWith(70, null);
        CustomGalberiaRedeemAnimationPointBased activity = Robolectric.buildActivity(
                CustomGalberiaRedeemAnimationPointBased.class, redeemIntent(10.0, 2)).setup().get();
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
        Button help = ShadowDialog.getLatestDialog().findViewById(R.id.redemption_btn_help);
        assertEquals(activity.getString(R.string.str_need_help), help.getText());

        help.performClick();
        assertEquals(CustomFeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds a redeemable code that expires secondsLeft from now. expiryTime holds the remaining
     * seconds and expiringOn holds an ISO-8601 instant without fractions; Gson's fromJson accepts
     * the single quotes and bare names.
     */
    private static RedeemInfo code(long secondsLeft) {
        return new Gson().fromJson("{redemptionCode:'482913',codeStatus:'redemption_redeemable',expiryTime:'" + secondsLeft
                + "',expiringOn:'" + Instant.now().plusSeconds(secondsLeft).truncatedTo(ChronoUnit.SECONDS)
                + "',redeemedRewardName:'$10 Reward',redemptionMsg:'Show this code.'}", RedeemInfo.class);
    }

    @Test
    public void codePageShowsTheCodeAndCountsDownInDaysAndBackReturnsToTheList() {
        Context app = RuntimeEnvironment.getApplication();
        // Opening from the redemption list passes the code in the intent instead of reading it
        // from the session.
        Intent fromList = new Intent(app, CustomGalberiaRedeemPostAnimationPage.class)
                .putExtra(app.getString(R.string.INTENT_Extra_isFromRedemptionList), true)
                .putExtra(app.getString(R.string.INTENT_Extra_RedeemInfo), code(90061));
        CustomGalberiaRedeemPostAnimationPage page = Robolectric.buildActivity(CustomGalberiaRedeemPostAnimationPage.class, fromList).setup().get();
        // 90061 seconds is 86400 + 3600 + 61, one day and one hour with about a minute over. After
        // one second the countdown therefore shows 01 days with the singular label, and 01 hours.
        idle(1);
        assertEquals("482913", ((TextView) page.findViewById(R.id.RedemptionScreen_tv_Code)).getText());
        assertEquals("Redeem for $10 Reward", ((TextView) page.findViewById(R.id.RedemptionScreen_tv_RedemptionTxt)).getText());
        assertEquals("Show this code.", ((TextView) page.findViewById(R.id.txtRedeemDesc)).getText());
        assertFalse(((TextView) page.findViewById(R.id.RedemptionScreen_tv_Date)).getText().toString().trim().isEmpty());
        assertEquals("01", ((TextView) page.findViewById(R.id.RedemptionScreen_tv_days)).getText());
        assertEquals("day", ((TextView) page.findViewById(R.id.dateTimeLabelDays)).getText());
        assertEquals("01", ((TextView) page.findViewById(R.id.RedemptionScreen_tv_TimerHours)).getText());

        // When reached from the list, back only finishes the page and starts no other screen.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void codePageAfterARedeemReadsTheSessionAndDoneGoesToLanding() {
        // With no intent extras, the page reads the code from the current session.
        SessionManager.getInstance().getCurrentSession().setRedeemInfo(code(1800));
        CustomGalberiaRedeemPostAnimationPage page = Robolectric.buildActivity(CustomGalberiaRedeemPostAnimationPage.class).setup().get();
        idle(1);
        TextView seconds = page.findViewById(R.id.RedemptionScreen_tv_TimerSec);
        // 1800 seconds less the idled second leaves 29 full minutes.
        assertEquals("29", ((TextView) page.findViewById(R.id.RedemptionScreen_tv_TimerMins)).getText());
        String before = seconds.getText().toString();
        // One more second must change the seconds display, which proves the countdown ticks.
        idle(1);
        assertFalse(before.equals(seconds.getText().toString()));

        // The Done handler, called directly with a null view.
        page.launchLandingScreen(null);
        assertEquals(LandingActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountHistoryListsCheckinsAndRedemptionsNewestFirstWithTheCode() {
        // Seeds one check-in from a day ago worth 10 points, plus one $5 redemption with code
        // 654321 through OffersTest.addRedemption.
        signedInWith(120, seed -> {
            JsonObject checkin = new JsonObject();
            checkin.addProperty("checkinId", 1);
            checkin.addProperty("barcode", "RCPT000001");
            checkin.addProperty("pointsEarned", 10);
            checkin.addProperty("createdAt", Instant.now().minus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString());
            JsonArray checkins = new JsonArray();
            checkins.add(checkin);
            ann(seed).add("checkins", checkins);
            OffersTest.addRedemption(seed, "654321", "$5 Reward", 20);
        });
        AccountHistoryActivity history = Robolectric.buildActivity(AccountHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.history_list);
        // The history loads asynchronously, so the wait is for both entries. The redemption row
        // comes first and shows its code, and the check-in row starts with its points.
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2, 10000));
        assertTrue(list.getAdapter().getItem(0).toString().contains("654321"));
        assertTrue(list.getAdapter().getItem(1).toString().startsWith("Check-in: 10"));
    }
}
