package com.belrelia.sdk.core.models.flashseats;

import com.google.a.a.c_2;

/**
 * Fee breakdown for a listing; TicketListing.populateSellerFeeDetails copies these fields.
 */
public class SellerFeesResponse extends BaseResonseModel
{

    @c_2(a = "AdmissionTax")
    public float admissionTax;
    @c_2(a = "ConnectionFee")
    public String connectionFee;
    @c_2(a = "FeeWaived")
    public boolean isFeeWaived;
    @c_2(a = "PurchasePrice")
    public float purchasePrice;
    @c_2(a = "SalesTaxOnFee")
    public float salesTaxOnFee;
    @c_2(a = "TotalPrice")
    public float totalPrice;

}
