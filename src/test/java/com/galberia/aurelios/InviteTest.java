/*
 * Robolectric tests that drive CustomInviteFriendActivity through its signed-in and guest layouts,
 * its share chooser, its clipboard copy and its back navigation, and that check the search filter
 * of UserReferralAdapter. Every test runs against the server TestSupport starts in setUp, after
 * LoginTest.loadCard, and the server is stopped after each test. A user signs in through
 * TestSupport.signIn, and the returned user's referral code is the value the screen must show.
 * State that an already-built activity must pick up is written through PrefsHelper and then
 * applied with a pause and resume on the same controller.
 */
package com.galberia.aurelios;

import static com.galberia.aurelios.LoginTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galberia.adapters.UserReferralAdapter;
import com.galberia.aurelios.utilities.AppUtils;
import com.galberia.core.SessionManager;
import com.galberia.helpers.PrefsHelper;
import com.galberia.models.User;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Invite friends with the referral code: share, copy, the guest view and back.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Before
    public void setUp() {
        // Started before every test and stopped in tearDown, so no test reaches a server left over
        // from another.
        TestSupport.startServer();
        LoginTest.loadCard();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Reads a TextView's current text by id; an id naming another view type throws
     * ClassCastException, and an id missing from the layout throws NullPointerException.
     */
    private static String text(CustomInviteFriendActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void signedInUserSharesAndCopiesTheReferralCode() throws Exception {
        // Signing in before the activity is built makes it set up the signed-in layout: the code
        // is shown, the description comes from the share settings and the get-started button is
        // gone.
        String code = TestSupport.signIn().getReferralCode();
        CustomInviteFriendActivity a = Robolectric.buildActivity(CustomInviteFriendActivity.class).setup().get();
        assertEquals(code, text(a, R.id.InviteFrndInviteCode));
        assertEquals(SessionManager.getInstance().getSettings().getShareInviteCodeDescription(), text(a, R.id.InviteFrndDiscText));
        assertEquals(View.GONE, a.findViewById(R.id.btnGetStarted).getVisibility());

        // Registers one activity for ACTION_SEND text/plain in the default category, so the
        // chooser has exactly one row; the component only has to match the component of the intent
        // that is later sent.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Send");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter sendText = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        sendText.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(mail, sendText);
        // Share opens an AlertDialog chooser rather than starting an intent directly, so the row
        // is picked through the dialog's list adapter.
        a.findViewById(R.id.InviteFrndShare).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter rows = chooser.getListView().getAdapter();
        assertEquals(1, rows.getCount());
        // A null convertView forces a freshly built row, which must come from the layout holding
        // tv_share.
        assertTrue(rows.getView(0, null, chooser.getListView()).findViewById(R.id.tv_share) != null);
        // Clicking row 0 must start an intent aimed at the registered component, with the referral
        // code somewhere in EXTRA_TEXT.
        shadowOf(chooser).clickOnItem(0);
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(mail, sent.getComponent());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(code));

        // Tap-to-copy puts the bare code in the clip's first item and relabels the same TextView
        // with the copied message.
        a.findViewById(R.id.InviteFrndTapToCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(str(R.string.str_copied_clipboard), text(a, R.id.InviteFrndTapToCopy));
    }

    @Test
    public void guestSeesGetStartedAndTheScreenRebuildsAfterLogin() {
        // The controller is kept so that the same instance can be paused and resumed after
        // sign-in.
        ActivityController<CustomInviteFriendActivity> controller =
                Robolectric.buildActivity(CustomInviteFriendActivity.class).setup();
        CustomInviteFriendActivity a = controller.get();
        // With no user, the invite block is hidden and the description shows the settings' misc3
        // text in place of the share description.
        assertEquals(View.GONE, a.findViewById(R.id.viewInviteFriend).getVisibility());
        assertEquals(SessionManager.getInstance().getSettings().getMisc3(), text(a, R.id.InviteFrndDiscText));
        // Get started sends the guest to the home action; the && means the check fails if either
        // isHideCard or extraFromLogin is missing.
        a.findViewById(R.id.btnGetStarted).performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(str(R.string.INTENT_HOME), home.getAction());
        assertTrue(home.getBooleanExtra("isHideCard", false) && home.getBooleanExtra(AppUtils.extraFromLogin, false));

        // After sign-in and with extraHideLogout stored, a pause and resume must turn this same
        // activity into the signed-in layout, with no new activity built.
        String code = TestSupport.signIn().getReferralCode();
        PrefsHelper.getInstance(a).putBoolean(AppUtils.extraHideLogout, true);
        controller.pause().resume();
        assertEquals(View.VISIBLE, a.findViewById(R.id.viewInviteFriend).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btnGetStarted).getVisibility());
        assertEquals(code, text(a, R.id.InviteFrndInviteCode));
    }

    @Test
    public void backAfterALoginFromHereGoesToLanding() {
        CustomInviteFriendActivity a = Robolectric.buildActivity(CustomInviteFriendActivity.class).setup().get();
        // With extraFromLogin stored, back must start LandingActivity and reset the flag to false.
        PrefsHelper.getInstance(a).putBoolean(AppUtils.extraFromLogin, true);
        a.onBackPressed();
        assertEquals(LandingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!PrefsHelper.getInstance(a).getBoolean(AppUtils.extraFromLogin, false));

        // This half relies on the shared preference already cleared above: without the flag, back
        // starts nothing and only finishes.
        CustomInviteFriendActivity plain = Robolectric.buildActivity(CustomInviteFriendActivity.class).setup().get();
        plain.onBackPressed();
        assertNull(shadowOf(plain).getNextStartedActivity());
        assertTrue(plain.isFinishing());
    }

    @Test
    public void clearingTheReferralSearchShowsEveryUserAgain() {
        // The content view carries views with the two referral-list ids before the adapter is
        // built with this activity as its context.
        android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.widget.LinearLayout views = new android.widget.LinearLayout(a);
        for (int id : new int[]{R.id.tv_empty_list_refer, R.id.Refer_lv_friendlist}) {
            View view = new View(a);
            view.setId(id);
            views.addView(view);
        }
        a.setContentView(views);
        java.util.ArrayList<User> users = new java.util.ArrayList<>();
        // Gson reads the lenient JSON with unquoted names and single quotes into minimal users.
        users.add(new Gson().fromJson("{userId:'1',firstName:'Ann',lastName:'Lee'}", User.class));
        users.add(new Gson().fromJson("{userId:'2',firstName:'Bo',lastName:'Park'}", User.class));
        // A no-op listener: selecting does nothing and no user is reported as selected.
        UserReferralAdapter adapter = new UserReferralAdapter(users, a, new UserReferralAdapter.ReferralListener() {
            public void selectUser(String userId) { }

            public String getSelectedUserId() { return null; }
        });
        // Filtering is asynchronous, so the count is polled for up to 5 s; "ann" keeps only Ann
        // Lee, and an empty query must restore both users rather than keep the last result.
        adapter.getFilter().filter("ann");
        assertTrue(TestSupport.idleUntil(() -> adapter.getCount() == 1, 5000));
        adapter.getFilter().filter("");
        assertTrue(TestSupport.idleUntil(() -> adapter.getCount() == 2, 5000));
    }
}
