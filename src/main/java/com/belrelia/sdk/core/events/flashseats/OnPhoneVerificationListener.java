package com.belrelia.sdk.core.events.flashseats;

public interface OnPhoneVerificationListener {
    void onPhoneVerificationSucess();
    void onPhoneVerificationFailure(com.belrelia.sdk.core.models.flashseats.BaseResonseModel response);
}
