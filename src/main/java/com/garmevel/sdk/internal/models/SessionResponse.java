package com.garmevel.sdk.internal.models;

/**
 * Response from sessions/: the id of the session the server opened.
 */
public class SessionResponse {

    private String sessionId;

    public String sessionId() {
        return sessionId;
    }
}
