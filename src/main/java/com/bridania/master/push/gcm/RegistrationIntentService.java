/*
 * Fetches a token from InstanceID for the configured sender id with scope "GCM" and saves it in
 * login prefs. It then starts the background server registration, which runs even when the token
 * fetch throws. This work happens on the IntentService worker thread.
 */
package com.bridania.master.push.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.bridania.master.config.GcmPrefs;
import com.bridania.master.config.PrefsRegistry;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {

    public static final String TAG = RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            InstanceID instanceID = InstanceID.getInstance(this);

            String senderId = GcmPrefs.getSenderId();
            String scope = "GCM";

            String token = instanceID.getToken(senderId, scope);

            PrefsRegistry.getLoginPrefs().setRegistrationId(token);

        } catch (Exception e) {
            e.printStackTrace();
        }

        PushRegistration.registerDeviceInBackground();
    }
}
