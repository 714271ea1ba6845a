/*
 * Base landing screen that replaces BaseActivity's home layout with its own and then runs
 * initialize, which by default only calls customizeViews. Subclasses fetch cards through
 * fetchCardsWithBasicAuth, whose handle is kept in cardsRequest so that onDestroy can cancel a
 * request still in flight. They then call proceed to cache the card and reach
 * onBusinessConfigLoaded. The class also offers a blocking update dialog and a notification helper
 * with its own channel.
 */
package com.galberia;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galberia.aurelios.R;
import com.galberia.core.NetworkClient;
import com.galberia.core.SessionManager;
import com.galberia.models.Card;
import com.galberia.network.GsonRequest;
import com.galberia.network.RequestHandle;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Startup base of the landing screen. It sets the landing layout (map and card carousel) and
 * calls {@link #initialize()}; the subclass fetches the business card there and continues with
 * {@link #proceed()}, or with {@link #showForceUpdateDialog()} when the app must be updated.
 */
public abstract class BaseLandingActivity extends BaseActivity {

    /**
     * Channel id for every notification posted here; from Android 8 the channel is created before
     * posting.
     */
    private static final String NOTIFICATION_CHANNEL = "aurelios_messages";

    protected Card card;
    protected RequestHandle<ArrayList<Card>> cardsRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so BaseActivity found no drawer or refresh view and skipped
        // their setup.
        setContentView(R.layout.activity_landing);
        initialize();
    }

    @Override
    protected void onDestroy() {
        if (cardsRequest != null) {
            // Cancelling keeps a late response from reaching the listeners of a destroyed screen.
            cardsRequest.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected boolean isCustomLayout() {
        return true;
    }

    protected void initialize() {
        customizeViews();
    }

    protected abstract void customizeViews();

    /** The business card is in the session. */
    protected void onBusinessConfigLoaded() {
    }

    /** The same cards request, signed with the user's "Basic …" token. */
    protected void fetchCardsWithBasicAuth(Response.Listener<ArrayList<Card>> listener, Response.ErrorListener errorListener) {
        GsonRequest<ArrayList<Card>> request = new GsonRequest<ArrayList<Card>>(Request.Method.GET, GsonRequest.url("/cards"),
                new TypeToken<ArrayList<Card>>() {}.getType(), null, listener, errorListener) {
            {
                // Reads the user when the request is built, so this may only be called while
                // someone is signed in; with no user it throws here.
                putHeader("Authorization", SessionManager.getInstance().getUser().getAuthToken());
            }
        };
        NetworkClient.getInstance().addToRequestQueue(request);
        // Only the latest request is tracked; an earlier handle stored here is replaced and is no
        // longer cancelled in onDestroy.
        cardsRequest = new RequestHandle<ArrayList<Card>>(request);
    }

    /** Keeps the fetched card (a failed fetch keeps the cached one) and goes on with the config. */
    protected void proceed() {
        if (card != null) {
            SessionManager.getInstance().saveCard(card);
        }
        // Runs whether or not a new card was saved.
        onBusinessConfigLoaded();
    }

    /** This version may no longer be used: the only way on is the store page. */
    protected void showForceUpdateDialog() {
        // Not cancelable and with a single button, so the only way out of the dialog is the store
        // page.
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_force_update_title)
                .setMessage(R.string.str_force_update_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.str_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The market: scheme opens the installed store app; when no app
                            // handles it, the same page opens through its web address.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                        // The screen finishes whichever store page opened.
                        finish();
                    }
                })
                .show();
    }

    /** True when the screen is already closing, so an error needs nothing more. */
    protected boolean isErrorHandled() {
        // isFinishing is true once finish() was called or the activity is otherwise being closed.
        return isFinishing();
    }

    /** Posts a notification with the app's name that opens the given intent. */
    protected void showNotification(String msg, Intent intent, int id) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating an existing channel again does not duplicate it, and the channel is named
            // after the app.
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.aurelios)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentIntent(PendingIntent.getActivity(this, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true);
        // Posting with an id that is already shown replaces that notification rather than adding
        // another.
        manager.notify(id, builder.build());
    }
}
