package com.belrelia.sdk.core.events.axsid;

public interface OnUserLoginListener {
    void onLoginSuccess();
    void onLoginFailed(Exception e);
}
