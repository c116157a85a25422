package com.garmevel.sdk.exceptions;

/**
 * The tone can't be broadcast (ID tones are only heard).
 */
public class InvalidToneException extends Exception {
}
