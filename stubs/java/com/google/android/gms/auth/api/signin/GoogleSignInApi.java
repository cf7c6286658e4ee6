/*
 * Stand-in for Google sign-in of Google Play services (com.google.android.gms.auth), a sign-in
 * service of the device that cannot be had here: only what this app calls. Not Google's code.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    /**
     * Opens the account picker stand-in.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), AccountPickerActivity.class);
    }

    /**
     * The account that the picker returned; no account (cancelled) is a failed sign-in.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountPickerActivity.EXTRA_EMAIL);
        return new GoogleSignInResult(email == null ? null
                : new GoogleSignInAccount(data.getStringExtra(AccountPickerActivity.EXTRA_ID), email));
    }

    public void signOut(GoogleApiClient client) {
    }
}
