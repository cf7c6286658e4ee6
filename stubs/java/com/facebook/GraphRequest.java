/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that cannot be had here: only
 * what this app calls. The SDK is never initialised, so no Facebook login happens.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest();
    }

    public void setParameters(Bundle parameters) {
    }

    /**
     * Nothing to send to: the request never completes.
     */
    public static void executeBatchAsync(GraphRequest... requests) {
    }
}
