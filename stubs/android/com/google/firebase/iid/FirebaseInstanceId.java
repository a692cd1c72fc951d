package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId (outside SDK, not the real one), the push service's
 * registration: it hands out this install's registration token, made on first use and kept in
 * the app's storage like the real one, so it stays the same until the app is installed anew.
 * Nothing is ever pushed to it.
 */
public class FirebaseInstanceId {

    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance());
    }

    /** This install's registration token. */
    public String getToken() {
        // This stub returns a token at once, even on the first call. The real getToken can return
        // null until registration completes.
        SharedPreferences store = app.getApplicationContext()
                .getSharedPreferences("com.google.firebase.iid.stand-in", 0);
        String token = store.getString("token", null);
        if (token == null) {
            token = "stand-in-" + UUID.randomUUID();
            store.edit().putString("token", token).commit();
        }
        return token;
    }
}
