/*
 * Runs as a Robolectric JUnit test, but its job is to launch the app and print the first screen.
 * It either starts a local API server from a JSON seed file or writes a given server address into
 * the app's settings. It then builds LandingActivity and waits until a dialog shows, the activity
 * finishes or a card list fills. Finally it prints the visible texts of the window and of any
 * dialog still showing. The finally block calls stopServer even if the wait or the collection
 * throws.
 */
package com.galberia.aurelios;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galberia.api.ApiConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command's host (README "Start"), not a test: Robolectric plays Android. It starts the
 * API replacement on 127.0.0.1 (or uses -Daurelios.server), points the app's server setting at it,
 * starts MyApplication and the launcher activity, and prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        // Setting -Daurelios.server selects the settings branch. Without it, a local server is
        // started from the seed file.
        String server = System.getProperty("aurelios.server");
        if (server == null) {
            // The path comes from -Daurelios.seed and defaults to stubs/seed.json, relative to the
            // working directory. It is read as UTF-8.
            String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("aurelios.seed", "stubs/seed.json"))), "UTF-8");
            JsonObject json = JsonParser.parseString(seed).getAsJsonObject();
            // Copies every top-level entry of the seed into the object that startServer hands to
            // the lambda, keeping keys and values as they are.
            TestSupport.startServer(s -> json.entrySet().forEach(e -> s.add(e.getKey(), e.getValue())));
        } else {
            // Written before the activity is built so the app sees the address when it starts.
            // commit() writes synchronously, and the saved flag is set together with the address.
            RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                    .putString(ApiConfig.SP_CACHE_SERVER, server).putBoolean(ApiConfig.SP_CACHE_IS_SERVER_SAVED, true).commit();
        }
        try {
            // setup() takes the activity through create, start and resume.
            Activity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
            // Polls for up to 10000 ms for any of three end states. The result is ignored, so
            // after a timeout the texts shown at that moment still print.
            TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null || activity.isFinishing()
                    || hasCards(activity.getWindow().getDecorView()), 10000);
            StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
            collect(activity.getWindow().getDecorView(), out);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                out.append("== dialog ==\n");
                collect(dialog.getWindow().getDecorView(), out);
            }
            System.out.print(out);
        } finally {
            // Runs on both branches, including the one where no local server was started here.
            TestSupport.stopServer();
        }
    }

    /**
     * True when a shown RecyclerView with an adapter holds more than two items (three count, two
     * don't). The search is depth first. A list that matches the type test returns its own answer
     * without its children being searched, and the siblings are still searched.
     */
    private static boolean hasCards(View view) {
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null) {
            return ((RecyclerView) view).getAdapter().getItemCount() > 2;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasCards(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Visible texts in view order; a list shows every item its adapter binds. */
    @SuppressWarnings("unchecked")
    private static void collect(View view, StringBuilder out) {
        // isShown also checks every ancestor, so anything under a hidden parent is skipped.
        if (!view.isShown()) {
            return;
        }
        // TextViews with empty text are skipped. Buttons are TextViews, so their labels print too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // Every adapter position is bound into a fresh holder rather than read from the
                // laid-out children, so items scrolled out of view also print.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                out.append("- ");
                StringBuilder item = new StringBuilder();
                // The holders are never attached to the window, so isShown would be false for
                // them. That is why collectAll tests only each view's own visibility.
                collectAll(holder.itemView, item);
                // The texts of one item join with " | ", and any newlines inside them become
                // spaces. trim() drops only the final space, so "Coffee | 50 | " prints as "Coffee
                // | 50 |".
                out.append(item.toString().trim().replace('\n', ' ')).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void collectAll(View view, StringBuilder out) {
        // Both INVISIBLE and GONE views are skipped, along with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectAll(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
