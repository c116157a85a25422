package com.bridania.master.push.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Reacts to token rotation by requesting a fresh token through RegistrationIntentService.
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called when the InstanceID token is refreshed; starts the registration service
     * to retrieve the new token.
     */
    @Override
    public final void onTokenRefresh() {
        // Fetch updated Instance ID token.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // Token retrieval does network work, so it runs in the IntentService rather than here.
        startService(intent);
    }

}
