package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager (outside SDK, not the real one). In the real
 * SDK the login result comes back through onActivityResult; the stand-in's LoginButton delivers
 * its result itself when clicked, so this manager only ties the button to the activity and
 * handles no activity result.
 */
public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Returns false: no activity result belongs to the stand-in. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
