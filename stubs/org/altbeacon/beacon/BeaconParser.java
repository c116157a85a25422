/*
 * Stand-in for the AltBeacon library's BeaconParser (not served): keeps the layout string it is given.
 */
package org.altbeacon.beacon;

public class BeaconParser {
    private String layout;

    public BeaconParser setBeaconLayout(String layout) {
        this.layout = layout;
        return this;
    }

    public String getLayout() {
        return layout;
    }
}
