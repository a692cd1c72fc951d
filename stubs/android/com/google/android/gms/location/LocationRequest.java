package com.google.android.gms.location;

/**
 * Stand-in for Google Play Services' LocationRequest (outside SDK, not the real one): the
 * wanted accuracy and update intervals. The stand-in settings check does not weigh them, so
 * they are not kept.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
