/*
 * Reads a JSON array of KML URLs from the map configuration and starts one background task per URL
 * through AppUtils. Each task downloads and parses its KML into a layer bound to the shared map,
 * then adds it to the map in onPostExecute, which runs on the main thread. The tasks are
 * independent, so layers can appear in any order. One bad entry is skipped without stopping the
 * others.
 */
package com.bridania.master.map.pro.path;

import android.app.Activity;
import android.os.AsyncTask;

import com.bridania.master.map.pro.ProRootMapFragment;
import com.bridania.master.map.pro.fest.ProFestMapFragment;
import com.bridania.master.util.AppUtils;
import com.google.maps.android.data.kml.KmlLayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class ProPathMapFragment extends ProFestMapFragment {
	
	
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
 	   	// Set on every attach, so the provider always comes from the current host activity.
 	   	this.mapViewProvider = getActivityAs(ProRootMapFragment.MapViewProvider.class);
	}

	@Override
	public final void loadPathUrls(){
		String jsonString = this.mapConfiguration.getKmlUrls();
		JSONArray jsonArray = null;
		try {
			// If parsing fails, jsonArray stays null and no downloads start at all.
			jsonArray = new JSONArray(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		if(jsonArray != null){
			for(int i = 0; i < jsonArray.length(); i++) {
				try {
					// An entry that cannot be read is logged and skipped. Later entries still get
					// their own tasks.
					PathDownloadTask task = new PathDownloadTask(jsonArray.getString(i));
					AppUtils.executeAsyncTask(task);
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	
	private final class PathDownloadTask extends AsyncTask<Void, Void, KmlLayer>{
		String url;
		
		PathDownloadTask(String url){
			this.url = url;
		}
		@Override
		protected final KmlLayer doInBackground(Void... params) {
			return loadLayer();
		}
		
		@Override
		protected final void onPostExecute(KmlLayer layer) {
			super.onPostExecute(layer);
			// The layer is null after any failure or a detach. The map may also be gone by the
			// time a slow download finishes.
			if (layer != null && map != null){
				
				try {
					layer.addLayerToMap();
					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
			}			
		}
		
		private KmlLayer loadLayer() {
			KmlLayer layer;
			Activity activity = getActivity();
			// When the fragment is detached before the task runs, it returns null, and
			// onPostExecute then does nothing.
			if (activity == null) {
				return null;
			}
			try {
				URL downloadUrl = new URL(url);
				InputStream is = downloadUrl.openStream();
				// The stream is passed on and not closed here. The activity was read once above,
				// while the fragment was still attached.
				layer = new KmlLayer(map, is, activity.getApplicationContext());
			} catch (IOException e) {
				e.printStackTrace();
				// Both download and parse failures end up as a null layer, which onPostExecute
				// skips.
				layer = null;
			}catch (XmlPullParserException e){
				e.printStackTrace();
				layer = null;
			}

			return layer;
		}
	}
}
