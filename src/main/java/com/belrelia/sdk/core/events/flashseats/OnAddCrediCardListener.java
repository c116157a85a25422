package com.belrelia.sdk.core.events.flashseats;

public interface OnAddCrediCardListener {
    void onAddCrediCardSuccess(com.belrelia.sdk.core.models.flashseats.BaseResonseModel response);
    void onAddCrediCardFailed(com.belrelia.sdk.core.models.flashseats.BaseResonseModel response);
}
