/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core), a sign-in service that cannot be had
 * here: only what this app calls. There is no session, and an authorisation fails.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final TwitterAuthToken authToken;
    private final long userId;

    public TwitterSession(TwitterAuthToken authToken, long userId) {
        this.authToken = authToken;
        this.userId = userId;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public long getUserId() {
        return userId;
    }
}
