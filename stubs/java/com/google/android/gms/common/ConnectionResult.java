/*
 * Stand-in for Google Play services (com.google.android.gms), a host program of the device that
 * cannot be had here: only what this app calls. Not Google's code.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
