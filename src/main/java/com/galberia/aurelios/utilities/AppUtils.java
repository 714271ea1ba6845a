/*
 * Static helpers shared by the app's screens. They hold string keys used both as Intent extras and
 * as preference keys, a color lookup that picks its API by SDK level, and two number formatters.
 * They also include a lookup that marks the user's favourite location on the session card, and a
 * jump back to the landing screen that clears the task. The login view reads and writes some of
 * these keys, so changing their values changes intent contracts and stored preferences.
 */
package com.galberia.aurelios.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.galberia.aurelios.LandingActivity;
import com.galberia.core.SessionManager;
import com.galberia.models.BusinessLocation;
import com.galberia.models.Card;
import com.galberia.models.User;

import java.text.DecimalFormat;

public class AppUtils {
  public static String extraForSelFav = "for_sel_fav";
  //TO HIDE REQUEST TIP TEXT
  public static String extraHideTip = "hide_tip";
  public static String extraFromLogin = "from_login";
  public static String extraFromReward = "from_reward";
  //FROM SIGNUP OR LOGIN VIEWS
  public static String extraFromSignupLoginCard = "from_signup_login_card";
  public static String extraHideLogout = "hide_logout";
  public static String extraFromLogout = "from_logout";

  /**
   * On API 23 and above the compat call resolves the color against the context's theme; below that
   * the older Resources call is used.
   */
  public static final int getColorCompat(Context context, int id) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return ContextCompat.getColor(context, id);
    }
    else {
      return context.getResources().getColor(id);
    }
  }

  /**
   * Always gives two decimals and a leading zero, e.g. 3.5 becomes "3.50", 12 becomes "12.00" and
   * 0.256 becomes "0.26"; the separator follows the default locale.
   */
  public static String formatAmount(Double totalAmount) {
    DecimalFormat myformatter = new DecimalFormat("0.00");
    myformatter.setMinimumFractionDigits(2);
    return myformatter.format(totalAmount);
  }

  /**
   * Compares each favourite id of the user with each business location on the session card, marks
   * every match as selected and saves the card back to the session. The break only ends the scan
   * for one favourite id, so when several favourites match, the match for the last of them is
   * returned. Any exception, including a non-numeric favourite id or a missing user, is printed,
   * and whatever was found up to then is returned; null means no match.
   */
  public static BusinessLocation findFavouriteLocation() {
    BusinessLocation location = null;
    try {
      if (SessionManager.getInstance().getUser().getRawFavouriteLocations() != null&& SessionManager.getInstance().getUser().getRawFavouriteLocations().length()>0){
        Card card = SessionManager.getInstance().getCard();
        User user = SessionManager.getInstance().getUser();
        if(card!=null && user!=null) {
          for (int i = 0; i < user.getFavouriteLocations().size(); i++) {
            for (int j = 0; j < card.getBusinessLocation().size(); j++) {
              if (card.getBusinessLocation().get(j).getLocationId() == Integer.parseInt(user.getFavouriteLocations().get(i))) {
                card.getBusinessLocation().get(j).setSelected(true);
                location = card.getBusinessLocation().get(j);
                break;
              }
            }
          }
          SessionManager.getInstance().saveCard(card);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return location;
  }

  /**
   * Values below 10 get one leading zero, e.g. 7 gives "07" and 12 gives "12".
   */
  public static String padTwoDigits(int value) {
    return value >= 10 ? Integer.toString(value) : String.format("0%s", Integer.toString(value));
  }

  /**
   * NEW_TASK with CLEAR_TASK drops every activity in the current task, so the landing screen
   * becomes the only one; finish() also closes the caller.
   */
  public static void navigateToLanding(Activity activity) {
    Intent in = new Intent(activity, LandingActivity.class);
    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    in.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    activity.startActivity(in);
    activity.finish();
  }
}
