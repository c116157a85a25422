package com.belrelia.sdk.core.enums;

/**
 * Barcode status of an AXS ticket. The value is the server's barcode statusId and equals the ordinal,
 * which the screens compare against.
 */
public enum BarcodeStatus {
    Available, Forwarded, Received;

    public int getVal() {
        return ordinal();
    }
}
