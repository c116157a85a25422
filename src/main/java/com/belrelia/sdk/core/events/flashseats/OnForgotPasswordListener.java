package com.belrelia.sdk.core.events.flashseats;

public interface OnForgotPasswordListener {
    void onForgotPasswordSuccess(Object response);
    void onForgotPasswordFailure(Exception e);
}
