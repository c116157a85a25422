/*
 * Stand-in for the AltBeacon library's BeaconManager (not served): one per application, holding its parsers.
 */
package org.altbeacon.beacon;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconManager {
    private static BeaconManager instance;
    private final List<BeaconParser> beaconParsers = new CopyOnWriteArrayList<BeaconParser>();
    protected final Context context;

    protected BeaconManager(Context context) {
        this.context = context;
    }

    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new BeaconManager(context.getApplicationContext());
        }
        return instance;
    }

    public List<BeaconParser> getBeaconParsers() {
        return beaconParsers;
    }
}
