package com.belrelia.sdk.core.enums;

/**
 * The API environments the SDK can talk to; each has its own hosts (see HttpUtils).
 */
public enum Environment {
    DEVELOPMENT, QA, STAGING, PRODUCTION
}
