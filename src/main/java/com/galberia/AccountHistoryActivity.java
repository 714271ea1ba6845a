/*
 * Loads the signed-in user's history from the server once per creation and lists each entry as one
 * formatted line. onCreate inflates the layout, binds an ArrayAdapter over an empty list to the
 * ListView and queues a GET through NetworkClient. The success listener passes the parsed JSON
 * array to showHistory, and the error listener writes the parsed error message into the
 * empty-state view. showHistory formats every field through text(), which turns absent or
 * JSON-null fields into empty strings.
 */
package com.galberia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.api.ApiConfig;
import com.galberia.api.ApiRequest;
import com.galberia.aurelios.R;
import com.galberia.core.NetworkClient;
import com.galberia.network.VolleyErrorParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * The signed-in user's account history (INTENT_ACCOUNT_HISTORY): check-ins and redemptions from
 * the server, newest first, each redemption with its code.
 */
public class AccountHistoryActivity extends FragmentActivity {

    private TextView emptyView;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_history);
        emptyView = (TextView) findViewById(R.id.history_empty);
        // Starts empty, and rows arrive only through showHistory; ArrayAdapter.add refreshes the
        // list as each row is added.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.history_list)).setAdapter(adapter);
        NetworkClient.getInstance().addToRequestQueue(new ApiRequest(Request.Method.GET,
                ApiConfig.getApiBaseUrl() + "/api/v1/history", String.valueOf(System.currentTimeMillis()), null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body must be a JSON array, because getAsJsonArray throws for any
                        // other JSON value.
                        showHistory(JsonParser.parseString(response).getAsJsonArray());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The empty-state view doubles as the error display; its visibility stays
                        // as the layout set it.
                        emptyView.setText(new VolleyErrorParser(error).getErrorMessage());
                    }
                }));
    }

    private void showHistory(JsonArray entries) {
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            String date = text(entry, "createdAt");
            // Any other type, including a missing one, is shown as a check-in with its points.
            if ("redemption".equals(text(entry, "type"))) {
                adapter.add(getString(R.string.str_history_redemption, text(entry, "title"), text(entry, "code"), date));
            } else {
                adapter.add(getString(R.string.str_history_checkin, text(entry, "points"), date));
            }
        }
        // An empty array leaves the list blank and shows the no-history text, while one or more
        // entries hide that view.
        emptyView.setText(R.string.str_no_history);
        emptyView.setVisibility(entries.size() == 0 ? TextView.VISIBLE : TextView.GONE);
    }

    private static String text(JsonObject entry, String key) {
        JsonElement value = entry.get(key);
        // A missing key and an explicit JSON null both give "". A number is returned as text, so
        // points 5 comes back as "5".
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
