/*
 * Gives the tests one shared local API server and the waits they need around the app's
 * asynchronous calls. startServer reads the seed file, lets a test edit it, starts the server on a
 * free port and writes its base URL into the app's server preferences, so SDK requests go there.
 * signIn and simulateLocation fire work whose answers arrive on the main looper. idleUntil then
 * runs that looper in real time until a condition holds. The running server sits in a static field
 * until stopServer clears it.
 */
package com.galberia.aurelios;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.galberia.api.ApiConfig;
import com.galberia.models.User;
import com.galberia.utils.SignupService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import apiserver.ApiServer;

/**
 * Test helper: starts the API replacement on 127.0.0.1 (a free port) with stubs/seed.json,
 * points the app's server setting at it, signs seeded users in through the SDK and idles the
 * main looper, where Volley delivers, until a condition holds.
 */
public final class TestSupport {

    /**
     * Credentials of the seeded user; signIn() uses them and tests pass EMAIL with a wrong
     * password.
     */
    public static final String EMAIL = "ann@example.com";
    public static final String PASSWORD = "secret1";

    /**
     * Static and shared: only one server runs at a time, and a second startServer without
     * stopServer overwrites this reference.
     */
    public static ApiServer server;

    private TestSupport() {
    }

    public static ApiServer startServer() {
        return startServer(null);
    }

    /**
     * @param editSeed changes the seed before the server reads it (may be null)
     */
    public static ApiServer startServer(Consumer<JsonObject> editSeed) {
        try {
            // The path is relative to the working directory the tests run in.
            JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/seed.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            if (editSeed != null) {
                editSeed.accept(seed);
            }
            // Port 0 lets the system pick a free port; baseUrl then reports the one chosen.
            server = ApiServer.start("127.0.0.1", 0, seed.toString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // commit writes synchronously, so the app's next request already reads the new server
        // address.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putString(ApiConfig.SP_CACHE_SERVER, server.baseUrl())
                .putBoolean(ApiConfig.SP_CACHE_IS_SERVER_SAVED, true)
                .commit();
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            // Nulling the field makes a second stop, or a stop without a start, do nothing.
            server.stop();
            server = null;
        }
    }

    /** Signs the seeded user in. */
    public static User signIn() {
        return signIn(EMAIL, PASSWORD);
    }

    /**
     * Signs in through SignupService.login and waits for the answer.
     *
     * @throws AssertionError with the server's message when the sign-in fails
     */
    public static User signIn(String email, String password) {
        final User[] user = new User[1];
        final String[] failure = new String[1];
        SignupService service = new SignupService(RuntimeEnvironment.getApplication());
        service.setSignupCallback(new SignupService.SignupCallback() {
            @Override
            public void onSuccess(User signedIn) {
                user[0] = signedIn;
            }

            @Override
            public void onFailure(String message) {
                failure[0] = message;
            }
        });
        service.login(email, password);
        // A timeout and a refusal both throw. The message carries the server's text, or "null"
        // when no answer came within 10 seconds.
        if (!idleUntil(() -> user[0] != null || failure[0] != null, 10000) || user[0] == null) {
            throw new AssertionError("sign-in failed: " + failure[0]);
        }
        return user[0];
    }

    /** Feeds a GPS fix to the device's LocationManager, as the location stand-ins read it. */
    public static void simulateLocation(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time, so it carries a fresh timestamp.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        // Pumps the looper for 100 ms so location listeners can run; the condition is always
        // false, so only the time limit ends it.
        idleUntil(() -> false, 100);
    }

    /**
     * Runs the main looper's tasks until the condition holds or the time is up.
     *
     * @return whether the condition holds
     */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        // The limit is wall-clock time, not Robolectric's scheduler clock, because answers from
        // the server thread arrive in real time.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // The condition is checked after every idle, so it is tested at least once even when
            // millis is 0.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports the condition as unmet.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
