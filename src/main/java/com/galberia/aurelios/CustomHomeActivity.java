/*
 * Runs the loyalty home screen, showing either a guest panel with sign-up, log-in and social
 * sign-up buttons or a card panel with an animated points counter, a progress arc and a list of
 * redeemable rewards. A balance load starts in fetchBalance or fetchBalanceAndOpen. On success,
 * onBalanceLoaded caches the balance, stores the reward discount and points-to-next-reward in the
 * MyApplication singleton, then rebuilds the rewards list and the redeem button from those stored
 * values. The SessionManager card and user are read throughout. onActivityResult routes scanner,
 * manual barcode, camera and login results to check-in submission, the feedback mail or post-login
 * navigation.
 */
package com.galberia.aurelios;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.BaseActivity;
import com.galberia.Navigation;
import com.galberia.api.ApiConfig;
import com.galberia.aurelios.adapters.RedeemableListAdapter;
import com.galberia.aurelios.utilities.AppUtils;
import com.galberia.aurelios.views.CountAnimationTextView;
import com.galberia.aurelios.views.CustomSeekArc;
import com.galberia.utils.NetworkUtils;
import com.galberia.utils.SignupService;
import com.galberia.constants.AppConstants;
import com.galberia.models.BalanceDetails;
import com.galberia.models.Card;
import com.galberia.models.DrawerRecord;
import com.galberia.models.RedeemableItem;
import com.galberia.models.User;
import com.galberia.network.RequestHandle;
import com.galberia.network.VolleyErrorParser;
import com.galberia.permissions.PermissionHelper;
import com.galberia.core.SessionManager;
import com.galberia.ui.theme.ThemeConfig;
import com.galberia.util.AppSettings;
import com.galberia.util.DeviceUtils;
import com.galberia.util.JsonUtils;
import com.galberia.helpers.PrefsHelper;
import com.galberia.utils.ValidationUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Listens for clicks on the sign-up, log-in and social sign-up views registered in initViews;
 * clicks on the redeem and earn-points ids are handled separately in onclick_Handler.
 */
