package com.galberia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galberia.core.SessionManager;

/**
 * The app's own settings (preferences file "app_settings"), such as the saved server:
 * "SP_CACHE_SERVER" (base URL) and "SP_CACHE_IS_SERVER_SAVED".
 */
public class AppSettings {

    private static final String PREFS_NAME = "app_settings";

    private static final AppSettings instance = new AppSettings();

    public static AppSettings getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return SessionManager.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored value, or null when the key is absent
     */
    public Boolean getBoolean(String key) {
        SharedPreferences prefs = prefs();
        return prefs.contains(key) ? Boolean.valueOf(prefs.getBoolean(key, false)) : null;
    }

    /**
     * @return the stored value, or null when the key is absent
     */
    public String getString(String key) {
        return prefs().getString(key, null);
    }
}
