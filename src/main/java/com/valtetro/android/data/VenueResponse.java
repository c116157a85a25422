/*
 * Wraps the venue list and welcome text of a server response read from JSON, with value equality
 * and hashing that treat null fields as valid values. Both methods cover the same two fields, so
 * equal responses hash alike.
 */
package com.valtetro.android.data;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public final class VenueResponse {
    @JsonProperty("venues")
    public ArrayList<Venue> venues;

    @JsonProperty("welcome_text")
    private String welcomeText;

    @Override
    public final int hashCode() {
        // Null fields contribute 0, so a response with both fields null hashes to 31 * (31 * 1 +
        // 0) + 0 = 961.
        int result = 1;
        result = 31 * result + (venues == null ? 0 : venues.hashCode());
        result = 31 * result + (welcomeText == null ? 0 : welcomeText.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final VenueResponse other = (VenueResponse) obj;
        // Two null lists count as equal; otherwise list equality compares elements with
        // Venue.equals, which Venue does not override, so venues match only when they are the same
        // instances.
        if (venues == null) {
            if (other.venues != null) {
                return false;
            }
        } else if (!venues.equals(other.venues)) {
            return false;
        }
        // Same null-tolerant rule as the list: both null is equal, and otherwise String.equals
        // compares the text.
        if (welcomeText == null) {
            if (other.welcomeText != null) {
                return false;
            }
        } else if (!welcomeText.equals(other.welcomeText)) {
            return false;
        }
        return true;
    }
}
