package com.galberia.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.aurelios.R;
import com.galberia.core.NetworkClient;
import com.galberia.core.SessionManager;
import com.galberia.models.User;
import com.galberia.network.GsonRequest;
import com.galberia.network.VolleyErrorParser;

import java.util.HashMap;

/**
 * Signs users in and out at the loyalty API: e-mail sign-up and log-in, and Facebook sign-in
 * (the server creates the account on first use). A signed-in user becomes the persisted session
 * user before the callback hears of it.
 */
public class SignupService {

    public interface SignupCallback {
        void onSuccess(User user);

        void onFailure(String message);
    }

    private final Context context;
    private SignupCallback callback;

    public SignupService(Context context) {
        this.context = context;
    }

    public void setSignupCallback(SignupCallback callback) {
        this.callback = callback;
    }

    /**
     * @param params the form fields user[first_name], user[last_name], user[email], user[password],
     *               user[phone], user[birthday] and optionally user[card_number]
     */
    public void signup(HashMap<String, String> params) {
        send("/users", params, User.LoginType.EMAIL);
    }

    public void login(String email, String password) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("password", password);
        send("/users/sign_in", params, User.LoginType.EMAIL);
    }

    /**
     * Signs in with the profile that Facebook gave; a profile without an e-mail gets the
     * app's Facebook placeholder address.
     */
    public void facebookLogin(String fbUserId, String email, String firstName, String lastName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fb_user_id", fbUserId);
        params.put("email", TextUtils.isEmpty(email)
                ? fbUserId + "@" + context.getString(R.string.facebook_email_domain) : email);
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        send("/users/facebook", params, User.LoginType.FB);
    }

    /**
     * Ends the sign-in on the server and drops the session user.
     */
    public void logoutUser() {
        if (SessionManager.getInstance().getUser() != null) {
            NetworkClient.getInstance().addToRequestQueue(new GsonRequest<String>(Request.Method.DELETE,
                    GsonRequest.url("/users/sign_out"), String.class, null, null, null));
        }
        SessionManager.getInstance().updateUser(null, true);
    }

    private void send(String path, HashMap<String, String> params, final User.LoginType loginType) {
        NetworkClient.getInstance().addToRequestQueue(new GsonRequest<User>(Request.Method.POST,
                GsonRequest.url(path), User.class, params, new Response.Listener<User>() {
            @Override
            public void onResponse(User user) {
                User.saveUpdatedUser(user, loginType);
                if (callback != null) {
                    callback.onSuccess(user);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFailure(new VolleyErrorParser(error).getErrorMessage());
                }
            }
        }));
    }
}
