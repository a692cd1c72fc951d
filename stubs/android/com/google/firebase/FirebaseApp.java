package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp (outside SDK, not the real one), the handle of the push
 * service (Firebase Cloud Messaging): it only keeps the application's context for
 * FirebaseInstanceId.
 */
public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
