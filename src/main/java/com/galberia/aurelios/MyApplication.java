/*
 * Application subclass that keeps a static reference to itself once created and configures the
 * shared image loader a single time. It holds screen state in plain fields that last only as long
 * as the process. resetState clears the session through the parent class and returns every field
 * to its default. isProfileIncomplete judges a user from the presentable e-mail and both names.
 */
package com.galberia.aurelios;

import android.text.TextUtils;

import com.galberia.aurelios.utilities.HomeCard;
import com.galberia.core.SessionManager;
import com.galberia.models.RedeemableItem;
import com.galberia.models.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * The app's Application (manifest android:name). The SDK state lives in SessionManager; this
 * class adds the app state that the landing, points and redeem screens share.
 */
public class MyApplication extends SessionManager {

    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static MyApplication instance;

    private ArrayList<HomeCard> homeCards;
    private double rewardAmount;
    private int pointsToNextReward;
    private ArrayList<RedeemableItem> redeemableItems;
    private boolean pointCardClicked;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Several screens load images through the shared loader, which must be configured once.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    public ArrayList<HomeCard> getHomeCards() {
        return homeCards;
    }

    public void setHomeCards(ArrayList<HomeCard> homeCards) {
        this.homeCards = homeCards;
    }

    /**
     * @return the $ amount of the best reward the current balance covers
     */
    public double getRewardAmount() {
        return rewardAmount;
    }

    public void setRewardAmount(double rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public int getPointsToNextReward() {
        return pointsToNextReward;
    }

    public void setPointsToNextReward(int pointsToNextReward) {
        this.pointsToNextReward = pointsToNextReward;
    }

    public ArrayList<RedeemableItem> getRedeemableItems() {
        return redeemableItems;
    }

    public void setRedeemableItems(ArrayList<RedeemableItem> redeemableItems) {
        this.redeemableItems = redeemableItems;
    }

    public void setPointCardClicked(boolean pointCardClicked) {
        this.pointCardClicked = pointCardClicked;
    }

    /**
     * A profile is incomplete when a detail that the edit-details screen asks for is missing: a
     * real e-mail (a Facebook placeholder address needs a secondary e-mail), the first name or
     * the last name. Nobody signed in is not incomplete.
     */
    public boolean isProfileIncomplete(User user) {
        if (user == null) {
            return false;
        }
        String email = User.getPresentableEmail(user);
        // The text "null" counts as no e-mail in any letter case: "NULL" with both names set still
        // gives true.
        return TextUtils.isEmpty(email) || email.equalsIgnoreCase("null")
                || TextUtils.isEmpty(user.getFirstName()) || TextUtils.isEmpty(user.getLastName());
    }

    /**
     * Logout: the user, the session and the app state are cleared.
     */
    public void resetState() {
        // The session is cleared first. Then the lists become null, the amounts zero and the flag
        // false, so the getters return null after logout, never the previous user's lists.
        clearSession();
        homeCards = null;
        rewardAmount = 0;
        pointsToNextReward = 0;
        redeemableItems = null;
        pointCardClicked = false;
    }
}
