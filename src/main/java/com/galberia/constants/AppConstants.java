package com.galberia.constants;

/**
 * Preference keys and broadcast actions shared by the SDK and the app.
 */
public class AppConstants {

    /** Preference: how the user signed in. */
    public static final String PREF_LOGIN_TYPE = "pref_login_type";
    /** Preference: how the last notification was opened ("read via"). */
    public static final String PREF_READ_VIA = "pref_read_via";
    /** Preference: the text of the last push message. */
    public static final String PREF_PUSH_MESSAGE = "pref_push_message";
    /** Preference: a POS check-in waits to be shown. */
    public static final String POS_CHECKIN_PENDING = "pos_checkin_pending";
    /** Preference: the camera permission was refused. */
    public static final String CAMERA_PERMISSION_DENIED = "camera_permission_denied";
    /** Preference: the location permission was refused. */
    public static final String LOCATION_PERMISSION_DENIED = "location_permission_denied";

    /** Broadcast: the landing and home screens refetch the balance. */
    public static final String ACTION_REFRESH_HOME = "com.galberia.action.REFRESH_HOME";
    /** Broadcast: the reward points changed. */
    public static final String ACTION_UPDATE_REWARD_POINTS = "com.galberia.action.UPDATE_REWARD_POINTS";
}
