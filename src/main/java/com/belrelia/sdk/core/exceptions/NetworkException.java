package com.belrelia.sdk.core.exceptions;

/**
 * An HTTP failure: the status code (0 when no answer came) and the server's message.
 */
public class NetworkException extends Exception {

    private final int code;

    public NetworkException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
