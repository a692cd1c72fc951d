package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

/**
 * Stand-in for the Facebook SDK's LoginManager (outside SDK, not the real one). How the
 * Facebook stand-in signs in:
 * <ul>
 * <li>It signs nobody in by itself: a click on the LoginButton ends in the registered callback's
 * onCancel().</li>
 * <li>A test's own call {@code LoginManager.setStandInProfile(id, name, email)} sets the account
 * that signs in (null id: none again). Then a click on the LoginButton makes that account the
 * current Profile with a new current AccessToken and ends in onSuccess(LoginResult); the "me"
 * GraphRequest answers with the account's id, name and email.</li>
 * <li>Both outcomes arrive on the main thread, posted when the button is clicked (the real SDK
 * goes through the login screen and onActivityResult).</li>
 * <li>logOut() clears the current token and profile; the stand-in account stays set.</li>
 * </ul>
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();
    private static Profile standInProfile;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /** Sets the account the next click on the login button signs in; a null id removes it. */
    public static void setStandInProfile(String id, String name, String email) {
        standInProfile = id == null ? null : new Profile(id, name, email);
    }

    /** The stand-in sign-in the LoginButton runs when clicked. */
    public void logIn(FacebookCallback<LoginResult> callback) {
        if (standInProfile == null) {
            callback.onCancel();
            return;
        }
        AccessToken accessToken = new AccessToken("stand-in-token-" + standInProfile.getId());
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(standInProfile);
        callback.onSuccess(new LoginResult(accessToken));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
