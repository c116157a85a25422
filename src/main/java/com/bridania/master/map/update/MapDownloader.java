/*
 * Fetches the shared mapupdate.json, and when its entry under the configuration's updateKey has a
 * MapVersionNumber above the installed one, downloads every zip listed under MapTileURLs into one
 * versioned folder. It then stores the new bounds, zoom, kml URLs, path and version, and copies
 * them to every stored configuration sharing both localKey and updateKey. onProgress is called
 * from the worker thread during tile downloads, while onDownloadComplete runs on the main thread.
 * An exception while downloading tiles, including a zip with no entries, stops before saveUpdate,
 * so the stored configuration keeps its old path.
 */
package com.bridania.master.map.update;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads new/updated map files.
 */
public class MapDownloader extends AsyncTask<Object, Object, Boolean>
{
	private static final String TAG = MapDownloader.class.getSimpleName();
    private MapConfiguration configuration;
	private DownloadListener listener;
	
	public interface DownloadListener {
        void onDownloadComplete();
        void onProgress(int percent); // An integer from 0 to 100, does NOT need to include '%' sign. 
    }

	@Override
	protected Boolean doInBackground(Object... requests) {
		return downloadMap();
	}
	
	@Override
    protected void onPostExecute(Boolean result) {
		
		if(listener != null) {
            result.booleanValue();
            listener.onDownloadComplete();
		}
    }
	
	public MapDownloader(final DownloadListener listener, MapConfiguration requested) {

		this.listener = listener;
        this.configuration = requested;
		
	}

	private Boolean downloadMap() {
		
		// Stays true when the server version is not newer, so false only reports a missing update
		// file, a missing entry or an exception.
		boolean downloaded = true;
		
		String filePath = PrefsRegistry.getEventPrefs().getResString(R.string.MP_MAP_UPDATE_URL) +
				PrefsRegistry.getConfig().getAppId() + "/mapupdate.json";

		String mapUpdate = AppUtils.downloadString(filePath);

		if(mapUpdate == null || "".equalsIgnoreCase(mapUpdate)){
			return false;
		}
		
		try{
			
			JSONObject updateJObj = new JSONObject(mapUpdate).optJSONObject(configuration.updateKey);

            if (updateJObj == null) {
                downloaded = false;
            } else {

                if (updateJObj != null) {

                    int updateVersionNumber = updateJObj.getInt("MapVersionNumber");

                    // Equal or lower versions leave everything as it is; for example, server
                    // version 3 against installed version 3 downloads nothing.
                    if (updateVersionNumber > configuration.getVersionNumber()) {

                        // MapTileURLs maps keys to zip URLs; each zip is downloaded and extracted.
                        JSONObject urls = updateJObj.getJSONObject("MapTileURLs");

                        //ensure if we have multiple zip files, they are unzipped into the same path
                        String path = downloadTiles(urls.keys(), urls, updateVersionNumber);

                        JSONObject configurationObject = updateJObj.getJSONObject("MapConfiguration");
                        double sw_latitude = configurationObject.getDouble("SWLat");
                        double sw_longitude = configurationObject.getDouble("SWLon");
                        double ne_latitude = configurationObject.getDouble("NELat");
                        double ne_longitude = configurationObject.getDouble("NELon");

                        // Without kmlURLs, updateKmlUrls keeps whatever value it already had.
                        if (!configurationObject.isNull("kmlURLs")) {
                            JSONArray kmlUrls = configurationObject.getJSONArray("kmlURLs");
                            configuration.updateKmlUrls = kmlUrls.toString();
                        }

                        configuration.updateZoom = configurationObject.getLong("InitialZoom");
                        configuration.setUpdateBounds(sw_latitude, sw_longitude, ne_latitude, ne_longitude);
                        configuration.updatePath = path;
                        configuration.updateVersionNumber = updateVersionNumber;
                        configuration.saveUpdate();

                        //copy the update to every stored map config with the same keys
                        for (MapConfiguration mapConfiguration : MapConfiguration.TABLE.queryAll()) {
                            if (mapConfiguration.localKey.equals(configuration.localKey) && mapConfiguration.updateKey.equals(configuration.updateKey)) {
                                mapConfiguration.updateZoom = configurationObject.getLong("InitialZoom");
                                mapConfiguration.setUpdateBounds(sw_latitude, sw_longitude, ne_latitude, ne_longitude);
                                // Copied from configuration's getKmlUrls rather than from the
                                // JSON, so configurations sharing the map keep the same kml list
                                // even when the update has no kmlURLs.
                                mapConfiguration.updateKmlUrls = configuration.getKmlUrls();
                                mapConfiguration.updatePath = path;
                                mapConfiguration.updateVersionNumber = updateVersionNumber;
                                mapConfiguration.saveUpdate();
                            }
                        }
                    }
                }
            }
			
		}catch (Exception e) {
			
			Log.e(TAG, "Error running update:", e);
			downloaded = false;
			
		}
		
		return downloaded;
	}
	
