/*
 * Hosts the 'RichMessages' React Native screen for user notifications and reports which
 * notifications have been read. onCreate builds a React instance from the bundled JavaScript,
 * mounts it, tells the bridge whether a user is logged in and, for a logged-in user, fetches the
 * notification list. The response first fills unreadIds with each notification that has no read
 * time. reportReadNotifications then collects the ids whose text equals the last push message and
 * drops them from unreadIds. It sends up to two mark-read requests, tagged as read via app and via
 * push. Broadcasts refresh the bridge login state and reset the badge count.
 */
package com.galberia.aurelios;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.RNFetchBlob.RNFetchBlobPackage;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.galberia.BaseActivity;
import com.galberia.constants.AppConstants;
import com.galberia.core.NetworkClient;
import com.galberia.core.SessionManager;
import com.galberia.models.UserNotification;
import com.galberia.requests.MarkNotificationsReadRequest;
import com.galberia.requests.UserNotificationsRequest;
import com.galberia.network.VolleyErrorParser;
import com.galberia.badges.BadgeCounts;
import com.galberia.utils.NetworkUtils;
import com.galberia.permissions.PermissionHelper;
import com.react.rnspinkit.RNSpinkitPackage;

import java.util.ArrayList;

import react.ReactNativeBridge;
import react.ReactNativeBridgePackage;

