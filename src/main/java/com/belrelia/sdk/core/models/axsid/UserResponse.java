/*
 * Gson holder for a user record with public fields; the name and postal code come from snake_case
 * keys, while email, password and devices map by field name.
 */
package com.belrelia.sdk.core.models.axsid;

import com.belrelia.sdk.core.models.BaseModel;
import com.belrelia.sdk.core.models.Device;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserResponse extends BaseModel {

    public String email;

    public String password;

    @SerializedName(value="first_name")
    public String firstName;

    @SerializedName(value="last_name")
    public String lastName;

    @SerializedName(value="postal_code")
    public String postCode;

    public List<Device> devices;

}
