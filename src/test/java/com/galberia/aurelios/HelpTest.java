/*
 * Drives the help card's feedback screen with a signed-in user and TestSupport's server. open taps
 * the landing's help card, builds the screen it starts and waits for the feedback fragment, whose
 * rating, comment and send views the tests use. A chosen rating clears the dimmed background. Send
 * posts the feedback and the screen finishes; send without a rating only shows a toast. Back on
 * the dialog closes both the screen and the fragment.
 */
package com.galberia.aurelios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The help card's feedback overlay against the API replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void helpCardOpensTheDimmedOverlayWithTheDialog() {
        CustomFeedbackActivity a = open();
        TypedValue translucent = new TypedValue();
        // resolveAttribute with resolveRefs true follows theme references; a non-zero data field
        // means the boolean attribute is set.
        assertTrue(a.getTheme().resolveAttribute(android.R.attr.windowIsTranslucent, translucent, true) && translucent.data != 0);
        // Before any rating, the root layout shows this dim color behind the dialog.
        assertEquals(0x8C000000, background(a));
        assertTrue(dialog(a).getDialog().isShowing());
    }

    @Test
    public void ratingUndimsAndSendStoresRatingAndComment() {
        CustomFeedbackActivity a = open();
        FeedbackFragment dialog = dialog(a);
        ((RatingBar) dialog.getView().findViewById(R.id.feedback_rating)).setRating(4);
        // Setting the rating fires the bar's listener, which drops the dim at once.
        assertEquals(Color.TRANSPARENT, background(a));
        ((EditText) dialog.getView().findViewById(R.id.feedback_comment)).setText("slow service");
        dialog.getView().findViewById(R.id.feedback_send).performClick();
        // Waiting for the finish gives the request time to reach the server before its state is
        // read; the newest stored entry is this one.
        assertTrue(TestSupport.idleUntil(a::isFinishing, 10000));
        JsonArray stored = TestSupport.server.state().getAsJsonArray("feedback");
        JsonObject feedback = stored.get(stored.size() - 1).getAsJsonObject();
        assertEquals(4, feedback.get("rating").getAsInt());
        assertEquals("slow service", feedback.get("comment").getAsString());
        assertEquals("1", feedback.get("userId").getAsString());
    }

    @Test
    public void sendWithoutRatingKeepsTheScreenAndSaysWhy() {
        CustomFeedbackActivity a = open();
        dialog(a).getView().findViewById(R.id.feedback_send).performClick();
        assertTrue(TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000));
        assertEquals("Please choose a rating from 1 to 5.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // An empty feedback list shows that no request reached the server.
        assertEquals(0, TestSupport.server.state().getAsJsonArray("feedback").size());
    }

    @Test
    public void backDismissesTheFeedback() {
        CustomFeedbackActivity a = open();
        dialog(a).getDialog().onBackPressed();
        // A short idle lets the dismissal run its callbacks, which finish the activity and remove
        // the fragment.
        TestSupport.idleUntil(() -> false, 50);
        assertTrue(a.isFinishing());
        assertTrue(a.getSupportFragmentManager().getFragments().isEmpty());
    }

    /** Taps the help card on the signed-in landing screen and opens the screen it starts. */
    private static CustomFeedbackActivity open() {
        Intent help = LandingTest.tap(LandingTest.launch(new Intent()), "Need Help?");
        CustomFeedbackActivity a = Robolectric.buildActivity(CustomFeedbackActivity.class, help).setup().get();
        // The fragment is added after setup, so open waits up to 2 s for it before returning.
        assertTrue(TestSupport.idleUntil(() -> !a.getSupportFragmentManager().getFragments().isEmpty(), 2000));
        return a;
    }

    private static FeedbackFragment dialog(CustomFeedbackActivity a) {
        // The feedback fragment is the screen's only fragment, so index 0 is it.
        return (FeedbackFragment) a.getSupportFragmentManager().getFragments().get(0);
    }

    private static int background(CustomFeedbackActivity a) {
        // The cast throws ClassCastException if the background is anything other than a plain
        // color.
        return ((ColorDrawable) a.findViewById(R.id.LinearLayout1).getBackground()).getColor();
    }
}
