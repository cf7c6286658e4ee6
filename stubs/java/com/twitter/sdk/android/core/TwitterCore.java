/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core), a sign-in service that cannot be had
 * here: only what this app calls. There is no session, and an authorisation fails.
 */
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();
    private final SessionManager sessionManager = new SessionManager();

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public static class SessionManager {
        private TwitterSession activeSession;

        public TwitterSession getActiveSession() {
            return activeSession;
        }

        public void clearActiveSession() {
            activeSession = null;
        }
    }
}
