/*
 * Stand-in for the AltBeacon library's BeaconManager (not served): one per application, holding its parsers, the
 * bound consumers, the monitored and ranged regions and the scan settings. There is no Bluetooth here: the beacons
 * of one scan cycle come in through processScan (the stand-in's beacon source, which tests feed), and monitoring
 * and ranging run on them as the library does: a region is entered when a matching beacon is seen, left when none
 * has been seen for the region exit period, and every ranged region gets its matching beacons each cycle.
 */
package org.altbeacon.beacon;

import android.content.Context;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconManager {
    public static final long DEFAULT_EXIT_PERIOD = 10000L;

    private static BeaconManager instance;
    private static long regionExitPeriod = DEFAULT_EXIT_PERIOD;
    private final List<BeaconParser> beaconParsers = new CopyOnWriteArrayList<BeaconParser>();
    private final List<BeaconConsumer> consumers = new CopyOnWriteArrayList<BeaconConsumer>();
    private final List<Region> monitoredRegions = new CopyOnWriteArrayList<Region>();
    private final List<Region> rangedRegions = new CopyOnWriteArrayList<Region>();
    private final Map<Region, Long> lastSeen = new HashMap<Region, Long>();
    private MonitorNotifier monitorNotifier;
    private RangeNotifier rangeNotifier;
    private long foregroundScanPeriod = 1100, foregroundBetweenScanPeriod, backgroundScanPeriod = 10000,
            backgroundBetweenScanPeriod = 300000;
    private boolean backgroundMode;
    private boolean regionStatePersistence = true;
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

    public void bind(BeaconConsumer consumer) {
        if (!consumers.contains(consumer)) {
            consumers.add(consumer);
            consumer.onBeaconServiceConnect();
        }
    }

    public void unbind(BeaconConsumer consumer) {
        consumers.remove(consumer);
    }

    public boolean isBound(BeaconConsumer consumer) {
        return consumers.contains(consumer);
    }

    public void setMonitorNotifier(MonitorNotifier notifier) {
        monitorNotifier = notifier;
    }

    public void setRangeNotifier(RangeNotifier notifier) {
        rangeNotifier = notifier;
    }

    public void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
        checkBound();
        if (!monitoredRegions.contains(region)) {
            monitoredRegions.add(region);
        }
    }

    public void stopMonitoringBeaconsInRegion(Region region) throws RemoteException {
        checkBound();
        monitoredRegions.remove(region);
        lastSeen.remove(region);
    }

    public void startRangingBeaconsInRegion(Region region) throws RemoteException {
        checkBound();
        if (!rangedRegions.contains(region)) {
            rangedRegions.add(region);
        }
    }

    public void stopRangingBeaconsInRegion(Region region) throws RemoteException {
        checkBound();
        rangedRegions.remove(region);
    }

    public Collection<Region> getMonitoredRegions() {
        return new ArrayList<Region>(monitoredRegions);
    }

    public Collection<Region> getRangedRegions() {
        return new ArrayList<Region>(rangedRegions);
    }

    private void checkBound() throws RemoteException {
        if (consumers.isEmpty()) {
            throw new RemoteException("The BeaconManager is not bound to the service.");
        }
    }

    public void setForegroundScanPeriod(long period) {
        foregroundScanPeriod = period;
    }

    public void setForegroundBetweenScanPeriod(long period) {
        foregroundBetweenScanPeriod = period;
    }

    public void setBackgroundScanPeriod(long period) {
        backgroundScanPeriod = period;
    }

    public void setBackgroundBetweenScanPeriod(long period) {
        backgroundBetweenScanPeriod = period;
    }

    /** Length of one scan cycle in the current mode. */
    public long getScanPeriod() {
        return backgroundMode ? backgroundScanPeriod : foregroundScanPeriod;
    }

    public long getBetweenScanPeriod() {
        return backgroundMode ? backgroundBetweenScanPeriod : foregroundBetweenScanPeriod;
    }

    public void setBackgroundMode(boolean background) {
        backgroundMode = background;
    }

    public static void setRegionExitPeriod(long period) {
        regionExitPeriod = period;
    }

    public static long getRegionExitPeriod() {
        return regionExitPeriod;
    }

    public void setRegionStatePeristenceEnabled(boolean enabled) {
        regionStatePersistence = enabled;
    }

    /** The beacons one scan cycle saw: runs monitoring, then ranging, on them. */
    public void processScan(Collection<Beacon> seen) {
        long now = System.currentTimeMillis();
        for (Region region : monitoredRegions) {
            List<Beacon> matching = matching(region, seen);
            boolean inside = lastSeen.containsKey(region);
            if (!matching.isEmpty()) {
                lastSeen.put(region, now);
                if (!inside && monitorNotifier != null) {
                    monitorNotifier.didEnterRegion(region);
                    monitorNotifier.didDetermineStateForRegion(MonitorNotifier.INSIDE, region);
                }
            } else if (inside && now - lastSeen.get(region) >= regionExitPeriod) {
                lastSeen.remove(region);
                if (monitorNotifier != null) {
                    monitorNotifier.didExitRegion(region);
                    monitorNotifier.didDetermineStateForRegion(MonitorNotifier.OUTSIDE, region);
                }
            }
        }
        for (Region region : rangedRegions) {
            if (rangeNotifier != null) {
                rangeNotifier.didRangeBeaconsInRegion(matching(region, seen), region);
            }
        }
    }

    private static List<Beacon> matching(Region region, Collection<Beacon> seen) {
        List<Beacon> result = new ArrayList<Beacon>();
        for (Beacon beacon : seen) {
            if (region.matchesBeacon(beacon)) {
                result.add(beacon);
            }
        }
        return result;
    }
}
