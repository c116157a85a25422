/*
 * Stand-in for the AltBeacon library's RangeNotifier (not served): the beacons seen in a ranged region per scan.
 */
package org.altbeacon.beacon;

import java.util.Collection;

public interface RangeNotifier {
    void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region);
}
