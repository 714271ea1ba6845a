/*
 * Holds the screen identifiers passed to BaseActivity.openScreen.
 */
package com.galberia;

/**
 * Screens that {@link BaseActivity#openScreen(Navigation.Screen)} can open.
 */
public class Navigation {

    public enum Screen {
        /** The store picker for a reward redemption (request 7007). */
        REDEEM
    }
}
