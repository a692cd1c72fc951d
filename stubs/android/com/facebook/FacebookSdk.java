package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's FacebookSdk (outside SDK, not the real one). The stand-in
 * talks to no service, so initialising it sets nothing up. How the whole Facebook stand-in signs
 * in is described in {@link com.facebook.login.LoginManager}.
 */
public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
