/*
 * Fee breakdown for a purchase, filled by Gson on top of the shared status fields; ConnectionFee
 * arrives as a string while the other amounts are doubles.
 */
package com.belrelia.sdk.core.models.flashseats;

import com.google.gson.annotations.SerializedName;

public class BuyerFeeResponse extends BaseResonseModel {

    @SerializedName(value="AdmissionTax")
    public double admissionTax;

    @SerializedName(value="ConnectionFee")
    public String connectionFee;

    @SerializedName(value="FeeWaived")
    public boolean feeWaived;

    @SerializedName(value="PurchasePrice")
    public double purchasePrice;

    @SerializedName(value="SalesTaxOnFee")
    public double salesTaxOnFee;

    @SerializedName(value="TotalPrice")
    public double totalPrice;
}
