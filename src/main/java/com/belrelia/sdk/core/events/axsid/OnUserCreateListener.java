package com.belrelia.sdk.core.events.axsid;

public interface OnUserCreateListener {
    void onCreate();
    void onCreateFailed(Exception e);
}
