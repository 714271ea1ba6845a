/*
 * Guards the game behind sign-in and loads a board before launching it. onCreate sends a guest to
 * the login action and finishes. Otherwise fetchBoard shows a loading text and sends a GET for
 * /api/v1/games/scratch. startGame parses the answer with Gson into the board object and its code,
 * passes both to ScratchMatchGameActivity under resource-named keys, and finishes so that back
 * does not return here. On failure the parsed error text replaces the loading text.
 */
package com.galberia.aurelios.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.api.ApiConfig;
import com.galberia.api.ApiRequest;
import com.galberia.aurelios.R;
import com.galberia.core.NetworkClient;
import com.galberia.core.SessionManager;
import com.galberia.models.ScratchMatchGame;
import com.galberia.network.VolleyErrorParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The game hub. It fetches the signed-in user's scratch-match board and starts the game with the
 * board and its code, or says why there is no game (e.g. none available right now). A guest is sent
 * to the login screen instead.
 */
public class GameLauncherActivity extends Activity {

    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_launcher);
        messageView = (TextView) findViewById(R.id.game_launcher_message);
        if (SessionManager.getInstance().getUser() == null) {
            // The login screen is opened through the action string in INTENT_LOGIN, not by class.
            startActivity(new Intent(getString(R.string.INTENT_LOGIN)));
            finish();
            return;
        }
        fetchBoard();
    }

    private void fetchBoard() {
        messageView.setText(R.string.str_loading_game);
        // A null body is passed, so the GET carries no form params.
        ApiRequest request = new ApiRequest(Request.Method.GET, ApiConfig.getApiBaseUrl() + "/api/v1/games/scratch",
                String.valueOf(System.currentTimeMillis()), null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        startGame(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        messageView.setText(new VolleyErrorParser(error).getErrorMessage());
                    }
                });
        NetworkClient.getInstance().addToRequestQueue(request);
    }

    /**
     * The answer is {game, boardCode}; the board stays encoded, the game decodes it with the code.
     */
    private void startGame(String response) {
        Gson gson = new Gson();
        JsonObject answer = gson.fromJson(response, JsonObject.class);
        Intent intent = new Intent(this, ScratchMatchGameActivity.class);
        intent.putExtra(getString(R.string.SCRATCH_MATCH_BOARD), gson.fromJson(answer.get("game"), ScratchMatchGame.class));
        // The answer must hold both members; boardCode is read as a plain string and passed on
        // unchanged.
        intent.putExtra(getString(R.string.SCRATCH_MATCH_BOARD_CODE), answer.get("boardCode").getAsString());
        startActivity(intent);
        finish();
    }
}
