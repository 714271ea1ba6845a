/*
 * Application subclass that keeps the process-wide state. onCreate reads the user and the card
 * back from a private preferences file, and they are written there as Gson JSON when they change.
 * The balance, the refresh flag and the other session values live in memory only. getInstance
 * returns the instance set in onCreate, so it is null before the Application has been created.
 * clearSession resets the user's state and keeps the card.
 */
package com.galberia.core;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.location.Location;

import com.galberia.helpers.PrefsHelper;
import com.galberia.models.BalanceDetails;
import com.galberia.models.Card;
import com.galberia.models.Settings;
import com.galberia.models.User;
import com.google.gson.Gson;

/**
 * The SDK's Application: one instance, set in onCreate. It holds the signed-in user and the
 * business card (both persisted as JSON, so they survive a restart), the cached balance, and
 * the state of the current session.
 */
public class SessionManager extends Application {

    private static final String SESSION_PREFS = "galberia_session";
    private static final String KEY_USER = "session_user";
    private static final String KEY_CARD = "session_card";

    private static SessionManager instance;

    private final Gson gson = new Gson();
    private User user;
    private Card card;
    private BalanceDetails balanceDetails;
    /** A new session (a start, a sign-out) loads the balance on the points screen's first visit. */
    private boolean refreshRequired = true;
    private Location currentLocation;
    private Card.ValidationType validationType;
    private boolean gamePlayed;
    private Session currentSession = new Session();

    public static SessionManager getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before restoreSession, so code reached from there can already use getInstance.
        instance = this;
        restoreSession();
    }

    /**
     * Reads the persisted user and card. A stored value that no longer parses is dropped.
     */
    protected void restoreSession() {
        SharedPreferences prefs = getSessionPrefs();
        // Each value is parsed in its own try, so a corrupt user entry still lets the card load.
        // Gson's parse errors are RuntimeExceptions and are caught here.
        try {
            user = fromJson(prefs.getString(KEY_USER, null), User.class);
        } catch (RuntimeException e) {
            user = null;
        }
        try {
            card = fromJson(prefs.getString(KEY_CARD, null), Card.class);
        } catch (RuntimeException e) {
            card = null;
        }
    }

    private <T> T fromJson(String json, Class<T> type) {
        // A missing key gives null without calling Gson.
        return json == null ? null : gson.fromJson(json, type);
    }

    private SharedPreferences getSessionPrefs() {
        return getSharedPreferences(SESSION_PREFS, MODE_PRIVATE);
    }

    /**
     * @return the signed-in user, or null when nobody is signed in
     */
    public User getUser() {
        return user;
    }

    /**
     * Replaces the session user; with persist the user is also stored so that it survives a
     * restart. A null user signs out.
     */
    public void updateUser(User user, boolean persist) {
        this.user = user;
        // Without persist only memory changes; the stored user stays and comes back after a
        // restart.
        if (persist) {
            SharedPreferences.Editor editor = getSessionPrefs().edit();
            if (user == null) {
                // A null user removes the stored entry, so the next restoreSession finds none.
                editor.remove(KEY_USER);
            } else {
                editor.putString(KEY_USER, gson.toJson(user));
            }
            // apply changes the values in memory at once and writes to disk in the background.
            editor.apply();
        }
    }

    /**
     * @return the signed-in user's access token, or null when nobody is signed in
     */
    public String getAccessToken() {
        return user == null ? null : user.getAccessToken();
    }

    /**
     * @return the business card (config), the last one saved, also across restarts
     */
    public Card getCard() {
        return card;
    }

    public void saveCard(Card card) {
        // Unlike updateUser, this always writes the card to storage.
        this.card = card;
        SharedPreferences.Editor editor = getSessionPrefs().edit();
        if (card == null) {
            editor.remove(KEY_CARD);
        } else {
            editor.putString(KEY_CARD, gson.toJson(card));
        }
        editor.apply();
    }

    /**
     * @return the business settings, which come with the card; null before any card is known
     */
    public Settings getSettings() {
        return card == null ? null : card.getSettings();
    }

    public BalanceDetails getBalanceDetails() {
        return balanceDetails;
    }

    public void setBalanceDetails(BalanceDetails balanceDetails) {
        this.balanceDetails = balanceDetails;
    }

    public void setRefreshRequired(boolean refreshRequired) {
        this.refreshRequired = refreshRequired;
    }

    /**
     * True at start and after clearSession, and set again when a redemption completes.
     */
    public boolean shouldRefreshBalance() {
        return refreshRequired;
    }

    public PrefsHelper getPreferences() {
        return PrefsHelper.getInstance(this);
    }

    public Session getCurrentSession() {
        return currentSession;
    }

    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    public void setValidationType(Card.ValidationType validationType) {
        this.validationType = validationType;
    }

    public void setGamePlayed(boolean gamePlayed) {
        this.gamePlayed = gamePlayed;
    }

    /**
     * Stack traces are printed only in a debuggable build.
     */
    public boolean isLoggingDisabled() {
        // Example: a debuggable build has the flag bit set, so the AND is non-zero and this
        // returns false.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    /**
     * Signs out: the user, the cached balance and the session state are cleared. The business
     * card stays, it does not belong to the user.
     */
    protected void clearSession() {
        // Passing persist true also erases the stored user, so the sign-out lasts across a
        // restart.
        updateUser(null, true);
        balanceDetails = null;
        refreshRequired = true;
        validationType = null;
        gamePlayed = false;
        // A fresh Session drops the last redemption result.
        currentSession = new Session();
    }
}
