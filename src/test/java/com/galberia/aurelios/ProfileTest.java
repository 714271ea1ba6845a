/*
 * Drives the edit-profile screen end to end against a local test server. Each test starts from a
 * signed-in session with a loaded card and a fully set-up CustomEditProfileActivity. It then fills
 * in or taps the screen's views and checks the alert text, the started intent, the session, or a
 * fresh sign-in that reads the saved state back from the server. The update helper is the shared
 * path for submitting name and email. pickFromLibrary walks through the chooser, the gallery
 * result and the upload service in the order the screen uses them. Waits go through
 * TestSupport.idleUntil because server replies arrive asynchronously.
 */
package com.galberia.aurelios;

import static com.galberia.aurelios.LoginTest.alert;
import static com.galberia.aurelios.LoginTest.awaitStarted;
import static com.galberia.aurelios.LoginTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.galberia.amazon.AmazonUploadService;
import com.galberia.aurelios.utilities.AppUtils;
import com.galberia.core.SessionManager;
import com.galberia.models.User;
import com.galberia.utils.SignupService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Edit profile (details, favourite store, birthday, photo) and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Kept so that lifecycle calls such as pause and resume can be replayed on the same activity
     * instance the tests inspect.
     */
    private ActivityController<CustomEditProfileActivity> controller;
    private CustomEditProfileActivity a;

    /**
     * The server is started before the card load and sign-in, and the activity is built last, so
     * it opens with the signed-in user's details already in its fields; the first test reads them
     * straight away.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
        LoginTest.loadCard();
        TestSupport.signIn();
        controller = Robolectric.buildActivity(CustomEditProfileActivity.class).setup();
        a = controller.get();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private EditText field(int id) {
        return (EditText) a.findViewById(id);
    }

    /**
     * Types the whole name into the single first-name field, sets the email and submits. Both
     * validation and the server call start from this click, so every test reads the outcome from
     * the alert it raises.
     */
    private void update(String name, String email) {
        field(R.id.editTxt_edit_FirstNamePunchAcnt).setText(name);
        field(R.id.editTxt_edit_EmailPunchAcnt).setText(email);
        a.findViewById(R.id.btnUpdateUser).performClick();
    }

    @Test
    public void updateSavesTheDetailsAtTheServer() {
        assertEquals("Ann Lee", field(R.id.editTxt_edit_FirstNamePunchAcnt).getText().toString());
        assertEquals(TestSupport.EMAIL, field(R.id.editTxt_edit_EmailPunchAcnt).getText().toString());
        update("Ann Marie Lee", TestSupport.EMAIL);
        assertTrue(TestSupport.idleUntil(() -> str(R.string.profile_updted).equals(alert()), 10000));
        // Signing in again fetches the user from the server, so these checks prove the change was
        // saved there and not only in the session. "Ann Marie Lee" is split at the first space
        // into "Ann" and "Marie Lee".
        User fresh = TestSupport.signIn();
        assertEquals("Ann", fresh.getFirstName());
        assertEquals("Marie Lee", fresh.getLastName());
    }

    @Test
    public void updateKeepsTheMarketingOptOut() {
        // Edits the server's live seed state so the user has both marketing subscriptions switched
        // off.
        JsonObject ann = TestSupport.server.state().getAsJsonArray("users").get(0).getAsJsonObject();
        ann.addProperty("marketingEmailSubscription", false);
        ann.addProperty("marketingPnSubscription", false);
        // A new sign-in and a new activity are used because the activity from setUp was built from
        // the session taken before the flags were changed.
        TestSupport.signIn();
        a = Robolectric.buildActivity(CustomEditProfileActivity.class).setup().get();
        update("Ann Lee", TestSupport.EMAIL);
        assertTrue(TestSupport.idleUntil(() -> str(R.string.profile_updted).equals(alert()), 10000));
        // The update has to send back the stored opt-out values, so both flags stay false on the
        // server.
        assertFalse(ann.get("marketingEmailSubscription").getAsBoolean());
        assertFalse(ann.get("marketingPnSubscription").getAsBoolean());
    }

    @Test
    public void updateChecksRunInOrderAndServerErrorsAreShown() {
        // Each call fixes one fault and keeps the rest, which shows the order of the checks: a
        // blank name first, then a name with a digit (reported before the bad email), then a
        // one-word name, and only then the email format.
        update(" ", TestSupport.EMAIL);
        assertEquals(str(R.string.info_text_enterallfld), alert());
        update("Ann2 Lee", "bad");
        assertEquals(str(R.string.str_error_validfield, str(R.string.str_name)), alert());
        update("Ann", "bad");
        assertEquals(str(R.string.str_enter_full_name), alert());
        update("Ann Lee", "bad");
        assertEquals(str(R.string.str_error_email), alert());

        // Registers a second user through the real signup flow, which replaces the session user,
        // so the next update is sent from that account.
        HashMap<String, String> other = new HashMap<>();
        other.put("user[first_name]", "Jo");
        other.put("user[last_name]", "Park");
        other.put("user[email]", "jo@example.com");
        other.put("user[password]", "secret9");
        other.put("user[phone]", "");
        other.put("user[birthday]", "");
        new SignupService(a).signup(other);
        TestSupport.idleUntil(() -> "jo@example.com".equals(SessionManager.getInstance().getUser().getEmailId()), 10000);
        // Reusing the first user's email makes the server reject the update, and its message is
        // shown word for word in the alert.
        update("Jo Park", TestSupport.EMAIL);
        assertTrue(TestSupport.idleUntil(() -> "Email has already been taken.".equals(alert()), 10000));
    }

    @Test
    public void favouriteStoreOpensTheLocatorAndShowsTheChoiceOnReturn() {
        // Tapping the favourite-store field starts the store locator in selection mode instead of
        // editing text.
        a.findViewById(R.id.LoginHome_et_FavLocation).performClick();
        Intent locator = shadowOf(a).getNextStartedActivity();
        assertEquals(str(R.string.INTENT_STORE_LOCATOR), locator.getAction());
        assertTrue(locator.getBooleanExtra(AppUtils.extraForSelFav, false));

        // Simulates the locator's result by writing the second store's id onto the session user.
        // Pausing and resuming then makes the screen redraw the field from the session, showing
        // that store's trimmed name.
        String id = String.valueOf(SessionManager.getInstance().getCard().getBusinessLocation().get(1).getLocationId());
        SessionManager.getInstance().getUser().setFavouriteLocations(id);
        controller.pause().resume();
        assertEquals(SessionManager.getInstance().getCard().getBusinessLocation().get(1).getName().trim(),
                field(R.id.LoginHome_et_FavLocation).getText().toString());
    }

    @Test
    public void pickedBirthdayIsSentWithTheUpdate() {
        // Sixteen years back from the current year. The picker takes a zero-based month, so month
        // 5 and day 9 are shown and saved as year/6/9.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 16;
        a.findViewById(R.id.LoginHome_et_Birthdate).performClick();
        LoginTest.pickDate(year, 5, 9);
        assertEquals(year + "/6/9", ((TextView) a.findViewById(R.id.LoginHome_et_Birthdate)).getText().toString());
        update("Ann Lee", TestSupport.EMAIL);
        assertTrue(TestSupport.idleUntil(() -> str(R.string.profile_updted).equals(alert()), 10000));
        assertEquals(year + "/6/9", TestSupport.signIn().getBirthday());
    }

    private void pickFromLibrary(Uri picture) {
        // Granting storage permission up front lets the image tap open the chooser directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.imgEditProfile).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the chooser is the library option, as the GET_CONTENT check below confirms.
        shadowOf(chooser).clickOnItem(1);
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Returning the picture's Uri makes the activity start the upload service. Running its
        // handleIntent here performs the upload synchronously on the test thread.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(AmazonUploadService.class, upload).handleIntent();
    }

    @Test
    public void pickedPhotoIsUploadedAndSavedOnTheUser() throws Exception {
        // A few bytes in the cache directory are enough, because the test checks only the upload
        // and the stored URL, not the image.
        File picture = new File(a.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        pickFromLibrary(Uri.fromFile(picture));
        assertTrue(TestSupport.idleUntil(() -> str(R.string.str_profile_img_update_success).equals(alert()), 10000));
        String url = SessionManager.getInstance().getUser().getProfileImageUrl();
        // The URL must point at the test server's uploads path, and a fresh sign-in returning the
        // same URL shows it was saved on the server's user.
        assertTrue(url, url.startsWith(TestSupport.server.baseUrl() + "/api/v1/uploads/"));
        assertEquals(url, TestSupport.signIn().getProfileImageUrl());
    }

    @Test
    public void failedUploadShowsTheUploadError() {
        // This file is never created, so the upload fails and the screen shows the upload error
        // instead of the success alert.
        pickFromLibrary(Uri.fromFile(new File(a.getCacheDir(), "missing.jpg")));
        assertTrue(TestSupport.idleUntil(() -> str(R.string.str_profile_img_uploading_error).equals(alert()), 10000));
    }

    @Test
    public void logoutSignsOutAtTheServerAndOpensLandingAsAGuest() throws Exception {
        // Captured before logout, since confirming the logout clears the session.
        String token = SessionManager.getInstance().getAccessToken();
        a.findViewById(R.id.btnLogout).performClick();
        // The confirmation names the signed-in email and ends with a question mark.
        assertEquals(str(R.string.str_LogoutConfirmation) + " " + TestSupport.EMAIL + "?", alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent landing = awaitStarted(a);
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
        assertTrue(landing.getBooleanExtra(AppUtils.extraFromLogout, false));
        assertNull(SessionManager.getInstance().getUser());
        // The old token is polled rather than checked once, so the sign-out call has time to reach
        // the server before a 401 is expected.
        assertTrue(TestSupport.idleUntil(() -> status(token) == 401, 10000));
    }

    /**
     * Returns the HTTP status of an authorised profile request, or -1 if anything throws, so a
     * connection error keeps idleUntil polling instead of failing the test.
     */
    private static int status(String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.server.baseUrl() + "/api/v1/users/me").openConnection();
            c.setRequestProperty("Authorization", "Bearer " + token);
            return c.getResponseCode();
        } catch (Exception e) {
            return -1;
        }
    }
}
