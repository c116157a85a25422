package com.garmevel.sdk.exceptions;

/**
 * The microphone could not be opened or read.
 */
public class RecordingUnavailableException extends Exception {
}
