package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for Twitter Kit's Twitter entry point (Twitter Kit is not served on Maven Central).
 * Twitter sign-in is not rebuilt: the session manager never holds an active session.
 * f() and e() are the obfuscated names the code calls.
 */
public final class Twitter {

    private static final SessionManager<TwitterSession> SESSION_MANAGER = new SessionManager<>();

    /** The kit Fabric starts with the app's consumer key and secret. */
    public Twitter(com.twitter.sdk.android.core.TwitterAuthConfig authConfig) {
    }

    public static SessionManager<TwitterSession> getSessionManager() {
        return SESSION_MANAGER;
    }

    /** Obfuscated getSessionManager(). */
    public static SessionManager<TwitterSession> f() {
        return SESSION_MANAGER;
    }

    /** Obfuscated set-up call; the stand-in has nothing to set up. */
    public static void e() {
    }
}
