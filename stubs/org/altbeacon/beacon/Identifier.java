/*
 * Stand-in for the AltBeacon library's Identifier (not served): one beacon identifier, a UUID or a 16-bit number,
 * compared by its normalised text (lower-case UUID with dashes, decimal number).
 */
package org.altbeacon.beacon;

import java.util.UUID;

public class Identifier {
    private final String value;

    private Identifier(String value) {
        this.value = value;
    }

    public static Identifier fromUuid(UUID uuid) {
        return new Identifier(uuid.toString().toLowerCase());
    }

    public static Identifier fromInt(int value) {
        return new Identifier(String.valueOf(value));
    }

    /** A UUID (with or without dashes), a decimal number or a 0x hex number. */
    public static Identifier parse(String text) {
        String s = text.trim();
        if (s.matches("(?i)[0-9a-f]{8}-?[0-9a-f]{4}-?[0-9a-f]{4}-?[0-9a-f]{4}-?[0-9a-f]{12}")) {
            String hex = s.replace("-", "");
            return fromUuid(UUID.fromString(hex.replaceFirst("(.{8})(.{4})(.{4})(.{4})(.{12})", "$1-$2-$3-$4-$5")));
        }
        return fromInt(Integer.decode(s));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier && ((Identifier) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
