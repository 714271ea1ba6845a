/*
 * Models the signed-in account as Gson reads it, together with static helpers that tie it to the
 * SessionManager singleton. saveUpdatedUser persists the user with its login type;
 * updateSelectedLocations then compares the user's favourite store ids with the session card's
 * stores and sets each store's selected flag, which the store map reads back. Favourites are kept
 * as one comma-separated string and split on demand, and the e-mail and name helpers accept a null
 * user and fall back instead of failing.
 */
package com.galberia.models;

import android.text.TextUtils;

import com.galberia.aurelios.R;
import com.galberia.constants.AppConstants;
import com.galberia.core.SessionManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A loyalty account as the server returns it, with the tokens of its current sign-in.
 */
public class User implements Serializable {

    /**
     * Stored by name under PREF_LOGIN_TYPE, so renaming a constant changes the value that gets
     * saved.
     */
    public enum LoginType {
        FB, EMAIL
    }

    private String userId;
    private String firstName;
    private String lastName;
    private String emailId;
    private String secondaryEmail;
    private String phone;
    private String birthday;
    private String referralCode;
    private String fbUserId;
    private String profileImageUrl;
    /**
     * Comma-separated store ids, such as "12,7"; null or empty means none.
     */
    private String favouriteLocations;
    private boolean wantsMenuNotifications;
    /** The marketing choices; an account the server has none for counts as subscribed. */
    private boolean marketingEmailSubscription = true;
    private boolean marketingPnSubscription = true;
    private boolean galberiaUser;
    private boolean upgradedFbUser;
    private boolean newFacebookSignUp;
    private String accessToken;
    private String authToken;
    private String authTokenWithoutEncoding;
    private CheckinDetails lastCheckinDetails;

    /**
     * @return the address to show: the secondary e-mail when the account's e-mail is a Facebook
     * placeholder, else the account's e-mail; null when there is none
     */
    public static String getPresentableEmail(User user) {
        if (user == null) {
            return null;
        }
        // The domain text comes from a string resource; when emailId contains it, the secondary
        // address is returned even if that address is null.
        if (user.emailId != null && user.emailId.contains(
                SessionManager.getInstance().getString(R.string.facebook_email_domain))) {
            return user.secondaryEmail;
        }
        return user.emailId;
    }

    public static String getCompleteUsername(User user) {
        if (user == null) {
            return "";
        }
        // Missing parts become empty and the result is trimmed, so first name "Ann" with no last
        // name gives "Ann", and no names at all give an empty string.
        String first = user.firstName == null ? "" : user.firstName;
        String last = user.lastName == null ? "" : user.lastName;
        return (first + " " + last).trim();
    }

    /**
     * Makes the user the persisted session user and records how it signed in.
     */
    public static void saveUpdatedUser(User user, LoginType loginType) {
        // The user is stored before the login type, and loginType must not be null because name()
        // is called on it.
        SessionManager.getInstance().updateUser(user, true);
        SessionManager.getInstance().getPreferences().putString(AppConstants.PREF_LOGIN_TYPE, loginType.name());
    }

    /**
     * Marks the card's stores that are among the session user's favourites as selected.
     */
    public static void updateSelectedLocations() {
        SessionManager session = SessionManager.getInstance();
        if (session.getCard() == null || session.getCard().getBusinessLocation() == null) {
            return;
        }
        // Without a session user the list is empty, so every store ends up unselected rather than
        // keeping an old mark.
        List<String> favourites = session.getUser() == null
                ? new ArrayList<String>() : session.getUser().getFavouriteLocations();
        for (BusinessLocation location : session.getCard().getBusinessLocation()) {
            // Ids are compared as text: location 7 matches the favourite "7" but would not match "
            // 7", which is why getFavouriteLocations trims each entry.
            location.setSelected(favourites.contains(String.valueOf(location.getLocationId())));
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getSecondaryEmail() {
        return secondaryEmail;
    }


    public String getBirthday() {
        return birthday;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getFbUserId() {
        return fbUserId;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    /**
     * @return the favourite store ids as the server keeps them, comma separated
     */
    public String getRawFavouriteLocations() {
        return favouriteLocations;
    }

    /**
     * Replaces the whole set at once; the ids must already be joined with commas, as
     * getRawFavouriteLocations returns them.
     */
    public void setFavouriteLocations(String raw) {
        this.favouriteLocations = raw;
    }

    public List<String> getFavouriteLocations() {
        // A new list on every call, so changing it does not change the user; setFavouriteLocations
        // is the way to store a change.
        List<String> ids = new ArrayList<String>();
        if (!TextUtils.isEmpty(favouriteLocations)) {
            // Splitting " 3,,5 " yields " 3", "" and "5 "; the trim and the length check turn that
            // into "3" and "5".
            for (String id : favouriteLocations.split(",")) {
                if (id.trim().length() > 0) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    public boolean isWantsMenuNotifications() {
        return wantsMenuNotifications;
    }

    public boolean isMarketingEmailSubscription() {
        return marketingEmailSubscription;
    }

    public boolean isMarketingPnSubscription() {
        return marketingPnSubscription;
    }

    public boolean isGalberiaUser() {
        return galberiaUser;
    }

    public boolean isUpgradedFbUser() {
        return upgradedFbUser;
    }

    public boolean isNewFacebookSignUp() {
        return newFacebookSignUp;
    }

    public void setNewFacebookSignUp(boolean newFacebookSignUp) {
        this.newFacebookSignUp = newFacebookSignUp;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @return the "Basic …" authorization value of this sign-in
     */
    public String getAuthToken() {
        return authToken;
    }

    public String getAuthTokenWithoutEncoding() {
        return authTokenWithoutEncoding;
    }


    public void setLastCheckinDetails(CheckinDetails lastCheckinDetails) {
        this.lastCheckinDetails = lastCheckinDetails;
    }
}
