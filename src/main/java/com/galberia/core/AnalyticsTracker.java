/*
 * Keeps a process-wide, in-memory list of the screen names passed to trackScreen, in call order
 * and with duplicates, and hands out copies of it.
 */
package com.galberia.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the SDK's analytics tracker. The analytics service cannot be had here, so this
 * class only records the screens it is told about; nothing is sent anywhere.
 */
public class AnalyticsTracker {

    private static final List<String> trackedScreens = new ArrayList<>();

    /**
     * Records a screen view. The activity may be null (a push service has none).
     */
    public static synchronized void trackScreen(String screen, Activity activity) {
        // The activity is not read; only the name is kept.
        trackedScreens.add(screen);
    }

    public static synchronized List<String> getTrackedScreens() {
        // A copy is returned, so later calls do not show up in it and callers cannot change the
        // list.
        return Collections.unmodifiableList(new ArrayList<>(trackedScreens));
    }
}
