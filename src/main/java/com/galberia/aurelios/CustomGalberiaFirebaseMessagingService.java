/*
 * Turns incoming Firebase data messages into system notifications and refresh broadcasts.
 * handlePushMessage reads the payload, title and subtitle plus short keys from the data map.
 * Messages with neither the 'i' nor the 't' key become plain message notifications, while the rest
 * are shown only when 'p' holds a positive whole number. showMessageNotification and
 * showTypedNotification each choose a landing intent and a notification id and pass them to
 * postNotification. postNotification uses the framework builder from Lollipop on, with a channel
 * from Android O, and NotificationCompat below that. When no exception interrupts it,
 * handlePushMessage ends by flagging a refresh and broadcasting ACTION_REFRESH_HOME.
 */
package com.galberia.aurelios;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.galberia.BaseFirebaseMessagingService;
import com.galberia.constants.AppConstants;
import com.galberia.core.AnalyticsTracker;
import com.galberia.core.SessionManager;
import com.galberia.models.User;

public class CustomGalberiaFirebaseMessagingService extends BaseFirebaseMessagingService {
    @Override
    protected void handlePushMessage(RemoteMessage remoteMessage, User user) {

        String jsonMessage = remoteMessage.getData().get("payload");
        String title = remoteMessage.getData().get("title");
        String subtitle = remoteMessage.getData().get("subtitle");

        String fromId = remoteMessage.getData().get("u");
        String fromNotification = remoteMessage.getData().get("i");
        String notificationTypeId = remoteMessage.getData().get("t");
        String isOpen = remoteMessage.getData().get("f");

        Boolean isFromFriend = Boolean.valueOf(isOpen);

        // Neither a notification id ('i') nor a type ('t') means a plain message, shown with no
        // points check; if only one of them is present, the points branch below runs.
        if (fromNotification == null && notificationTypeId == null) {
            showMessageNotification(getApplicationContext(), jsonMessage, title, subtitle);
        } else {
            String _points = remoteMessage.getData().get("p");
            // 'p' must be non-empty and all digits, so '-5', '+5' or '1.5' are dropped without a
            // notification; '0' passes these checks but fails points > 0.
            if (!TextUtils.isEmpty(_points)) {
                if (TextUtils.isDigitsOnly(_points)) {
                    // isDigitsOnly does not bound the length, so a digit string above
                    // Integer.MAX_VALUE (2147483647) makes parseInt throw NumberFormatException
                    // out of this method, skipping the broadcasts below.
                    int points = Integer.parseInt(_points);
                    if (points > 0) {
                        // Here 'i' is present but 't' is absent, so the push is shown like a plain
                        // message, with the reward-points broadcast added.
                        if (notificationTypeId == null) {
                            showMessageNotification(getApplicationContext(), jsonMessage, title, subtitle);
                            SessionManager.getInstance().setRefreshRequired(true);
                            Intent updateRewardPoints = new Intent(AppConstants.ACTION_UPDATE_REWARD_POINTS);
                            sendBroadcast(updateRewardPoints);
                        } else {
                            // With a type id, the notification info is stored under that type and
                            // the sender id, and the type id also becomes the notification id in
                            // showTypedNotification.
                            SessionManager.getInstance().setRefreshRequired(true);
                            storeNotificationInfo(getApplicationContext(), notificationTypeId, fromId);
                            showTypedNotification(getApplicationContext(), jsonMessage, notificationTypeId, title, subtitle);

                            Intent updateRewardPoints = new Intent(AppConstants.ACTION_UPDATE_REWARD_POINTS);
                            sendBroadcast(updateRewardPoints);

                            //GoogleAnalytics
                            AnalyticsTracker.trackScreen(getString(R.string.ga_Screen_Rewards), null);
                        }
                    }
                }
            }
        }
        // Runs after both branches, including pushes whose points check failed, so the home screen
        // is asked to refresh for each handled message.
        SessionManager.getInstance().setRefreshRequired(true);
        Intent refreshHome = new Intent(AppConstants.ACTION_REFRESH_HOME);
        sendBroadcast(refreshHome);
    }

