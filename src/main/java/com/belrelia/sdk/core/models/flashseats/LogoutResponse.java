/*
 * Gson model for a logout reply holding only error and status fields, with StatusCode as an int
 * unlike BaseResonseModel.
 */
package com.belrelia.sdk.core.models.flashseats;

import com.google.gson.annotations.SerializedName;

public class LogoutResponse {

    @SerializedName(value="ErrorCode")
    public int errorCode;

    @SerializedName(value="ErrorMessages")
    public String[] errorMessages;

    @SerializedName(value="StatusCode")
    public int statusCode;

    @SerializedName(value="StatusDescription")
    public String statusDescription;
}
