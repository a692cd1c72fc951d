/*
 * onLoadGetAnalytics must run before onActionGetAnalytics: it fetches the shared tracker from
 * TeploApplication, names the screen and sends a screen view, and any event sent before that is
 * dropped silently. The activity's application must be a TeploApplication, or the cast throws.
 */
package com.elvato.teplo.Model;

import android.app.Activity;

import com.elvato.teplo.GoogleAnalytics.TeploApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Screen views and events sent through the application's tracker. Events use the tracker taken
 * by the last screen view.
 */
public class Analytics {

    private static Tracker mTracker;

    public static void onLoadGetAnalytics(Activity activity, String screenName) {
        mTracker = ((TeploApplication) activity.getApplication()).getDefaultTracker();
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void onActionGetAnalytics(String category, String action, String label) {
        if (mTracker == null) {
            return;
        }
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
