package com.belrelia.sdk.core.events.flashseats;

public interface OnLogoutListener {
    void onLogoutSuccess(com.belrelia.sdk.core.models.flashseats.LogoutResponse response);
    void onLogoutFailure(com.belrelia.sdk.core.models.flashseats.LogoutResponse response);
}
