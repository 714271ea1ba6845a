/*
 * Feeds fake push payloads to CustomGalberiaFirebaseMessagingService and checks the three effects
 * a push has: the posted notification, the values written to preferences, and the broadcasts sent
 * to open screens. push builds the start intent and runs the service, while notifications and
 * broadcasts read back what Robolectric's shadows recorded during the test. Most tests need no
 * server. The last one starts one so that the landing screen can reload the balance the push asks
 * for.
 */
package com.galberia.aurelios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galberia.BaseFirebaseMessagingService;
import com.galberia.constants.AppConstants;
import com.galberia.core.AnalyticsTracker;
import com.galberia.core.SessionManager;
import com.galberia.helpers.PrefsHelper;
import com.galberia.models.BalanceDetails;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A push reaching the messaging service (MESSAGING_EVENT start intent) posts, stores and refreshes. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Takes alternating key and value strings and puts each pair in as a string extra, so an odd
     * count throws on the missing value. The service is created and given one start command with
     * flags 0 and start id 1, and the tests check its effects right after this returns.
     */
    static void push(String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(CustomGalberiaFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Every notification posted so far, read from the shadow of the system notification manager.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Collects the actions of every broadcast sent so far, in order, so tests can compare the
     * exact sequence.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void messagePushPostsNotificationThatOpensLandingAndStoresReadViaPush() {
        // The payload becomes both the text and the expanded big text, the subtitle becomes the
        // sub-text, and tapping the notification opens the landing screen.
        push("payload", "Double points today", "title", "Aurelios", "subtitle", "Today only");
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("Aurelios", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Double points today", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Today only", n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertEquals("Double points today", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(LandingActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        PrefsHelper prefs = SessionManager.getInstance().getPreferences();
        // Records that the app was reached through a push and keeps the message for later reading.
        assertEquals("push", prefs.getString(AppConstants.PREF_READ_VIA));
        assertEquals("Double points today", prefs.getString(AppConstants.PREF_PUSH_MESSAGE));
        assertEquals(List.of(AppConstants.ACTION_REFRESH_HOME), broadcasts());
    }

    @Test
    public void pointsPushPostsMessageUnderAppNameAndBroadcastsPoints() {
        int tracked = AnalyticsTracker.getTrackedScreens().size();
        // With no title the app name is used. Positive points send a points-update broadcast
        // before the home refresh, and without a "t" type no screen is tracked.
        push("payload", "+50", "i", "1", "p", "50");
        assertEquals(1, notifications().size());
        assertEquals(app.getString(R.string.app_name), notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(List.of(AppConstants.ACTION_UPDATE_REWARD_POINTS, AppConstants.ACTION_REFRESH_HOME), broadcasts());
        assertEquals(tracked, AnalyticsTracker.getTrackedScreens().size());
    }

    @Test
    public void typedPushUsesTheTypeAsIdStoresItAndTracksRewards() {
        int tracked = AnalyticsTracker.getTrackedScreens().size();
        // The type "t" becomes the notification id, so the notification is looked up by id 3. The
        // "t" and "u" values are stored in preferences, and the Rewards screen is tracked once.
        push("payload", "+50", "i", "1", "t", "3", "u", "9", "p", "50");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("+50", shadowOf(manager).getNotification(3).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        PrefsHelper prefs = PrefsHelper.getInstance(app);
        assertEquals("3", prefs.getString(BaseFirebaseMessagingService.PREF_NOTIFICATION_TYPE_ID));
        assertEquals("9", prefs.getString(BaseFirebaseMessagingService.PREF_NOTIFICATION_FROM_ID));
        assertEquals(List.of(AppConstants.ACTION_UPDATE_REWARD_POINTS, AppConstants.ACTION_REFRESH_HOME), broadcasts());
        assertEquals(tracked + 1, AnalyticsTracker.getTrackedScreens().size());
        assertEquals("Rewards", AnalyticsTracker.getTrackedScreens().get(tracked));
    }

    @Test
    public void pushWithoutPositivePointsPostsNothingButStillRefreshes() {
        // Points of zero or below post no notification, but each push still flags the balance for
        // refresh and sends one home refresh, giving two refreshes for the two pushes.
        push("payload", "+0", "i", "1", "p", "0");
        push("payload", "-5", "t", "4", "p", "-5");
        assertTrue(notifications().isEmpty());
        assertTrue(SessionManager.getInstance().shouldRefreshBalance());
        assertEquals(List.of(AppConstants.ACTION_REFRESH_HOME, AppConstants.ACTION_REFRESH_HOME), broadcasts());
    }

    @Test
    public void pushRefreshesThePointsOnTheOpenLandingScreen() {
        TestSupport.startServer();
        TestSupport.signIn();
        Robolectric.buildActivity(LandingActivity.class, new Intent()).setup();
        // Waiting for the home cards ensures the landing screen has finished loading before the
        // server's points are changed to 120.
        assertTrue(TestSupport.idleUntil(() -> MyApplication.getInstance().getHomeCards() != null, 20000));
        TestSupport.server.state().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("points", 120);
        push("payload", "+50", "i", "1", "t", "3", "p", "50");
        // The balance can only reach 120 if the push made the open landing screen fetch it again
        // from the server.
        assertTrue(TestSupport.idleUntil(() -> balance() == 120, 10000));
    }

    /**
     * Returns -1 while no balance is loaded, which keeps the wait polling instead of throwing on
     * null.
     */
    private static double balance() {
        BalanceDetails details = SessionManager.getInstance().getBalanceDetails();
        return details == null ? -1 : details.getTotalCredits();
    }
}
