package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's session manager (see com.twitter.sdk.android.Twitter): no sign-in,
 * so there is no active session. a() is the obfuscated getActiveSession().
 */
public class SessionManager<T extends TwitterSession> {

    public T getActiveSession() {
        return null;
    }

    /** There is no session to clear. */
    public void clearActiveSession() {
    }

    /** Obfuscated getActiveSession(). */
    public T a() {
        return getActiveSession();
    }
}
