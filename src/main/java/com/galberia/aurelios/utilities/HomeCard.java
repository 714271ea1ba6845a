/*
 * A card on the home screen and a factory for the card lists. A HomeCard built with only a Context
 * acts as the factory: getHomeCards and getGuestCards call private create methods that read the
 * signed-in user, balance, badge counts and settings from SessionManager, MyApplication and
 * BadgeCounts. Those methods return cards built with the full constructor, which leaves context
 * null, so those cards cannot build lists. Each card carries display strings, an icon resource, an
 * Intent to launch and a CardType.
 */
package com.galberia.aurelios.utilities;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.galberia.aurelios.CustomOfferListActivity;
import com.galberia.aurelios.MyApplication;
import com.galberia.aurelios.R;
import com.galberia.aurelios.CustomFeedbackActivity;
import com.galberia.aurelios.game.GameLauncherActivity;
import com.galberia.badges.BadgeCounts;
import com.galberia.models.BalanceDetails;
import com.galberia.models.User;
import com.galberia.core.SessionManager;

import java.util.ArrayList;

public class HomeCard {

    /**
     * value is the card's main figure or, for the profile card, an image URL; DiffCallback matches
     * cards by it.
     */
    private String title, subtitle, value, label;
    private int iconRes;
    private Intent intent;
    private CardType cardType;
    /**
     * Set only by the one-argument constructor and needed by every create method.
     */
    private Context context;

    public HomeCard(Context context) {
        this.context = context;
    }

