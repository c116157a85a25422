package com.valtetro.android.config;

import android.util.Log;

/**
 * Runtime exception of the SDK which logs its description message when created
 *
 */
public final class ConfigurationException extends RuntimeException {

    /**
     * Creates and logs a ConfigurationException with initially specified description message
     * @param message Description message defining the initial exception
     */
    public ConfigurationException(final String message) {
        // The message is passed to the superclass before logging, so getMessage() matches the
        // logged text; a null message reaches Log.e unchanged.
        super(message);

        // Log error message
        Log.e("CLIENT_SDK_LOG", message);
    }

    /**
     * Creates generic ConfigurationException without any specified description message
     */
    public ConfigurationException() {
    }
}
