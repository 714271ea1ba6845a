package com.galberia.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;

/**
 * Location fixes for a screen. Updates start as soon as the helper is made; every fix, the last
 * known one first, goes to the callback on the main looper. Without location permission no
 * update arrives and nothing fails.
 */
public class LocationHelper implements LocationListener {

    public interface LocationCallback {
        void onLocationReceived(Location location);
    }

    private static final long UPDATE_INTERVAL = 10000;

    private final LocationCallback callback;
    private final LocationManager locationManager;
    private final LocationRequest locationRequest;
    private final GoogleApiClient googleApiClient;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LocationHelper(Activity activity, LocationCallback callback) {
        this.callback = callback;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        this.locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL);
        this.googleApiClient = new GoogleApiClient.Builder(activity).build();
        startLocationUpdates();
    }

    public boolean isLocationEnabled() {
        return locationManager.isLocationEnabled();
    }

    public void startLocationUpdates() {
        try {
            Location last = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, locationRequest.getInterval(), 0, this, Looper.getMainLooper());
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
            if (last != null) {
                // Posted, so that the caller has stored this helper before the first fix arrives.
                final Location fix = last;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLocationReceived(fix);
                    }
                });
            }
        } catch (SecurityException e) {
            // no location permission: no updates
        }
    }

    public void stopLocationUpdates() {
        locationManager.removeUpdates(this);
    }

    public LocationRequest getLocationRequest() {
        return locationRequest;
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    @Override
    public void onLocationChanged(Location location) {
        callback.onLocationReceived(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
