/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that cannot be had here: only
 * what this app calls. The SDK is never initialised, so no Facebook login happens.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
