/*
 * Stand-in for the AltBeacon library's Region (not served): a unique id and up to three identifiers; a null
 * identifier matches any value.
 */
package org.altbeacon.beacon;

import java.util.Arrays;
import java.util.List;

public class Region {
    private final String uniqueId;
    private final List<Identifier> identifiers;

    public Region(String uniqueId, Identifier id1, Identifier id2, Identifier id3) {
        this.uniqueId = uniqueId;
        this.identifiers = Arrays.asList(id1, id2, id3);
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public boolean matchesBeacon(Beacon beacon) {
        String[] ids = { beacon.getId1(), beacon.getId2(), beacon.getId3() };
        for (int i = 0; i < identifiers.size(); i++) {
            Identifier expected = identifiers.get(i);
            if (expected != null && (ids[i] == null || !expected.equals(Identifier.parse(ids[i])))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Region && ((Region) o).uniqueId.equals(uniqueId);
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }

    @Override
    public String toString() {
        return "id: " + uniqueId + " " + identifiers;
    }
}
