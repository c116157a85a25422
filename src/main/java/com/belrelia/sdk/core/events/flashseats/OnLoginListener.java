package com.belrelia.sdk.core.events.flashseats;

public interface OnLoginListener {
    void onLoginSuccess(com.belrelia.sdk.core.models.flashseats.User user);
    void onLoginFailure(com.belrelia.sdk.core.models.flashseats.LoginResponse response);
}
