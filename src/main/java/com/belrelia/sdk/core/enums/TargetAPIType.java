package com.belrelia.sdk.core.enums;

/**
 * The AXS APIs, each served from its own host.
 */
public enum TargetAPIType {
    TargetAPITypeIdentity, TargetAPITypeNotification, TargetAPITypeOAuth, TargetAPITypeUser, TargetAPITypeOrderHistory
}
