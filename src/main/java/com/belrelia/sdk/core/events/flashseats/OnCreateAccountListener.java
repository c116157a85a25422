package com.belrelia.sdk.core.events.flashseats;

public interface OnCreateAccountListener {
    void onAccountCreationSuccess(com.belrelia.sdk.core.models.flashseats.User user);
    void onAccountCreationFailure(com.belrelia.sdk.core.models.flashseats.LoginResponse response);
}
