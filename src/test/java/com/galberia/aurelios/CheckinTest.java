/*
 * Drives check-in end to end under Robolectric. The home screen comes from HomeTest.prepare and
 * HomeTest.open. The scanner, manual-entry, camera and punch activities are built from the intents
 * the screens start, and their results are fed back with receiveResult. The punch helper runs the
 * points-based animation page until it starts its next screen. That screen is the check-in details
 * or, for a refused receipt, manual entry, depending on the server's answer. tearDown stops the
 * server after each test.
 */
package com.galberia.aurelios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.galberia.CheckinDetailsActivity;
import com.galberia.constants.AppConstants;
import com.galberia.core.SessionManager;
import com.galberia.helpers.PrefsHelper;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.CheckinReceipt;
import com.galberia.utils.CheckinHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Check-in: scanning, manual entry, the punch (animation) page and the feedback photo mail.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckinTest {

    @After
    public void tearDown() {
        // Runs after every test, so a server started during one test does not carry into the next.
        TestSupport.stopServer();
    }

    private static void grantCamera() {
        // The grant covers the whole application, so it lasts for the rest of the test.
        // denyPermissions later reverses it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static CustomHomeActivity home() {
        // Prepares through HomeTest and builds the home activity with an empty intent.
        HomeTest.prepare(null, true);
        return HomeTest.open(new Intent()).get();
    }

    private static void idle(long millis) {
        // Advances the main looper clock by the given time, running posted tasks as they fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the punch page started by the given intent until it starts its next screen. */
    private static ShadowActivity punch(Intent started) {
        // Checks that the intent targets the points-based page before building the activity from
        // it.
        assertEquals(CustomGalberiaAnimationPagePointsBased.class.getName(), started.getComponent().getClassName());
        CustomGalberiaAnimationPagePointsBased page = Robolectric.buildActivity(
                CustomGalberiaAnimationPagePointsBased.class, started).setup().get();
        // First advances 1500 ms, then polls for up to 10000 ms until the page starts something.
        idle(1500);
        ShadowActivity shadow = shadowOf(page);
        // peekNextStartedActivity leaves the intent queued, so callers can still take it with
        // getNextStartedActivity or getNextStartedActivityForResult.
        assertTrue(TestSupport.idleUntil(() -> shadow.peekNextStartedActivity() != null, 10000));
        return shadow;
    }

    /** Taps "Earn points" (camera granted): the scanner is started for a result. */
    private static ShadowActivity.IntentForResult scan(CustomHomeActivity a) {
        a.onclick_Handler(a.findViewById(R.id.HomeScreen_B_GalberiaRedeem_earnPoints));
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CustomZxingScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Clearing here means later getNextStartedActivity calls see only what starts after the
        // scan.
        shadowOf(a).clearNextStartedActivities();
        return scan;
    }

    private static String dialogMessage() {
        // Reads the most recent alert dialog, which may be one shown earlier in the test. Each
        // assertion therefore relies on its step having shown a new alert.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void scannedReceiptChecksInAndNewBalanceShows() {
        grantCamera();
        HomeTest.prepare(null, true);
        ActivityController<CustomHomeActivity> c = HomeTest.open(new Intent());
        CustomHomeActivity a = c.get();
        ShadowActivity.IntentForResult scan = scan(a);
        // The request code the home screen uses for the scanner.
        assertEquals(7002, scan.requestCode);
        CustomZxingScannerActivity scanner = Robolectric.buildActivity(CustomZxingScannerActivity.class, scan.intent).setup().get();
        ((EditText) scanner.findViewById(R.id.scanner_input)).setText("RECEIPT01");
        scanner.findViewById(R.id.scanner_scan).performClick();
        // Hands the scanner's own result code and intent back to the home activity as if the
        // scanner had returned.
        shadowOf(a).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle(1000);
        // After the scan result, the home screen starts the punch page. The page's next screen
        // must be the check-in details.
        ShadowActivity page = punch(shadowOf(a).getNextStartedActivity());
        Intent details = page.getNextStartedActivity();
        assertEquals(a.getString(R.string.INTENT_CHECKIN_DETAILS), details.getAction());
        // The details must carry total credits of 80. The details text and, later, the home
        // balance must show that same figure.
        assertEquals(80.0, ((CheckinDetails) details.getSerializableExtra("EXTRA_Checkin_Detail")).getTotalCredits(), 0.001);
        CheckinDetailsActivity shown = Robolectric.buildActivity(CheckinDetailsActivity.class, details).setup().get();
        assertTrue(HomeTest.text(shown, R.id.details_text).contains("80"));
        // Pausing and resuming makes the home screen reload. The test then waits up to 10000 ms
        // for the session balance to reach 80 before it reads txt_point.
        c.pause().resume();
        assertTrue(TestSupport.idleUntil(() -> SessionManager.getInstance().getBalanceDetails().getTotalCredits() == 80, 10000));
        HomeTest.settle(a);
        assertEquals("80", HomeTest.text(a, R.id.txt_point));
    }

    @Test
    public void invalidScanPendingCheckinAndMissingCameraAreRefused() {
        grantCamera();
        CustomHomeActivity a = home();
        // The scan result "no!" is refused on the home screen with the invalid-barcode alert.
        shadowOf(a).receiveResult(scan(a).intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "no!"));
        assertEquals(a.getString(R.string.str_invalid_barcode), dialogMessage());

        // With the pending flag set, another check-in tap is refused with the multiple-check-in
        // alert. The flag is cleared afterwards so it cannot block the camera steps below.
        PrefsHelper.getInstance(a).putBoolean(AppConstants.POS_CHECKIN_PENDING, true);
        a.onclick_Handler(a.findViewById(R.id.HomeScreen_B_GalberiaRedeem_earnPoints));
        assertEquals(a.getString(R.string.galberia_message_MultilpeCheckin), dialogMessage());
        PrefsHelper.getInstance(a).putBoolean(AppConstants.POS_CHECKIN_PENDING, false);

        // With the camera denied, the first tap asks for the permission with code 124. After a
        // denial reaches onRequestPermissionsResult, the next tap shows the camera-disabled alert
        // instead of asking again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        a.onclick_Handler(a.findViewById(R.id.HomeScreen_B_GalberiaRedeem_earnPoints));
        assertEquals(124, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(124, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        a.onclick_Handler(a.findViewById(R.id.HomeScreen_B_GalberiaRedeem_earnPoints));
        assertEquals(a.getString(R.string.msg_camera_permission_disable_bug), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The alert's positive button starts an activity for a result with code 7004. The
        // manual-entry test below also expects that code.
        assertEquals(7004, shadowOf(a).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void manualEntryReturnsTypedCodeWhichIsSubmitted() {
        CustomHomeActivity a = home();
        a.openManualBarcode();
        ShadowActivity.IntentForResult manual = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(a.getString(R.string.INTENT_MANUAL_BARCODE), manual.intent.getAction());
        assertEquals(7004, manual.requestCode);
        shadowOf(a).clearNextStartedActivities();
        // Built from a copy of the started intent, so the activity does not hold the same Intent
        // object as manual.intent.
        CustomGalberiaManualBarcodeActivity m = Robolectric.buildActivity(
                CustomGalberiaManualBarcodeActivity.class, new Intent(manual.intent)).setup().get();
        ((EditText) m.findViewById(R.id.barcode_input)).setText("TYPED0001");
        m.findViewById(R.id.barcode_submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        // The typed code comes back as the result. Home then starts the punch page with a BAR_CODE
        // receipt carrying that code.
        shadowOf(a).receiveResult(manual.intent, Activity.RESULT_OK, shadowOf(m).getResultIntent());
        idle(1000);
        Intent page = shadowOf(a).getNextStartedActivity();
        CheckinReceipt receipt = (CheckinReceipt) page.getSerializableExtra(CheckinHelper.EXTRA_RECEIPT);
        assertEquals("TYPED0001", receipt.getBarcode());
        assertEquals(Card.ValidationType.BAR_CODE, receipt.getValidationType());
    }

    @Test
    public void manualScreenButtonsReturnTheirResultCodes() {
        Intent start = new Intent(RuntimeEnvironment.getApplication().getString(R.string.INTENT_MANUAL_BARCODE));
        CustomGalberiaManualBarcodeActivity m = Robolectric.buildActivity(CustomGalberiaManualBarcodeActivity.class, start).setup().get();
        // Submitting with an empty field leaves the screen open.
        m.submitBarcode(m.findViewById(R.id.barcode_submit));
        assertFalse(m.isFinishing());
        // Without the camera permission, rescanning shows an alert and the screen stays open.
        m.rescanBarCode(m.findViewById(R.id.barcode_submit));
        assertFalse(m.isFinishing());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        grantCamera();
        // With the permission, rescanning sets result code 788778 and a result intent that keeps
        // the starting action.
        m.rescanBarCode(m.findViewById(R.id.barcode_submit));
        assertEquals(788778, shadowOf(m).getResultCode());
        assertEquals(start.getAction(), shadowOf(m).getResultIntent().getAction());
        CustomGalberiaManualBarcodeActivity close = Robolectric.buildActivity(CustomGalberiaManualBarcodeActivity.class, start).setup().get();
        // The close handler sets result code 788998.
        close.finishActivity(close.findViewById(R.id.barcode_submit));
        assertEquals(788998, shadowOf(close).getResultCode());
    }

    @Test
    public void usedReceiptFallsBackToManualEntryWhoseCodeChecksIn() {
        HomeTest.prepare(null, true);
        CheckinReceipt used = new CheckinReceipt();
        used.setBarcode("USED000001");
        used.setValidationType(Card.ValidationType.BAR_CODE);
        // Starts the punch page directly with an already used receipt, without going through the
        // home screen.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CustomGalberiaAnimationPagePointsBased.class)
                .putExtra(CheckinHelper.EXTRA_RECEIPT, used);
        ShadowActivity page = punch(start);
        // The refused receipt makes the page open manual entry for a result with code 7004.
        ShadowActivity.IntentForResult manual = page.getNextStartedActivityForResult();
        assertEquals(CustomGalberiaManualBarcodeActivity.class.getName(), manual.intent.getComponent().getClassName());
        assertEquals(7004, manual.requestCode);
        page.clearNextStartedActivities();
        // Manual entry answers with the same SCAN_RESULT extra the scanner uses. A fresh code must
        // then reach the check-in details.
        page.receiveResult(manual.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "FRESH0001"));
        assertTrue(TestSupport.idleUntil(() -> page.peekNextStartedActivity() != null, 10000));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.INTENT_CHECKIN_DETAILS),
                page.getNextStartedActivity().getAction());
    }

    @Test
    public void receiptPhotoGoesIntoFeedbackMailOrToastWithoutGmail() {
        grantCamera();
        CustomHomeActivity a = home();
        // Result code 777778 from the scanner makes home start the camera for a result with code
        // 1888.
        shadowOf(a).receiveResult(scan(a).intent, 777778, new Intent());
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1888, camera.requestCode);
        shadowOf(a).clearNextStartedActivities();
        CustomCameraViewActivity cam = Robolectric.buildActivity(CustomCameraViewActivity.class, camera.intent).setup().get();
        cam.findViewById(R.id.camera_capture).performClick();
        // The capture result carries the photo's address as the string extra "imageUri".
        Intent photo = shadowOf(cam).getResultIntent();
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, photo);
        // The mail intent is aimed at the Gmail package. It attaches the photo URI as
        // EXTRA_STREAM, names the signed-in user in its text and has no CC.
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("com.google.android.gm", mail.getPackage());
        assertEquals(Uri.parse(photo.getStringExtra("imageUri")), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("User: " + TestSupport.EMAIL));
        assertNull(mail.getStringArrayExtra(Intent.EXTRA_CC));

        // With checkActivities(true), Robolectric throws ActivityNotFoundException when no
        // installed activity resolves an intent. The same photo result now ends in the "Failed to
        // load" toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, photo);
        assertEquals("Failed to load", ShadowToast.getTextOfLatestToast());
    }
}
