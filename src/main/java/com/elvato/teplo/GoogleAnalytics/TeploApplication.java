package com.elvato.teplo.GoogleAnalytics;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application; it holds the one analytics tracker the screens share.
 */
public class TeploApplication extends Application {

    private static final String TRACKING_ID = "UA-TEPLO-1";

    private Tracker mTracker;

    /**
     * Created on first use.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
