package com.belrelia.sdk.core.events.flashseats;

public interface OnBuyOfferListener {
    void onBuyOfferSuccess(com.belrelia.sdk.core.models.flashseats.BaseResonseModel response);
    void onBuyOfferFailed(com.belrelia.sdk.core.models.flashseats.BaseResonseModel response);
}
