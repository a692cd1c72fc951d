package com.facebook;

/**
 * Stand-in for the Facebook SDK's Profile (outside SDK, not the real one). Besides id and name
 * it keeps the account's e-mail, which the stand-in "me" GraphRequest answers with. The profile
 * a test signs in with is set through
 * {@link com.facebook.login.LoginManager#setStandInProfile(String, String, String)}; it becomes
 * the current profile when the login button is clicked, until logOut.
 */
public final class Profile {

    private static Profile currentProfile;

    private final String id;
    private final String name;
    private final String email;

    public Profile(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    String getEmail() {
        return email;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    /**
     * This only sets the static field. The real setCurrentProfile also caches the profile and
     * broadcasts the change to ProfileTracker listeners.
     */
    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }
}
