package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for Google Play Services' App Indexing Action (outside SDK, not the real one): stands
 * for what the user views (type, name, web and app URLs). Nothing is indexed, so nothing is kept.
 */
public final class Action {

    private Action() {
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
