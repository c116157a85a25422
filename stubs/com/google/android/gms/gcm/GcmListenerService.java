/*
 * Stand-in for Google Play services' GcmListenerService (play-services-gcm is not served): a plain service.
 * a(Bundle) is the obfuscated onMessageReceived the code overrides; with no GCM connection, a message is
 * delivered by a test calling it.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void a(Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
