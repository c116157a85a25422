package com.garmevel.sdk.exceptions;

/**
 * A broadcast's iteration count is neither -1 (endless) nor 1 or more.
 */
public class InvalidIterationsException extends Exception {
}
