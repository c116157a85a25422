package com.belrelia.sdk.core.enums.flashseats;

/**
 * How the verification code reaches the user. getValue is 1-based, as the contact method grid counts.
 */
public enum PhoneVerificationType {
    TextMessage, VoiceCall;

    public static PhoneVerificationType getValue(int value) {
        return value >= 1 && value <= values().length ? values()[value - 1] : null;
    }
}
