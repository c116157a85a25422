package com.garmevel.sdk.exceptions;

/**
 * The app does not hold the RECORD_AUDIO permission.
 */
public class RecordingPermissionMissingException extends Exception {
}
