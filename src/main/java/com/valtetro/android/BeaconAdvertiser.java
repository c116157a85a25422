/*
 * Advertises the signed-in user's numeric ID as a Bluetooth LE beacon through the AltBeacon
 * library. A single shared instance registers two beacon layouts with the library's BeaconManager.
 * It builds a BeaconTransmitter only when the device passes the support check. startAdvertising
 * repeats that setup if the transmitter is still missing, splits the user ID into two identifiers,
 * starts transmission and reports the result through AdvertiseListener. Every public entry point
 * repeats the support check, so the Bluetooth adapter's state is read again on each call.
 */
package com.valtetro.android;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.valtetro.android.data.User;

import java.util.Arrays;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;

public final class BeaconAdvertiser {

    /**
     * Created on first use; it keeps the context it was first built with.
     */
    private static BeaconAdvertiser instance;
    private BeaconParser layoutParser;
    private BeaconParser telemetryParser;
    /**
     * Null until configureBeacon runs while advertising is supported; isAdvertising and
     * stopAdvertising treat null as not advertising.
     */
    BeaconTransmitter transmitter;
    Context context;

    /**
     * Each startAdvertising call ends in one of these methods. Started fires after the system
     * confirms transmission; failed fires on an unsupported device or a start error.
     */
    public interface AdvertiseListener {
        public void onAdvertiseStarted();
        public void onAdvertiseFailed();
    }

    private BeaconAdvertiser() {}

    private BeaconAdvertiser(Context context) {
        this.context = context;
        configureBeacon();
    }

    /**
     * Later calls ignore their context argument and return the first instance.
     */
    public static BeaconAdvertiser getInstance(Context context) {
        if (instance == null) {
            instance = new BeaconAdvertiser(context);
        }
        return instance;
    }

    /**
     * Does nothing when advertising is unsupported, leaving transmitter null so startAdvertising
     * can retry later. Both parsers are added to BeaconManager's parser list, but only the layout
     * parser drives the transmitter.
     */
    private void configureBeacon() {
        if (isAdvertisingSupported()) {
            // This is the layout for the IBeacon advertisement packet.
            this.layoutParser = new BeaconParser()
                    .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");

            // This is the layout for telemetry information basic beacons can send along with the advertisement
            this.telemetryParser = new BeaconParser()
                    .setBeaconLayout("m:2-3=beac,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25");

            BeaconManager.getInstanceForApplication(this.context).getBeaconParsers().add(this.layoutParser);
            BeaconManager.getInstanceForApplication(this.context).getBeaconParsers().add(this.telemetryParser);

            // Setup the transmitter object for this layout
            this.transmitter = new BeaconTransmitter(this.context,
                    layoutParser);

            // Build the transmitter settings
            this.transmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER);
            // This call replaces the low-power mode set on the line above, so the transmitter uses
            // balanced mode.
            this.transmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED);
        }
    }

    /**
     * True only when a transmitter exists and the library reports it as started.
     */
    public final boolean isAdvertising() {
        return this.transmitter != null && this.transmitter.isStarted();
    }

    /**
     * Checks only the platform level and the LE feature; unlike isAdvertisingSupported, it ignores
     * adapter state and transmitter support.
     */
    public final boolean isBluetoothLeSupported() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
    }

    /**
     * Four conditions must all hold: platform level, the LE feature, a zero result from the
     * library's transmission check, and an enabled adapter. The advertiser lookup then runs inside
     * try, so any exception it throws marks advertising as unsupported instead of propagating.
     */
    private boolean isAdvertisingSupported() {
        boolean isSupported = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) &&
                BeaconTransmitter.checkTransmissionSupported(this.context) == 0 &&
                ((BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled()) {
            isSupported = false;
            try {
                ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeAdvertiser();
                isSupported = true;
            } catch (Exception e) {
                // Bluetooth not supported
                isSupported = false;
            }
        } else {
            isSupported = false;
        }
        return isSupported;
    }

    /**
     * The stored user ID must parse as an int; otherwise parseInt throws NumberFormatException
     * before any listener method runs.
     */
    public final void startAdvertising(final AdvertiseListener listener) {
        if (isAdvertisingSupported()) {
            if (transmitter == null) {
                configureBeacon();
            }

            User user = new User(this.context);
            int userId = Integer.parseInt(user.userId);
            // Splits the ID in decimal: for user ID 123456, minor is 3456 (hex d80) and major is
            // 12 (hex c).
            String minorHexAddress = Integer.toHexString(userId % 10000);
            String majorHexAddress = Integer.toHexString(userId / 10000);
            String padding = "";
            String minorHexString = "";
            String majorHexString = "";
            // Left-pads to four hex digits, so the example gives minor 0x0d80 and major 0x000c.
            // Minor never exceeds 9999 (0x270f), so it never needs more than four digits.
            if (minorHexAddress.length() < 4) {
                for (int i = 0; i < 4 - minorHexAddress.length(); i++) {
                    padding += "0";
                }
                minorHexString = "0x" + padding + minorHexAddress;
            } else {
                minorHexString = "0x" + minorHexAddress;
            }
            padding = "";
            if (majorHexAddress.length() < 4) {
                for (int i = 0; i < 4 - majorHexAddress.length(); i++) {
                    padding += "0";
                }
                majorHexString = "0x" + padding + majorHexAddress;
            } else {
                majorHexString = "0x" + majorHexAddress;
            }

            // The first identifier, manufacturer code, transmit power and single zero data field
            // are fixed; only the two identifiers derived from the user ID vary.
            Beacon beacon = new Beacon.Builder().setId1("05250916-5C3C-46B8-BC6E-7AB10BAB74B3")
                    .setId2(majorHexString)
                    .setId3(minorHexString)
                    .setManufacturer(0x004C)
                    .setTxPower(-59)
                    .setDataFields(Arrays.asList(new Long[]{0l}))
                    .build();
            transmitter.startAdvertising(beacon, new AdvertiseCallback() {
                @Override
                public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                    super.onStartSuccess(settingsInEffect);

                    // Checks the transmitter state again before reporting success, so a success
                    // callback with the transmitter no longer started is reported as a failure.
                    if (transmitter != null && transmitter.isStarted()) {
                        listener.onAdvertiseStarted();
                    } else {
                        listener.onAdvertiseFailed();
                    }
                }

                @Override
                public void onStartFailure(int errorCode) {
                    super.onStartFailure(errorCode);

                    listener.onAdvertiseFailed();


                }


            });
        } else {
            listener.onAdvertiseFailed();
        }
    }
    /**
     * Also depends on the support check, so if the adapter is disabled after advertising starts,
     * this call does nothing.
     */
    public final void stopAdvertising() {
        if (isAdvertisingSupported()) {
            if (transmitter != null) {
                if (transmitter.isStarted()) {
                    transmitter.stopAdvertising();
                }
            }
        }
    }
}
