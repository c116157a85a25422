package com.belrelia.sdk.core.models.proximity;

public class LatLngNode {

    private final double latitude;
    private final double longitude;

    public LatLngNode(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
