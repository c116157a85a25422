/*
 * Stand-in for Google Play services' geofence engine, which does not run here: sends a geofence transition to the
 * PendingIntent an app registered, as Play services does (the transition, the triggering fences serialised as
 * SafeParcelables, the triggering location), so that GeofencingEvent.fromIntent reads it on the app's side.
 */
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;

public final class PlayServicesGeofencing {

    private PlayServicesGeofencing() { }

    /** Sends the transition (Geofence.GEOFENCE_TRANSITION_*) of the fences with these request ids at the location. */
    public static void sendTransition(Context context, PendingIntent target, int transition, Location location,
                                      String... requestIds) throws PendingIntent.CanceledException {
        ArrayList<byte[]> fences = new ArrayList<>();
        for (String id : requestIds) {
            Geofence fence = new Geofence.Builder().setRequestId(id)
                    .setCircularRegion(location.getLatitude(), location.getLongitude(), 100)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build();
            fences.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) fence));
        }
        Intent event = new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location);
        target.send(context, 0, event);
    }
}
