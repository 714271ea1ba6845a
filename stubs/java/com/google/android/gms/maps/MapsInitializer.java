// Stand-in for the Google Maps Android API class com.google.android.gms.maps.MapsInitializer
// (map renderer): nothing needs initialising for the in-memory map; 0 means success.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        // Always success here; the real call can return a Play services error code.
        return 0;
    }
}
