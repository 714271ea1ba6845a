/*
 * Reads and writes single values in one private preferences file opened through the application
 * context. Each getInstance call builds a new, light wrapper over that file. Writes use apply, so
 * a new value can be read at once while the disk write happens in the background.
 */
package com.galberia.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper around the app's SharedPreferences, shared by the SDK and the app.
 */
public class PrefsHelper {

    private static final String PREFS_NAME = "galberia_prefs";

    private final SharedPreferences preferences;

    private PrefsHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The platform caches the preferences object, so every helper sees the same values.
     */
    public static PrefsHelper getInstance(Context context) {
        return new PrefsHelper(context);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putString(String key, String value) {
        // In SharedPreferences a null value removes the key, so getString then returns null again.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * @return the stored value, or null when the key is absent
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }
}
