/*
 * Base push service that forwards every incoming message, with the current session user, to the
 * subclass, and offers helpers for notifications and for remembering the last typed push. The
 * abstract methods split display into plain messages, typed messages and the final post.
 * storeNotificationInfo writes both ids through PrefsHelper under the two public keys, overwriting
 * the previous push's values.
 */
package com.galberia;

import android.content.Context;
import android.content.Intent;

import com.galberia.core.SessionManager;
import com.galberia.helpers.PrefsHelper;
import com.galberia.models.User;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The SDK's push service. Each received push goes to handlePushMessage together with the
 * signed-in user (null when nobody is signed in); the app decides what to show.
 */
public abstract class BaseFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Public so that other screens read the stored ids under the same key names.
     */
    public static final String PREF_NOTIFICATION_TYPE_ID = "push_notification_type_id";
    public static final String PREF_NOTIFICATION_FROM_ID = "push_notification_from_id";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The user is read when the message arrives, so after a sign-out the subclass receives
        // null.
        handlePushMessage(remoteMessage, SessionManager.getInstance().getUser());
    }

    protected abstract void handlePushMessage(RemoteMessage remoteMessage, User user);

    protected abstract void showMessageNotification(Context context, String msg, String title, String subtitle);

    protected abstract void showTypedNotification(Context context, String msg, String typeId, String title, String subtitle);

    protected abstract void postNotification(Context context, String msg, Intent intent, int notifyId, String title, String subtitle);

    /**
     * Keeps the type and sender of the last typed push, so that the app can tell what it was
     * about when the user opens it.
     */
    protected void storeNotificationInfo(Context context, String typeId, String fromId) {
        PrefsHelper prefs = PrefsHelper.getInstance(context);
        prefs.putString(PREF_NOTIFICATION_TYPE_ID, typeId);
        prefs.putString(PREF_NOTIFICATION_FROM_ID, fromId);
    }
}
