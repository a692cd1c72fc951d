package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Play Services' GoogleAnalytics (outside SDK, not the real one): hands out
 * stand-in Trackers, which send nothing anywhere and only log their hits.
 */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker configured by an XML resource (the resource is not read). */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    /** A tracker for a tracking id. */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
