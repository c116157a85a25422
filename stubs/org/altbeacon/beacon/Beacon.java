/*
 * Stand-in for the AltBeacon library's Beacon (org.altbeacon:android-beacon-library, not served): the
 * identifiers, manufacturer, power and data fields of one beacon frame.
 */
package org.altbeacon.beacon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Beacon {
    protected List<String> identifiers = new ArrayList<String>();
    protected List<Long> dataFields = new ArrayList<Long>();
    protected int manufacturer;
    protected int txPower;
    protected int rssi;

    protected Beacon() {
    }

    public String getId1() {
        return identifiers.size() > 0 ? identifiers.get(0) : null;
    }

    public String getId2() {
        return identifiers.size() > 1 ? identifiers.get(1) : null;
    }

    public String getId3() {
        return identifiers.size() > 2 ? identifiers.get(2) : null;
    }

    public List<Long> getDataFields() {
        return Collections.unmodifiableList(dataFields);
    }

    public int getManufacturer() {
        return manufacturer;
    }

    public int getTxPower() {
        return txPower;
    }

    public int getRssi() {
        return rssi;
    }

    public static class Builder {
        private final Beacon beacon = new Beacon();
        private final String[] ids = new String[3];

        public Builder setId1(String id) {
            ids[0] = id;
            return this;
        }

        public Builder setId2(String id) {
            ids[1] = id;
            return this;
        }

        public Builder setId3(String id) {
            ids[2] = id;
            return this;
        }

        public Builder setManufacturer(int manufacturer) {
            beacon.manufacturer = manufacturer;
            return this;
        }

        public Builder setTxPower(int txPower) {
            beacon.txPower = txPower;
            return this;
        }

        public Builder setRssi(int rssi) {
            beacon.rssi = rssi;
            return this;
        }

        public Builder setDataFields(List<Long> dataFields) {
            beacon.dataFields = new ArrayList<Long>(dataFields);
            return this;
        }

        public Beacon build() {
            for (String id : ids) {
                if (id != null) {
                    beacon.identifiers.add(id);
                }
            }
            return beacon;
        }
    }
}
