package com.belrelia.sdk.ui.listeners;

public interface OnFormFieldChangeListener {
    void onFieldChange(boolean valid);
}
