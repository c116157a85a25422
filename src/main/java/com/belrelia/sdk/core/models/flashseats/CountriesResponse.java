/*
 * Gson wrapper for a reply whose "Countries" array becomes a list of Country records.
 */
package com.belrelia.sdk.core.models.flashseats;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountriesResponse extends BaseResonseModel {

    @SerializedName(value="Countries")
    public List<Country> countries;
}
