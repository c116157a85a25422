package com.belrelia.sdk.core.events.flashseats;

public interface OnPaymentMethodsReceivedListener {
    void onPaymentMethodsReceivedSucess(java.util.List<com.belrelia.sdk.core.models.flashseats.PaymentSettlementMethod> methods);
    void onPaymentMethodsReceivedFailure(com.belrelia.sdk.core.models.flashseats.BaseResonseModel response);
}
