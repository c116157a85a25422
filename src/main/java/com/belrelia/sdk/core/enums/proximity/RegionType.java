package com.belrelia.sdk.core.enums.proximity;

public enum RegionType {
    Geofence(1), Beacon(2);

    private final int val;

    RegionType(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }
}
