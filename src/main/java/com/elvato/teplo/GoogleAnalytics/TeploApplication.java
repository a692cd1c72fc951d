/*
 * Runs once per process before any screen. onCreate sets up Firebase and saves the push token, and
 * getDefaultTracker hands every caller the same Tracker, which Analytics uses for all its hits.
 */
package com.elvato.teplo.GoogleAnalytics;

import android.app.Application;

import com.elvato.teplo.Activity.BaseActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * The application; it holds the one analytics tracker the screens share.
 */
public class TeploApplication extends Application {

    private static final String TRACKING_ID = "UA-TEPLO-1";

    private Tracker mTracker;

    /**
     * Stores this install's push token, by which the screens ask for the device's notifications,
     * and has WelcomeScreen register it with the server (save_device_id).
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // FirebaseApp is initialised before FirebaseInstanceId is asked, because that call needs
        // it.
        FirebaseApp.initializeApp(this);
        String token = FirebaseInstanceId.getInstance().getToken();
        // getToken() returns null until a token exists, so on such a start nothing is stored and
        // the flag stays unset.
        if (token != null) {
            // commit() writes synchronously, so the token is stored before the flag is raised.
            getSharedPreferences("Device Token", MODE_PRIVATE).edit().putString("device_id", token).commit();
            BaseActivity.save_deviceId = true;
        }
    }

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
