package com.bridania.master.proximity.manager.geofence;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.bridania.master.proximity.ProximityManager;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Receives the geofence transitions Play services sends to the manager's PendingIntent and turns
 * each triggering fence (request id = rule id) into a proximity event: enter or exit, no RSSI.
 */
public class GeofenceTransitions extends IntentService {

    private static final String TAG = GeofenceTransitions.class.getSimpleName();

    /** What the GeofenceClient does when it next connects. */
    public enum RequestType {
        ADD,
        REMOVE_INTENT
    }

    public GeofenceTransitions() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null || event.hasError() || event.getTriggeringGeofences() == null) {
            Log.e(TAG, "Geofence event error: " + (event == null ? "none" : event.getErrorCode()));
            return;
        }
        int transition = event.getGeofenceTransition();
        if (transition != Geofence.GEOFENCE_TRANSITION_ENTER && transition != Geofence.GEOFENCE_TRANSITION_EXIT) {
            return;
        }
        if (ProximityManager.getInstance() == null) {
            ProximityManager.init(getApplicationContext());
        }
        for (Geofence fence : event.getTriggeringGeofences()) {
            ProximityManager.getInstance().onProximityEvent(fence.getRequestId(),
                    transition == Geofence.GEOFENCE_TRANSITION_ENTER, 0);
        }
    }
}
