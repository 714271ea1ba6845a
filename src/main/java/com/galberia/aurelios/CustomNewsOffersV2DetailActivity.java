/*
 * Shows news and offer details in a pager whose pages are RewardDetailFragment instances, and runs
 * the redeem flow through the store list. prepareRedeem stores the requesting fragment and reward
 * and opens the store list with request code 7007. Opening the store list first clears the stored
 * location choice. When the store list returns RESULT_OK, onActivityResult passes the reward to
 * the fragment or, if none is held, to onRewardSelected. setupPager marks the starting page read.
 */
package com.galberia.aurelios;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.galberia.BaseActivity;
import com.galberia.BaseNewsOffersDetailActivity;
import com.galberia.aurelios.fragments.RewardDetailFragment;
import com.galberia.models.UserReward;

public class CustomNewsOffersV2DetailActivity extends BaseNewsOffersDetailActivity {

    private RewardDetailFragment redeemCallback;
    private UserReward redeemReward;

    public class RedeemPagerAdapter extends DetailPagerAdapter {

        public RedeemPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return RewardDetailFragment.newInstance(items.get(position));
        }

        @Override
        public int getCount() {
            // items.size() is wrapped so that a missing list gives 0 pages instead of an
            // exception.
            int count = 0;
            try {
                count = items.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return count;
        }
    }


    /**
     * Keeps the fragment and reward so onActivityResult can show the reward after the store list
     * returns. The reward is kept in the saved state too, for a screen recreated meanwhile.
     */
    public void prepareRedeem(RewardDetailFragment redeemCallback, UserReward userReward) {
        this.redeemCallback = redeemCallback;
        this.redeemReward = userReward;
        openStoreList(BaseActivity.ActionType.REDEEM);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("redeemReward", redeemReward);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the same 'redeemReward' key written in onSaveInstanceState; it is null if no
        // redeem had started before the save.
        redeemReward = (UserReward) savedInstanceState.getSerializable("redeemReward");
    }

    @Override
    protected void setupPager() {
        pagerAdapter = new RedeemPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The pager opens at currentPosition, and that starting page is marked read straight away.
        viewPager.setCurrentItem(currentPosition);

        markPageRead(currentPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7007 is the request code openStoreList uses for REDEEM; other request codes and
        // cancelled results do nothing here.
        if (requestCode == 7007) {
            if (resultCode == RESULT_OK) {
                // A recreated screen has no fragment callback; the reward goes straight to
                // onRewardSelected, as showReward would send it.
                if (redeemCallback != null) {
                    this.redeemCallback.showReward(redeemReward);
                } else {
                    onRewardSelected(redeemReward);
                }
            }
        }
    }

    public void backNavigation(View view) {
        finish();
    }

    @Override
    protected void markPageRead(int position) {
        //Check for read notification
        try {
            // A null read time means unread: the server is told once, and the empty string then
            // set locally keeps later visits to the page from sending it again. A bad position or
            // missing list is caught and printed.
            if (items.get(position).getReadAt() == null) {
                markNotificationRead(items.get(position).getId());

                items.get(position).setReadAt("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void openStoreList(BaseActivity.ActionType type) {
        Intent storeListIntent = new Intent(getString(R.string.INTENT_STORE_LIST));
        storeListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Before the store list opens, the 'current_user' preferences lose the selected location,
        // location id, coordinates and validation type, using null and -1 as empty values. commit
        // writes them synchronously, so they are cleared before the next screen starts.
        SharedPreferences.Editor editor = getSharedPreferences("current_user", MODE_PRIVATE).edit();
        editor.putString(getString(R.string.selectd_location), null);
        editor.putInt(getString(R.string.location_id), -1);
        editor.putFloat(getString(R.string.lattitude), -1);
        editor.putFloat(getString(R.string.longitude), -1);
        editor.putString(getString(R.string.validation_type), null);
        editor.commit();
        // CHECKIN uses request code 7006 and REDEEM uses 7007; any other action type starts
        // nothing, though the preferences are already cleared.
        switch (type) {
            case CHECKIN:
                startActivityForResult(storeListIntent, 7006);
                break;
            case REDEEM:
                startActivityForResult(storeListIntent, 7007);
                break;
        }
    }

}
