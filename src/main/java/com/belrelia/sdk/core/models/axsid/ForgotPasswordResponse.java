/*
 * Gson target for a forgot-password reply with an error flag, an invalid-email flag and the error
 * text; a flag whose key is absent keeps its default of false.
 */
package com.belrelia.sdk.core.models.axsid;

import com.google.gson.annotations.SerializedName;

public class ForgotPasswordResponse {

    private boolean error;

    @SerializedName(value = "error_description")
    private String errorDescription;

    @SerializedName(value = "invalid_email")
    private boolean invalidEmail;

    public boolean hasError() {
        return error;
    }

    public boolean isEmailInvalid() {
        return invalidEmail;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
