package com.belrelia.sdk.ui.enums;

public enum EventType {
    MYEVENTS, TRANSFERRED, SOLD
}