public class CustomHomeActivity extends BaseActivity implements View
        .OnClickListener
{
    private Button signUpButton;
    private View cardLayout, loginView;
    private Button logInButton;
    private CustomSeekArc seekArc;
    /**
     * Arc scale for one full reward cycle: animateArc maps the points earned inside the current
     * cycle onto the range 0 to 320.
     */
    private double arcMaxValue = 320;
    private CountAnimationTextView pointsText;
    private ListView levelDetailList;
    private RedeemableListAdapter rewardsAdapter;
    private View fbSignUpView;

    /**
     * Holds the latest balance request so onDestroy can cancel it; each new fetch overwrites it,
     * so only the most recent request is cancelled.
     */
    protected RequestHandle<BalanceDetails> balanceRequest;
    public static  String fromFbSignup = "from_fb_signup";


    /**
     * @param mContext
     * @return Return the Feedback mail Id from the card's misc1 field, if not available then from resources.
     */

    private static String getFeedbackMailId(Context mContext)
    {
        // Uses the card's misc1 field when it passes the email check, so a card-specific address
        // overrides the default. A missing card, a null field or an invalid value falls back to
        // the user_feedback_mail_id resource.
        final Card cardObj = SessionManager.getInstance().getCard();
        if (cardObj != null && cardObj.getMisc1() != null && ValidationUtils.isValidEmail(cardObj.getMisc1()))
        {
            return cardObj.getMisc1();
        } else
        {
            return mContext.getString(R.string.user_feedback_mail_id);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initViews();
        // The isHideCard extra opens the screen directly on the guest panel, hiding the
        // pull-to-refresh container and the card layout.
        if(getIntent().getBooleanExtra("isHideCard",false)){
            showLoginView();
        }

    }


    /**
     * Binds views and listeners and locks the drawer closed, which matches shouldShowDrawer
     * returning false. It then fills the bonus text and resets the arc to zero, so nothing shows
     * progress before a balance animation runs.
     */
    private void initViews()
    {
        signUpButton = (Button) findViewById(R.id.HomeScreen_B_SignUp);
        logInButton = (Button) findViewById(R.id.HomeScreen_B_LogIn);
        pointsText = (CountAnimationTextView) findViewById(R.id.txt_point);
        levelDetailList = (ListView) findViewById(R.id.level_detail_layout);
        signUpButton.setOnClickListener(this);
        logInButton.setOnClickListener(this);
        cardLayout = findViewById(R.id.llCardLayout);
        loginView = findViewById(R.id.home_login_view);
        fbSignUpView = findViewById(R.id.FBSignUp);
        fbSignUpView.setOnClickListener(this);
        seekArc = (CustomSeekArc) findViewById(R.id.seekArc);
        seekArc.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // updateBonusPoints reads the session card directly. It rebuilds the rewards list only
        // when a reward amount above zero is already stored from an earlier balance load.
        updateBonusPoints();
        setupArc();
    }


    @Override
    protected void onResume()
    {
        super.onResume();

    }

    private void setupArc()
    {
        // getDimension returns pixels as a float that is truncated to int here, so 12.75 px
        // becomes 12.
        int arcWidth = (int) getResources().getDimension(R.dimen.reward_screen_arc_width);
        int progressWidth = (int) getResources().getDimension
                (R.dimen.reward_screen_progress_width);
        seekArc.setArcWidth(arcWidth);
        seekArc.setProgressWidth(progressWidth);

        // Starts the arc empty; animateArc later moves it to the earned share of the current
        // reward cycle.
        seekArc.setProgressAndPoints(0, 0);
    }

    @Override
    protected void refreshData()
    {
        // A data refresh reloads only the bonus text and, when a reward amount is stored, the
        // rewards list; balance reloads go through fetchBalance instead.
        super.refreshData();
        updateBonusPoints();
    }

    /**
     * Both panel switches toggle the same three views in opposite directions, so after either call
     * exactly one of the card panel and the guest panel is visible.
     */
    private void showLoginView()
    {
        findViewById(R.id.HomeScreen_SV_pull_refresh).setVisibility(View.GONE);
        cardLayout.setVisibility(View.GONE);
        loginView.setVisibility(View.VISIBLE);

    }

    private void showCardView()
    {
        findViewById(R.id.HomeScreen_SV_pull_refresh).setVisibility(View.VISIBLE);
        cardLayout.setVisibility(View.VISIBLE);
        loginView.setVisibility(View.GONE);
    }

    @Override
    protected ThemeConfig.BackgroundType getBackgroundType()
    {

        return ThemeConfig.BackgroundType.Image_Background_WithText_Background;

    }

    /**
     * Loads the balance for a logged-in user. With no network it stops the refresh spinner and
     * shows the no-network dialog; with no user it only stops the spinner. While
     * POS_CHECKIN_PENDING is set, no request is made here; checkPosCheckin covers that case
     * through fetchBalanceAndOpen, which does not read the flag.
     */
    @Override
    protected void fetchBalance(boolean showProgress)
    {

        if (!NetworkUtils.isNetworkAvailable(this))
        {
            swipeRefreshLayout.setRefreshing(false);
            PermissionHelper.showNoNetworkDialog(this);
            return;
        }
        if (MyApplication.getInstance().getUser() != null)
        {
            if (!PrefsHelper.getInstance(this).getBoolean(AppConstants
                    .POS_CHECKIN_PENDING, false))
            {

                if (showProgress)
                {
                    showProgressDialog("", getString(R.string.fetching_details), false);
                }

                // Success goes through onBalanceLoaded, which dismisses the progress dialog inside
                // applyBalanceDetails.
                Response.Listener<BalanceDetails> success = new Response.Listener<BalanceDetails>()
                {
                    @Override
                    public void onResponse(BalanceDetails response)
                    {
                        onBalanceLoaded(response);
                    }
                };
                Response.ErrorListener error = new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        dismissProgressDialog();
                        if (isPullRefreshing)
                        {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // A true result from handleVolleyError means the base class dealt with the
                        // error. Only otherwise is the parsed message shown, in a dialog whose
                        // button just dismisses it.
                        if (!handleVolleyError(error, true))
                            showAlertDialog(CustomHomeActivity.this, null, new VolleyErrorParser(error).getErrorMessage(), new
                                    DialogInterface
                                            .OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });
                    }
                };
                // The handle is kept so onDestroy can cancel a request still in flight.
                balanceRequest = BalanceDetails.getBalance(getApplicationContext(), success,
                        error);
            }
        } else
        {
            if (isPullRefreshing)
            {
                swipeRefreshLayout.setRefreshing(false);
            }
        }


    }

    /**
     * The steps run in a fixed order. applyBalanceDetails caches the balance,
     * updateRedeemableThresholds stores the reward amount, and only then do populateRewardsList
     * and the redeem button below read that amount. isPullRefreshing is reset once a load
     * succeeds.
     */
    public void onBalanceLoaded(BalanceDetails response)
    {
        if (isPullRefreshing)
        {
            swipeRefreshLayout.setRefreshing(false);
        }
        isPullRefreshing = false;
        applyBalanceDetails(response);
        updateRedeemableThresholds(response.getTotalCredits());
        populateRewardsList();

        // The redeem button is enabled at full opacity when the stored discount is above zero.
        // Otherwise it is disabled and dimmed to half opacity; for example, 80 credits against a
        // first tier of 100 leave the amount at 0 and the button dimmed.
        if (MyApplication.getInstance().getRewardAmount() > 0)
        {
            findViewById(R.id.HomeScreen_B_GalberiaRedeem).setEnabled(true);
            findViewById(R.id.HomeScreen_B_GalberiaRedeem).setAlpha(1.0f);
        } else
        {
            findViewById(R.id.HomeScreen_B_GalberiaRedeem).setEnabled(false);
            findViewById(R.id.HomeScreen_B_GalberiaRedeem).setAlpha(0.5f);
        }


    }

    private void applyBalanceDetails(BalanceDetails response)
    {

        dismissProgressDialog();
        if (isPullRefreshing)
        {
            swipeRefreshLayout.setRefreshing(false);
        }
        // Credits are cast to int for the counter, so 149.9 credits animate to 149. The full
        // response is cached in MyApplication and also saved as JSON under "current_balance".
        animatePoints((int) response.getTotalCredits());
        MyApplication.getInstance().setBalanceDetails(response);
        MyApplication.getInstance().getPreferences().putString("current_balance", JsonUtils.toJson(response));
    }

    /**
     * Keeps only the items flagged as loyalty redemptions, stores them in MyApplication, then
     * walks them in the card's order. Example: tiers 100 (discount 5), 250 (discount 15) and 500,
     * with 300 credits. The tiers 100 and 250 are affordable, which leaves the discount at 15. The
     * tier 500 stops the scan, so pointsRequired becomes 500 and later 500 - 300 = 200. When every
     * tier is affordable, pointsRequired stays 0 and is stored as 0.
     */
    private void updateRedeemableThresholds(double totalCredits)
    {
        int pointsRequired = 0;
        double discountAmount = 0;
        ArrayList<RedeemableItem> redeemItems = new ArrayList<>();
        ArrayList<RedeemableItem> redeemables = SessionManager.getInstance().getCard().getRedeemables();
        if (redeemables != null && redeemables.size() > 0)
        {
            for (int i = 0; i < redeemables.size(); i++)
            {
                if (redeemables.get(i) != null)
                {
                    if (redeemables.get(i).getApplicableAsLoyaltyRedemption() != null && redeemables
                            .get(i).getApplicableAsLoyaltyRedemption())
                    {
                        redeemItems.add(redeemables.get(i));
                    }
                }
            }
        }

        MyApplication.getInstance().setRedeemableItems(redeemItems);

        // A maxPoints or discount that fails to parse jumps to the catch, which keeps whatever
        // discount and target the scan had reached before that item.
        try
        {
            // The first item the user cannot afford yet sets the next target;
            // the last affordable one sets the discount.
            for (RedeemableItem item : redeemItems)
            {
                // A fractional maxPoints such as "200.5" is cut to whole points, 200.
                if (totalCredits < Double.parseDouble(item.getMaxPoints()))
                {
                    pointsRequired = (int) Double.parseDouble(item.getMaxPoints());
                    break;
                }
                if (!TextUtils.isEmpty(item.getDiscountAmount()))
                {
                    discountAmount = Double.parseDouble(item.getDiscountAmount());
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Only a positive discount is passed to roundOff; zero is stored unchanged.
        if (discountAmount > 0)
        {
            discountAmount = NetworkUtils.roundOff(discountAmount);
        }


        // Turns the tier threshold into remaining points. Credits are truncated first, so 499.9
        // credits against 500 give 500 - 499 = 1.
        pointsRequired = pointsRequired > 0 ? (pointsRequired - (int) totalCredits) : pointsRequired;

        // The redeem button in onBalanceLoaded and the adapter in populateRewardsList both read
        // the discount that is stored here. This method must therefore run
        // before either of them.
        MyApplication.getInstance().setRewardAmount(discountAmount);
        MyApplication.getInstance().setPointsToNextReward(pointsRequired);

    }

    /**
     * Builds the on-screen list with the same loyalty-redemption filter as
     * updateRedeemableThresholds. When the card has no redeemables (null or empty), no adapter is
     * created and the ListView keeps any earlier one.
     */
    private void populateRewardsList()
    {
        ArrayList<RedeemableItem> redeemItems = new ArrayList<>();
        ArrayList<RedeemableItem> redeemables = SessionManager.getInstance().getCard().getRedeemables();
        if (redeemables != null && redeemables.size() > 0)
        {
            RedeemableItem startItem = new RedeemableItem();
            startItem.setName("START HERE");
            startItem.setMaxPoints("0");
            startItem.setDiscountAmount("0");

            // A synthetic "START HERE" entry at 0 points and 0 discount always heads the list,
            // ahead of the card's items.
            redeemItems.add(startItem);
            for (int i = 0; i < redeemables.size(); i++)
            {
                if (redeemables.get(i) != null)
                {
                    if (redeemables.get(i).getApplicableAsLoyaltyRedemption() != null && redeemables
                            .get(i).getApplicableAsLoyaltyRedemption())
                    {
                        redeemItems.add(redeemables.get(i));
                    }
                }
            }
            // The adapter receives the stored reward amount, so this must run after
            // updateRedeemableThresholds for the current balance.
            rewardsAdapter = new RedeemableListAdapter(this, redeemItems, MyApplication
                    .getInstance().getRewardAmount());
            levelDetailList.setAdapter(rewardsAdapter);
        }
    }

    private void animatePoints(int value)
    {
        // The counter and the arc both animate over 2000 ms, so they finish together.
        pointsText.setAnimationDuration(2000).animateBetween(0, value);
        animateArc(value);
    }

    /**
     * Works within the current reward cycle. Points are taken modulo the display redemption mark,
     * or the plain redemption mark when the display mark is 0. Example: 250 points with a mark of
     * 100 gives 50 points into the cycle; 320 / 100 = 3.2 per point, so ArcAnimation gets 160 as
     * the arc value and 50 as the point count.
     */
    private void animateArc(double value)
    {
        // formatPoints rounds with DecimalFormat's default half-even mode, so 2.5 becomes 2 and
        // 3.5 becomes 4; the text is then parsed back to int.
        int totalPoints = Integer.parseInt(formatPoints(value));
        int rewardValue = SessionManager.getInstance().getCard().getDisplayRedemptionMark()!=0?SessionManager.getInstance()
                .getCard()
                .getDisplayRedemptionMark():SessionManager.getInstance().getCard().getRedemptionMark();

        Log.e("Line 358 rewardValue ", String.valueOf(rewardValue));

        int point = totalPoints % rewardValue;
        double arcValue = (arcMaxValue/((double)rewardValue));
        Log.e("Line 360 point ", String.valueOf(arcValue));
        double actualPoints = point * arcValue;
        int actualPointsValue = Integer.valueOf(formatPoints(actualPoints));
        CustomSeekArc.ArcAnimation anim = new CustomSeekArc.ArcAnimation(seekArc, actualPointsValue,point);
        anim.setDuration(2000);
        seekArc.startAnimation(anim);
    }

    /**
     * Guests who tap earn-points or redeem are switched to the guest panel instead of being sent
     * on. Logged-in users go to the earn-points screen or the REDEEM screen.
     */
    public void onclick_Handler(View v)
    {
        if (v.getId() == R.id.HomeScreen_B_GalberiaRedeem_earnPoints)
        {
            if (SessionManager.getInstance().getUser() != null)
            {
                openEarnPoints();
            }else
            {
                showLoginView();
            }
        } else if (v.getId() == R.id.HomeScreen_B_GalberiaRedeem)
        {
            if (SessionManager.getInstance().getUser() != null)
            {
                openScreen(Navigation.Screen.REDEEM);
            }else {
                showLoginView();
            }

        }

    }



    /**
     * The pattern has no fraction digits and no grouping, so 1234.6 becomes "1235". animateArc
     * relies on the result parsing as an int.
     */
    @SuppressLint("NewApi")
    public String formatPoints(double points)
    {
        DecimalFormat formatter = new DecimalFormat("0");
        return formatter.format(points);
    }

    /**
     * When canCheckin refuses, a multiple-check-in dialog is shown whose OK button only closes it;
     * otherwise the scanner starts with the same type and request code.
     */
    @Override
    protected void requestValidation(Card.ValidationType type, int requestCode)
    {
        if (canCheckin())
            startScanner(type, requestCode);
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.str_rewards));
            builder.setMessage(getString(R.string.galberia_message_MultilpeCheckin));
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface
                    .OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * The validation type is stored in SessionManager before the scanner starts. The scan intent
     * is pinned to CustomZxingScannerActivity by class name. Without camera permission, the first
     * attempt requests it with code 124. Once CAMERA_PERMISSION_DENIED is saved, the denied dialog
     * is shown instead of asking again.
     */
    protected void startScanner(Card.ValidationType type, int requestCode)
    {
        boolean isCameraPermision = PermissionHelper.hasPermission(CustomHomeActivity.this, Manifest
                .permission.CAMERA);
        if (isCameraPermision)
        {
            SessionManager.getInstance().setValidationType(type);
            Intent i = new Intent("com.google.zxing.client.android.SCAN");
            i.putExtra("SCREEN_TAG", getString(R.string.zxing_scan_screen_msg));
            // The extra is true only for BAR_CODE validation and false for every other type.
            i.putExtra("SCAN_TYPE_BARCODE", (type == Card.ValidationType.BAR_CODE));
            i.setClassName(CustomHomeActivity.this, "com.galberia.aurelios" +
                    ".CustomZxingScannerActivity");

            startActivityForResult(i, requestCode);
        } else
        {
            if (!PrefsHelper.getInstance(this).getBoolean(AppConstants.CAMERA_PERMISSION_DENIED, false))
            {
                requestAppPermissions(124,
                        new String[]{Manifest.permission.CAMERA});
            } else
                showPermissionDeniedDialog(124);

        }
    }

    /**
     * Logged-in users get the card panel and pull-to-refresh. The cached balance is animated, or
     * zero if none is cached, unless SessionManager asks for a refresh; then fetchBalance runs
     * with a progress dialog. Guests get pull-to-refresh disabled and a zero animation.
     */
    @Override
    protected void updateViewState()
    {

        if (SessionManager.getInstance().getUser() != null)
        {
            swipeRefreshLayout.setEnabled(true);
            showCardView();
            if (!SessionManager.getInstance().shouldRefreshBalance())
            {
                if(MyApplication.getInstance().getBalanceDetails() != null)
                    animatePoints((int) MyApplication.getInstance().getBalanceDetails().getTotalCredits());
                else
                    animatePoints(0);
            } else
            {
                fetchBalance(true);
            }
        } else
        {
            swipeRefreshLayout.setEnabled(false);
            animatePoints(0);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Cancels the last balance request before the base teardown, so its listeners, which touch
        // this activity's views, are not delivered after destruction.
        if (balanceRequest != null)
        {
            balanceRequest.cancel();
        }
        super.onDestroy();
    }


    /**
     * The pullRefresh flag is ignored. Every pull reruns updateViewState, which fetches only when
     * SessionManager reports that the balance needs refreshing.
     */
    @Override
    protected void onPullRefresh(boolean pullRefresh)
    {
        updateViewState();
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
            // Sign-up and log-in both open the INTENT_LOGIN action and differ only in the "From"
            // extra; the three origin flags from this activity's intent are forwarded. This screen
            // finishes unless it was opened from the reward flow, in which case it stays on the
            // back stack.
            case R.id.HomeScreen_B_SignUp:

                Intent intentSignUp = new Intent(getString(R.string.INTENT_LOGIN));
                intentSignUp.putExtra("From", "SignUp");
                intentSignUp.putExtra(AppUtils.extraFromLogin, getIntent().getBooleanExtra(AppUtils.extraFromLogin, false));
                intentSignUp.putExtra(AppUtils.extraFromReward, getIntent().getBooleanExtra(AppUtils.extraFromReward, false));
                intentSignUp.putExtra(AppUtils.extraFromSignupLoginCard, getIntent().getBooleanExtra(AppUtils.extraFromSignupLoginCard, false));

                startActivity(intentSignUp);
                if (!getIntent().getBooleanExtra(AppUtils.extraFromReward, false)) {
                    finish();
                }
                break;

            case R.id.HomeScreen_B_LogIn:

                Intent intentLogIn = new Intent(getString(R.string.INTENT_LOGIN));
                intentLogIn.putExtra("From", "LogIn");
                intentLogIn.putExtra(AppUtils.extraFromLogin, getIntent().getBooleanExtra(AppUtils.extraFromLogin, false));
                intentLogIn.putExtra(AppUtils.extraFromReward, getIntent().getBooleanExtra(AppUtils.extraFromReward, false));
                intentLogIn.putExtra(AppUtils.extraFromSignupLoginCard, getIntent().getBooleanExtra(AppUtils.extraFromSignupLoginCard, false));


                startActivity(intentLogIn);
                if (!getIntent().getBooleanExtra(AppUtils.extraFromReward, false)) {
                    finish();
                }
                break;

            case R.id.FBSignUp:
                fetchUserData();
                break;
        }
    }

    protected void fetchUserData()
    {

        // The callback is registered before launchFacebookLogin so the login result reaches
        // onUserFetched. A failure closes the progress dialog and shows the message.
        showProgressDialog(null, getString(R.string.str_FetchingData), false);
        signupService.setSignupCallback(new SignupService.SignupCallback()
        {
            @Override
            public void onFailure(String message)
            {
                dismissProgressDialog();
                showAlertDialog(CustomHomeActivity.this, null, message, null);
            }

            @Override
            public void onSuccess(User user)
            {
                onUserFetched(user);
            }


        });

        launchFacebookLogin();
    }

    /**
     * No drawer items or header view are supplied, consistent with shouldShowDrawer returning
     * false and the drawer being locked closed in initViews.
     */
    @Override
    protected ArrayList<DrawerRecord> onDrawerItemsRequired(){
        return null;
    }

    @Override
    protected boolean shouldShowDrawer(){
        return false;
    }

    @Override
    protected void onSecondaryHook(){

    }

    @Override
    protected View getHeaderView(){
        return null;
    }

    @Override
    protected void onTertiaryHook(){

    }

    /**
     * Has three exits after login. From the login flow it saves the extraFromLogin and
     * extraHideLogout preferences and finishes. From the reward flow it stays and refreshes the
     * panel. Otherwise it navigates to the landing screen.
     */
    private void handlePostLogin(){

        if (getIntent().getBooleanExtra(AppUtils.extraFromLogin, false)) {
            PrefsHelper.getInstance(this).putBoolean(AppUtils.extraFromLogin,true);
            PrefsHelper.getInstance(this).putBoolean(AppUtils.extraHideLogout,true);
            finish();

        } else if (getIntent().getBooleanExtra(AppUtils.extraFromReward, false)) {
            updateViewState();

        } else {
            AppUtils.navigateToLanding(CustomHomeActivity.this);
        }

    }

    /**
     * Opens the invite-code screen with CLEAR_TOP and forwards the login and reward flags. It
     * finishes unless in the reward flow, the same rule as the sign-up and log-in buttons.
     */
    public void openInviteCode(){
        Intent intentFacebook = new Intent(getString(R.string.INTENT_INVITE_CODE));
        intentFacebook.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentFacebook.putExtra(AppUtils.extraFromLogin, getIntent().getBooleanExtra(AppUtils.extraFromLogin, false));
        intentFacebook.putExtra(AppUtils.extraFromReward, getIntent().getBooleanExtra(AppUtils.extraFromReward, false));
        startActivity(intentFacebook);
        if (!getIntent().getBooleanExtra(AppUtils.extraFromReward, false)) {
            finish();
        }
    }


    @Override
    protected void onPause()
    {

        super.onPause();
    }

    @Override
    protected void checkPosCheckin()
    {

        // Acts only when pos_checkin_enabled is set and a user is logged in. A pending flag plus a
        // pending transaction opens transaction details: directly when a balance is cached,
        // otherwise after fetchBalanceAndOpen loads one. Every other case falls back to
        // updateViewState. Any exception is printed and swallowed, leaving the screen unchanged.
        try
        {

            if (getResources().getBoolean(R.bool.pos_checkin_enabled) && SessionManager
                    .getInstance().getUser() != null)
            {
                PrefsHelper preferences = PrefsHelper.getInstance(this);
                boolean showPending = preferences.getBoolean(AppConstants.POS_CHECKIN_PENDING, false);
                if (showPending && hasPendingTransaction(preferences)
                )
                {

                    if (MyApplication.getInstance().getBalanceDetails() != null)
                    {
                        startActivity(new Intent(getString(R.string.INTENT_TRANSACTION_DETAILS)));
                    } else
                    {
                        fetchBalanceAndOpen(true, false);
                    }

                } else
                {
                    updateViewState();
                }
            } else
            {
                updateViewState();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Has three outcomes. An incomplete profile saves the login type and opens the edit-details
     * screen, finishing unless in the reward flow. A new social sign-up goes to the invite-code
     * screen. Anyone else goes to onLoginComplete.
     */
    @Override
    protected void onUserFetched(User user)
    {
        if (MyApplication.getInstance().isProfileIncomplete(user))
        {

            SessionManager.getInstance().getPreferences().putString(AppConstants.PREF_LOGIN_TYPE,getResources().getString(R.string.str_galberia_user_login));
            Intent intent = new Intent(getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)).putExtra(AppUtils
                            .extraFromLogin,getIntent().getBooleanExtra(AppUtils.extraFromLogin,false));
            startActivity(intent);
            if (!getIntent().getBooleanExtra(AppUtils.extraFromReward,false)) {
                finish();
            }

        } else if(user.isNewFacebookSignUp()){
            openInviteCode();

        }else{
            onLoginComplete();
        }

    }

    @Override
    protected void handleLoginResult()
    {

        handlePostLogin();
    }

    /**
     * Sends the same request as fetchBalance, but ignores POS_CHECKIN_PENDING and can open
     * transaction details after the load. The progress dialog is dismissed here and again inside
     * applyBalanceDetails.
     */
    protected void fetchBalanceAndOpen(boolean showProgress, final boolean skipDetails)
    {
        if (!NetworkUtils.isNetworkAvailable(this))
        {
            swipeRefreshLayout.setRefreshing(false);
            PermissionHelper.showNoNetworkDialog(this);
            return;
        }
        if (MyApplication.getInstance().getUser() != null)
        {

            if (showProgress)
            {
                showProgressDialog("", getString(R.string.fetching_details), false);
            }

            Response.Listener<BalanceDetails> success = new Response.Listener<BalanceDetails>()
            {
                @Override
                public void onResponse(BalanceDetails response)
                {

                    dismissProgressDialog();
                    onBalanceLoaded(response);

                    // The details screen starts only when skipDetails is false. checkPosCheckin
                    // passes false.
                    if (!skipDetails)
                    {
                        startActivity(new Intent(getString(R.string.INTENT_TRANSACTION_DETAILS)));
                    }

                }
            };
            Response.ErrorListener error = new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    dismissProgressDialog();
                    if (isPullRefreshing)
                    {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    if (!handleVolleyError(error, true))
                        showAlertDialog(CustomHomeActivity.this, null, new VolleyErrorParser(error).getErrorMessage(), new
                                DialogInterface
                                        .OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });
                }
            };
            balanceRequest = BalanceDetails.getBalance(getApplicationContext(), success, error);
        } else
        {

            if (isPullRefreshing)
            {
                swipeRefreshLayout.setRefreshing(false);
            }
        }


    }

    private void updateBonusPoints()
    {
        TextView txtBonusPoints = (TextView) findViewById(R.id.txtBonusPoints);
        Card cardObj = SessionManager.getInstance().getCard();
        // The bonus text is the card's facebook signup value, shown as is.
        txtBonusPoints.setText(cardObj.getFacebook_signup());

        if (MyApplication.getInstance().getRewardAmount() > 0)
        {
            populateRewardsList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Dispatches by request code. Code 10 and unmatched codes also reach the base class; 1888,
        // 7002, 7004 and 7007 are handled here, except that 7002 scans from the location list are
        // passed up as 7006.
        if (requestCode == 10)
        {

            // A successful code 10 result opens the invite-code screen when it reports coming from
            // invite code, and otherwise runs the post-login exits.
            if (data!=null && data.getBooleanExtra("EXTRA_Intent_From_Invite_Code",false)) {
                if (resultCode == RESULT_OK) {
                    openInviteCode();
                }
            }else {
                if (resultCode == RESULT_OK) {
                    handlePostLogin();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);

        } else if (requestCode == 1888)
        {
            if (resultCode == RESULT_OK)
            {
                // 1888 is the code openCamera uses. Any exception while reading the imageUri extra
                // or starting the mail shows a "Failed to load" toast; for example, when the
                // target mail app is missing, startActivity throws.
                try
                {
                    sendFeedbackEmail(this, Uri.parse(data.getStringExtra("imageUri")));
                } catch (Exception e)
                {
                    Toast.makeText(this, "Failed to load", Toast
                            .LENGTH_SHORT).show();
                    Log.e("Camera", e.toString());
                }
            }
        }else if (requestCode == 7002)
        {
            if (resultCode == RESULT_OK)
            {
                boolean isScanFromLocation = data.getBooleanExtra
                        ("EXTRA_Intent_From_Location_List", false);
                if (isScanFromLocation)
                {
                    super.onActivityResult(7006, resultCode, data);
                } else
                {

                    // The scanned text is stored on checkinReceipt as a barcode before validation;
                    // an invalid value gets an error alert and is not submitted.
                    String scanValue = data.getStringExtra("SCAN_RESULT");
                    checkinReceipt.setBarcode(scanValue);
                    checkinReceipt.setValidationType(Card.ValidationType.BAR_CODE);
                    if (NetworkUtils.isValidBarcode(scanValue))
                    {

                        // With a handler, the submission runs after one second and the return
                        // prevents the immediate call below; without a handler it submits at once.
                        if (handler != null)
                        {
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    submitCheckin();
                                }
                            }, 1000);
                            return;
                        }
                        submitCheckin();
                    } else
                    {
                        NetworkUtils.showAlert(this, "Error", getString(R.string
                                .str_invalid_barcode));
                    }
                }
            } else
            {
                // A non-OK result of 777778 from the scanner switches to openCamera.
                if (resultCode == 777778)
                {
                    openCamera();
                }
            }
        } else if (requestCode == 7004)
        {
            if (resultCode == RESULT_OK)
            {
                // 7004 comes from openManualBarcode. Unlike the 7002 path, the value is submitted
                // without an isValidBarcode check.
                String scanValue = data.getStringExtra("SCAN_RESULT");
                checkinReceipt.setBarcode(scanValue);
                checkinReceipt.setValidationType(Card.ValidationType.BAR_CODE);
                if (handler != null)
                {
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            submitCheckin();
                        }
                    }, 1000);
                    return;
                }
                submitCheckin();
            }
        }
        else if (requestCode == 7007)
        {
            if (resultCode == RESULT_OK)
            {
                // A successful 7007 result opens CustomRewardRedeemActivity.
                startActivity(new Intent(this, CustomRewardRedeemActivity.class));
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean checkUserRequirements(int requestCode)
    {


        // Returns true when the action may go ahead. With no user nothing is required. Otherwise
        // an incomplete profile opens profile completion with the same request code and returns
        // false, whatever isExtraFieldsOnFacebookSignup holds.
        User user = SessionManager.getInstance().getUser();
        if (user == null)
        {
            return true;
        }

        if (getResources().getBoolean(R.bool.isExtraFieldsOnFacebookSignup))
        {
            if (MyApplication.getInstance().isProfileIncomplete(user))
            {
                openProfileCompletion(requestCode);
                return false;
            } else
            {
                return true;
            }
        } else
        {
            if (MyApplication.getInstance().isProfileIncomplete(user))
            {
                openProfileCompletion(requestCode);
                return false;
            } else
            {
                return true;
            }
        }
    }

    /**
     * @param context
     * @param contentUri Opens the Gmail app with a feedback mail holding device and app details and the given attachment
     */
    public void sendFeedbackEmail(Context context, Uri contentUri)
    {
        // The body is built as labelled lines: the user's email or a not-logged-in line, device
        // maker and model, OS release, then app name, version name, version code, device id and
        // SDK label.
        final StringBuilder emailContent = new StringBuilder();
        emailContent.append(context.getString(R.string.user_feedback_mail_content) + "\n");
        if (SessionManager.getInstance().getUser() != null)
        {
            emailContent.append(context.getString(R.string.user_feedback_mail_content_user) +
                    SessionManager.getInstance().getUser().getEmailId());
        } else
        {
            emailContent.append(context.getString(R.string
                    .user_feedback_mail_content_user_not_login));
        }
        emailContent.append(context.getString(R.string.user_feedback_mail_content_device_model) +
                Build.MANUFACTURER + "-" + Build.MODEL);
        emailContent.append(context.getString(R.string.user_feedback_mail_content_system_version) +
                Build.VERSION.RELEASE);
        // If the package info lookup fails, the app name is already added but the version, build,
        // device id and SDK lines are skipped.
        try
        {
            emailContent.append(context.getString(R.string.user_feedback_mail_content_app_name) +
                    context.getString(R.string.galberia_app_name));
            emailContent.append(context.getString(R.string.user_feedback_mail_content_app_version)
                    + context.getPackageManager().getPackageInfo
                    (context.getPackageName(), 0).versionName);
            emailContent.append(context.getString(R.string.user_feedback_mail_content_app_build) +
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                            .versionCode);
            emailContent.append(context.getString(R.string
                    .user_feedback_mail_content_app_device_id) + DeviceUtils.getDeviceId
                    (SessionManager
                            .getInstance()));
            emailContent.append(context.getString(R.string.user_feedback_mail_content_galberia_sdk) +
                    "2.2.6");
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // Outside production, the body gets an environment line: the saved server name when
        // SP_CACHE_IS_SERVER_SAVED is true, otherwise the development base URL. A null flag counts
        // as false.
        if (!ApiConfig.getApiBaseUrl().equals(context.getString(R.string.BASE_PRODUCTION_API)))
        {
            String environmentName;
            Boolean isServerSaved = AppSettings.getInstance().getBoolean("SP_CACHE_IS_SERVER_SAVED");
            if (isServerSaved != null && isServerSaved)
            {
                environmentName = AppSettings.getInstance().getString("SP_CACHE_SERVER");
            } else
            {
                environmentName = context.getResources().getString(R.string
                        .BASE_DEVELOPMENT_API);
            }
            emailContent.append("\nEnvironment : " + environmentName);
        }
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getFeedbackMailId
                (context)});
        // A CC recipient is added only when the cc resource is non-empty.
        if (context.getString(R.string.user_feedback_cc_email_id).length() > 0)
        {
            sendIntent.putExtra(android.content.Intent.EXTRA_CC,
                    new String[]{context.getString(R.string.user_feedback_cc_email_id)});
        }
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_TEXT, emailContent.toString());
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.galberia_app_name) +
                "- Android");

        // The receiving app gets read permission on the attachment URI. setPackage restricts the
        // send to a single mail app, so startActivity throws when that app is absent.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        sendIntent.setPackage("com.google.android.gm");

        startActivity(sendIntent);


    }

    public void openCamera()
    {
        // With camera permission, this opens CustomCameraViewActivity for code 1888, whose
        // imageUri result feeds sendFeedbackEmail. Without permission it only shows an explanatory
        // dialog; no permission is requested here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {
            final Intent intent = new Intent(this, CustomCameraViewActivity.class);
            startActivityForResult(intent, 1888);
        } else
        {
            showCameraPermissionDialog();
        }
    }

    public void showCameraPermissionDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_permission_disable_bug));
        builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    @Override
    protected void openManualBarcode()
    {

        // Sets the validation type to BAR_CODE before opening manual entry with code 7004, so the
        // entered value follows the 7004 branch of onActivityResult straight to submitCheckin.
        SessionManager.getInstance().setValidationType(Card.ValidationType.BAR_CODE);
        final Intent intent = new Intent(getString(R.string.INTENT_MANUAL_BARCODE));
        intent.putExtra("EXTRA_Intent_From_Zxing", true);
        startActivityForResult(intent, 7004);
    }

}
