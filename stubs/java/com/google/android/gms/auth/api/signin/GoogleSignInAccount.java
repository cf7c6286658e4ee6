/*
 * Stand-in for Google sign-in of Google Play services (com.google.android.gms.auth), a sign-in
 * service of the device that cannot be had here: only what this app calls. Not Google's code.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String email;

    GoogleSignInAccount(String id, String email) {
        this.id = id;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }
}
