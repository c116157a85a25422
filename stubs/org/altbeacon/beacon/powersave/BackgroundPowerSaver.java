/*
 * Stand-in for the AltBeacon library's BackgroundPowerSaver (not served): switches the beacon manager to its
 * background scan periods while no activity of the app is resumed.
 */
package org.altbeacon.beacon.powersave;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import org.altbeacon.beacon.BeaconManager;

public class BackgroundPowerSaver implements Application.ActivityLifecycleCallbacks {
    private final BeaconManager beaconManager;
    private int resumed;

    public BackgroundPowerSaver(Context context) {
        beaconManager = BeaconManager.getInstanceForApplication(context);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    @Override public void onActivityResumed(Activity activity) {
        resumed++;
        beaconManager.setBackgroundMode(false);
    }

    @Override public void onActivityPaused(Activity activity) {
        resumed = Math.max(0, resumed - 1);
        beaconManager.setBackgroundMode(resumed == 0);
    }

    @Override public void onActivityCreated(Activity activity, Bundle state) { }
    @Override public void onActivityStarted(Activity activity) { }
    @Override public void onActivityStopped(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
