package com.bridania.master.proximity.manager.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the geofences of the geo rules and registers them with Play services through its
 * {@link GeofenceClient}; transitions come back to {@link GeofenceTransitions}.
 */
public class GeofenceManager {

    /** The app-wide manager, created by MyApplication. */
    public static GeofenceManager instance;

    public boolean started;
    public GeofenceClient client;
    public ArrayList<GeofenceRegion> geofences = new ArrayList<>();
    public final Requester requester = new Requester();
    private final Context context;

    public GeofenceManager(Context context) {
        this.context = context.getApplicationContext();
        this.client = new GeofenceClient(this.context);
    }

    public boolean isEnabled() {
        return PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_GEOFENCE_FRAMEWORK_ENABLED);
    }

    /** Builds the add requests and the PendingIntent that Play services fires on a transition. */
    public final class Requester {
        private PendingIntent pendingIntent;

        public PendingIntent getPendingIntent() {
            if (pendingIntent == null) {
                pendingIntent = PendingIntent.getService(context, 0, new Intent(context, GeofenceTransitions.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            }
            return pendingIntent;
        }

        public void registerGeofences(List<GeofenceRegion> regions) {
            if (!isEnabled()) {
                return;
            }
            List<Geofence> fences = new ArrayList<>();
            for (GeofenceRegion region : regions) {
                fences.add(new Geofence.Builder()
                        .setRequestId(String.valueOf(region.ruleId))
                        .setCircularRegion(region.latitude, region.longitude, region.radius)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                        .build());
            }
            client.geofences = fences;
            client.pendingIntent = getPendingIntent();
            client.getApiClient().connect();
        }
    }
}
