/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core), a sign-in service that cannot be had
 * here: only what this app calls. There is no session, and an authorisation fails.
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