public class CustomNewsActivity extends BaseActivity {
    private ReactInstanceManager reactInstance;
    private ReactRootView reactRootView;
    /**
     * Filled by markUnreadNotifications and shrunk by reportReadNotifications only for ids matched
     * to a push; nothing here clears it between fetches.
     */
    protected ArrayList<String> unreadIds = new ArrayList<>();


    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void initHeader() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rich_messages);
        setupReactView();
        // The React view is set up in every case, but notifications are fetched only for a
        // logged-in user.
        if (SessionManager.getInstance().getUser() != null) fetchNotifications();
    }

    private void setupReactView() {
        // Loads the JavaScript from the packaged asset with developer support off, starting in the
        // RESUMED state with this activity as the current one.
        reactInstance = ReactInstanceManager
                .builder()
                .setApplication(getApplication())
                .setBundleAssetName("index.android.bundle")
                .setJSMainModuleName("index")
                .addPackage(new MainReactPackage())
                .addPackage(new RNSpinkitPackage())
                .addPackage(new RNFetchBlobPackage())
                .addPackage(new ReactNativeBridgePackage())
                .setInitialLifecycleState(LifecycleState.RESUMED).setUseDeveloperSupport(false).setCurrentActivity(this).build();
        reactRootView = (ReactRootView) findViewById(R.id.react_root_view_rich_message);
        // 'RichMessages' is the component mounted into the layout's root view, so setContentView
        // has to run first or findViewById returns null.
        reactRootView.startReactApplication(reactInstance, "RichMessages", null);
        if (reactInstance != null) {
            refreshBridgeLoginState();
        }
    }

    @Override
    protected void onDestroy() {
        // The root view and the React instance hold this activity, so both go with it.
        reactRootView.unmountReactApplication();
        reactInstance.destroy();
        super.onDestroy();
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        // Each broadcast resets the badge count to 0, whether or not a user is logged in.
        BadgeCounts.updateBadgeCount(this, 0);
        if (reactInstance != null) {
            refreshBridgeLoginState();
        }
    }

    @Override
    protected void onFacebookLoginResult(boolean isBirthdaySet) {
        // Only an incomplete profile leads anywhere: the login type preference is written first,
        // then the edit-details screen is opened.
        if (MyApplication.getInstance().isProfileIncomplete(SessionManager.getInstance().getUser())) {
            SessionManager.getInstance().getPreferences().putString(AppConstants.PREF_LOGIN_TYPE, getResources().getString(R.string.str_galberia_user_login));
            startActivity(new Intent(getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)));
        }
    }

    /**
     * Tells the bridge the current login state and then signals viewWillAppear in both cases; a
     * logged-in user also gets the badge reset. Any exception is printed and ignored, and the view
     * stays as it was.
     */
    public void refreshBridgeLoginState() {
        try {
            if (SessionManager.getInstance().getUser() == null) {
                ReactNativeBridge.userLoggedOut(reactInstance.getCurrentReactContext());
                ReactNativeBridge.viewWillAppear(reactInstance.getCurrentReactContext());
            } else {
                ReactNativeBridge.userLoggedIn(reactInstance.getCurrentReactContext());
                ReactNativeBridge.viewWillAppear(reactInstance.getCurrentReactContext());
                BadgeCounts.updateBadgeCount(this, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    protected void fetchNotifications() {
        RequestQueue queue = NetworkClient.getRequestQueue();

        // Without a network, the no-network dialog is shown and no request is queued, so unreadIds
        // stays as it is and nothing is reported.
        if (NetworkUtils.isNetworkAvailable(this)) {
            UserNotificationsRequest req = new UserNotificationsRequest(this,
                    new Response.Listener<ArrayList<UserNotification>>() {
                        @Override
                        public void onResponse(ArrayList<UserNotification> response) {
                            markUnreadNotifications(response);
                            reportReadNotifications(response);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyErrorParser errParser = new VolleyErrorParser(error);
                    // On a failed fetch, the parsed error message is shown and nothing is reported
                    // as read.
                    showAlertDialog(CustomNewsActivity.this, null, errParser.getErrorMessage(), null);
                }

            }, String.valueOf(System.currentTimeMillis()));
            queue.add(req);
        } else {
            PermissionHelper.showNoNetworkDialog(this);
        }
    }


    protected void markUnreadNotifications(ArrayList<UserNotification> notifications) {
        for (UserNotification notification : notifications) {
            // Only a null read time counts as unread; any non-null value, even an empty string,
            // counts as read.
            if (notification.getReadAt() == null) {
                addUnreadId(notification.getId());
            }
        }
    }

    public void addUnreadId(String unreadId) {
        // Recreates the list if the field was set to null, so ids can be added at any time.
        if (unreadIds == null) {
            unreadIds = new ArrayList<String>();
        }
        unreadIds.add(unreadId);
    }

    public void reportReadNotifications(ArrayList<UserNotification> notifications) {
        String readVia = SessionManager.getInstance().getPreferences().getString(AppConstants.PREF_READ_VIA);
        ArrayList<String> pushed = new ArrayList<String>();
        String pushMessage = SessionManager.getInstance().getPreferences().getString(AppConstants.PREF_PUSH_MESSAGE);

        // Push matching runs only when the saved read-via value equals the push marker and a push
        // message is saved, as showMessageNotification stores them. The match is exact string
        // equality on the message text.
        if (!NetworkUtils.isNullOrEmpty(readVia) && readVia.equals(getResources().getString(R.string.str_read_via_push)) && (pushMessage != null && pushMessage.length() > 0)) {
            for (int i = 0; i < notifications.size(); i++) {
                if (notifications.get(i).getMessage().equals(pushMessage)) {
                    pushed.add(notifications.get(i).getId());
                }
            }
        }
        if (pushed.size() > 0) {
            try {
                for (int i = 0; i < pushed.size(); i++) {
                    // Each pushed id is taken out of unreadIds, so the same notification is not
                    // reported both via app and via push.
                    for (int j = 0; j < unreadIds.size(); j++) {
                        if (pushed.get(i).equals(unreadIds.get(j))) {
                            unreadIds.remove(j);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Example: unreadIds [a, b] and pushed [b] leave 'a' here and 'b' below, giving one
        // request tagged read via app and one tagged read via push.
        String unreadIdsString = joinUnreadIds();

        String pushedIdsString = "";
        if (pushed.size() > 0)
            pushedIdsString = joinIds(pushed);


        // A request is queued only for a non-empty string; joinUnreadIds gives "" for an empty
        // list and null for a null one.
        if (unreadIdsString != null && !unreadIdsString.equals("") && unreadIdsString.length() > 0) {
            NetworkClient.getRequestQueue()
                    .add(new MarkNotificationsReadRequest(this, null, unreadIdsString,
                            getResources().getString(R.string.str_read_via_app), null,
                            null, String.valueOf(System.currentTimeMillis())));
        }

        if (pushedIdsString != null && !pushedIdsString.equals("") && pushedIdsString.length() > 0) {
            NetworkClient.getRequestQueue()
                    .add(new MarkNotificationsReadRequest(this, null, pushedIdsString,
                            getResources().getString(R.string.str_read_via_push), null,
                            null, String.valueOf(System.currentTimeMillis())));
        }
    }

    /**
     * Joins ids with commas and trims the trailing comma, for example [a, b] gives 'a,b'.
     */
    private String joinUnreadIds() {
        String joined = "";
        if (unreadIds != null) {
            StringBuilder sb = new StringBuilder();
            for (String id : unreadIds) {
                sb.append(id).append(",");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            joined = sb.toString();
        } else {
            joined = null;
        }
        return joined;
    }

    /**
     * Joins the same way as joinUnreadIds, but an empty list gives null instead of an empty
     * string; ids must not be null.
     */
    private String joinIds(ArrayList<String> ids) {
        String joined = "";
        if (ids.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String id : ids) {
                sb.append(id).append(",");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            joined = sb.toString();
        } else {
            joined = null;
        }
        return joined;
    }

}
