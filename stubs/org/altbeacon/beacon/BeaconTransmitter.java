/*
 * Stand-in for the AltBeacon library's BeaconTransmitter (not served): advertises a beacon frame through the
 * platform's Bluetooth LE advertiser (iBeacon-style manufacturer data: the ids, then the power).
 */
package org.altbeacon.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;

import java.io.ByteArrayOutputStream;

public class BeaconTransmitter {
    public static final int SUPPORTED = 0;
    public static final int NOT_SUPPORTED_CANNOT_GET_ADVERTISER = 4;

    private final Context context;
    private final BeaconParser parser;
    private int advertiseMode = AdvertiseSettings.ADVERTISE_MODE_LOW_POWER;
    private boolean started;
    private AdvertiseCallback callback;

    public BeaconTransmitter(Context context, BeaconParser parser) {
        this.context = context;
        this.parser = parser;
    }

    public static int checkTransmissionSupported(Context context) {
        return advertiser(context) != null ? SUPPORTED : NOT_SUPPORTED_CANNOT_GET_ADVERTISER;
    }

    private static BluetoothLeAdvertiser advertiser(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter == null ? null : adapter.getBluetoothLeAdvertiser();
    }

    public void setAdvertiseMode(int mode) {
        advertiseMode = mode;
    }

    public boolean isStarted() {
        return started;
    }

    public void startAdvertising(Beacon beacon, final AdvertiseCallback callback) {
        BluetoothLeAdvertiser advertiser = advertiser(context);
        if (advertiser == null) {
            callback.onStartFailure(AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED);
            return;
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x02);
        frame.write(0x15);
        String uuid = beacon.getId1().replace("-", "");
        for (int i = 0; i + 1 < uuid.length(); i += 2) {
            frame.write(Integer.parseInt(uuid.substring(i, i + 2), 16));
        }
        for (String id : new String[] { beacon.getId2(), beacon.getId3() }) {
            int value = Integer.decode(id);
            frame.write((value >> 8) & 0xff);
            frame.write(value & 0xff);
        }
        frame.write(beacon.getTxPower() & 0xff);
        AdvertiseSettings settings = new AdvertiseSettings.Builder().setAdvertiseMode(advertiseMode)
                .setConnectable(false).build();
        AdvertiseData data = new AdvertiseData.Builder()
                .addManufacturerData(beacon.getManufacturer(), frame.toByteArray()).build();
        this.callback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                started = true;
                callback.onStartSuccess(settingsInEffect);
            }

            @Override
            public void onStartFailure(int errorCode) {
                started = false;
                callback.onStartFailure(errorCode);
            }
        };
        advertiser.startAdvertising(settings, data, this.callback);
    }

    public void stopAdvertising() {
        BluetoothLeAdvertiser advertiser = advertiser(context);
        if (advertiser != null && callback != null) {
            advertiser.stopAdvertising(callback);
        }
        started = false;
    }
}
