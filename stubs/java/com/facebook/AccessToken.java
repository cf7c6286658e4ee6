/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that cannot be had here: only
 * what this app calls. The SDK is never initialised, so no Facebook login happens.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
