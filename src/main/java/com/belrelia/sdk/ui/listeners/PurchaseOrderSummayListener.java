package com.belrelia.sdk.ui.listeners;

public interface PurchaseOrderSummayListener {
    void onResult(boolean success);
}
