/*
 * Sets up the AltBeacon BeaconManager for a single beacon layout, applies scan timings read from
 * account preferences, and binds to the beacon service with this object as the consumer. Once the
 * service connects, onBeaconServiceConnect installs a monitor notifier and a range notifier.
 * Entering a region starts ranging, and the first matching beacon seen while ranging is reported
 * to the ProximityListener as present with its RSSI, after which ranging stops. Leaving a region
 * reports it as absent with RSSI 0. Callers fill the regions list and call startMonitoring, which
 * does nothing until the binding is in place.
 */
package com.bridania.master.proximity.manager.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.proximity.ProximityListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

/**
 * <b>Beacon Activation Framework</b>
 * <br> Instantiates and configures the AltBeacon service
 * <br> Implements BeaconConsumer to provide region monitoring callbacks and manage AltBeacon service
 */
public class BeaconScanner implements  BeaconConsumer{

    public static final String tag = BeaconScanner.class.getSimpleName();

    /**
     * Application-wide instance from getInstanceForApplication; the notifiers, the bound check and
     * the monitoring calls all go through it.
     */
    public BeaconManager beaconManager;
    /**
     * Regions that startMonitoring() registers; the list starts empty and callers fill it, and
     * regions added after startMonitoring() has run are only registered when it is called again.
     */
    public List<Region> regions;
    /**
     * Application context kept so that the service binding done through the BeaconConsumer
     * overrides is tied to the application, not to the Context passed in.
     */
    private Context appContext;
    private ProximityListener proximityManager;

    public BeaconScanner(Context context, ProximityListener proximityManager){

        this.appContext = context.getApplicationContext();
        this.proximityManager = proximityManager;
        this.regions = new ArrayList<>();

        beaconManager = BeaconManager.getInstanceForApplication(context);

        // Detect iBeacon-layout advertisements:
        beaconManager.getBeaconParsers().clear();
        // Clearing first drops any parsers already on the shared manager, so only advertisements
        // matching this one layout are detected.
        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));

        BackgroundPowerSaver backgroundPowerSaver = new BackgroundPowerSaver(context);

        // Get scanning settings
        AppPreferences appPrefs = PrefsRegistry.getAccountPrefs();
        // The five preference values are passed on unchanged: refresh timeout and retry delay
        // become the background scan and between-scan periods, max retries and batch size become
        // the foreground ones, and page size becomes the region exit period.
        int scanPeriod = appPrefs.getRefreshTimeout();
        int betweenScanPeriod = appPrefs.getRetryDelay();
        int fgScanPeriod = appPrefs.getMaxRetries();
        int fgBetweenScanPeriod = appPrefs.getBatchSize();
        int regionExitTimeout = appPrefs.getPageSize();

        // set BG values
        beaconManager.setBackgroundScanPeriod(scanPeriod);
        beaconManager.setBackgroundBetweenScanPeriod(betweenScanPeriod);

        // set FG values
        beaconManager.setForegroundScanPeriod(fgScanPeriod);
        beaconManager.setForegroundBetweenScanPeriod(fgBetweenScanPeriod);

        // This setter is called statically, so the exit period applies to the whole process rather
        // than to this manager alone.
        BeaconManager.setRegionExitPeriod(regionExitTimeout);

        // With persistence off, a region's inside or outside state is not restored after a
        // restart, so monitoring begins without a remembered state.
        beaconManager.setRegionStatePeristenceEnabled(false);

        // get notified when we first connect to the AltBeaconService
        beaconManager.bind(this);
    }

    public static void init() {
    }

    /**
     * Reads a boolean resource through the account preferences; it does not check whether the
     * service is bound.
     */
    public static boolean isEnabled(){
        return PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_BEACON_FRAMEWORK_ENABLED);
    }

    public final boolean isBound() {
        return beaconManager.isBound(this);
    }

    /**
     * AltBeacon calls this once the bind started in the constructor completes; until then no
     * notifier is set, and no enter, exit or range events reach the listener.
     */
    @Override
    public void onBeaconServiceConnect(){

        // Register for beacon info in range
        beaconManager.setMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                try {
                    // Ranging starts only on entry, so RSSI for a region is reported only after a
                    // didEnterRegion; on a RemoteException the trace is printed and no ranging
                    // happens for that entry.
                    beaconManager.startRangingBeaconsInRegion(region);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void didExitRegion(Region region) {

                // The listener hears of the exit, with an RSSI of 0, before ranging is stopped.
                proximityManager.onProximityEvent(region.getUniqueId(), false, 0);

                try {
                    beaconManager.stopRangingBeaconsInRegion(region);
                } catch (Exception e) {
                   e.printStackTrace();
                }

            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {
            }
        });

        // get notified when proximity changes
        beaconManager.setRangeNotifier(new RangeNotifier() {
            // Reports only the first beacon in the callback that matches the region, then stops
            // ranging and returns, so after one match ranging for that region is off until the
            // next entry. An empty collection, or one with no match, reports nothing and ranging
            // goes on.
            @Override public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {

                if (beacons.size() > 0) {
                    for (Beacon beacon : beacons) {

                        // only proceed if the beacon that we found matches our query
                        if (region.matchesBeacon(beacon)) {
                            proximityManager.onProximityEvent(region.getUniqueId(), true, beacon.getRssi());
                            try {
                                beaconManager.stopRangingBeaconsInRegion(region);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts monitoring each stored region; does nothing while unbound.
     */
    public final void startMonitoring() {
        // A RemoteException from any region ends the loop, so regions after it in the list are not
        // monitored; the same message is logged whatever the failure.
        if (isBound()) {
            try {
                for (Region region : this.regions) {
                    startMonitoring(region);
                }
            } catch (RemoteException e) {
                Log.e(tag, "Error unregistering all regions");
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers one region directly, without the bound check that startMonitoring() does.
     */
    public final void startMonitoring(Region region) throws RemoteException{
        beaconManager.startMonitoringBeaconsInRegion(region);
    }

    //region BeaconConsumer Overrides
    @Override
    public Context getApplicationContext() {
        // This override and the two below let AltBeacon bind and unbind its service through the
        // stored application context.
        return appContext;

    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        appContext.unbindService(serviceConnection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        return appContext.bindService(intent, serviceConnection, i);
    }
    //endregion
}
