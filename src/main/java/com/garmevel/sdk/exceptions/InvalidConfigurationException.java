package com.garmevel.sdk.exceptions;

/**
 * The SDK is not configured, or its API key was refused.
 */
public class InvalidConfigurationException extends Exception {
}
