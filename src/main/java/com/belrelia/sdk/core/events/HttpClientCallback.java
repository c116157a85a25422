package com.belrelia.sdk.core.events;

public interface HttpClientCallback {
    void onSuccess(Object response);
    void onFailure(com.belrelia.sdk.core.exceptions.NetworkException e);
}
