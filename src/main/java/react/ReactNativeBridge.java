/*
 * Exposes native session data, configuration, navigation, a loading indicator and HTTP calls to
 * React Native JavaScript, and pushes login, logout, redemption and screen-appearance events back
 * to it. JavaScript calls the annotated methods through the module name returned by getName.
 * Native code calls the static helpers with whatever ReactContext it holds. Configuration and
 * tokens come from the SessionManager singleton and ApiConfig. Network calls are queued on the
 * shared NetworkClient, and their results reach JavaScript later through the callback passed in.
 */
package react;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.galberia.api.ApiRequest;
import com.galberia.api.ApiConfig;
import com.galberia.core.NetworkClient;
import com.galberia.core.SessionManager;
import com.galberia.network.VolleyErrorParser;
import com.galberia.util.LoadingIndicator;
import com.galberia.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReactNativeBridge extends ReactContextBaseJavaModule {


    /**
     * Fallback values that getBaseUrl and getAccessToken return when the session has no usable
     * value; both start null and are not assigned anywhere in this class.
     */
    String BASE_URL = null;
    String ACCESS_TOKEN = null;

    public ReactNativeBridge(ReactApplicationContext reactContext) {
        super(reactContext);
    }


    /**
     * Emits a "UserLoggedIn" event with no payload to JavaScript listeners; when the context is
     * null, nothing is emitted and no error is raised.
     */
    public static void userLoggedIn(final ReactContext rCtx) {

        Log.e("loginUser", "loginUser OloRNBridge");

        if (rCtx != null) {


            rCtx
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("UserLoggedIn", null);
        }
    }

    /**
     * Same pattern as userLoggedIn, emitting "UserLoggedOut".
     */
    public static void userLoggedOut(final ReactContext rCtx) {

        Log.e("userLoggedOut", "userLoggedOut OloRNBridge");

        if (rCtx != null) {


            rCtx
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("UserLoggedOut", null);
        }
    }

    public static void updateActiveRedemption(final ReactContext rCtx) {
        Log.e("updateActiveRedemption", "updateActiveRedemption");

        if (rCtx != null) {


            rCtx
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("ActiveRedemptionRefresh", null);
        }
    }

    /**
     * Unlike the other emitters, it catches and prints any exception thrown while fetching the
     * emitter or emitting, so callers never see it.
     */
    public static void viewWillAppear(final ReactContext rCtx) {
        try {
            Log.e("viewWillAppear", "viewWillAppear Bridge");
            if (rCtx != null) {
                rCtx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("RMViewWillAppear", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the base URL on the session's card and falls back to BASE_URL when there is no card
     * or its URL is null or empty.
     */
    private String getBaseUrl() {
        if (SessionManager.getInstance().getCard() != null && !NetworkUtils.isNullOrEmpty(SessionManager.getInstance().getCard().getOloBaseUrl()))
            return SessionManager.getInstance().getCard().getOloBaseUrl();
        else
            return BASE_URL;
    }

    /**
     * Applies the same fallback rule to the session user's access token, using ACCESS_TOKEN.
     */
    private String getAccessToken() {
        if (SessionManager.getInstance().getUser() != null && !NetworkUtils.isNullOrEmpty(SessionManager.getInstance().getUser().getAccessToken()))
            return SessionManager.getInstance().getUser().getAccessToken();
        else
            return ACCESS_TOKEN;
    }

    @ReactMethod
    public void getClientConfig(Promise promise) {
        Map<String, String> headers;

        headers = NetworkUtils.getHeaders(null);

        try {
            WritableMap result = Arguments.createMap();
            // The header map is converted through a JSONObject and a Bundle into a bridge map.
            result.putMap("headers", Arguments.fromBundle(com.facebook.internal.BundleJSONConverter.convertToBundle(new JSONObject(headers))));

            result.putString("client_id", null);
            result.putString("client_secret", null);
            result.putString("auth_token", getDecodedAuthToken());
            result.putString("base_url", ApiConfig.getApiBaseUrl() + "/api/v1/");

            promise.resolve(result);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns the user's auth token without its encoding, or null when there is no user
    private String getDecodedAuthToken() {
        String decodedToken = null;

        if (SessionManager.getInstance().getUser() != null) {
            decodedToken = SessionManager.getInstance().getUser().getAuthTokenWithoutEncoding();
        }

        return decodedToken;
    }

    /**
     * Closes the current Activity; getCurrentActivity returns null when no activity is attached,
     * and the check skips the call in that case.
     */
    @ReactMethod
    public void handleBack() {
        try {
            if (getCurrentActivity() != null)
                getCurrentActivity().finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * React Native runs bridge methods off the UI thread, so the indicator is toggled on the main
     * looper. It is shown only when not already showing and dismissed only when showing, so
     * repeated calls with the same flag do nothing.
     */
    @ReactMethod
    public void hud(final boolean show, String title, String message) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (show && !LoadingIndicator.isShowing()) {
                    LoadingIndicator.show(getCurrentActivity(), false, true);
                } else if (!show && LoadingIndicator.isShowing()) {
                    LoadingIndicator.dismiss();
                }
            }
        });
    }

    @ReactMethod
    public void callAPI(String config, final Callback callback) {
        int method = Request.Method.GET;

        HashMap<String, String> body = null;
        String endPoint = null;

        try {
            Gson gson = new Gson();
            // config is a JSON object with "method" and "endPoint", plus "body" for POST and PUT;
            // "body" is a JSON string that is parsed a second time.
            HashMap<String, String> json = gson.fromJson(config, HashMap.class);


            // A missing "method" makes get return null, and the resulting NullPointerException is
            // caught below and sent to JavaScript under "error".
            if( json.get("method").equalsIgnoreCase("get")){       // Method validation
                method = Request.Method.GET;
            }else if ( json.get("method").equalsIgnoreCase("post")){        // Method validation
                method = Request.Method.POST;
                body = gson.fromJson(json.get("body"), HashMap.class);
            }else if ( json.get("method").equalsIgnoreCase("put")){        // Method validation
                method = Request.Method.PUT;
                body = gson.fromJson(json.get("body"), HashMap.class);
            }else {
                method = Request.Method.DELETE;
            }

            endPoint = json.get("endPoint");
        }catch (Exception e){
            // If parsing throws, no request goes out and JS gets the error under the "error" key.
            e.printStackTrace();
            WritableMap result = Arguments.createMap();
            result.putString("error", String.valueOf(e.getMessage()));
            callback.invoke(result);
            return;
        }



        // On success the raw response string is returned under "data", so the callback gets
        // exactly one map, holding either "data" or "error".
        Response.Listener listener = (new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                this.deliver((String) response);
            }



            public void deliver(String response) {

                WritableMap result = Arguments.createMap();
                result.putString("data", response);


                callback.invoke(result);

            }


        });

        // The error's message is handed to JS under the "error" key, as a map JS can read.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                WritableMap result = Arguments.createMap();
                result.putString("error", new VolleyErrorParser(volleyError).getErrorMessage());
                callback.invoke(result);

            }
        };

        ApiRequest request = new ApiRequest(
                        method,                                      // get(0), Post(1), Put(2),delete(3)
                        ApiConfig.getApiBaseUrl()+endPoint,          // front of the url like http://0.0.0.0:3000  or  http://127.0.0.1:3000
                        String.valueOf(System.currentTimeMillis()),  // args: For sign on , string of timeStamp
                        body,                                        // Additional dictionary to sent to the server along with end point
                        listener,
                        errorListener);

        // The request runs asynchronously: callAPI returns at once, and the callback fires later
        // from one of the listeners.
        NetworkClient.getInstance().addToRequestQueue(request);


    }

    /**
     * JavaScript finds this module by the returned name, so the string must match the name the
     * scripts use.
     */
    @Override
    public String getName() {
        return "ReactNativeBridge";
    }

}
