package com.belrelia.sdk.core.managers;

import android.content.SharedPreferences;
import android.os.Build;

import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.models.Device;
import com.belrelia.sdk.core.utils.DeviceUtils;

import java.util.UUID;

/**
 * The current device; its id is made once per install and kept in the SDK's preferences.
 */
public class DeviceManager {

    private static final String DEVICE_ID_KEY = "device_id";
    private static DeviceManager instance;
    private Device currentDevice;

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public synchronized Device getCurrentDevice() {
        if (currentDevice == null) {
            SharedPreferences preferences = Settings.getInstance().getSharedPreferences();
            String id = preferences.getString(DEVICE_ID_KEY, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString(DEVICE_ID_KEY, id).apply();
            }
            currentDevice = new Device(id, "android", Build.MANUFACTURER + " " + Build.MODEL,
                    "Android " + Build.VERSION.RELEASE, DeviceUtils.getPackageInfo().versionName);
        }
        return currentDevice;
    }
}
