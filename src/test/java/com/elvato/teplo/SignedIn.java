/*
 * Fakes a finished sign-in for a test: writes the login flag, id, name and email to the LoginPrefs
 * preferences and passes the same id to a new Person's setFacebookId.
 */
package com.elvato.teplo;

import com.elvato.teplo.Model.Person;

import org.robolectric.RuntimeEnvironment;

/** A user signed in as the sign-in leaves one: the stored login and the app's Person. */
final class SignedIn {

    private SignedIn() {
    }

    static void as(String id, String name, String email) {
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginPrefs", 0).edit()
                .putString("logged", "logged").putString("userid", id)
                .putString("userName", name).putString("FEmail", email).commit();
        new Person().setFacebookId(id);
    }
}
