/*
 * Checks the local API server's rules that the app's screens depend on, driving it through the
 * SDK's own request classes rather than raw HTTP. Each test starts the server from the seed, signs
 * in where needed, fires a request and pumps the main looper with TestSupport.idleUntil until a
 * callback has stored its answer in a one-slot array or a list. The helpers block in the same way,
 * so their results arrive in call order. A later balance read shows whether an earlier refusal
 * left the stored points untouched.
 */
package com.galberia.aurelios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galberia.api.ApiConfig;
import com.galberia.api.ApiRequest;
import com.galberia.core.NetworkClient;
import com.galberia.core.SessionManager;
import com.galberia.models.BalanceDetails;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.CheckinReceipt;
import com.galberia.models.RedeemInfo;
import com.galberia.models.ScratchMatchGameResult;
import com.galberia.network.ScratchMatchRequest;
import com.galberia.network.VolleyErrorParser;
import com.galberia.util.RedeemService;
import com.galberia.utils.CheckinHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The API replacement's rules that the screens rest on, reached through the SDK's own requests.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    /**
     * Each test starts its own server, so stopping it here keeps the next test on a fresh seed.
     */
    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void wrongPasswordIsRefusedAndNobodyIsSignedIn() {
        TestSupport.startServer();
        try {
            TestSupport.signIn(TestSupport.EMAIL, "wrong-password");
            // signIn reports a failure by throwing AssertionError. This IllegalStateException is
            // not caught below, so the test fails if the wrong password is accepted.
            throw new IllegalStateException("signed in with a wrong password");
        } catch (AssertionError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Invalid email or password."));
        }
        assertNull(SessionManager.getInstance().getUser());
        // The refused attempt must not block a later sign-in with the right password.
        assertEquals("1", TestSupport.signIn().getUserId());
    }

    @Test
    public void receiptEarnsPointsOnceThenIsRefusedWith406() {
        TestSupport.startServer();
        TestSupport.signIn();
        assertEquals(80.0, checkIn("RECEIPT42").getTotalCredits(), 0.001);
        // Zero means no answer yet, so this relies on the helper never reporting code 0.
        final int[] error = {0};
        checkinHelper("RECEIPT42").checkIn(false, new CheckinHelper.CheckinCallback() {
            @Override
            public void onCheckinSuccess(CheckinDetails details) {
            }

            @Override
            public void onCheckinError(int code) {
                error[0] = code;
            }
        });
        // The same barcode a second time must come back through onCheckinError, not
        // onCheckinSuccess.
        assertTrue(TestSupport.idleUntil(() -> error[0] != 0, 5000));
        assertEquals(406, error[0]);
        // Still 80 after the refusal, so the duplicate earned nothing.
        assertEquals(80.0, balance(), 0.001);
    }

    @Test
    public void redemptionSpendsPointsAndRefusesWhileACodeIsActive() {
        TestSupport.startServer();
        TestSupport.signIn();
        List<Object> results = new ArrayList<Object>();
        // Each redeem call waits for its own answer, so results hold one entry per call in this
        // order: the 100-point try, then two 50-point tries.
        redeem(100, 2, results);
        redeem(50, 1, results);
        redeem(50, 1, results);
        assertEquals("422 Not enough points.", results.get(0));
        RedeemInfo info = (RedeemInfo) results.get(1);
        assertEquals("redemption_redeemable", info.getCodeStatus());
        assertEquals(6, info.getRedemptionCode().length());
        assertTrue(Integer.valueOf(info.getExpiryTime()) > 1700);
        assertTrue(((String) results.get(2)).startsWith("406 "));
        // Only the one accepted 50-point redemption is taken off the balance; the 422 and 406
        // refusals spend nothing.
        assertEquals(20.0, balance(), 0.001);
    }

    @Test
    public void scratchBoardDecodesToTheSeedLayoutAndPlaysOnce() {
        // The seed is edited before the server reads it, since the game answers only when this
        // card setting is on.
        TestSupport.startServer(seed -> seed.getAsJsonObject("card").getAsJsonObject("settings")
                .addProperty("scratchMatchGameEnabled", true));
        TestSupport.signIn();
        final String[] body = new String[1];
        NetworkClient.getInstance().addToRequestQueue(new ApiRequest(Request.Method.GET,
                ApiConfig.getApiBaseUrl() + "/api/v1/games/scratch", "t", null, r -> body[0] = r, null));
        assertTrue(TestSupport.idleUntil(() -> body[0] != null, 5000));
        JsonObject answer = JsonParser.parseString(body[0]).getAsJsonObject();
        String uuid = answer.getAsJsonObject("game").get("uuid").getAsString();
        String code = answer.get("boardCode").getAsString();
        int n = code.length();
        // Position 0 and 3 hold item 1 in the seed layout, once the code's digits are taken off.
        for (int pos : new int[]{0, 3}) {
            // Each board cell adds two digits of boardCode to the item: the digit at pos mod n and
            // the digit at n-1-(pos mod n). For example, with a 4-digit code, cell 3 uses digits 3
            // and 0, and cell 0 uses digits 0 and 3.
            int encoded = answer.getAsJsonObject("game").getAsJsonArray("board").get(pos).getAsInt();
            assertEquals(1, encoded - Character.digit(code.charAt(n - 1 - pos % n), 10)
                    - Character.digit(code.charAt(pos % n), 10));
        }
        List<Object> results = new ArrayList<Object>();
        play(uuid, results);
        assertTrue(TestSupport.idleUntil(() -> results.size() == 1, 5000));
        // Replays the same game uuid. The server must refuse it, and the error path records the
        // status instead of a result.
        play(uuid, results);
        assertTrue(TestSupport.idleUntil(() -> results.size() == 2, 5000));
        assertEquals("You won!", ((ScratchMatchGameResult) results.get(0)).getMessage().getTitle());
        assertEquals(406, results.get(1));
    }

    private void play(String uuid, final List<Object> results) {
        // Success adds the ScratchMatchGameResult itself, and failure adds the HTTP status as an
        // Integer, so the two kinds can be told apart by type.
        NetworkClient.getInstance().addToRequestQueue(new ScratchMatchRequest(null, ScratchMatchGameResult.class, uuid,
                "1", "1", "0", "3", results::add,
                (VolleyError e) -> results.add(new VolleyErrorParser(e).getStatusCode()), "t"));
    }

    private CheckinHelper checkinHelper(String barcode) {
        CheckinReceipt receipt = new CheckinReceipt();
        receipt.setBarcode(barcode);
        receipt.setValidationType(Card.ValidationType.BAR_CODE);
        // The receipt reaches CheckinHelper only through the activity's intent, under
        // EXTRA_RECEIPT.
        Intent intent = new Intent().putExtra(CheckinHelper.EXTRA_RECEIPT, receipt);
        Activity activity = Robolectric.buildActivity(Activity.class, intent).get();
        return new CheckinHelper(activity);
    }

    private CheckinDetails checkIn(String barcode) {
        final CheckinDetails[] result = new CheckinDetails[1];
        // Errors are ignored, so a refused check-in shows up as the 5-second wait below failing.
        checkinHelper(barcode).checkIn(false, new CheckinHelper.CheckinCallback() {
            @Override
            public void onCheckinSuccess(CheckinDetails details) {
                result[0] = details;
            }

            @Override
            public void onCheckinError(int code) {
            }
        });
        assertTrue(TestSupport.idleUntil(() -> result[0] != null, 5000));
        return result[0];
    }

    private void redeem(double points, int redeemableId, final List<Object> results) {
        // Counting from the current size lets one list gather the answers of several calls.
        int before = results.size();
        new RedeemService(SessionManager.getInstance()).redeem(points, redeemableId, 0, false,
                new RedeemService.RedeemCallback() {
                    @Override
                    public void onSuccess(RedeemInfo redeemInfo) {
                        results.add(redeemInfo);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        results.add(errorCode + " " + errorMsg);
                    }
                });
        assertTrue(TestSupport.idleUntil(() -> results.size() > before, 5000));
    }

    private double balance() {
        final BalanceDetails[] balance = new BalanceDetails[1];
        // The error listener is null, so a failed balance read surfaces only as the timed-out
        // assertion.
        BalanceDetails.getBalance(SessionManager.getInstance(), b -> balance[0] = b, null);
        assertTrue(TestSupport.idleUntil(() -> balance[0] != null, 5000));
        return balance[0].getTotalCredits();
    }
}
