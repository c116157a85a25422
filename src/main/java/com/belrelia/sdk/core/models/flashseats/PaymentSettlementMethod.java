package com.belrelia.sdk.core.models.flashseats;

import com.google.a.a.c_2;

/**
 * One settlement option from the payment methods response.
 */
public class PaymentSettlementMethod
{
    @c_2(a = "AccountBalance")
    public double accountBalance;
    @c_2(a = "DisplayName")
    public String displayName;
    @c_2(a = "IsCreditCardExpired")
    public boolean issCreditCardExpired;
    @c_2(a = "SettlementMethodId")
    public double settlementMethodId;
    @c_2(a = "SettlementMethodType")
    public double settlementMethodType;
}
