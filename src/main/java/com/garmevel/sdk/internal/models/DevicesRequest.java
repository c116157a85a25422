package com.garmevel.sdk.internal.models;

/**
 * Body of devices/{installId}: the platform, the advertising id, the app's user id and whether the
 * microphone may be used.
 */
public class DevicesRequest {
    public String type;
    public String advertisingId;
    public String userId;
    public boolean microphone_access;
}
