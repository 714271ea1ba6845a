/*
 * Turns a VolleyError into a status code and a text fit for the user, and copes with a null error
 * too.
 */
package com.galberia.network;

import com.android.volley.VolleyError;
import com.galberia.aurelios.R;
import com.galberia.core.SessionManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * Reads a failed request: the HTTP status and the message the server gave ("error" of its JSON
 * body), or a text of the app's when the server could not be reached or said nothing.
 */
public class VolleyErrorParser {

    private final VolleyError error;

    public VolleyErrorParser(VolleyError error) {
        this.error = error;
    }

    /**
     * @return the HTTP status, or -1 when no answer came
     */
    public int getStatusCode() {
        // A missing networkResponse means no HTTP answer arrived, as with a timeout or no
        // connection.
        return error != null && error.networkResponse != null ? error.networkResponse.statusCode : -1;
    }

    public String getErrorMessage() {
        if (error == null || error.networkResponse == null) {
            return SessionManager.getInstance().getString(R.string.api_error_no_connection);
        }
        // Malformed JSON, a body that is not an object, or missing data all throw runtime
        // exceptions here, and the catch turns each into the generic text.
        try {
            String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            // "error" wins; without it "message" is tried, and a value that is an object, an array
            // or JSON null falls through to the generic text.
            JsonElement message = json.has("error") ? json.get("error") : json.get("message");
            if (message != null && message.isJsonPrimitive()) {
                return message.getAsString();
            }
        } catch (RuntimeException e) {
            // not a JSON answer: the generic text below
        }
        return SessionManager.getInstance().getString(R.string.api_error_generic);
    }
}
