package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's session manager (see com.twitter.sdk.android.Twitter): sign-in is not
 * rebuilt, so only setActiveSession (a test's own call) gives an active session. a() is the
 * obfuscated getActiveSession().
 */
public class SessionManager<T extends TwitterSession> {

    private volatile T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }

    /** Obfuscated getActiveSession(). */
    public T a() {
        return getActiveSession();
    }
}
