package com.garmevel.sdk.exceptions;

/**
 * A tone's payload is empty, longer than 255 bytes, or (for text) not US-ASCII.
 */
public class InvalidTonePayloadException extends Exception {
}
