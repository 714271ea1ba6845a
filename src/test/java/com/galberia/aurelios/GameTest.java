/*
 * Plays the scratch-match game end to end against TestSupport's server. setUp enables the game in
 * the server seed, signs in and saves the business card; the launcher fetches a board and hands it
 * to the game screen. Each test then scratches cards by dispatching touch strokes and reads the
 * result dialog. Boards are taken from the launcher's intent and copied before each play. The
 * server remembers which boards were played or first revealed, so replaying one intent meets its
 * refusals. Waits go through TestSupport.idleUntil, mostly with a 10 s limit.
 */
package com.galberia.aurelios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.aurelios.game.GameLauncherActivity;
import com.galberia.aurelios.game.ScratchMatchGameActivity;
import com.galberia.core.SessionManager;
import com.galberia.models.Card;
import com.galberia.models.ScratchMatchGame;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The scratch-match game: launcher, scratching, result, against the API replacement (seed layout 1,2,3,1,4,2,3,4). */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Robolectric's application, used as the Context for intents, string keys and the card
     * request.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The seed edit turns the game on before the server first serves its card, so the launcher
        // finds a game unless a test switches it off again.
        TestSupport.startServer(seed -> seed.getAsJsonObject("card").getAsJsonObject("settings").addProperty("scratchMatchGameEnabled", true));
        TestSupport.signIn();
        // the business card (with the game's terms URL), as the landing screen loads it at start
        Card.getCardBasedOnKey(app, cards -> SessionManager.getInstance().saveCard(cards.get(0)), null);
        // The card arrives through a callback, so setUp waits until the saved card's settings
        // exist before any launcher reads them.
        assertTrue(TestSupport.idleUntil(() -> SessionManager.getInstance().getSettings() != null, 10000));
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** Opens the launcher as the game card does and returns the game intent it starts. */
    private Intent launcherGameIntent() {
        // Started with an explicit intent, as the game card starts it; the launcher finishes
        // itself once it has handed over the board.
        GameLauncherActivity launcher = Robolectric.buildActivity(GameLauncherActivity.class, new Intent(app, GameLauncherActivity.class)).setup().get();
        assertTrue(TestSupport.idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null, 10000));
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** Starts the game with its own copy of the board, as the system hands each activity. */
    private ScratchMatchGameActivity play(Intent game) {
        String key = app.getString(R.string.SCRATCH_MATCH_BOARD);
        Gson gson = new Gson();
        // A Gson round trip builds a new ScratchMatchGame from the same fields, so an intent
        // reused by a later play still carries the board as the launcher sent it.
        Intent copy = new Intent(game).putExtra(key, gson.fromJson(gson.toJson(game.getSerializableExtra(key)), ScratchMatchGame.class));
        return Robolectric.buildActivity(ScratchMatchGameActivity.class, copy).setup().get();
    }

    /** Drags a finger over the whole card, row by row. */
    private static void scratch(Activity a, int card) {
        // Views are found by name, scratch_view1 to scratch_view8, matching the one-based card
        // numbers the tests pass.
        View v = a.findViewById(a.getResources().getIdentifier("scratch_view" + card, "id", a.getPackageName()));
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Eleven horizontal strokes at tenths of the height, from top to bottom, sweep the whole
        // area; all events carry the one timestamp t.
        for (int row = 0; row <= 10; row++) {
            float y = v.getHeight() * row / 10f;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, v.getWidth(), y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getWidth(), v.getHeight(), 0));
    }

    private static AlertDialog awaitDialog() {
        // ProgressDialog extends AlertDialog, so the spinner shown during a request would count as
        // the latest alert; waiting past it returns the result or error dialog.
        assertTrue(TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs whatever the button's listener posted, such as dismissing,
        // finishing or starting the next screen, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherStartsTheGameWithTheUsersBoard() {
        Intent game = launcherGameIntent();
        assertEquals(ScratchMatchGameActivity.class.getName(), game.getComponent().getClassName());
        ScratchMatchGame board = (ScratchMatchGame) game.getSerializableExtra(app.getString(R.string.SCRATCH_MATCH_BOARD));
        // Eight slots, one per scratch card, with a four-character board code sent in its own
        // extra.
        assertEquals(8, board.getBoard().size());
        assertEquals(4, game.getStringExtra(app.getString(R.string.SCRATCH_MATCH_BOARD_CODE)).length());
    }

    @Test
    public void launcherSaysWhenThereIsNoGame() {
        // Switched off in the server's live state after setUp, so it is the launcher's own fetch
        // that sees no game.
        TestSupport.server.state().getAsJsonObject("card").getAsJsonObject("settings").addProperty("scratchMatchGameEnabled", false);
        GameLauncherActivity launcher = Robolectric.buildActivity(GameLauncherActivity.class).setup().get();
        TextView message = (TextView) launcher.findViewById(R.id.game_launcher_message);
        assertTrue(TestSupport.idleUntil(() -> message.getText().toString().equals("No game is available right now."), 10000));
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void guestIsSentToTheLoginScreen() {
        // Clearing the user makes the visitor a guest; the launcher redirects during setup, so no
        // wait is needed.
        SessionManager.getInstance().updateUser(null, true);
        GameLauncherActivity launcher = Robolectric.buildActivity(GameLauncherActivity.class).setup().get();
        assertEquals(app.getString(R.string.INTENT_LOGIN), shadowOf(launcher).getNextStartedActivity().getAction());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void matchingCardsWinAndOfficialRulesOpensTheTerms() {
        ScratchMatchGameActivity a = play(launcherGameIntent());
        for (int slot = 1; slot <= 8; slot++) {
            // the served picture, not the default icon shown when it fails
            ImageView item = (ImageView) a.findViewById(a.getResources().getIdentifier("scratch_main_item" + slot, "id", a.getPackageName()));
            // Each picture loads asynchronously. A drawable created from a resource id would be
            // the fallback icon, so -1 shows that the served image is displayed.
            assertTrue(TestSupport.idleUntil(() -> item.getDrawable() != null, 10000));
            assertEquals(-1, shadowOf(item.getDrawable()).getCreatedFromResId());
        }
        scratch(a, 1);
        // Idling for 300 ms on a condition that never holds just lets pending work run. One
        // revealed card hides the wall and sends nothing, so no dialog appears.
        TestSupport.idleUntil(() -> false, 300);
        assertEquals(View.GONE, a.findViewById(R.id.hiddenWall).getVisibility());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
        // Slots 1 and 4 both hold item 1 in the seed layout, so this pair wins. The second reveal
        // raises the wall and a progress dialog while the result request runs.
        scratch(a, 4);
        assertEquals(View.VISIBLE, a.findViewById(R.id.hiddenWall).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog result = awaitDialog();
        assertEquals("You won!", shadowOf(result).getTitle().toString());
        assertTrue(shadowOf(result).getMessage().toString().startsWith("Two matching items"));
        // The positive button opens the card's terms URL in a viewer and closes the game.
        click(result, DialogInterface.BUTTON_POSITIVE);
        Intent terms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://www.aurelios.example/game-rules", terms.getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void differentCardsLoseOkFinishesAndTheBoardCannotBePlayedAgain() {
        Intent game = launcherGameIntent();
        ScratchMatchGameActivity a = play(game);
        // Slots 1 and 2 hold items 1 and 2, a losing pair.
        scratch(a, 1);
        scratch(a, 2);
        AlertDialog result = awaitDialog();
        assertEquals("So close!", shadowOf(result).getTitle().toString());
        // a third reveal counts for nothing: no request, so no refusal from the played board
        scratch(a, 5);
        TestSupport.idleUntil(() -> false, 500);
        // assertSame shows that no newer alert was created during the wait.
        assertSame(result, ShadowAlertDialog.getLatestAlertDialog());
        click(result, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());

        // Clearing the shadow's record keeps awaitDialog from returning the old result dialog.
        ShadowAlertDialog.reset();
        // The same intent, copied afresh by play, sends a reveal for a board the server has
        // already marked as played.
        ScratchMatchGameActivity again = play(game);
        scratch(again, 3);
        AlertDialog refusal = awaitDialog();
        assertEquals("This game has already been played.", shadowOf(refusal).getMessage().toString());
        click(refusal, DialogInterface.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
    }

    @Test
    public void aFirstRevealAtAnotherPositionOfTheDealtBoardIsRefused() {
        // Only one card is scratched, so the game is not finished, but the server records slot 1
        // as the board's first reveal.
        scratch(play(launcherGameIntent()), 1);
        // backing out and tapping the game card again deals the same board
        ScratchMatchGameActivity again = play(launcherGameIntent());
        scratch(again, 2);
        AlertDialog refusal = awaitDialog();
        assertEquals("Another card was already revealed first on this board.", shadowOf(refusal).getMessage().toString());
        click(refusal, DialogInterface.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
    }

    @Test
    public void unknownGameShowsTechnicalIssueAndStaysThenBackOpensTheLauncher() {
        Intent game = launcherGameIntent();
        ScratchMatchGame board = (ScratchMatchGame) game.getSerializableExtra(app.getString(R.string.SCRATCH_MATCH_BOARD));
        // Swapping the uuid inside the board's JSON gives a board the server does not know, which
        // ends in the generic technical-issue alert.
        String json = new Gson().toJson(board).replace(board.getUuid(), "no-such-game");
        game.putExtra(app.getString(R.string.SCRATCH_MATCH_BOARD), new Gson().fromJson(json, ScratchMatchGame.class));
        ScratchMatchGameActivity a = play(game);
        scratch(a, 1);
        AlertDialog alert = awaitDialog();
        assertEquals(app.getString(R.string.str_TechnicalIssue), shadowOf(alert).getMessage().toString());
        click(alert, DialogInterface.BUTTON_POSITIVE);
        // Unlike the refusals above, OK on this alert leaves the game open. Only back closes it,
        // and back returns to the launcher.
        assertFalse(a.isFinishing());

        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(GameLauncherActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void boardIsDecodedWithTheCodeBackwardsThenForwards() {
        // code "907": slot p holds id + d[2 - p % 3] + d[p % 3]
        int[] ids = {4, 3, 2, 1, 1, 2, 3, 4};
        // Worked through with d = 9,0,7: slot 0 stores 4+7+9 = 20, slot 1 stores 3+0+0 = 3 and
        // slot 2 stores 2+9+7 = 18. The screen must subtract the same digits to get ids 4, 3 and 2
        // back.
        int[] digits = {9, 0, 7};
        StringBuilder json = new StringBuilder("{\"uuid\":\"u\",\"board\":[");
        for (int p = 0; p < ids.length; p++) {
            json.append(p > 0 ? "," : "").append(ids[p] + digits[2 - p % 3] + digits[p % 3]);
        }
        json.append("],\"arrScratchItemsArray\":[");
        for (int id = 1; id <= 4; id++) {
            // Each id gets an image URL ending in that id, so the URL a slot requests shows which
            // id it was decoded to.
            json.append(id > 1 ? "," : "").append("{\"scratchId\":").append(id).append(",\"imageUrl\":\"http://127.0.0.1:9/").append(id).append("\"}");
        }
        json.append("]}");
        Intent game = new Intent(app, ScratchMatchGameActivity.class)
                .putExtra(app.getString(R.string.SCRATCH_MATCH_BOARD), new Gson().fromJson(json.toString(), ScratchMatchGame.class))
                .putExtra(app.getString(R.string.SCRATCH_MATCH_BOARD_CODE), "907");
        ScratchMatchGameActivity a = play(game);
        for (int p = 0; p < ids.length; p++) {
            ImageView item = (ImageView) a.findViewById(a.getResources().getIdentifier("scratch_main_item" + (p + 1), "id", a.getPackageName()));
            // The image loader records, per view, the key of the image it is loading. The test
            // reads what each view asked for instead of waiting for a picture.
            String loading = ImageLoader.getInstance().getLoadingUriForView(item);
            assertNotNull(loading);
            // The loader's key is the URI followed by an underscore and the size, so this prefix
            // pins the exact id; the key is printed if the check fails.
            assertTrue(loading, loading.startsWith("http://127.0.0.1:9/" + ids[p] + "_"));
        }
    }
}
