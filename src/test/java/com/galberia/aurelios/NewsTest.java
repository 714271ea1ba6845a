/*
 * Robolectric tests of the news screen, which hosts a React Native root view, and of the native
 * bridge module the view's context exposes. Each test starts the server itself, some with a seed
 * editor; tearDown stops it and dismisses LoadingIndicator so no HUD leaks into the next test. The
 * helpers reach the root view and its current ReactContext, and read the server's live state:
 * notification finds one of the first user's notifications by id, and readVia tells how it was
 * marked read. The tests check emitted React events, bridge replies, badge counts and the read
 * fields the screen writes to the server.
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
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.galberia.badges.BadgeCounts;
import com.galberia.base.FacebookActivity;
import com.galberia.constants.AppConstants;
import com.galberia.core.SessionManager;
import com.galberia.models.User;
import com.galberia.util.LoadingIndicator;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import react.ReactNativeBridge;

/** News: the React Native screen, its bridge and the read reports, against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.stopServer();
        LoadingIndicator.dismiss();
    }

    private CustomNewsActivity open() {
        return screen().get();
    }

    /**
     * Returns the controller so a test can drive the lifecycle (destroy) as well as read the
     * activity; open() keeps only the activity.
     */
    private ActivityController<CustomNewsActivity> screen() {
        return Robolectric.buildActivity(CustomNewsActivity.class, new Intent(app.getString(R.string.INTENT_NEWS))).setup();
    }

    private static ReactRootView root(Activity a) {
        return (ReactRootView) a.findViewById(R.id.react_root_view_rich_message);
    }

    private static ReactContext react(Activity a) {
        return root(a).getReactInstanceManager().getCurrentReactContext();
    }

    private static JsonObject notification(String id) {
        // Scans the first seeded user's notifications and returns null when the id is absent, in
        // which case readVia would fail on it.
        for (JsonElement e : TestSupport.server.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("notifications")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String readVia(String id) {
        JsonElement via = notification(id).get("readVia");
        // A JSON null means the notification is still unread, and is reported as null.
        return via.isJsonNull() ? null : via.getAsString();
    }

    @Test
    public void openingNewsStartsRichMessagesWithTheBridgeAndSendsLoginState() {
        TestSupport.startServer();
        ActivityController<CustomNewsActivity> screen = screen();
        CustomNewsActivity a = screen.get();
        assertEquals("RichMessages", root(a).getJSModuleName());
        // The instance manager is built with four packages, and one of them registers
        // ReactNativeBridge.
        assertEquals(4, root(a).getReactInstanceManager().getPackages().size());
        assertTrue(react(a).getNativeModule("ReactNativeBridge") instanceof ReactNativeBridge);
        // Opened while signed out, the screen emits UserLoggedOut and then RMViewWillAppear.
        assertEquals(List.of("UserLoggedOut", "RMViewWillAppear"), react(a).getEmittedEvents());

        TestSupport.signIn();
        BadgeCounts.updateBadgeCount(app, 3);
        // After signing in with a news badge of 3, the refresh broadcast makes the screen emit
        // UserLoggedIn and RMViewWillAppear again, four events in all, and clears the news badge
        // to 0.
        app.sendBroadcast(new Intent(AppConstants.ACTION_REFRESH_HOME));
        TestSupport.idleUntil(() -> react(a).getEmittedEvents().size() == 4, 5000);
        assertEquals(List.of("UserLoggedOut", "RMViewWillAppear", "UserLoggedIn", "RMViewWillAppear"), react(a).getEmittedEvents());
        assertEquals(0, BadgeCounts.getNewsCount(app));

        // leaving the screen releases the React instance, and with it the activity
        ReactContext context = react(a);
        screen.destroy();
        assertNull(root(a).getReactInstanceManager());
        assertNull(context.getCurrentActivity());
    }

    @Test
    public void unreadNotificationsAreReportedReadViaPushOrApp() {
        TestSupport.startServer(seed -> {
            // Adds a third notification, "303", with no read fields, beside the two the server
            // seeds.
            JsonObject third = new JsonObject();
            third.addProperty("id", "303");
            third.addProperty("title", "Menu");
            third.addProperty("message", "New menu items");
            seed.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("notifications").add(third);
        });
        TestSupport.signIn();
        // The push sent here is what makes notification 302 report "push" below, while 301 and 303
        // report "app".
        PushTest.push("payload", "Double points today");
        BadgeCounts.updateBadgeCount(app, 3);
        open();
        // Opening the screen reports every unread notification as read; the wait ends only when
        // all three have a readVia.
        assertTrue(TestSupport.idleUntil(() -> readVia("301") != null && readVia("302") != null && readVia("303") != null, 10000));
        assertEquals("app", readVia("301"));
        assertEquals("push", readVia("302"));
        assertEquals("app", readVia("303"));
        assertEquals(0, BadgeCounts.getNewsCount(app));
    }

    @Test
    public void offlineShowsNoNetworkDialogAndAFailedFetchShowsTheServerMessage() {
        TestSupport.startServer();
        TestSupport.signIn();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the screen shows the no-connection dialog and marks nothing read.
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        assertEquals(app.getString(R.string.str_no_connection_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(notification("301").get("readVia").isJsonNull());

        // Resetting the dialog record makes the next latest dialog come from the second open only.
        ShadowAlertDialog.reset();
        shadowOf(cm).setActiveNetworkInfo(online);
        // Emptying the server's token table makes it reject the signed-in token, so the fetch
        // fails and the server's non-empty message is shown in an alert.
        TestSupport.server.state().getAsJsonObject("tokens").entrySet().clear();
        open();
        assertTrue(TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(alert).getMessage().toString().isEmpty());
        assertTrue(notification("301").get("readVia").isJsonNull());
    }

    @Test
    public void bridgeServesConfigApiCallsBackAndHud() {
        TestSupport.startServer();
        User user = TestSupport.signIn();
        CustomNewsActivity a = open();
        ReactNativeBridge bridge = react(a).getNativeModule(ReactNativeBridge.class);

        Object[] config = new Object[1];
        bridge.getClientConfig(value -> config[0] = value);
        Map<String, Object> map = ((WritableMap) config[0]).toHashMap();
        // The config hands the web code the server's base URL plus "/api/v1/", the unencoded auth
        // token and a headers map, and leaves client_id unset.
        assertEquals(TestSupport.server.baseUrl() + "/api/v1/", map.get("base_url"));
        assertEquals(user.getAuthTokenWithoutEncoding(), map.get("auth_token"));
        assertTrue(map.get("headers") instanceof Map);
        assertNull(map.get("client_id"));

        Object[] answer = new Object[1];
        // callAPI takes the request as a JSON string with method and endPoint; the reply's first
        // argument is a map whose "data" holds the response body.
        bridge.callAPI("{\"method\":\"get\",\"endPoint\":\"/api/v1/notifications\"}", args -> answer[0] = args[0]);
        assertTrue(TestSupport.idleUntil(() -> answer[0] != null, 10000));
        assertTrue(((String) ((WritableMap) answer[0]).toHashMap().get("data")).contains("Double points today"));

        bridge.hud(true, "", "");
        TestSupport.idleUntil(() -> false, 50);
        // Two shows followed by one hide leave the indicator dismissed, so shows are not counted.
        bridge.hud(true, "", "");
        TestSupport.idleUntil(() -> false, 50);
        assertTrue(LoadingIndicator.isShowing());
        bridge.hud(false, null, null);
        TestSupport.idleUntil(() -> false, 50);
        assertFalse(LoadingIndicator.isShowing());

        // The bridge's back handler finishes the hosting activity.
        bridge.handleBack();
        assertTrue(a.isFinishing());
    }

    @Test
    public void callApiSendsPutBodyAndHandsErrorsBack() {
        TestSupport.startServer();
        TestSupport.signIn();
        CustomNewsActivity a = open();
        // Waits until opening has marked the notifications read, then sets 302 back to unread so
        // the PUT below is what marks it.
        TestSupport.idleUntil(() -> readVia("301") != null, 10000);
        notification("302").add("readAt", JsonNull.INSTANCE);
        notification("302").add("readVia", JsonNull.INSTANCE);
        ReactNativeBridge bridge = react(a).getNativeModule(ReactNativeBridge.class);

        Object[] answer = new Object[2];
        // The body is itself a JSON string nested in the request, hence the double escaping; it
        // carries ids "302" and read_via "rn".
        bridge.callAPI("{\"method\":\"put\",\"endPoint\":\"/api/v1/notifications/read\","
                + "\"body\":\"{\\\"ids\\\":\\\"302\\\",\\\"read_via\\\":\\\"rn\\\"}\"}", args -> answer[0] = args[0]);
        // An unknown endpoint returns its error message under "error" instead of "data".
        bridge.callAPI("{\"method\":\"get\",\"endPoint\":\"/api/v1/nothing\"}", args -> answer[1] = args[0]);
        assertTrue(TestSupport.idleUntil(() -> answer[0] != null && answer[1] != null, 10000));
        assertEquals("rn", readVia("302"));
        assertEquals("Not found.", ((WritableMap) answer[1]).toHashMap().get("error"));
    }

    @Test
    public void facebookLoginWithIncompleteProfileOpensTheDetailsForm() {
        TestSupport.startServer();
        CustomNewsActivity a = open();
        Intent profile = new Intent().putExtra(FacebookActivity.EXTRA_ID, "fb-77")
                .putExtra(FacebookActivity.EXTRA_FIRST_NAME, "Bo").putExtra(FacebookActivity.EXTRA_LAST_NAME, "Ray");
        // The Facebook result is delivered straight to the news screen with request code 8888;
        // with no email the profile is incomplete, so the edit-details screen opens while the user
        // is still signed in with the app's own login type.
        shadowOf(a).callOnActivityResult(8888, Activity.RESULT_OK, profile);
        assertTrue(TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null
                && app.getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS).equals(shadowOf(a).peekNextStartedActivity().getAction()), 10000));
        assertNotNull(SessionManager.getInstance().getUser());
        assertEquals(app.getString(R.string.str_galberia_user_login),
                SessionManager.getInstance().getPreferences().getString(AppConstants.PREF_LOGIN_TYPE));
    }
}
