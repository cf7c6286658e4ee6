/*
 * Stand-in for Google sign-in of Google Play services (com.google.android.gms.auth), a sign-in
 * service of the device that cannot be had here: only what this app calls. Not Google's code.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
