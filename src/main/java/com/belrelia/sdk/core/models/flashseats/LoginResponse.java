/*
 * Gson model for a login reply with its own status fields, StatusCode being an int here, plus
 * identity and token; the two ids are boxed Longs and stay null when absent.
 */
package com.belrelia.sdk.core.models.flashseats;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @SerializedName(value="ErrorCode")
    public int errorCode;

    @SerializedName(value="ErrorMessages")
    public String[] errorMessages;

    @SerializedName(value="StatusCode")
    public int statusCode;

    @SerializedName(value="StatusDescription")
    public String statusDescription;

    @SerializedName(value="MemberId")
    public Long memberId;

    @SerializedName(value="MobileIdentificationNumber")
    public Long mobileIdentificationNumber;

    @SerializedName(value="Token")
    public String token;

    @SerializedName(value="FirstName")
    public String firstName;

    @SerializedName(value="LastName")
    public String lastName;

    /**
     * Copies the names, ids and token into a new User; the status and error fields are not carried
     * over.
     */
    public User getModel() {
        User user = new User();
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setMemberId(memberId);
        user.setMobileId(mobileIdentificationNumber);
        user.setToken(token);
        return user;
    }
}
