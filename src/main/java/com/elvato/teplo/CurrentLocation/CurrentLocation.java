/*
 * Gives callers a position in two ways: getLocation() returns the newest stored fix at once, and
 * the updates it registers keep the static latitude and longitude current afterwards through the
 * shared listener. Because the coordinates are static, any screen can read them without holding a
 * CurrentLocation. They keep their last value when a later call finds no fix.
 */
package com.elvato.teplo.CurrentLocation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * The device's position from Android's LocationManager, kept in the static latitude and
 * longitude (0.0 while there is no fix). Without a location permission nothing is asked.
 */
public class CurrentLocation {

    public static double latitude = 0.0;
    public static double longitude = 0.0;

    /**
     * Passed to requestLocationUpdates: about one update a minute at most, and only after a move
     * of 10 metres.
     */
    private static final long MIN_TIME_BW_UPDATES = 60 * 1000;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    /**
     * Static, so repeated requests replace one registration and no screen is held by it.
     */
    private static final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Runs on the main thread, the looper given at registration, and overwrites the
            // statics with each new fix.
            setLocation(location);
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
    };

    private final Context mContext;

    public CurrentLocation(Context context) {
        this.mContext = context;
    }

    /**
     * Takes the newest last known fix of the enabled GPS and network providers and asks them for
     * updates. Returns that fix, or null when there is none.
     */
    public Location getLocation() {
        // Null comes back only when neither fine nor coarse permission is granted; either one is
        // enough to go on.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Each provider has its own try, so a provider that throws is logged and the other one
            // is still asked.
            try {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES,
                        locationListener, Looper.getMainLooper());
                Location location = locationManager.getLastKnownLocation(provider);
                // The newer fix wins by time: a network fix stamped 5000 ms beats a GPS fix
                // stamped 3000 ms, even though GPS is asked first.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // With no fix the statics keep what they held, 0.0 or an earlier position.
        if (best != null) {
            setLocation(best);
        }
        return best;
    }

    private static void setLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }
}
