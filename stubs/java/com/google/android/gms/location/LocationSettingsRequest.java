// Stand-in for the Play services class com.google.android.gms.location.LocationSettingsRequest:
// the location requests whose settings are to be checked.
package com.google.android.gms.location;

import java.util.ArrayList;

public final class LocationSettingsRequest {
    private final ArrayList<LocationRequest> requests;
    private final boolean alwaysShow;

    private LocationSettingsRequest(ArrayList<LocationRequest> requests, boolean alwaysShow) {
        this.requests = requests;
        this.alwaysShow = alwaysShow;
    }

    public static final class Builder {
        private final ArrayList<LocationRequest> requests = new ArrayList<>();
        private boolean alwaysShow;

        public Builder addLocationRequest(LocationRequest request) {
            requests.add(request);
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            alwaysShow = show;
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(requests, alwaysShow);
        }
    }
}
