/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): FCM is a Google server
 * that cannot be had here. A message carries the push's data map.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RemoteMessage" + data;
    }
}
