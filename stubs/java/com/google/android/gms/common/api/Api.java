/*
 * Stand-in for Google Play services' API client (com.google.android.gms.common.api), used here
 * only for Google sign-in, a sign-in service of the device that cannot be had here: only what this
 * app calls. Not Google's code.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
}
