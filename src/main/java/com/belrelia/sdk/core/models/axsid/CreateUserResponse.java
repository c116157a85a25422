/*
 * Gson target for a create-user reply: the id, type and email map by field name, the nested
 * "oauth" object fills Auth, and the "name" object fills UserDetails, all read through getters.
 */
package com.belrelia.sdk.core.models.axsid;

import com.belrelia.sdk.core.models.BaseModel;
import com.google.gson.annotations.SerializedName;

public class CreateUserResponse extends BaseModel {

    private int axsClientId;
    private String type;
    private String email;

    @SerializedName(value = "oauth")
    private Auth auth;

    /**
     * The JSON key is "name", but its value is an object whose "first" and "last" keys fill the
     * UserDetails fields.
     */
    @SerializedName(value = "name")
    private UserDetails userDetails;

    public int getAxsClientId() {
        return axsClientId;
    }

    public String getType() {
        return type;
    }

    public String getEmail() {
        return email;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public Auth getAuth() {
        return auth;
    }

    public class Auth {

        @SerializedName(value = "access_token")
        private String accessToken;

        public String getAccessToken() {
            return accessToken;
        }
    }

    public class UserDetails {

        @SerializedName(value = "first")
        private String firstName;

        @SerializedName(value = "last")
        private String lastName;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }
    }
}
