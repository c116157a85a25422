package com.belrelia.sdk.core.models.flashseats;

import com.google.a.a.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the list of settlement methods.
 */
public class PaymentSettlementMethodsResponse extends BaseResonseModel
{
    @c_2(a = "SettlementMethods")
    public List<PaymentSettlementMethod> settlementMethods;

    public List<PaymentSettlementMethod> getSettlementMethods()
    {
        // Lazily replaces a missing JSON array with an empty list so callers never get null.
        if(settlementMethods == null)
        {
            settlementMethods = new ArrayList<>();
        }
        return settlementMethods;
    }
}
