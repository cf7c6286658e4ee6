/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core), a sign-in service that cannot be had
 * here: only what this app calls. There is no session, and an authorisation fails.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
