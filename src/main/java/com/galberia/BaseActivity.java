/*
 * Base for the SDK's main screens: onCreate wires the shared services, the drawer and
 * pull-to-refresh, and the screen's behaviour is left to overridable hooks that default to nothing
 * or to refreshData. While the screen is resumed, a receiver for the refresh and reward-points
 * actions calls onBroadcastReceived, which by default runs refreshData, then checkPosCheckin, then
 * updateViewState. Activity results are routed by request code. Under 8888 the Facebook profile
 * goes to signupService, whose callback reaches onUserFetched and then onLoginComplete. Under 7006
 * a scanned code is submitted or requestValidation is asked for a scan. checkinReceipt is filled
 * across these steps and replaced after each submission.
 */
package com.galberia;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.galberia.adapters.DrawerAdapter;
import com.galberia.aurelios.R;
import com.galberia.base.FacebookActivity;
import com.galberia.constants.AppConstants;
import com.galberia.core.SessionManager;
import com.galberia.helpers.PrefsHelper;
import com.galberia.models.Card;
import com.galberia.models.CheckinReceipt;
import com.galberia.models.DrawerRecord;
import com.galberia.models.User;
import com.galberia.network.VolleyErrorParser;
import com.galberia.permissions.PermissionHelper;
import com.galberia.ui.theme.ThemeConfig;
import com.galberia.utils.CheckinHelper;
import com.galberia.utils.NetworkUtils;
import com.galberia.utils.SignupService;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Root screen of the SDK. Unless {@link #isCustomLayout()}, it shows the home layout with its
 * drawer and pull-to-refresh; it also holds the progress and alert dialogs, the Facebook login
 * hand-off, the check-in flow (scanner, receipt submission) and the store picker.
 * Requests: 10 profile completion, 7006 check-in store list, 7007 redeem store list, 8888 Facebook.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Picks the request code that openStoreList uses for the store picker.
     */
    public enum ActionType { CHECKIN, REDEEM }

    protected DrawerLayout drawerLayout;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected boolean isPullRefreshing;
    protected SignupService signupService;
    protected CheckinReceipt checkinReceipt;
    protected Handler handler;

    /**
     * Only one progress dialog is tracked at a time, because showProgressDialog closes the
     * previous one first.
     */
    private ProgressDialog progressDialog;
    /**
     * Makes onPause call unregisterReceiver only after a matching register in onResume;
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered;
    /**
     * Held in a final field, so the very instance registered in onResume is the one unregistered
     * in onPause.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcastReceived(context, intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so it is bound to the main thread's looper and posted work runs
        // there; onDestroy drops anything still queued.
        handler = new Handler();
        checkinReceipt = new CheckinReceipt();
        signupService = new SignupService(this);
        // Sign-in outcomes from signupService: success continues to onUserFetched, and failure
        // closes the progress dialog and shows the message in a non-cancelable alert.
        signupService.setSignupCallback(new SignupService.SignupCallback() {
            @Override
            public void onSuccess(User user) {
                onUserFetched(user);
            }

            @Override
            public void onFailure(String message) {
                dismissProgressDialog();
                showAlertDialog(BaseActivity.this, null, message, null);
            }
        });
        // When a subclass returns true, the lookups below find only what it has already set. If no
        // layout is set yet, both views are null and the drawer and refresh setup are skipped.
        if (!isCustomLayout()) {
            setContentView(R.layout.activity_home);
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull always asks for a fresh balance.
                    isPullRefreshing = true;
                    SessionManager.getInstance().setRefreshRequired(true);
                    // The default onPullRefresh only redraws through updateViewState, and nothing
                    // in this class sets isPullRefreshing back to false.
                    onPullRefresh(true);
                }
            });
        }
        if (drawerLayout != null) {
            // The drawer is locked closed when shouldShowDrawer is false, when
            // onDrawerItemsRequired returns null (its default) or when the layout has no
            // drawer_list. An empty but non-null list still gets an adapter.
            ArrayList<DrawerRecord> items = shouldShowDrawer() ? onDrawerItemsRequired() : null;
            ListView drawerList = (ListView) findViewById(R.id.drawer_list);
            if (items == null || drawerList == null) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                drawerList.setAdapter(new DrawerAdapter(this, items));
            }
        }
        // Runs after the layout and drawer are set up, so a subclass's initHeader can find its
        // views.
        initHeader();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so broadcasts reach the screen only while
        // it is in the foreground.
        IntentFilter filter = new IntentFilter(AppConstants.ACTION_REFRESH_HOME);
        filter.addAction(AppConstants.ACTION_UPDATE_REWARD_POINTS);
        // From API 33 the receiver is registered as not exported, so other apps cannot deliver
        // these actions to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, filter);
        }
        receiverRegistered = true;
        // Every return to the screen reruns refreshData, which by default calls only
        // checkPosCheckin and, through it, updateViewState.
        refreshData();
    }

    @Override
    protected void onPause() {
        if (receiverRegistered) {
            unregisterReceiver(refreshReceiver);
            receiverRegistered = false;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, so nothing posted earlier runs
        // on a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        // Closing the dialog here keeps it from outliving the activity's window.
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When a subclass returns true, the back key does nothing at all.
        if (!isBackNavigationDisabled()) {
            super.onBackPressed();
        }
    }

    /* ---------------- hooks ---------------- */

    /** True when the subclass sets its own layout; the home layout is then not inflated. */
    protected boolean isCustomLayout() {
        return false;
    }

    protected boolean isBackNavigationDisabled() {
        return false;
    }

    protected View getHeaderView() {
        return null;
    }

    protected void initHeader() {
    }

    protected void onBroadcastReceived(Context context, Intent intent) {
        // Both registered actions take this path; a subclass can tell them apart by
        // intent.getAction().
        refreshData();
    }

    protected void onFacebookLoginResult(boolean isBirthdaySet) {
    }

    /** Runs on every resume and refresh broadcast. */
    protected void refreshData() {
        checkPosCheckin();
    }

    protected ThemeConfig.BackgroundType getBackgroundType() {
        return null;
    }

    protected void fetchBalance(boolean showProgress) {
    }

    protected void updateViewState() {
    }

    protected void onPullRefresh(boolean pullRefresh) {
        updateViewState();
    }

    protected void checkPosCheckin() {
        updateViewState();
    }

    protected ArrayList<DrawerRecord> onDrawerItemsRequired() {
        return null;
    }

    protected boolean shouldShowDrawer() {
        return true;
    }

    protected void onSecondaryHook() {
    }

    protected void onTertiaryHook() {
    }

    /** Opens the scanner for the given validation; the default screen has none. */
    protected void requestValidation(Card.ValidationType type, int requestCode) {
    }

    /** Facebook sign-in finished at the server: the default reports it and completes the login. */
    protected void onUserFetched(User user) {
        // TextUtils.isEmpty treats null and "" alike, so a user without a birthday reports false.
        onFacebookLoginResult(!TextUtils.isEmpty(user.getBirthday()));
        // Closes the progress dialog and then runs handleLoginResult, which by default refreshes
        // the screen.
        onLoginComplete();
    }

    protected void handleLoginResult() {
        refreshData();
    }

    /** False when the signed-in user must first complete the profile (opened for requestCode). */
    protected boolean checkUserRequirements(int requestCode) {
        // The default never blocks. openEarnPoints passes 10, the request code whose RESULT_OK
        // reruns refreshData in onActivityResult.
        return true;
    }

    protected void openManualBarcode() {
        // The intent action comes from a string resource. Request 7004 has no branch in this
        // class's onActivityResult, so nothing here reacts to its result.
        startActivityForResult(new Intent(getString(R.string.INTENT_MANUAL_BARCODE)), 7004);
    }

    /* ---------------- dialogs and errors ---------------- */

    public void showProgressDialog(String title, String msg, boolean cancelable) {
        // Replaces rather than stacks: the previous dialog is closed before the new indeterminate
        // one is shown.
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(this, title, msg, true, cancelable);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later call never dismisses a stale
        // instance.
        progressDialog = null;
    }

    /**
     * Handles what the SDK can resolve itself: a signed-in user whose session the server no longer
     * accepts (401) is signed out and the screen refreshed, when signOutOnAuthError is set. True
     * means the error is handled.
     */
    protected boolean handleVolleyError(VolleyError error, boolean signOutOnAuthError) {
        // All four conditions must hold: the flag, a non-null error, a 401 status and a signed-in
        // user. For example, a 401 with nobody signed in returns false and leaves the error to the
        // caller.
        if (signOutOnAuthError && error != null && new VolleyErrorParser(error).getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED
                && SessionManager.getInstance().getUser() != null) {
            dismissProgressDialog();
            signupService.logoutUser();
            refreshData();
            return true;
        }
        return false;
    }

    protected void showAlertDialog(Context context, String title, String msg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        // The alert can close only through its OK button, which also runs listener when one is
        // given and otherwise just dismisses.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, listener);
        builder.show();
    }

    /* ---------------- navigation ---------------- */

    /** Earn points: check in by scanning a receipt barcode (request 7002). */
    protected void openEarnPoints() {
        // When the requirements are not met, nothing more happens here and the scan is not opened.
        if (checkUserRequirements(10)) {
            requestValidation(Card.ValidationType.BAR_CODE, 7002);
        }
    }

    protected void openScreen(Navigation.Screen screen) {
        // Only REDEEM is handled, and every other screen value is ignored.
        switch (screen) {
            case REDEEM:
                openStoreList(ActionType.REDEEM);
                break;
        }
    }

    /** Clears the stored store choice, then opens the store picker: 7006 check-in, 7007 redeem. */
    protected void openStoreList(ActionType type) {
        Intent storeListIntent = new Intent(getString(R.string.INTENT_STORE_LIST));
        storeListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Resets the saved store name, id, coordinates and validation type, with -1 marking "no
        // store". submitCheckin reads location_id with that same -1 default.
        SharedPreferences.Editor editor = getSharedPreferences("current_user", MODE_PRIVATE).edit();
        editor.putString(getString(R.string.selectd_location), null);
        editor.putInt(getString(R.string.location_id), -1);
        editor.putFloat(getString(R.string.lattitude), -1);
        editor.putFloat(getString(R.string.longitude), -1);
        editor.putString(getString(R.string.validation_type), null);
        // commit writes synchronously, so the cleared values are stored before the picker activity
        // starts.
        editor.commit();
        // Any type other than CHECKIN uses 7007, and only 7006 has a branch in this class's
        // onActivityResult.
        startActivityForResult(storeListIntent, type == ActionType.CHECKIN ? 7006 : 7007);
    }

    protected void openProfileCompletion(int requestCode) {
        startActivityForResult(new Intent(getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)), requestCode);
    }

    /* ---------------- check-in ---------------- */

    /** A check-in is refused while a POS check-in is still pending. */
    protected boolean canCheckin() {
        // Reads the same flag as hasPendingTransaction but does not require a signed-in user.
        return !PrefsHelper.getInstance(this).getBoolean(AppConstants.POS_CHECKIN_PENDING, false);
    }

    protected boolean hasPendingTransaction(PrefsHelper preferences) {
        return SessionManager.getInstance().getUser() != null
                && preferences.getBoolean(AppConstants.POS_CHECKIN_PENDING, false);
    }

    /** Submits {@link #checkinReceipt} through the check-in (punch) screen. */
    protected void submitCheckin() {
        // Without a network a dialog is shown and checkinReceipt is kept as filled, so its barcode
        // is still there on the next attempt.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            PermissionHelper.showNoNetworkDialog(this);
            return;
        }
        // The store picked for a check-in (7006), or -1.
        checkinReceipt.setLocationId(getSharedPreferences("current_user", MODE_PRIVATE).getInt(getString(R.string.location_id), -1));
        Intent intent = new Intent();
        // The punch screen is addressed by class name under the app's own package, so the host app
        // must declare an activity with exactly this name.
        intent.setClassName(this, getPackageName() + ".CustomGalberiaAnimationPagePointsBased");
        intent.putExtra("manual", false);
        intent.putExtra(CheckinHelper.EXTRA_RECEIPT, checkinReceipt);
        // A fresh receipt is in place before the screen starts, so a later check-in never reuses
        // the submitted one.
        checkinReceipt = new CheckinReceipt();
        startActivity(intent);
    }

    protected void requestAppPermissions(int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts false for an empty result array, as when the request is interrupted, and then
        // ANDs every result. For example, [GRANTED, DENIED] gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // Only request 124 goes on to the barcode scan after a grant.
        if (granted && requestCode == 124) {
            requestValidation(Card.ValidationType.BAR_CODE, 7002);
        } else if (!granted && Arrays.asList(permissions).contains(Manifest.permission.CAMERA)) {
            // Later attempts show the denied dialog instead of asking again.
            PrefsHelper.getInstance(this).putBoolean(AppConstants.CAMERA_PERMISSION_DENIED, true);
        }
    }

    /** The camera is off: says so and offers typing the code in. */
    protected void showPermissionDeniedDialog(int requestCode) {
        // Offers manual barcode entry in place of the camera. The negative button has no listener,
        // so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.msg_camera_permission_disable_bug)
                .setPositiveButton(R.string.str_enter_barcode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openManualBarcode();
                    }
                })
                .setNegativeButton(R.string.button_ok, null)
                .show();
    }

    /* ---------------- login ---------------- */

    /** Facebook sign-in (request 8888); the profile it returns is signed in by {@link #signupService}. */
    protected void launchFacebookLogin() {
        // The result comes back through onActivityResult under 8888.
        startActivityForResult(new Intent(this, FacebookActivity.class), 8888);
    }

    protected void onLoginComplete() {
        dismissProgressDialog();
        handleLoginResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8888) {
            // A cancelled result or one without data only closes the progress dialog, and no
            // sign-in is attempted.
            if (resultCode == RESULT_OK && data != null) {
                // Passes the id, email, first name and last name; the outcome arrives later on the
                // SignupCallback set in onCreate.
                signupService.facebookLogin(data.getStringExtra(FacebookActivity.EXTRA_ID),
                        data.getStringExtra(FacebookActivity.EXTRA_EMAIL),
                        data.getStringExtra(FacebookActivity.EXTRA_FIRST_NAME),
                        data.getStringExtra(FacebookActivity.EXTRA_LAST_NAME));
            } else {
                dismissProgressDialog();
            }
        } else if (requestCode == 10) {
            // Profile completion counts only on RESULT_OK, and a cancel leaves the screen as it
            // is.
            if (resultCode == RESULT_OK) {
                refreshData();
            }
        } else if (requestCode == 7006 && resultCode == RESULT_OK) {
            // From the check-in store list: a scanned code is submitted, a picked store starts the scan.
            String scanValue = data != null ? data.getStringExtra("SCAN_RESULT") : null;
            // Without data or a SCAN_RESULT extra, the user only picked a store, so the scanner
            // opens under request 7002.
            if (scanValue == null) {
                requestValidation(Card.ValidationType.BAR_CODE, 7002);
            } else {
                checkinReceipt.setBarcode(scanValue);
                checkinReceipt.setValidationType(Card.ValidationType.BAR_CODE);
                // The code is taken as a barcode and submitted with the store id that
                // submitCheckin reads from preferences.
                submitCheckin();
            }
        }
    }
}
