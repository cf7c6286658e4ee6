/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core), a sign-in service that cannot be had
 * here: only what this app calls. There is no session, and an authorisation fails.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
