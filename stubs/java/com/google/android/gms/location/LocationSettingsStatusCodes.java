// Stand-in for the Play services class com.google.android.gms.location.LocationSettingsStatusCodes:
// the called status codes.
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {
    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;

    private LocationSettingsStatusCodes() {
    }
}
