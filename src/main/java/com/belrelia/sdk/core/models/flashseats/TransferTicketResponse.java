package com.belrelia.sdk.core.models.flashseats;

import com.belrelia.sdk.core.models.BaseModel;
import com.google.a.a.c_2;

/**
 * Result of a transfer call, carrying only status and error fields.
 */
public class TransferTicketResponse extends BaseModel {


    @c_2(a = "ErrorCode")
    public int errorCode;

    @c_2(a = "ErrorMessages")
    public String[] errorMessages;

    @c_2(a = "StatusCode")
    public int statusCode;

    @c_2(a = "StatusDescription")
    public String statusDescription;


}
