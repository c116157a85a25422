package com.garmevel.sdk.internal;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * Provides a per-install identifier, created once and persisted in the SDK's preferences file.
 */
public class InstallIdStore {
    protected static InstallIdStore instance;
    private Application application;
    private String installUuid;

    private InstallIdStore(Application application) {
        this.application = application;
    }

    public static InstallIdStore getInstance(Application application) {
        if (instance == null) {
            instance = new InstallIdStore(application);
        }
        return instance;
    }

    /**
     * Cached in memory after the first read. An id stored under the old key in default preferences
     * is moved to the SDK file and removed there, so one install keeps one id; otherwise a new
     * random UUID is created and saved.
     */
    protected String getInstallUuid() {
        if (installUuid == null) {
            SharedPreferences sharedPreferences = application.getSharedPreferences(SdkCore.sharedPreferencesName, Context.MODE_PRIVATE);
            installUuid = sharedPreferences.getString("installUUID", null);
            if (installUuid == null) {
                installUuid = PreferenceManager.getDefaultSharedPreferences(application).getString("randomuuidkey", null);
                SharedPreferences.Editor store = sharedPreferences.edit();
                if (installUuid != null) {
                    store.putString("installUUID", installUuid);
                    PreferenceManager.getDefaultSharedPreferences(application).edit().remove("randomuuidkey").apply();
                    store.apply();
                } else {
                    installUuid = UUID.randomUUID().toString();
                    store.putString("installUUID", installUuid);
                    store.apply();
                }
            }
        }
        return installUuid;
    }
}
