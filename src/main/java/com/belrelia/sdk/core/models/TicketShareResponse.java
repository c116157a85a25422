/*
 * Gson reply for a ticket share: a success flag, an error code and its description.
 */
package com.belrelia.sdk.core.models;

import com.google.gson.annotations.SerializedName;

public class TicketShareResponse {

    public Boolean success;
    public String error;
    @SerializedName("error_description") public String errorDescription;
}
