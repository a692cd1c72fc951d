package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken (outside SDK, not the real one). The stand-in
 * LoginManager makes one when the stand-in profile signs in and keeps it as the current token
 * until logOut.
 */
public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Only sets the field here; the SDK also caches and broadcasts it.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
