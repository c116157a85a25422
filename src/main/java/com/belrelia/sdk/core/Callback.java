package com.belrelia.sdk.core;

public interface Callback {
    void onSuccess(Object result);
    void onFailure(Exception e);
}
