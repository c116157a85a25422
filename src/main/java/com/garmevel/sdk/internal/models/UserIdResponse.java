package com.garmevel.sdk.internal.models;

/**
 * Response from devices/{installId}; the SDK does not read its body.
 */
public class UserIdResponse {
}
