/*
 * Robolectric tests for LandingActivity covering the startup config fetch, the home-card lists for
 * guests and signed-in users, card taps, the store map, deep links and manifest shortcuts, refresh
 * paths and notifications. Each test seeds the TestSupport server, optionally editing its JSON
 * seed through a Consumer such as gameOn or user(...). It then starts the screen with launch(),
 * which waits until the card carousel is filled. Cards are read by title from MyApplication's
 * home-card list, and tap() clicks the RecyclerView position with the same index, so both rely on
 * that list and the adapter staying in the same order. tearDown always stops the server, and tests
 * that need it down earlier stop it themselves.
 */
package com.galberia.aurelios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galberia.InfoActivity;
import com.galberia.aurelios.adapters.LandingCardAdapter;
import com.galberia.aurelios.game.GameLauncherActivity;
import com.galberia.aurelios.utilities.AppUtils;
import com.galberia.aurelios.utilities.HomeCard;
import com.galberia.constants.AppConstants;
import com.galberia.core.SessionManager;
import com.galberia.models.BusinessLocation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The landing screen's jobs (start, cards, taps, map, deep links, refresh, notification) against
 * the API replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingTest {

    /**
     * Namespace used to read android: attributes from the shortcuts XML.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /**
     * Application context used for string lookups, the package manager and system services in
     * every test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void guestSeesGuestCardsAfterConfigFetch() {
        TestSupport.startServer();
        // A guest gets six cards with zero points, the default recycler view stays hidden, and the
        // fetched card carries the seed's three store locations.
        LandingActivity a = launch(new Intent());
        assertEquals(List.of("Log In / Sign Up", "Earned Points", "Offers", "Invite Friends", "About", "Need Help?"), titles());
        assertEquals("0", card("Earned Points").getValue());
        assertEquals(View.GONE, a.defaultRecyclerView.getVisibility());
        assertEquals(3, SessionManager.getInstance().getCard().getBusinessLocation().size());

        // handed the list it holds, the adapter keeps its cards; a tap on a card already removed is ignored
        LandingCardAdapter adapter = new LandingCardAdapter(a, MyApplication.getInstance().getHomeCards(), (v, c, p) -> fail());
        // updateCards receives the very list the adapter was built from, and the count must stay
        // at six, so passing the same list object must not empty it.
        adapter.updateCards(MyApplication.getInstance().getHomeCards());
        assertEquals(6, adapter.getItemCount());
        // The holder is not bound to any card, and the listener calls fail(), so the test fails if
        // this tap reaches it.
        adapter.onCreateViewHolder(a.cardRecyclerView, 0).itemView.performClick();
    }

    @Test
    public void configWithoutStoresStartsWithAnEmptyMap() {
        // With businessLocation removed from the seeded card, startup must still build a map, just
        // with no pin views.
        TestSupport.startServer(seed -> seed.getAsJsonObject("card").remove("businessLocation"));
        assertTrue(pins(launch(new Intent())).isEmpty());
    }

    @Test
    public void failedBalanceIsShownToASignedInUser() {
        // HomeTest.prepare sets up a signed-in state; stopping the server then makes the balance
        // fetch fail, and the polled alert must carry the no-connection message.
        HomeTest.prepare(null, true);
        TestSupport.stopServer();
        Robolectric.buildActivity(LandingActivity.class, new Intent()).setup();
        assertTrue(TestSupport.idleUntil(() -> app.getString(R.string.api_error_no_connection).equals(LoginTest.alert()), 10000));
    }

    @Test
    public void serverDownWithoutCachedConfigShowsErrorAlertAndOkCloses() {
        // The server is started and at once stopped, so startup's config fetch fails and must end
        // in an error alert with a non-empty message.
        TestSupport.startServer();
        TestSupport.stopServer();
        LandingActivity a = Robolectric.buildActivity(LandingActivity.class, new Intent()).setup().get();
        assertTrue(TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(alert).getMessage().toString().isEmpty());
        // OK on the error alert finishes the activity; finishing is polled because it can happen
        // on a later pass of the looper.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(a::isFinishing, 1000);
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedFetchWithCachedConfigProceeds() {
        TestSupport.startServer();
        // The first launch fetches config; after the server stops, reset drops any recorded dialog
        // so that only one raised by the second launch would count.
        launch(new Intent());
        TestSupport.stopServer();
        ShadowAlertDialog.reset();
        LandingActivity second = launch(new Intent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The second launch must go ahead without an alert and still draw the three store pins
        // from the earlier fetch.
        assertEquals(3, pins(second).size());
    }

    @Test
    public void signedInCardsFollowTheRewardTiers() {
        TestSupport.startServer(gameOn());
        TestSupport.signIn();
        launch(new Intent());
        // Ten cards for a signed-in user with gameOn, in this fixed order; Play & Win is in the
        // list with the game setting on.
        assertEquals(List.of("Earned Points", "Reward Balance", "Offers", "News", "Invite Friends", "My Profile",
                "Account History", "Play & Win", "About", "Need Help?"), titles());
        // tiers 50/$5, 100/$10, 200/$20 with 70 points: $5, 30 to go
        assertEquals("70", card("Earned Points").getValue());
        assertEquals("30 points to go", card("Earned Points").getSubtitle());
        assertEquals("$5.00", card("Reward Balance").getValue());
        // MyApplication holds the $5 reward and the 30-point gap as numbers, not only as card
        // text.
        assertEquals(5.0, MyApplication.getInstance().getRewardAmount(), 0);
        assertEquals(30, MyApplication.getInstance().getPointsToNextReward());
    }

    @Test
    public void belowTheFirstTierThereIsNoRewardCard() {
        // 20 points is under the first 50-point tier, so there is no Reward Balance card, 50 − 20
        // = 30 points remain, and the reward amount is 0.
        TestSupport.startServer(seed -> user(seed).addProperty("points", 20));
        TestSupport.signIn();
        launch(new Intent());
        assertFalse(titles().contains("Reward Balance"));
        assertEquals("30 points to go", card("Earned Points").getSubtitle());
        assertEquals(0.0, MyApplication.getInstance().getRewardAmount(), 0);
    }

    @Test
    public void cardTapsOpenTheirScreens() {
        TestSupport.startServer(gameOn());
        TestSupport.signIn();
        LandingActivity a = launch(new Intent());
        ShadowActivity shadow = shadowOf(a);
        // Each tap must start its screen: some cards by intent action, others by explicit
        // component class.
        assertEquals(app.getString(R.string.INTENT_HOME), tap(a, "Earned Points").getAction());
        assertEquals(app.getString(R.string.INTENT_NEWS), tap(a, "News").getAction());
        assertEquals(app.getString(R.string.INTENT_INVITE_FRIENDS), tap(a, "Invite Friends").getAction());
        assertEquals(app.getString(R.string.INTENT_EDIT_PROFILE), tap(a, "My Profile").getAction());
        assertEquals(app.getString(R.string.INTENT_ACCOUNT_HISTORY), tap(a, "Account History").getAction());
        assertEquals(CustomOfferListActivity.class.getName(), tap(a, "Offers").getComponent().getClassName());
        assertEquals(GameLauncherActivity.class.getName(), tap(a, "Play & Win").getComponent().getClassName());
        assertEquals(CustomFeedbackActivity.class.getName(), tap(a, "Need Help?").getComponent().getClassName());
        Intent about = tap(a, "About");
        // About must resolve through the package manager to InfoActivity, and building that screen
        // from the same intent must show the version text.
        assertEquals(InfoActivity.class.getName(), app.getPackageManager().resolveActivity(about, 0).activityInfo.name);
        Activity info = Robolectric.buildActivity(InfoActivity.class, about).setup().get();
        assertTrue(texts(info.getWindow().getDecorView()).contains("Version 1.0"));

        // Reward Balance starts the store list for a result with request code 7007, and at that
        // point location_id in current_user preferences holds -1.
        tap(a, "Reward Balance");
        ShadowActivity.IntentForResult storeList = shadow.getNextStartedActivityForResult();
        assertEquals(app.getString(R.string.INTENT_STORE_LIST), storeList.intent.getAction());
        assertEquals(7007, storeList.requestCode);
        assertEquals(-1, a.getSharedPreferences("current_user", Context.MODE_PRIVATE).getInt(app.getString(R.string.location_id), 0));
        // Feeding RESULT_OK back to the landing screen must make it open
        // CustomRewardRedeemActivity.
        shadow.receiveResult(storeList.intent, Activity.RESULT_OK, null);
        assertEquals(CustomRewardRedeemActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The w640dp qualifier makes the screen wide enough that the last visible card sits right of
     * centre, and tapping it must move the carousel forward.
     */
    @Test
    @Config(qualifiers = "w640dp-h480dp")
    public void tappingACardRightOfCentreScrollsTheCarousel() {
        TestSupport.startServer();
        LandingActivity a = launch(new Intent());
        int last = a.horizontalLayoutManager.findLastVisibleItemPosition();
        a.cardRecyclerView.findViewHolderForAdapterPosition(last).itemView.performClick();
        // An always-false condition just runs the looper for 300 ms, giving the scroll time to
        // advance.
        TestSupport.idleUntil(() -> false, 300);
        assertTrue(a.cardRecyclerView.computeHorizontalScrollOffset() > 0);
    }

    @Test
    public void storeMapShowsPinsAndMovesTheCamera() {
        TestSupport.startServer();
        // Location permission is granted before launch so that the screen can act on the simulated
        // fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LandingActivity a = launch(new Intent());
        GoogleMap map = map(a);
        // Pins are the map fragment's TextViews in seed order; the camera must start at the given
        // target with zoom 12.
        assertEquals(List.of("Aurelios Downtown", "Aurelios Ogden", "Aurelios Naper Plaza"), pinTitles(a));
        assertEquals(new LatLng(41.7958624, -88.0091563), map.getCameraPosition().target);
        assertEquals(12f, map.getCameraPosition().zoom, 0);

        // a fix at the second store: it is the nearest within 5 miles
        TestSupport.simulateLocation(41.799, -87.99);
        // The camera must follow to the simulated point.
        assertEquals(new LatLng(41.799, -87.99), map.getCameraPosition().target);

        // Tapping a pin opens store detail and passes that store as a serializable extra.
        pins(a).get(1).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(app.getString(R.string.INTENT_STORE_DETAIL), detail.getAction());
        assertEquals("Aurelios Ogden", ((BusinessLocation) detail.getSerializableExtra("EXTRA_MAP_BUSINESS_LOCATION")).getName());
        ((View) pins(a).get(0).getParent().getParent()).performClick();
        Intent locator = shadowOf(a).getNextStartedActivity();
        assertEquals(app.getString(R.string.INTENT_STORE_LOCATOR), locator.getAction());
        assertTrue((locator.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    @Test
    public void favouriteStoreWinsOverTheNearestOne() {
        // favouriteLocations "1" is set on the seeded user; with the same fix that moved the
        // camera in the previous test, the camera must end at a different, fixed point.
        TestSupport.startServer(seed -> user(seed).addProperty("favouriteLocations", "1"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        TestSupport.signIn();
        LandingActivity a = launch(new Intent());
        TestSupport.simulateLocation(41.799, -87.99);
        assertEquals(new LatLng(41.795, -88.01), map(a).getCameraPosition().target);
    }

    @Test
    public void deepLinksAndShortcutsOpenTheirScreens() throws Exception {
        TestSupport.startServer();
        // signed-in only: nothing for a guest
        LandingActivity a = launch(deepLink("AURELIOS://EDIT_PROFILE"));
        assertNull(shadowOf(a).getNextStartedActivity());
        // a link to the running screen; the part before '?' counts
        a.onNewIntent(deepLink(app.getString(R.string.invite_friends) + "?ref=1"));
        // Each new intent is handled on the looper, so it gets 100 ms before the started-activity
        // queue is read.
        TestSupport.idleUntil(() -> false, 100);
        assertEquals(app.getString(R.string.INTENT_INVITE_FRIENDS), shadowOf(a).getNextStartedActivity().getAction());
        // A link that names no known screen starts nothing.
        a.onNewIntent(deepLink("aurelios://nowhere"));
        TestSupport.idleUntil(() -> false, 100);
        assertNull(shadowOf(a).getNextStartedActivity());

        // the shortcuts the manifest publishes, each opening its screen
        List<String> opened = new ArrayList<>();
        // The shortcuts resource is found through LandingActivity's android.app.shortcuts
        // meta-data and walked with the pull parser: every shortcut needs a non-empty short label,
        // and every intent's action is launched as a fresh LandingActivity that must forward to a
        // screen.
        XmlResourceParser xml = app.getResources().getXml(app.getPackageManager().getActivityInfo(
                new ComponentName(app, LandingActivity.class), PackageManager.GET_META_DATA).metaData.getInt("android.app.shortcuts"));
        for (int event = xml.next(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
            if (event == XmlResourceParser.START_TAG && xml.getName().equals("shortcut")) {
                assertFalse(app.getString(xml.getAttributeResourceValue(ANDROID, "shortcutShortLabel", 0)).isEmpty());
            } else if (event == XmlResourceParser.START_TAG && xml.getName().equals("intent")) {
                LandingActivity shortcut = launch(new Intent(xml.getAttributeValue(ANDROID, "action")));
                opened.add(shadowOf(shortcut).getNextStartedActivity().getAction());
            }
        }
        // The opened actions must match the order of the intents in the XML.
        assertEquals(List.of(app.getString(R.string.INTENT_HOME), app.getString(R.string.INTENT_NEWS_OFFERS),
                app.getString(R.string.INTENT_STORE_LOCATOR)), opened);
    }

    @Test
    public void newsAndOfferCountsComeFromTheServerAndOpeningNewsClearsNews() {
        // One news item and one reward are added to the seeded user before sign-in; the News and
        // Offers cards then show the counts the server returns.
        TestSupport.startServer(seed -> {
            JsonObject news = new JsonObject();
            news.addProperty("id", "303");
            news.addProperty("title", "Menu");
            news.addProperty("message", "New menu items");
            user(seed).getAsJsonArray("notifications").add(news);
            JsonObject offer = new JsonObject();
            offer.addProperty("id", 503);
            offer.addProperty("name", "Free Bagel");
            offer.addProperty("expiresInDays", 5);
            user(seed).getAsJsonArray("rewards").add(offer);
        });
        TestSupport.signIn();
        LandingActivity a = launch(new Intent());
        assertEquals("3", card("News").getValue());
        assertEquals("3", card("Offers").getValue());
        assertEquals("2 offers available to redeem", card("Offers").getSubtitle());

        // Building the news screen from the tapped intent, followed by a pause and resume of the
        // landing screen, must drop the News count to 0.
        Robolectric.buildActivity(CustomNewsActivity.class, tap(a, "News")).setup();
        a.onPause();
        a.onResume();
        assertEquals("0", card("News").getValue());
    }

    @Test
    public void forceUpdateStopsStartupUntilTheAppIsUpdated() {
        // showForceUpdate in the config must show the update dialog and stop startup before the
        // carousel exists, so cardRecyclerView is still null after more looper time.
        TestSupport.startServer(seed -> seed.getAsJsonObject("card").addProperty("showForceUpdate", true));
        LandingActivity a = Robolectric.buildActivity(LandingActivity.class, new Intent()).setup().get();
        assertTrue(TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update required", shadowOf(dialog).getTitle().toString());
        TestSupport.idleUntil(() -> false, 300);
        assertNull(a.cardRecyclerView);
        // The dialog's positive button must start an ACTION_VIEW intent and finish the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(a::isFinishing, 1000);
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(a.isFinishing());
    }

    @Test
    public void refreshBroadcastResumeAndLogoutRebuildTheCards() {
        TestSupport.startServer();
        TestSupport.signIn();
        LandingActivity a = launch(new Intent());
        // a refresh broadcast refetches the balance
        TestSupport.server.stop();
        TestSupport.startServer(seed -> user(seed).addProperty("points", 120));
        TestSupport.signIn();
        // The refresh broadcast must refetch: 120 points reaches the 100/$10 tier, so Reward
        // Balance shows $10.00.
        app.sendBroadcast(new Intent(AppConstants.ACTION_REFRESH_HOME));
        assertTrue(TestSupport.idleUntil(() -> "120".equals(card("Earned Points").getValue()), 10000));
        assertEquals("$10.00", card("Reward Balance").getValue());

        // back from a tapped card: rebuilt from the app state
        tap(a, "News");
        // The intent started by the News tap is taken off the queue so that it does not linger for
        // later checks.
        shadowOf(a).getNextStartedActivity();
        // A changed points-to-next value, then a pause and resume, must show up in the rebuilt
        // Earned Points subtitle.
        MyApplication.getInstance().setPointsToNextReward(5);
        a.onPause();
        a.onResume();
        assertEquals("5 points to go", card("Earned Points").getSubtitle());

        // logout: the guest cards
        MyApplication.getInstance().resetState();
        a.onNewIntent(new Intent(a, LandingActivity.class).putExtra(AppUtils.extraFromLogout, true));
        TestSupport.idleUntil(() -> false, 100);
        assertEquals("Log In / Sign Up", titles().get(0));
        assertEquals(6, a.cardRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void showNotificationPostsOneThatOpensTheIntent() {
        TestSupport.startServer();
        LandingActivity a = launch(new Intent());
        Intent target = new Intent(app.getString(R.string.INTENT_NEWS));
        // Posts under id 7; the notification must carry the app title and the message as big text,
        // and its content intent must wrap an intent filterEquals to the target, which compares
        // action, data, type, class and categories but not extras.
        a.showNotification("Double points today", target, 7);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getNotification(7);
        assertEquals("Aurelios", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Double points today", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertTrue(target.filterEquals(shadowOf(n.contentIntent).getSavedIntent()));
    }

    /* ---------------- helpers ---------------- */

    private static Consumer<JsonObject> gameOn() {
        // Seed edit that turns on scratchMatchGameEnabled in the card settings, after which the
        // Play & Win card appears.
        return seed -> seed.getAsJsonObject("card").getAsJsonObject("settings").addProperty("scratchMatchGameEnabled", true);
    }

    private static JsonObject user(JsonObject seed) {
        // Returns the first seeded user object, so edits to it change the seed in place.
        return seed.getAsJsonArray("users").get(0).getAsJsonObject();
    }

    private Intent deepLink(String link) {
        // Builds the extras LandingActivity reads for a deep link: the link under link_str and the
        // from-deep-linking flag.
        return new Intent().putExtra(app.getString(R.string.link_str), link)
                .putExtra(app.getString(R.string.str_from_deep_linking), true);
    }

    /** Starts the screen and waits for its card carousel. */
    static LandingActivity launch(Intent intent) {
        final LandingActivity a = Robolectric.buildActivity(LandingActivity.class, intent).setup().get();
        // Waits up to 20 s for a filled carousel and, when a user is signed in, for a non-empty
        // Earned Points value; then runs 200 ms more of looper time for updates that come after.
        assertTrue(TestSupport.idleUntil(() -> a.cardRecyclerView != null && a.cardRecyclerView.getAdapter().getItemCount() > 0
                && (SessionManager.getInstance().getUser() == null || card("Earned Points").getValue().length() > 0), 20000));
        TestSupport.idleUntil(() -> false, 200);
        return a;
    }

    private static List<String> titles() {
        // Titles in MyApplication's home-card order, which is also the adapter order that tap()
        // clicks by index.
        List<String> titles = new ArrayList<>();
        for (HomeCard card : MyApplication.getInstance().getHomeCards()) {
            titles.add(card.getTitle());
        }
        return titles;
    }

    private static HomeCard card(String title) {
        // Returns the first card with the title, or null, so a chained getValue on a missing card
        // throws NullPointerException.
        for (HomeCard card : MyApplication.getInstance().getHomeCards()) {
            if (card.getTitle().equals(title)) {
                return card;
            }
        }
        return null;
    }

    /** Taps the card with the given title and returns the intent it started. */
    static Intent tap(LandingActivity a, String title) {
        // A missing title gives -1. Scrolling first is needed because a position off screen has no
        // view holder, which is waited for for up to 2 s.
        int position = titles().indexOf(title);
        a.cardRecyclerView.scrollToPosition(position);
        TestSupport.idleUntil(() -> a.cardRecyclerView.findViewHolderForAdapterPosition(position) != null, 2000);
        a.cardRecyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Peeks without taking the intent off the queue; callers that need the queue cleared call
        // getNextStartedActivity themselves.
        return shadowOf(a).peekNextStartedActivity();
    }

    private static GoogleMap map(LandingActivity a) {
        // A one-element array lets the asynchronous callback hand the map back; it is polled for
        // up to 2 s.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_map)).getMapAsync(m -> map[0] = m);
        assertTrue(TestSupport.idleUntil(() -> map[0] != null, 2000));
        return map[0];
    }

    private static List<TextView> pins(LandingActivity a) {
        List<TextView> pins = new ArrayList<>();
        // Pins are every TextView under the map fragment's view, gathered depth-first, so any
        // other text in that view would be counted too.
        collect(a.getSupportFragmentManager().findFragmentById(R.id.fragment_map).getView(), pins);
        return pins;
    }

    private static List<String> pinTitles(LandingActivity a) {
        List<String> titles = new ArrayList<>();
        for (TextView pin : pins(a)) {
            titles.add(pin.getText().toString());
        }
        return titles;
    }

    private static void collect(View view, List<TextView> out) {
        // A TextView is added without looking inside it, other ViewGroups are walked child by
        // child in order, and plain Views are skipped.
        if (view instanceof TextView) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static List<String> texts(View root) {
        // All texts under a root, used to find the version line on the info screen.
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

}
