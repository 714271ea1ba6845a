/*
 * Robolectric tests of the offers list, the reward detail pager, the store-picker redeem path and
 * OfferAdapter's expiry labels. addRedemption seeds the first user's redemption codes with expiry
 * times relative to now. openSignedIn starts the server with two live codes and one expired code,
 * signs in and waits for the reward grid to fill. Tests read recycler children, started intents
 * and their extras, badge counts and the server's state after reloads, and tearDown stops the
 * server.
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
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galberia.BaseNewsOffersDetailActivity;
import com.galberia.adapters.OfferAdapter;
import com.galberia.aurelios.utilities.AppUtils;
import com.galberia.badges.BadgeCounts;
import com.galberia.helpers.PrefsHelper;
import com.galberia.models.RedeemInfo;
import com.galberia.models.UserReward;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;

/** The offers list with active codes, the reward grid and the reward detail pager. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** Gives Ann a redemption whose code expires after the given minutes (negative: expired). */
    static void addRedemption(JsonObject seed, String code, String name, long minutes) {
        // Each call appends to the first user's redemptions, creating the array on first use; ids
        // are 900 plus the count so far, so the three codes in openSignedIn get 900, 901 and 902.
        JsonObject user = seed.getAsJsonArray("users").get(0).getAsJsonObject();
        if (!user.has("redemptions")) {
            user.add("redemptions", new JsonArray());
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", 900 + user.getAsJsonArray("redemptions").size());
        r.addProperty("redemptionCode", code);
        // The expiry is written as an ISO-8601 instant truncated to seconds, e.g. 25 minutes from
        // now or, with -5, already past.
        r.addProperty("expiringOn", Instant.now().plus(minutes, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS).toString());
        r.addProperty("redeemedRewardName", name);
        r.addProperty("redemptionMsg", "Show it");
        r.addProperty("pointsSpent", 50);
        r.addProperty("createdAt", Instant.now().toString());
        user.getAsJsonArray("redemptions").add(r);
    }

    /** Signs Ann in with two active codes (the later one first) and an expired one, opens the list. */
    private CustomOfferListActivity openSignedIn() {
        TestSupport.startServer(seed -> {
            // The later-expiring code is seeded first, so the list showing the 10-minute code
            // first proves it sorts by expiry rather than keeping server order.
            addRedemption(seed, "222222", "$10 Reward", 25);
            addRedemption(seed, "111111", "$5 Reward", 10);
            addRedemption(seed, "000000", "Old", -5);
        });
        TestSupport.signIn();
        CustomOfferListActivity activity = Robolectric.buildActivity(CustomOfferListActivity.class).setup().get();
        // The activity loads asynchronously, so this waits until the grid exists and has at least
        // one child.
        assertTrue(TestSupport.idleUntil(() -> grid(activity) != null && grid(activity).getChildCount() > 0, 10000));
        return activity;
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static RecyclerView codes(Activity activity) {
        return activity.findViewById(R.id.active_redemption_recyler_view);
    }

    @Test
    public void guestSeesGetStartedWhichOpensHome() {
        TestSupport.startServer();
        CustomOfferListActivity activity = Robolectric.buildActivity(CustomOfferListActivity.class).setup().get();
        ViewGroup logoutView = activity.findViewById(R.id.logoutView);
        assertEquals(View.VISIBLE, logoutView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loggedIn_view).getVisibility());

        // The Get Started button is reached by position, as the second child of the logged-out
        // view.
        logoutView.getChildAt(1).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.INTENT_HOME), home.getAction());
        assertTrue(home.getBooleanExtra("isHideCard", false));
        // The home intent carries both isHideCard and extraFromLogin, so it is opened on behalf of
        // this screen.
        assertTrue(home.getBooleanExtra(AppUtils.extraFromLogin, false));
    }

    @Test
    public void signedInSeesActiveCodesEarliestFirstAboveTheOpenRewards() {
        CustomOfferListActivity activity = openSignedIn();
        // Only the two unexpired codes are shown; the code that expired 5 minutes ago is left out.
        assertTrue(TestSupport.idleUntil(() -> codes(activity).getChildCount() == 2, 5000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.active_redemption_view).getVisibility());
        // The 10-minute "$5 Reward" comes before the 25-minute "$10 Reward".
        assertEquals("$5 Reward", ((TextView) codes(activity).getChildAt(0).findViewById(R.id.txt_redemption_name)).getText());
        assertEquals("$10 Reward", ((TextView) codes(activity).getChildAt(1).findViewById(R.id.txt_redemption_name)).getText());

        // the expired reward is dropped; the open one shows its expiry label
        assertEquals(1, grid(activity).getAdapter().getItemCount());
        View tile = grid(activity).getChildAt(0);
        assertEquals("Free Coffee", ((TextView) tile.findViewById(R.id.txt_offer_title)).getText());
        assertTrue(((TextView) tile.findViewById(R.id.txt_offer_expiry)).getText().toString().startsWith("Expires "));
        assertEquals(View.GONE, activity.findViewById(R.id.NoNewsOfferInfo).getVisibility());
        // the landing's offers card reads these counts
        assertEquals(2, BadgeCounts.getAllTimeOfferCount(activity));
        assertEquals(1, BadgeCounts.getRewardCount(activity));

        // a reload that finds no active codes and no offers leaves only the empty state
        JsonObject ann = TestSupport.server.state().getAsJsonArray("users").get(0).getAsJsonObject();
        ann.add("redemptions", new JsonArray());
        ann.add("rewards", new JsonArray());
        // The reload is triggered by calling onResume directly, with extraForSelFav set true.
        PrefsHelper.getInstance(activity).putBoolean(AppUtils.extraForSelFav, true);
        activity.onResume();
        assertTrue(TestSupport.idleUntil(() -> activity.findViewById(R.id.NoNewsOfferInfo).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, activity.findViewById(R.id.active_redemption_view).getVisibility());
    }

    @Test
    public void nothingToShowShowsTheEmptyState() {
        // The first user's rewards are emptied before the server starts, and no redemptions are
        // seeded.
        TestSupport.startServer(seed -> seed.getAsJsonArray("users").get(0).getAsJsonObject().add("rewards", new JsonArray()));
        TestSupport.signIn();
        CustomOfferListActivity activity = Robolectric.buildActivity(CustomOfferListActivity.class).setup().get();
        View empty = activity.findViewById(R.id.NoNewsOfferInfo);
        assertTrue(TestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, activity.findViewById(R.id.active_redemption_view).getVisibility());
        // With nothing to show, both the active-code section and the header are hidden while the
        // empty message is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.header_layout).getVisibility());
    }

    @Test
    public void tappingAnActiveCodeOpensItsCodePage() {
        CustomOfferListActivity activity = openSignedIn();
        assertTrue(TestSupport.idleUntil(() -> codes(activity).getChildCount() == 2, 5000));
        // The first card is the earliest-expiring code, 111111.
        codes(activity).getChildAt(0).performClick();

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.INTENT_REDEEM_POST_ANIMATION), page.getAction());
        assertTrue(page.getBooleanExtra(activity.getString(R.string.INTENT_Extra_isFromRedemptionList), false));
        RedeemInfo info = (RedeemInfo) page.getSerializableExtra(activity.getString(R.string.INTENT_Extra_RedeemInfo));
        assertEquals("111111", info.getRedemptionCode());
        // the card shows the code page's expiry text
        Activity codePage = Robolectric.buildActivity(CustomGalberiaRedeemPostAnimationPage.class, page).setup().get();
        // The card's label is "Expires" joined directly to the code page's date text, with no
        // space added between them.
        assertEquals("Expires" + ((TextView) codePage.findViewById(R.id.RedemptionScreen_tv_Date)).getText(),
                ((TextView) codes(activity).getChildAt(0).findViewById(R.id.txt_redemption_expiry)).getText().toString());
    }

    @Test
    public void tappingARewardOpensItsDetailMarksItReadAndRedeemGoesThroughTheStorePicker() {
        CustomOfferListActivity list = openSignedIn();
        grid(list).getChildAt(0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(CustomNewsOffersV2DetailActivity.class.getName(), open.getComponent().getClassName());
        // Clears the queue of started intents so later reads return only what the detail screen
        // starts.
        shadowOf(list).clearNextStartedActivities();

        ActivityController<CustomNewsOffersV2DetailActivity> controller = Robolectric.buildActivity(CustomNewsOffersV2DetailActivity.class, open).setup();
        CustomNewsOffersV2DetailActivity detail = controller.get();
        // Runs pending main-looper work so the pager's page is laid out before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Free Coffee", ((TextView) detail.findViewById(R.id.fragment_newsdetailv2_title)).getText());
        assertEquals("A free coffee of any size with your next order.",
                ((TextView) detail.findViewById(R.id.fragment_newsdetailv2_desc)).getText());
        assertTrue(((TextView) detail.findViewById(R.id.fragment_newsdetailv2_date)).getText().toString().startsWith("Expires "));
        JsonObject reward = TestSupport.server.state().getAsJsonArray("users").get(0).getAsJsonObject()
                .getAsJsonArray("rewards").get(0).getAsJsonObject();
        // Opening the detail marks the reward read on the server; the wait ends once readAt is no
        // longer JSON null.
        assertTrue(TestSupport.idleUntil(() -> !reward.get("readAt").isJsonNull(), 10000));

        detail.findViewById(R.id.fragment_newsdetailv2_btnRedeem).performClick();
        // Redeem first asks for confirmation; accepting it starts the store list for result with
        // request code 7007.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(detail.getString(R.string.INTENT_STORE_LIST), picker.intent.getAction());
        assertEquals(7007, picker.requestCode);

        // Any successful store pick leads to the redeem animation for reward 501.
        shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        Intent redeem = shadowOf(detail).getNextStartedActivity();
        assertEquals(detail.getString(R.string.INTENT_REDEEM_ANIMATION), redeem.getAction());
        assertTrue(redeem.getBooleanExtra(detail.getString(R.string.str_reward_intent), false));
        UserReward chosen = (UserReward) redeem.getSerializableExtra(detail.getString(R.string.str_extra_serializable_reward));
        assertEquals(501, chosen.getId());
        // recreated (turned) while the store list was open, the screen still redeems that reward
        controller.recreate();
        // After recreation the result is delivered by request code directly, and the screen still
        // redeems reward 501, so the chosen reward outlives the recreation.
        shadowOf(controller.get()).callOnActivityResult(7007, Activity.RESULT_OK, new Intent());
        assertEquals(501, ((UserReward) shadowOf(controller.get()).getNextStartedActivity()
                .getSerializableExtra(detail.getString(R.string.str_extra_serializable_reward))).getId());

        // with the held codes used up, the redeem animation redeems the reward: the server no longer offers it
        TestSupport.server.state().getAsJsonArray("users").get(0).getAsJsonObject().add("redemptions", new JsonArray());
        Robolectric.buildActivity(CustomGalberiaRedeemAnimationPointBased.class, redeem).setup();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.server.state().getAsJsonArray("users").get(0).getAsJsonObject()
                .getAsJsonArray("rewards").size() == 1, 10000));
    }

    @Test
    public void redeemOfflineOnlyShowsAToast() {
        // Gson's lenient parsing accepts the unquoted names and single quotes; readAt is already
        // set on this reward.
        UserReward reward = new Gson().fromJson("{id:501,redeemableId:1,name:'Free Coffee',readAt:'x'}", UserReward.class);
        ArrayList<UserReward> items = new ArrayList<>();
        items.add(reward);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CustomNewsOffersV2DetailActivity.class)
                .putExtra(BaseNewsOffersDetailActivity.EXTRA_ITEMS, items);
        CustomNewsOffersV2DetailActivity detail = Robolectric.buildActivity(CustomNewsOffersV2DetailActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connectivity is cut only after the screen is built, so just the Redeem click meets the
        // offline state.
        shadowOf(cm).setActiveNetworkInfo(null);

        detail.findViewById(R.id.fragment_newsdetailv2_btnRedeem).performClick();
        // Offline, Redeem shows only the unable-to-connect toast: no confirmation dialog appears
        // and nothing is started.
        assertEquals(detail.getString(R.string.str_unableToConnect), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /** OfferAdapter's labels: whole hours left, 24 still counting as today; past offers are dropped. */
    @Test
    public void expiryLabelsByHoursLeft() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<UserReward> rewards = new ArrayList<>();
        // Six offers from 3 hours to 10 days ahead, plus one that ended an hour ago; 24 hours 30
        // minutes is 24 whole hours and still reads Today, while 30 hours reads Tomorrow.
        long[] minutesLeft = {3 * 60, 24 * 60 + 30, 30 * 60, 72 * 60, 10 * 24 * 60, -60};
        for (long minutes : minutesLeft) {
            rewards.add(new Gson().fromJson("{endDateTZ:'" + Instant.now().plus(minutes, ChronoUnit.MINUTES)
                    .truncatedTo(ChronoUnit.SECONDS) + "'}", UserReward.class));
        }
        // setRewards changes the passed list in place: it drops past offers and sets each
        // remaining offer's expiry label.
        new OfferAdapter(context, position -> { }).setRewards(rewards);

        // Six offers go in and five remain, because the one that ended an hour ago is dropped.
        assertEquals(5, rewards.size());
        assertEquals("Expires Today", rewards.get(0).getExpiryDate());
        assertEquals("Expires Today", rewards.get(1).getExpiryDate());
        assertEquals("Expires Tomorrow", rewards.get(2).getExpiryDate());
        assertFalse(rewards.get(3).getExpiryDate().contains("Tomorrow"));
        assertNotNull(rewards.get(4).getExpiryDate());
    }
}
