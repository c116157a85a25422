/*
 * Gson-mapped token cookie holding the user type, email, name and OAuth tokens; the nested Name
 * and OAuth objects start non-null so their fields can be set directly.
 */
package com.belrelia.sdk.core.models;

import com.google.gson.annotations.SerializedName;

public class TokenCookie extends BaseModel {

    public String type;
    public String email;
    public Name name = new Name();
    public Integer axsClientID;
    public OAuth oauth = new OAuth();

    static public class Name {
        @SerializedName("first")
        public String firstName;

        @SerializedName("last")
        public String lastName;
    }

    static public class OAuth {
        @SerializedName("access_token")
        public String accessToken;

        @SerializedName("refresh_token")
        public String refreshToken;
    }
}
