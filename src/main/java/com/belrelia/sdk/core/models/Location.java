package com.belrelia.sdk.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * A user's location as the AXS APIs send and take it.
 */
public class Location extends BaseModel {

    private String city;
    @SerializedName("state")
    private String stateProvince;
    @SerializedName("country")
    private String countryCode;
    private Double longitude;
    private Double latitude;

    public String getCity() {
        return city;
    }

    public String getStateProvince() {
        return stateProvince;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getLatitude() {
        return latitude;
    }
}
