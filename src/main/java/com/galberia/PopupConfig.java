/*
 * Holds the popup type enum that map screens pass through getPopupType.
 */
package com.galberia;

/**
 * Popup settings of the SDK's screens.
 */
public class PopupConfig {

    public enum PopupType {
        SHARE_POPUP
    }
}
