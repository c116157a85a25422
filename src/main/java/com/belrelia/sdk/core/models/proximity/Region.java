package com.belrelia.sdk.core.models.proximity;

import com.belrelia.sdk.core.enums.proximity.RegionType;

import java.util.List;

/**
 * A geofence or beacon region the host app reports entering or leaving.
 */
public class Region {

    private final String identifier;
    private final RegionType type;
    private final Geofence geofence;

    public Region(String identifier, RegionType type, Geofence geofence) {
        this.identifier = identifier;
        this.type = type;
        this.geofence = geofence;
    }

    public String getIdentifier() {
        return identifier;
    }

    public RegionType getType() {
        return type;
    }

    public Geofence getGeofence() {
        return geofence;
    }

    public static class Geofence {
        private final double latitude;
        private final double longitude;
        private final List<LatLngNode> coordinates;

        public Geofence(double latitude, double longitude, List<LatLngNode> coordinates) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.coordinates = coordinates;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public List<LatLngNode> getCoordinates() {
            return coordinates;
        }
    }
}
