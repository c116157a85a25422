/*
 * Picks the start screen on a background thread and opens it afterwards. doInBackground checks the
 * venue cache and the stored seat; onPostExecute starts either the stored-venue screen or the
 * venue list. The intent field carries the choice between the two steps.
 */
package com.valtetro.android;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.valtetro.android.data.SeatInfo;

import java.util.Date;

final class VenueRouteTask extends AsyncTask {
	
	final SessionManager sessionManager;
	final Context context;
    Intent intent = null;


	VenueRouteTask(SessionManager sessionManager, Context context){
		this.sessionManager=sessionManager;
		this.context=context;
	}
	@Override
	protected Object doInBackground(Object... params) {
    	// With a positive settingsId, a valid cache passes only if the stored venue ID matches,
    	// and an invalid cache passes as needing an update; with no settingsId, only a valid cache
    	// passes. Example: settingsId 7, a valid cache and stored venue 9 make all three false.
    	boolean isCached = (sessionManager.isVenueCacheValid() && sessionManager.instance.settingsId > 0 && AppUtils.loadVenue(context).id == sessionManager.instance.settingsId);
        boolean needsUpdate = (!sessionManager.isVenueCacheValid() && sessionManager.instance.settingsId > 0);
        boolean needsConfig = (sessionManager.isVenueCacheValid() && sessionManager.instance.settingsId <= 0);
        boolean isValidOrNeedsRefresh = (isCached || needsUpdate || needsConfig);

        // Check whether the stored seat is still valid
        SeatInfo storedSeat = AppUtils.loadSeat(sessionManager.context);
        int storedSeatIsStage = Prefs.getInt(sessionManager.context, "stored_seat_is_stage", -1);
        long lastSaved = Prefs.getLong(sessionManager.context, "stored_seat_last_saved");
        // 3 minutes on staging and 6 hours on production, the same windows as the venue cache.
        long cacheDuration = sessionManager.instance.useStagingServer ? 180000L : 21600000L;
        // Same rule as isVenueCacheValid: expired when lastSaved >= 0 and the elapsed time reaches
        // the window.
        boolean isExpired = (lastSaved >= 0 && (lastSaved < 0 || (new Date().getTime() - lastSaved) >= cacheDuration));
        boolean isCorrectStage = storedSeatIsStage >= 0
                && ((storedSeatIsStage == 1 && sessionManager.instance.useStagingServer)
                || (storedSeatIsStage == 0 && !sessionManager.instance.useStagingServer));
        boolean isValidSeat = (storedSeat != null && !isExpired && isCorrectStage);


        // Both the seat check and the venue check must pass; otherwise the user picks a venue
        // again.
        if (isValidSeat && isValidOrNeedsRefresh) {
            //Presenting previous venue
            intent = new Intent(
                    context, StoredVenueVendorSeatActivity.class);
            intent.putExtra("stadium",
                    AppUtils.loadVenue(context));

            intent.putExtra("seat_info",
            AppUtils.loadSeat(context));
            

        	} else {
            //Now go through the process of getting list of Venues to choose from
            intent = new Intent(context, VenuesActivity.class);
        }
	
		return null;
	}
	@Override
    protected void onPostExecute(Object result) {

		// Runs on the main thread after doInBackground, whose two branches both assign intent, so
		// it is set here.
		context.startActivity(intent);

	}

}
