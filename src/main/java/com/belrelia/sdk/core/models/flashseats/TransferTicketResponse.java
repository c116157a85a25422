/*
 * Gson response for a ticket transfer call, carrying only error code, messages, status code and
 * description.
 */
package com.belrelia.sdk.core.models.flashseats;

import com.belrelia.sdk.core.models.BaseModel;
import com.google.gson.annotations.SerializedName;

public class TransferTicketResponse extends BaseModel {


    @SerializedName("ErrorCode")
    public int errorCode;

    @SerializedName("ErrorMessages")
    public String[] errorMessages;

    @SerializedName("StatusCode")
    public int statusCode;

    @SerializedName("StatusDescription")
    public String statusDescription;


}
