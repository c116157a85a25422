/*
 * One entry from that list, with its abbreviation, numeric id and display name, filled by Gson.
 */
package com.belrelia.sdk.core.models.flashseats;

import com.google.gson.annotations.SerializedName;

public class Country {

    @SerializedName(value="Abbreviation")
    public String abbreviation;

    @SerializedName(value="CountryId")
    public long countryId;

    @SerializedName(value="Name")
    public String name;

}
