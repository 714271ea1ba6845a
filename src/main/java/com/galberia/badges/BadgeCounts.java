/*
 * Keeps three counters in one private preferences file opened through the application context, so
 * every Context sees the same values. A reader gets 0 for a count that was never written. Writers
 * use apply, which updates the values in memory at once and saves them to disk in the background.
 */
package com.galberia.badges;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The counts that the home cards show: offers, rewards ready to redeem, and unread news (the
 * app badge). They are kept in preferences.
 */
public class BadgeCounts {

    private static final String PREFS_NAME = "badge_counts";
    private static final String KEY_ALL_TIME_OFFERS = "all_time_offers";
    private static final String KEY_REWARDS = "rewards";
    private static final String KEY_NEWS = "news";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getAllTimeOfferCount(Context context) {
        return prefs(context).getInt(KEY_ALL_TIME_OFFERS, 0);
    }

    public static int getRewardCount(Context context) {
        return prefs(context).getInt(KEY_REWARDS, 0);
    }

    public static int getNewsCount(Context context) {
        return prefs(context).getInt(KEY_NEWS, 0);
    }

    /**
     * Stores the offer counts when the user's offers have been loaded.
     */
    public static void setOfferCounts(Context context, int allTimeOffers, int rewardCount) {
        // Both values go in one edit, so a reader never sees a new offer count beside an old
        // reward count.
        prefs(context).edit().putInt(KEY_ALL_TIME_OFFERS, allTimeOffers).putInt(KEY_REWARDS, rewardCount).apply();
    }

    /**
     * Sets the app badge: the number of unread news.
     */
    public static void updateBadgeCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_NEWS, count).apply();
    }

    /**
     * Sets every count to the given value (0 at logout).
     */
    public static void resetCount(Context context, int count) {
        // With 0 this clears offers, rewards and news together in a single edit.
        prefs(context).edit().putInt(KEY_ALL_TIME_OFFERS, count).putInt(KEY_REWARDS, count)
                .putInt(KEY_NEWS, count).apply();
    }
}
