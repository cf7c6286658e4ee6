/*
 * Stand-in for Google Play services' API client (com.google.android.gms.common.api), used here
 * only for Google sign-in, a sign-in service of the device that cannot be had here: only what this
 * app calls. Not Google's code.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    private final Context context;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The stand-in never connects: it has no service to connect to.
     */
    public boolean isConnecting() {
        return false;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