    public HomeCard(String title, String subtitle, String value, String label, int iconRes, Intent intent, CardType type) {
        this.title = title;
        this.subtitle = subtitle;
        this.value = value;
        this.label = label;
        this.iconRes = iconRes;
        this.intent = intent;
        this.cardType = type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getValue() {
        return value;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }

    public Intent getIntent() {
        return intent;
    }

    public CardType getCardType() {
        return cardType;
    }

    /**
     * Always the balance card then the offers card; each create method still checks the session
     * user itself.
     */
    public ArrayList<HomeCard> getGuestCards() {
        ArrayList<HomeCard> homeCards = new ArrayList<>();
        HomeCard balanceCard = createBalanceCard();
        HomeCard offersCard = createOffersCard();
        homeCards.add(balanceCard);
        homeCards.add(offersCard);
        return homeCards;
    }

    /**
     * List order is the display order. Signed in: points, balance (only when getRewardAmount() is
     * positive), offers, news, invite, profile, history, game when enabled, about, help. Signed
     * out: login, balance, offers, invite, game when enabled, about, help.
     */
    public ArrayList<HomeCard> getHomeCards() {
        // All cards for the branch are built before the list is filled, so the game card is built
        // even when the setting leaves it out.
        ArrayList<HomeCard> homeCards = new ArrayList<>();
        User user = SessionManager.getInstance().getUser();
        if (user != null) {
            HomeCard pointsCard = createPointsCard();
            HomeCard offersCard = createOffersCard();
            HomeCard newsCard = createNewsCard();
            HomeCard profileCard = createProfileCard();
            HomeCard historyCard = createHistoryCard();
            HomeCard aboutCard = createAboutCard();
            HomeCard helpCard = createHelpCard();
            HomeCard gameCard = createGameCard();

            homeCards.add(pointsCard);
            // The same getRewardAmount() value is shown as the dollar balance in createBalanceCard.
            if (MyApplication.getInstance().getRewardAmount() > 0d) {
                HomeCard balanceCard = createBalanceCard();
                homeCards.add(balanceCard);
            }
            homeCards.add(offersCard);
            homeCards.add(newsCard);
            homeCards.add(createInviteCard());
            homeCards.add(profileCard);
            homeCards.add(historyCard);
            if (SessionManager.getInstance().getSettings().isScratchMatchGameEnabled()) {
                homeCards.add(gameCard);
            }
            homeCards.add(aboutCard);
            homeCards.add(helpCard);

        } else {
            HomeCard loginCard = createLoginCard();
            HomeCard balanceCard = createBalanceCard();
            HomeCard offersCard = createOffersCard();
            HomeCard inviteCard = createInviteCard();
            HomeCard aboutCard = createAboutCard();
            HomeCard helpCard = createHelpCard();
            HomeCard gameCard = createGameCard();

            homeCards.add(loginCard);
            homeCards.add(balanceCard);
            homeCards.add(offersCard);
            homeCards.add(inviteCard);
            boolean isScratchMatchGameEnabled = SessionManager.getInstance().getSettings().isScratchMatchGameEnabled();
            if (isScratchMatchGameEnabled){
                homeCards.add(gameCard);
            }
            homeCards.add(aboutCard);
            homeCards.add(helpCard);
        }
        return homeCards;
    }

    /**
     * The value is total credits cut to an int, for example 1234.9 gives "1234";
     * getBalanceDetails() is dereferenced directly, so it must be set whenever this runs.
     */
    private HomeCard createPointsCard() {
        // getPointsToNextReward() is shown as the points still to earn; zero or less leaves the
        // subtitle empty.
        int pointsAway = MyApplication.getInstance().getPointsToNextReward();
        String pointsToGo = "";
        if (pointsAway > 0) {
            pointsToGo = context.getString(R.string.str_earn_remaining, pointsAway);
        } else {
            pointsToGo = "";
        }
        Intent intent = new Intent(context.getString(R.string.INTENT_HOME));
        BalanceDetails balanceDetails = SessionManager.getInstance().getBalanceDetails();
        String title = context.getString(R.string.str_earned_points);
        String points = String.valueOf((int) balanceDetails.getTotalCredits());
        return new HomeCard(title, pointsToGo, points, context.getString(R.string.str_points), R.drawable.rewards_card, intent, CardType.POINTCARD);
    }

    /**
     * Opens the home action with extras marking that it came from the login card and not from the
     * reward card.
     */
    private HomeCard createLoginCard() {
        Intent intent = new Intent(context.getString(R.string.INTENT_HOME));
        intent.putExtra("isHideCard", true);
        intent.putExtra(AppUtils.extraFromReward, false);
        intent.putExtra(AppUtils.extraFromSignupLoginCard, true);
        String title = context.getString(R.string.str_LoginSignup);
        return new HomeCard(title, "", "", "", R.drawable.login_card, intent, CardType.OTHERCARD);
    }

    /**
     * Signed in, it shows the reward amount as dollars via AppUtils.formatAmount and opens the
     * store list; signed out, it shows "0" points with a logged-out description and opens the home
     * action with the reward and login extras set to true.
     */
    private HomeCard createBalanceCard() {
        String balance;
        Intent intent;
        String title;
        String label;
        CardType cardType;
        String subtitle;
        int iconRes;
        User user = SessionManager.getInstance().getUser();
        if (user != null) {
            intent = new Intent(context.getString(R.string.INTENT_STORE_LIST));
            title = context.getString(R.string.str_reward_balance);
            balance = "$" + AppUtils.formatAmount(MyApplication.getInstance().getRewardAmount());
            label = "DOLLARS";
            iconRes = R.drawable.balance_card;
            cardType = CardType.REWARDCARD;
            subtitle = "";

        } else {
            intent = new Intent(context.getString(R.string.INTENT_HOME)).putExtra(AppUtils.extraFromReward, true)
                    .putExtra(AppUtils.extraFromLogin, true);
            title = context.getString(R.string.str_earned_points);
            balance = "0";
            subtitle = context.getString(R.string.str_reward_card_desc_logout);
            label = context.getString(R.string.str_points);
            iconRes = R.drawable.rewards_card;
            cardType = CardType.OTHERCARD;
        }
        return new HomeCard(title, subtitle, balance, label, iconRes, intent, cardType);
    }

    /**
     * Signed in, the value is the all-time offer count and the subtitle picks "offer" or "offers"
     * from rewardCount, for example 1 gives "offer" and 3 gives "offers"; with no rewards a fixed
     * string is used. Signed out it shows "0".
     */
    private HomeCard createOffersCard() {
        String value, subtitle;
        String title = context.getString(R.string.str_offers);
        if (SessionManager.getInstance().getUser() != null) {
            int allTimeOffers = BadgeCounts.getAllTimeOfferCount(context);
            int rewardCount = BadgeCounts.getRewardCount(context);
            value = String.valueOf(allTimeOffers);
            if (rewardCount > 0) {
                subtitle = context.getString(R.string.str_offer_available_description,rewardCount,rewardCount==1?"offer":"offers");
            } else {
                subtitle = context.getString(R.string.str_offer_available_to_redeem);
            }
        } else {
            value = "0";
            subtitle = context.getString(R.string.str_offer_card_desc_logout);
        }
        Intent intent = new Intent(context, CustomOfferListActivity.class);
        return new HomeCard(title, subtitle, value, context.getString(R.string.str_new), R.drawable.offers_card, intent, CardType.OFFERCARD);

    }

    private HomeCard createInviteCard() {
        String title = context.getString(R.string.str_send_invite);
        return new HomeCard(title, "", "", "", R.drawable.invites_card, new Intent(context.getString(R.string.INTENT_INVITE_FRIENDS)), CardType.OTHERCARD);
    }

    private HomeCard createAboutCard() {
        String title = context.getString(R.string.str_about_card_title);
        return new HomeCard(title, "", "", "", R.drawable.about_card, new Intent(context.getString(R.string.INTENT_INFO)), CardType.OTHERCARD);
    }

    private HomeCard createHelpCard() {
        String title = context.getString(R.string.str_need_help_label);
        return new HomeCard(title, "", "", "", R.drawable.help_card, new Intent(context, CustomFeedbackActivity.class), CardType.OTHERCARD);
    }

    private HomeCard createNewsCard() {
        // The news count from BadgeCounts is the card's value.
        String count = String.valueOf(BadgeCounts.getNewsCount(context));
        String title = context.getString(R.string.str_news);
        return new HomeCard(title, "", count, context.getString(R.string.str_new), R.drawable.new_card, new Intent(context.getString(R.string.INTENT_NEWS)), CardType.NEWSCARD);
    }

    private HomeCard createHistoryCard() {
        String title = context.getString(R.string.str_account_history);
        return new HomeCard(title, "", "", "", R.drawable.history_card, new Intent(context.getString(R.string.INTENT_ACCOUNT_HISTORY)), CardType.OTHERCARD);
    }

    /**
     * The value is the user's image URL when it is non-empty and valid; otherwise, if
     * getFbUserId() is set, an address built from that id is used and stored back on the session
     * user, so later calls take the first branch. With no user or neither source it stays empty.
     */
    private HomeCard createProfileCard() {
        String profileImageUrl = "";
        User user = SessionManager.getInstance().getUser();
        if (user != null) {
            if (!TextUtils.isEmpty(user.getProfileImageUrl()) && URLUtil.isValidUrl(user.getProfileImageUrl())) {
                profileImageUrl = user.getProfileImageUrl();
            } else {
                if (!TextUtils.isEmpty(user.getFbUserId())) {
                    profileImageUrl = "https://graph.facebook.com/" + user.getFbUserId() + "/picture?type=large&width=400&height=400";
                    SessionManager.getInstance().getUser().setProfileImageUrl(profileImageUrl);
                }
            }
        }
        String title = context.getString(R.string.str_edit_profile);
        return new HomeCard(title, "", profileImageUrl, "", R.drawable.acount_card, new Intent(context.getString(R.string.INTENT_EDIT_PROFILE)), CardType.PROFILECARD);
    }

    /**
     * OTHERCARD is used for the login, invite, about, help, history and game cards and for the
     * signed-out balance card.
     */
    public enum CardType {
        POINTCARD,
        REWARDCARD,
        OFFERCARD,
        NEWSCARD,
        PROFILECARD,
        OTHERCARD
    }

    /**
     * The game card opens GameLauncherActivity and shows a fixed description as its subtitle.
     */
    private HomeCard createGameCard() {
        String title = context.getString(R.string.str_game);
        return new HomeCard(title, context.getString(R.string.str_game_desc), "", "", R.drawable.game_card, new Intent(context, GameLauncherActivity.class), CardType.OTHERCARD);
    }
}
