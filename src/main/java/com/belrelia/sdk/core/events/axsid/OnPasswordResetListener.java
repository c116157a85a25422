package com.belrelia.sdk.core.events.axsid;

public interface OnPasswordResetListener {
    void onSuccess();
    void onFailure(Exception e);
}
