/*
 * Checks the app's core rules under Robolectric: a signed-in session and a saved card that outlive
 * a simulated process restart, logout that keeps the card, profile completeness, name, email and
 * barcode checks, date parsing into a fixed zone, mile distances, and the server address that
 * starting the test server stores. The session and settings tests use TestSupport's server, which
 * tearDown always stops. The date test changes the JVM-wide default zone, and tearDown puts it
 * back so later tests keep the zone they began with.
 */
package com.galberia.aurelios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.galberia.api.ApiConfig;
import com.galberia.core.SessionManager;
import com.galberia.models.Card;
import com.galberia.models.User;
import com.galberia.util.AppSettings;
import com.galberia.utils.DateFormatter;
import com.galberia.utils.NetworkUtils;
import com.galberia.utils.ValidationUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.TimeZone;

/** The core rules that the screens rest on: session persistence, profile, form and date rules. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * Gson fills model fields straight from JSON, so each test builds a Card or User holding only
     * the fields a rule looks at.
     */
    private final Gson gson = new Gson();
    /**
     * Read when the instance is made, before any test changes the default, so tearDown can restore
     * it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TestSupport.stopServer();
        TimeZone.setDefault(zone);
    }

    @Test
    public void signedInUserAndCardSurviveARestartAndLogoutClearsThem() throws Exception {
        TestSupport.startServer();
        User user = TestSupport.signIn();
        MyApplication app = MyApplication.getInstance();
        app.saveCard(gson.fromJson("{\"name\":\"Aurelios\",\"redemptionMark\":100}", Card.class));

        // A new process: a fresh application object on the same storage.
        MyApplication restarted = new MyApplication();
        // attachBaseContext is protected on ContextWrapper, so reflection gives the new
        // application the old base context and with it the same stored data. The following
        // onCreate then has to rebuild the session from storage alone.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(restarted, app.getBaseContext());
        restarted.onCreate();
        assertEquals(user.getAccessToken(), SessionManager.getInstance().getAccessToken());
        assertEquals(100, restarted.getCard().getRedemptionMark());

        // Logging out clears the user but keeps the card, so the second onCreate finds no user and
        // still the mark of 100.
        restarted.resetState();
        restarted.onCreate();
        assertNull(restarted.getUser());
        assertEquals(100, restarted.getCard().getRedemptionMark());
    }

    @Test
    public void profileIsIncompleteWithoutRealEmailOrFullName() {
        MyApplication app = MyApplication.getInstance();
        // An email alone at facebook.com counts as incomplete until a secondary email is added. A
        // real email without a last name is incomplete too, and a null user is not reported as
        // incomplete.
        assertTrue(app.isProfileIncomplete(user("{\"emailId\":\"77@facebook.com\",\"firstName\":\"Ann\",\"lastName\":\"Lee\"}")));
        assertFalse(app.isProfileIncomplete(user("{\"emailId\":\"77@facebook.com\",\"secondaryEmail\":\"a@b.co\",\"firstName\":\"Ann\",\"lastName\":\"Lee\"}")));
        assertTrue(app.isProfileIncomplete(user("{\"emailId\":\"a@b.co\",\"firstName\":\"Ann\"}")));
        assertFalse(app.isProfileIncomplete(null));
    }

    @Test
    public void nameAndEmailRules() {
        assertTrue(ValidationUtils.isValidName("Ann Lee"));
        assertTrue(ValidationUtils.isValidName("O'Neil-Brown"));
        assertFalse(ValidationUtils.isValidName("Ann2"));
        assertFalse(ValidationUtils.isValidName(" Ann"));
        assertFalse(ValidationUtils.isValidName(""));
        assertTrue(ValidationUtils.isValidEmail("ann@example.com"));
        assertFalse(ValidationUtils.isValidEmail("ann@"));
        assertFalse(ValidationUtils.isValidEmail(null));
    }

    @Test
    public void dateFormatterReadsServerAndBirthdayDates() {
        // With UTC as the default, the -02:00 offset below turns 18:30 into 20:30, whatever zone
        // the machine runs in.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DateFormatter formatter = new DateFormatter(MyApplication.getInstance());
        assertEquals("yyyy-MM-dd'T'HH:mm:ssXXX", formatter.getDateFormatPattern("2025-06-01T18:30:00Z"));
        assertEquals("2025-06-01 20:30", formatter.formatDate(null, "2025-06-01T18:30:00-02:00", "yyyy-MM-dd HH:mm"));
        // Slash dates with the year last read day first, so 5/1 gives month 01 and day 05. With
        // the year first they read month then day, and text that parses as no date comes back
        // unchanged.
        assertEquals("1990-01-05", formatter.formatDate(null, "5/1/1990", "yyyy-MM-dd"));
        assertEquals("1990-05-17", formatter.formatDate(null, "1990/5/17", "yyyy-MM-dd"));
        assertEquals("soon", formatter.formatDate(null, "soon", "yyyy-MM-dd"));
    }

    @Test
    public void distancesInMilesBarcodesAndServerSetting() {
        // One degree of latitude is about 69.09 miles.
        assertEquals(69.09, NetworkUtils.distanceBetween(new LatLng(40, -74), new LatLng(41, -74)), 0.01);
        // Barcodes accept letters and digits; a hyphen or an empty string fails.
        assertTrue(NetworkUtils.isValidBarcode("AB12CD34"));
        assertFalse(NetworkUtils.isValidBarcode("AB-1"));
        assertFalse(NetworkUtils.isValidBarcode(""));
        // Before the server starts the flag is unset, so getBoolean gives null rather than false.
        // startServer stores both the flag and the server's base URL.
        assertNull(AppSettings.getInstance().getBoolean(ApiConfig.SP_CACHE_IS_SERVER_SAVED));
        TestSupport.startServer();
        assertTrue(AppSettings.getInstance().getBoolean(ApiConfig.SP_CACHE_IS_SERVER_SAVED));
        assertEquals(TestSupport.server.baseUrl(), AppSettings.getInstance().getString(ApiConfig.SP_CACHE_SERVER));
    }

    /**
     * Fields missing from the JSON stay at Gson's defaults.
     */
    private User user(String json) {
        return gson.fromJson(json, User.class);
    }
}
