/*
 * Resolves the loyalty API's base URL and builds the sign-in header, reading both values fresh on
 * every call. A server saved in AppSettings wins over the production URL resource. The header
 * carries the session user's access token as a bearer token.
 */
package com.galberia.api;

import android.text.TextUtils;

import com.galberia.aurelios.R;
import com.galberia.core.SessionManager;
import com.galberia.util.AppSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the loyalty API is and how requests sign themselves.
 */
public class ApiConfig {

    public static final String SP_CACHE_IS_SERVER_SAVED = "SP_CACHE_IS_SERVER_SAVED";
    public static final String SP_CACHE_SERVER = "SP_CACHE_SERVER";

    /**
     * @return the server saved in the app settings, else the production API (no trailing slash)
     */
    public static String getApiBaseUrl() {
        AppSettings settings = AppSettings.getInstance();
        Boolean saved = settings.getBoolean(SP_CACHE_IS_SERVER_SAVED);
        String server = settings.getString(SP_CACHE_SERVER);
        // The flag and the server must agree: a saved flag with an empty server, or a server whose
        // flag is null or false, falls through to production.
        if (saved != null && saved && !TextUtils.isEmpty(server)) {
            return server;
        }
        return SessionManager.getInstance().getString(R.string.BASE_PRODUCTION_API);
    }

    /**
     * @return the Authorization header of the signed-in user; empty for a guest
     */
    public static Map<String, String> authHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        String token = SessionManager.getInstance().getAccessToken();
        // A guest gets an empty map, never a header with an empty token.
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }
}