    @Override
    protected void showMessageNotification(Context context, String msg, String title, String subtitle) {
        Intent landingintent = new Intent(context, LandingActivity.class);
        landingintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //Check for read notifications
        SessionManager.getInstance().getPreferences().putString(AppConstants.PREF_READ_VIA, getResources().getString(R.string.str_read_via_push));
        SessionManager.getInstance().getPreferences().putString(AppConstants.PREF_PUSH_MESSAGE, msg);

        // The cast keeps only the low 32 bits of the millisecond clock, so the id may be negative;
        // pushes in different milliseconds usually get different ids, so plain messages stack
        // instead of replacing each other.
        postNotification(context, msg, landingintent, (int) System.currentTimeMillis(), title, subtitle);
    }

    @Override
    protected void showTypedNotification(Context context, String msg, String id, String title, String subtitle) {
        Intent landingintent = new Intent(context, LandingActivity.class);
        landingintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Falls back to a clock-based id. A numeric type id such as '12' gives id 12, so a later
        // push of that type replaces the earlier notification; a non-numeric id keeps the fallback
        // because the exception is ignored.
        int notifyID = (int) System.currentTimeMillis();
        if (id != null) {
            try {
                notifyID = Integer.parseInt(id);
            } catch (Exception e) {
            }
        }

        postNotification(context, msg, landingintent, notifyID, title, subtitle);
    }

    @Override
    protected void postNotification(Context context, String msg, Intent landingintent, int notifyID, String contentTitle, String contentSubtitle) {

        // The app name serves as the channel id and the channel name, and also as the title when
        // contentTitle is null or empty.
        String NOTIFICATION_CHANNEL_ID = getString(R.string.app_name);
        int sdkVersion = Build.VERSION.SDK_INT;
        String TitleMsg = contentTitle;
        if (TextUtils.isEmpty(TitleMsg)) TitleMsg = context.getString(R.string.app_name);

        // From Lollipop on, the framework Notification.Builder is used. Older versions use
        // NotificationCompat with the same content, apart from the ticker text, which only that
        // branch sets, and the big-text style, which only this branch sets.
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP)

        {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(this);
            builder.setWhen(System.currentTimeMillis())
                    .setContentTitle(TitleMsg);
            // Android O and later require a channel. Creating a channel with an id that already
            // exists is allowed by the platform, so this runs on every post before the id is set
            // on the builder.
            if (sdkVersion >= Build.VERSION_CODES.O) {
                String channelName = getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
                if (notificationManager != null)
                    notificationManager.createNotificationChannel(notificationChannel);
                builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            }

            if (!TextUtils.isEmpty(contentSubtitle)) {
                builder.setSubText(contentSubtitle);
            }
            // Tapping opens LandingActivity with CLEAR_TOP, and setAutoCancel removes the
            // notification after the tap.
            builder.setContentText(msg)
                    .setSmallIcon(R.drawable.aurelios)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                    .setContentIntent(PendingIntent.getActivity(context, 0, landingintent, 0))
                    .setAutoCancel(true);

            //Create BigTextStyle for notification View
            Notification.BigTextStyle s = new Notification.BigTextStyle(builder);
            // BigTextStyle lets the full message expand beyond the single collapsed content line;
            // building the style builds the underlying builder too.
            s.bigText(msg);

            //Show notification
            notificationManager.notify(notifyID, s.build());


        } else {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.aurelios)
                    .setTicker(msg)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                    .setContentTitle(TitleMsg);

            if (!TextUtils.isEmpty(contentSubtitle)) {
                mBuilder.setSubText(contentSubtitle);
            }
            mBuilder.setContentText(msg)
                    .setContentIntent(PendingIntent.getActivity(context, 0, landingintent, 0))
                    .setAutoCancel(true);

            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

            mNotifyMgr.notify(notifyID, mBuilder.build());
        }

    }

}