	/**
	 * Extracts every zip named in urls into one folder and returns that folder's path; a failed
	 * extraction throws to downloadMap, which then saves nothing.
	 */
	private String downloadTiles(Iterator<String> keys, JSONObject urls, int updateVersionNumber) throws Exception{
		
		String applicationPath = AppContext.context.getFilesDir().getAbsolutePath();
		int BUFF_SIZE = 2048;

        String filesPath = Environment.getDataDirectory().getAbsolutePath() +
                File.separator + configuration.appId + File.separator + configuration.localKey + "_v";

		// The version is part of the folder name, for example localKey "main" and version 4 end in
		// main_v4, so a new version never writes over the folder that the saved configuration
		// still points to.
		String fullPath = applicationPath + filesPath + updateVersionNumber;

		List<String> downloadUrl = new ArrayList<String>();
		
		while(keys.hasNext()){
			downloadUrl.add(keys.next());
		}
		//set first progress
		int percent = 0;
		if(listener != null) {
			listener.onProgress(percent);
		}
		for(int i=0;i<downloadUrl.size();i++){

			//set percent for the files
			percent = (int) (((float)i/(float)downloadUrl.size())*100);
			if(listener != null) {
				listener.onProgress(percent);
			}
			// For each URL in the JSON file,
			String key = downloadUrl.get(i);
			URL url = new URL(urls.getString(key));

            InputStream is;
            try {
                is = url.openStream();
            } catch(FileNotFoundException e) {
                Log.e(TAG, "File not on server!...", e);
				//continue to the next download
				continue;
            }
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry entry;
			boolean extracted = false;

			while ((entry = zis.getNextEntry()) != null) {

				String path = fullPath + File.separator + entry.getName();

				if(path.contains("MACOSX")){ // skip MACOSX entries
					continue;
				}

				File f = new File(path);

				// skip entries whose names would place them outside the map folder
				if (!f.getCanonicalPath().startsWith(new File(fullPath).getCanonicalPath() + File.separator)) {
					continue;
				}

				if(f.exists()){
					// Deleting first means a file left by an earlier run into the same version
					// folder is replaced rather than appended to.
					f.delete();
				}

				if (!entry.isDirectory()) {
					// Parent folders are created here because a zip may list a file before its
					// directory, or no directory entry at all.
					f.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(f);
					BufferedOutputStream dest = new BufferedOutputStream(fos, BUFF_SIZE);
					int count;
					byte data[] = new byte[BUFF_SIZE];

					while ((count = zis.read(data, 0, BUFF_SIZE)) != -1) {
						dest.write(data, 0, count);
					}
					dest.flush();
					dest.close();
				} else {
					f.mkdirs();
				}
				zis.closeEntry();
				extracted = true;
			}
			zis.close();
			// a download that is not a zip archive holds no entries; it must not replace the installed map
			if (!extracted) {
				throw new java.util.zip.ZipException("No map files in " + url);
			}
		}
		
		return fullPath;
	}

}
