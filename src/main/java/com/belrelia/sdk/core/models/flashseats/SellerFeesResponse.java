/*
 * Gson fee quote for a listing. TicketListing.populateSellerFeeDetails copies these six values,
 * the connection fee as text and the rest as floats or a flag.
 */
package com.belrelia.sdk.core.models.flashseats;

import com.google.gson.annotations.SerializedName;

public class SellerFeesResponse extends BaseResonseModel
{

    @SerializedName("AdmissionTax")
    public float admissionTax;
    @SerializedName("ConnectionFee")
    public String connectionFee;
    @SerializedName("FeeWaived")
    public boolean isFeeWaived;
    @SerializedName("PurchasePrice")
    public float purchasePrice;
    @SerializedName("SalesTaxOnFee")
    public float salesTaxOnFee;
    @SerializedName("TotalPrice")
    public float totalPrice;

}
