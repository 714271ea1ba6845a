// Stand-in for the Play services class com.google.android.gms.common.api.GoogleApiClient: here it
// only carries the context that the location stand-ins read the device's LocationManager from.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    private final Context context;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Takes only a context; the Play services builder also adds the APIs the client will use.
     */
    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
