/*
 * Shows the user's redeemable rewards in a horizontally scrolling list, with the reward balance
 * and items taken from the MyApplication singleton. A scroll listener keeps selectedPosition on
 * the item under focus and enables or dims the redeem button by comparing that item's discount
 * amount with the balance. Pressing the button checks the amount again, asks for confirmation in a
 * dialog, and then starts the redeem animation screen through an intent action. scrollToPosition
 * moves the list so that an item at one end of the visible range ends up centred.
 */
package com.galberia.aurelios;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.Button;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import com.galberia.BaseActivity;
import com.galberia.aurelios.adapters.RewardRecyclerAdapter;
import com.galberia.aurelios.utilities.AppUtils;
import com.galberia.aurelios.utilities.EdgeSpacingDecoration;
import com.galberia.aurelios.views.StickyRecyclerView;
import com.galberia.utils.NetworkUtils;
import com.galberia.models.RedeemableItem;

import java.util.ArrayList;

public class CustomRewardRedeemActivity extends BaseActivity {
    private StickyRecyclerView     rewardRecyclerView;
    private RewardRecyclerAdapter  adapter;
    private RecyclerView.LayoutManager layoutManager;
    private ArrayList<RedeemableItem> redeemableItems;
    /**
     * Reward balance read once in setupViews and compared with each parsed discount amount; it is
     * not refreshed while this screen is open.
     */
    private double                   userPoints      = 0;
    private LinearLayoutManager      horizontalLayoutManager;
    /**
     * -1 means no item is selected yet; only the scroll listener sets it, so a button press before
     * the first scroll event does nothing.
     */
    private int                      selectedPosition = -1;
    private Button                   redeemButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_redeem);

        setupViews();
    }

    @Override
    protected boolean isBackNavigationDisabled() {
        return false;
    }

    private void setupViews() {
        // Recycler View
        rewardRecyclerView = (StickyRecyclerView) findViewById(R.id.reward_recyler_view);
        rewardRecyclerView.setHasScaling(false);
        redeemButton = (Button) findViewById(R.id.btnRedeem);

        layoutManager = new LinearLayoutManager(this);
        rewardRecyclerView.setLayoutManager(layoutManager);

        userPoints = MyApplication.getInstance().getRewardAmount();
        redeemableItems = MyApplication.getInstance().getRedeemableItems();
        adapter = new RewardRecyclerAdapter(this, redeemableItems, userPoints);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;

        // Edge spacing is half the screen width in dp minus 60, converted back to pixels; e.g.
        // 1080 px at density 3 gives 1080/3/2 = 180, minus 60 is 120 dp, which becomes 360 px for
        // EdgeSpacingDecoration.
        int spacing = (int) android.util.TypedValue.applyDimension(
                android.util.TypedValue.COMPLEX_UNIT_DIP, (int) (outMetrics.widthPixels / density / 2) - 60,
                getResources().getDisplayMetrics());

        horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        rewardRecyclerView.setLayoutManager(horizontalLayoutManager);
        rewardRecyclerView.addItemDecoration(new EdgeSpacingDecoration(spacing));
        rewardRecyclerView.setAdapter(adapter);
        OverScrollDecoratorHelper.setUpOverScroll(rewardRecyclerView, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);

        rewardRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView v, int newState) {
                super.onScrollStateChanged(v, newState);
            }

            @Override
            public void onScrolled(RecyclerView v, int dx, int dy) {
                super.onScrolled(v, dx, dy);
                // findLastCompletelyVisibleItemPosition returns -1 when no item is fully on
                // screen, so the last partly visible position is used instead.
                int item_position = horizontalLayoutManager.findLastCompletelyVisibleItemPosition();

                if (item_position == -1) {
                    item_position = horizontalLayoutManager.findLastVisibleItemPosition();
                }

                // Once the final item is reached, the forward arrow is hidden and that item is
                // selected; otherwise the middle of the visible range is selected, e.g. positions
                // 2 to 5 give 3.
                if (item_position == redeemableItems.size() - 1) {
                    findViewById(R.id.img_arrow_forward).setVisibility(View.GONE);
                    selectedPosition = item_position;
                } else {
                    int first = horizontalLayoutManager.findFirstVisibleItemPosition();
                    int last = horizontalLayoutManager.findLastVisibleItemPosition();
                    findViewById(R.id.img_arrow_forward).setVisibility(View.VISIBLE);
                    selectedPosition = midpoint(first, last);
                }
                // A missing index or an amount that cannot be parsed is caught here, which leaves
                // the button in whatever state it had before.
                try {
                    if (selectedPosition != -1) {
                        String selectedItemAmount = redeemableItems.get(selectedPosition).getDiscountAmount();

                        // An empty amount leaves the button unchanged; an amount equal to the
                        // balance still counts as affordable.
                        if (!TextUtils.isEmpty(selectedItemAmount)) {
                            if (Double.parseDouble(selectedItemAmount) > userPoints) {
                                redeemButton.setEnabled(false);
                                redeemButton.setAlpha(0.5f);
                            } else {
                                redeemButton.setEnabled(true);
                                redeemButton.setAlpha(1);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if (selectedPosition != -1) {
                        String selectedItemAmount = redeemableItems.get(selectedPosition).getDiscountAmount();
                        // The balance is checked again when the button is pressed; an empty or
                        // non-numeric amount throws and is caught, so neither dialog nor alert
                        // appears.
                        if (Double.parseDouble(selectedItemAmount) <= userPoints) {
                            showRedeemConfirmDialog(selectedPosition, selectedItemAmount);
                        } else {
                            NetworkUtils.showAlert(CustomRewardRedeemActivity.this, getString(R.string.str_Error),
                                    getString(R.string.max_redeem_alert_msg, AppUtils.formatAmount(userPoints)));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void moveForward(View view) {
        scrollToPosition(horizontalLayoutManager.findLastVisibleItemPosition());
    }

    /**
     * The dialog cannot be dismissed by tapping outside it; OK reads the item id as an int and the
     * location id from the "current_user" preferences, which defaults to -1 when absent.
     */
    protected void showRedeemConfirmDialog(final int position, final String discountAmount) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(CustomRewardRedeemActivity.this);
        builder.setMessage("" + getResources().getString(R.string.redeem_bal_confirm_msg,
                AppUtils.formatAmount(Double.parseDouble(discountAmount)))).setCancelable(false)
                .setTitle(getString(R.string.str_redeem))
                .setPositiveButton(getString(R.string.str_okay), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int redeemableId = Integer.parseInt(redeemableItems.get(position).getId());
                        double pointsToRedeem = Double.parseDouble(discountAmount);
                        String redeemValue = redeemableItems.get(position).getDiscountAmount();

                        SharedPreferences userDetails = getSharedPreferences("current_user", MODE_PRIVATE);
                        int locationId = userDetails
                                .getInt(CustomRewardRedeemActivity.this.getString(R.string.location_id), -1);

                        startRedeemAnimation(pointsToRedeem, redeemableId, redeemValue, locationId);
                    }
                }).setNegativeButton(getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void startRedeemAnimation(double points, int redeemableId, String redeemValue, int locationId) {
        // The intent action comes from a string resource, so the activity that handles it is
        // whatever declares that action.
        Intent intent = new Intent(getString(R.string.INTENT_REDEEM_ANIMATION));

        intent.putExtra("PointsToRedeem", points);

        intent.putExtra("RedeemableId", redeemableId);
        // RedeemValue is added only when it is non-empty; the other three extras are always
        // present.
        if (!TextUtils.isEmpty(redeemValue)) {
            intent.putExtra("RedeemValue", redeemValue);

        }
        intent.putExtra("LocationId", locationId);

        startActivity(intent);
    }

    /**
     * Compares the requested position with the middle of the visible range: at or past the middle,
     * the last visible item is scrolled to the centre; before it, the first visible item is.
     */
    private void scrollToPosition(int scrollIndex) {
        int lastVisible = horizontalLayoutManager.findLastVisibleItemPosition();
        int firstVisible = horizontalLayoutManager.findFirstVisibleItemPosition();

        View firstItem = horizontalLayoutManager.findViewByPosition(firstVisible);
        View lastItem = horizontalLayoutManager.findViewByPosition(lastVisible);

        int availableSpace = rewardRecyclerView.getWidth();
        int index = (lastVisible + firstVisible) / 2;

        // Centring target for the last item's left edge; e.g. a width of 1000 and an item of 200
        // give 400, so an item whose left edge is at 900 is moved by firstDist = 500.
        int firstItemDesiredMargin = (availableSpace - lastItem.getWidth()) / 2;
        // Target for the first item's right edge when it is centred, which is its centred left
        // edge plus its width; lastDist is negated so the list scrolls backwards.
        int lastItemDesiredMargin = (availableSpace - firstItem.getWidth()) / 2 + firstItem.getWidth();
        int lastItemMargin = lastItem.getLeft();
        int firstItemMargin = firstItem.getRight();
        int firstDist = (lastItemMargin - firstItemDesiredMargin);
        int lastDist = (lastItemDesiredMargin - firstItemMargin);

        // moveForward passes the last visible position, which is never below (first + last) / 2,
        // so that call always takes this forward branch.
        if (scrollIndex >= index) {
            rewardRecyclerView.smoothScrollBy(firstDist, 0);
        } else if (scrollIndex < index) {
            rewardRecyclerView.smoothScrollBy(-lastDist, 0);
        }
    }

    /**
     * Integer division truncates, so an even-sized range picks the left of the two middle items.
     */
    private int midpoint(int first, int last) {
        return (first + last) / 2;
    }
}
