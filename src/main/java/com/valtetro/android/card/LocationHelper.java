/*
 * Obtains one location fix by listening to the GPS and network providers at once, and reports the
 * first result through a callback and through a local broadcast with action "get_location".
 * requestLocation starts the listeners and a 30-second timer; whichever listener fires first
 * cancels the timer and unregisters both listeners. If no fix arrives in time, the timer task
 * stops the listeners and falls back to the most recent last-known location of any provider, which
 * may be null. The context must be an Activity, because the timeout task posts its work to the UI
 * thread through it.
 */
package com.valtetro.android.card;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class LocationHelper {

    LocationListener callback;
    Context context;

    android.support.v4.content.LocalBroadcastManager broadcastManager;
    Intent locationIntent;

    LocationManager locationManager;
    Timer timeoutTimer;

    boolean gpsEnabled = false;
    boolean networkEnabled = false;

    /**
     * The first GPS fix ends the request: cancelling the timer stops the fallback, and both
     * listeners are removed so neither of them reports again.
     */
    android.location.LocationListener gpsListener = new android.location.LocationListener() {
        public void onLocationChanged(Location location) {
            //Will cancel timer task if called before execution
            timeoutTimer.cancel();

            if (hasLocationPermission()) {
                locationManager.removeUpdates(this);
                locationManager.removeUpdates(networkListener);
            }

            if ( callback != null ) {
                callback.onLocation(location);
            }

            // The location is attached as the "location" extra when present, and the broadcast is
            // sent either way.
            if (location != null) {
                locationIntent.putExtra("location", location);
            }
            broadcastManager.sendBroadcast(locationIntent);
        }
        public void onProviderDisabled(String provider) {

        }
        public void onProviderEnabled(String provider) {

        }
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {

        }
    };

    /**
     * Same handling as the GPS listener, for the network provider. The first fix from either
     * source wins and removes the other listener too.
     */
    android.location.LocationListener networkListener = new android.location.LocationListener() {
        public void onLocationChanged(Location location) {
            //Will cancel timer task if its called before executing
            timeoutTimer.cancel();

            if (hasLocationPermission()) {
                locationManager.removeUpdates(this);
                locationManager.removeUpdates(gpsListener);
            }
            if (callback != null) {
                callback.onLocation(location);
            }
            if (location != null) {
                locationIntent.putExtra("location",location);
            }
            broadcastManager.sendBroadcast(locationIntent);
        }
        public void onProviderDisabled(String provider) {

        }
        public void onProviderEnabled(String provider) {

        }
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {

        }
    };

    /**
     * Prepares the reusable broadcast intent; nothing is requested until requestLocation is
     * called.
     */
    public LocationHelper(Context context, LocationListener callback) {
        this.context = context;
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this.context);
        locationIntent = new Intent();
        locationIntent.setAction("get_location");
        this.callback = callback;
    }

    /**
     * Both fine and coarse location permissions must be granted. If either is missing this returns
     * false, and the removal and last-known lookups guarded by it are skipped.
     */
    boolean hasLocationPermission() {
        int hasFinePermission = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int hasCoarsePermission = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        return (hasFinePermission == PackageManager.PERMISSION_GRANTED && hasCoarsePermission == PackageManager.PERMISSION_GRANTED);
    }

    public boolean requestLocation() {

        // The LocationManager is fetched on the first request and reused after that.
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        // An exception while checking a provider leaves its flag at its earlier value, which is
        // false on the first call.
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch (Exception ignored) {}

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch (Exception ignored) {}

        // Returns false with nothing started when both providers are off, or on API 23 and later
        // when permission is missing. A return of true means the listeners and the timer are
        // running.
        if (!gpsEnabled && !networkEnabled) {
            return false;
        } else {

            // Check for permissions (API 23 or more)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasLocationPermission()) {
                return false;
            }

            if (gpsEnabled) {
                // Asks for updates at most every 5000 ms and 100 m, though only the first update
                // is used before the listeners are removed.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 100, gpsListener);
            }

            if (networkEnabled) {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 5000, 100, networkListener);
            }

            // Fall back to the last known location after 30 seconds
            timeoutTimer = new Timer();
            // 30 000 ms. A new Timer is made for each request because a cancelled Timer cannot
            // schedule further tasks.
            timeoutTimer.schedule(new LocationTimeoutTask(), 1000 * 30);

            return true;
        }
    }

    /**
     * Runs on the Timer's background thread and hands its work to the UI thread, so the cast of
     * context to Activity must hold.
     */
    final class LocationTimeoutTask extends TimerTask {
        public void run() {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {

                    if (hasLocationPermission()) {
                        locationManager.removeUpdates(networkListener);
                        locationManager.removeUpdates(gpsListener);
                    }

                    //stop gps/network updates
                    //get last known location
                    Location netLoc = null;

                    // getProviders(false) lists every provider, enabled or not. The loop walks
                    // them from last to first and stops at the first non-null last-known location:
                    // with providers A, B and C it asks C, then B, then A.
                    List<String> locationProviders = locationManager.getProviders(false);

                    if (locationProviders != null) {
                        int i = locationProviders.size() - 1;
                        while (i >= 0) {
                            String provider = locationProviders.get(i);
                            if (hasLocationPermission()) {
                                netLoc = locationManager
                                        .getLastKnownLocation(provider);
                            }
                            if (netLoc != null) {
                                break;
                            }
                            i--;
                        }
                    }

                    // Unlike the listeners, this path passes null to the callback when nothing was
                    // found. It also removes the extra so that a location from an earlier
                    // broadcast is not sent again.
                    if (callback != null) {
                        callback.onLocation(netLoc);
                    }

                    if (netLoc != null) {
                        locationIntent.putExtra("location", netLoc);
                    } else {
                        locationIntent.removeExtra("location");
                    }

                    broadcastManager.sendBroadcast(locationIntent);
                }
            });
        }
    }

    /**
     * Receives the fix, or null when the timeout found no last-known location.
     */
    public interface LocationListener {
        public abstract void onLocation(final Location location);
    }
}
