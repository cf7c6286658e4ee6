/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that cannot be had here: only
 * what this app calls. The SDK is never initialised, so no Facebook login happens.
 */
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
