/*
 * Stand-in for Firebase instance ids (com.google.firebase.iid): FCM is a Google server that
 * cannot be had here.
 */
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
