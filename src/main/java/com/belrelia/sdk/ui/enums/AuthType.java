package com.belrelia.sdk.ui.enums;

public enum AuthType {
    AXS, FLASHSEATS
}
