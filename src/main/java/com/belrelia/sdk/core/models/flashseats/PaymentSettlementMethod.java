/*
 * Gson-mapped payment settlement option. It holds a balance, a display name and a card-expiry
 * flag, and reads the method id and type as doubles.
 */
package com.belrelia.sdk.core.models.flashseats;

import com.google.gson.annotations.SerializedName;

public class PaymentSettlementMethod
{
    @SerializedName("AccountBalance")
    public double accountBalance;
    @SerializedName("DisplayName")
    public String displayName;
    @SerializedName("IsCreditCardExpired")
    public boolean issCreditCardExpired;
    @SerializedName("SettlementMethodId")
    public double settlementMethodId;
    @SerializedName("SettlementMethodType")
    public double settlementMethodType;
}
