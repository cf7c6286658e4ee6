/*
 * Stand-in for Firebase instance ids (com.google.firebase.iid): FCM is a Google server that
 * cannot be had here. The push token is made on the device (random) and kept while the app runs.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return new Task<>(new InstanceIdResult(token), null);
    }
}
