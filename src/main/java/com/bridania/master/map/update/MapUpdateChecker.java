/*
 * Reports on the main thread whether the update file lists a MapVersionNumber above this
 * configuration's installed version, without downloading any map data. A missing file, a missing
 * entry or any parse failure yields false.
 */
package com.bridania.master.map.update;

import android.os.AsyncTask;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.util.AppUtils;

import org.json.JSONObject;

public final class MapUpdateChecker extends AsyncTask<Void, Void, Boolean> {
    private UpdateListener listener;
    private MapConfiguration configuration;

    public interface UpdateListener {
        void onUpdateChecked(boolean available);
    }

    public MapUpdateChecker(UpdateListener listener, MapConfiguration configuration) {
        this.listener = listener;
        this.configuration = configuration;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return isUpdateAvailable();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        listener.onUpdateChecked(result);
    }

    private Boolean isUpdateAvailable() {
        String filePath = PrefsRegistry.getEventPrefs().getResString(R.string.MP_MAP_UPDATE_URL) + PrefsRegistry.getConfig().getAppId() + "/mapupdate.json";
        String mapUpdate = AppUtils.downloadString(filePath);

        if (mapUpdate == null) {
            return false;
        }
        int updateVersionNumber;
        try {

            // pro maps may have no entry in the update file
            if (configuration != null && MapConfiguration.MapTier.fromValue(configuration.typeKey) != MapConfiguration.MapTier.SimpleFest) {

                JSONObject updateJObj = new JSONObject(mapUpdate).optJSONObject(configuration.updateKey);

                if (updateJObj == null) {
                    return false;
                }

                updateVersionNumber = updateJObj.getInt("MapVersionNumber");

            } else { //basic maps

                // For SimpleFest maps a missing entry makes optJSONObject return null, and the
                // exception from getInt is caught below, so the result is false.
                updateVersionNumber = new JSONObject(mapUpdate).optJSONObject(this.configuration.updateKey).getInt("MapVersionNumber");

            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Strictly greater only: server version 5 against installed version 5 reports no update.
        return updateVersionNumber > this.configuration.getVersionNumber();
    }

}
