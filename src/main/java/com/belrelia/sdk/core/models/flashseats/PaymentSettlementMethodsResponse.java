/*
 * Gson response that lists a member's payment settlement methods on top of the shared response
 * fields.
 */
package com.belrelia.sdk.core.models.flashseats;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PaymentSettlementMethodsResponse extends BaseResonseModel
{
    @SerializedName("SettlementMethods")
    public List<PaymentSettlementMethod> settlementMethods;

    /**
     * Swaps a missing list for an empty one kept in the field, so callers can iterate without a
     * null check.
     */
    public List<PaymentSettlementMethod> getSettlementMethods()
    {
        if(settlementMethods == null)
        {
            settlementMethods = new ArrayList<>();
        }
        return settlementMethods;
    }
}
