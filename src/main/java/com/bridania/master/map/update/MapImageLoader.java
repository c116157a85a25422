/*
 * Checks a remote JSON manifest for a newer map image and, if it finds one, downloads it off the
 * main thread, decodes it at reduced size and caches it as a PNG. It then records the new version
 * and path in the MapConfiguration. The listener receives the bitmap on the main thread, or null
 * when nothing new was stored. SkipInputStream wraps the download so the decoder's skip calls
 * advance fully.
 */
package com.bridania.master.map.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.util.AppUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class MapImageLoader extends AsyncTask<Object, Object, Bitmap>
{
	private static final String TAG = MapImageLoader.class.getSimpleName();
	/**
	 * Shared by every instance; set only after an image has been written to the cache.
	 */
	private static boolean imageCached = false;
	
	private ImageListener listener;
	private Context context;
    private MapConfiguration configuration;
	
	public interface ImageListener {
        public void onImageLoaded(Bitmap result);
    }
	
	public MapImageLoader(final Context ctx, ImageListener listener, MapConfiguration configuration) {

		this.listener = listener;
		this.context = ctx;
        this.configuration = configuration;
	}
	
	@Override
	protected Bitmap doInBackground(Object... params) {
	
		return downloadImage();
		
	}
	
	@Override
    protected void onPostExecute(Bitmap bmp) {

		listener.onImageLoaded(bmp);
	}
	
	/**
	 * Returns null when the manifest fails to download, a JSON key is missing, the version is not
	 * newer, decoding fails or an IOException is caught.
	 */
	private Bitmap downloadImage(){
		Bitmap bitmap = null;
		String filePath = PrefsRegistry.getEventPrefs().getResString(R.string.MP_MAP_UPDATE_URL) + String.valueOf(PrefsRegistry.getConfig().getAppId()) +"/mapupdate.json";
		String mapUpdate = AppUtils.downloadString(filePath);
		
		if(mapUpdate != null){
			
			try{
			
				JSONObject updateJObj = new JSONObject(mapUpdate).getJSONObject(configuration.updateKey);

                int updateVersionNumber = updateJObj.getInt("MapVersionNumber");

                // Only a strictly greater version triggers a download; manifest 5 against local 5
                // returns null.
                if (updateVersionNumber > configuration.getVersionNumber()) {

                    String url = updateJObj.getString("SingleImageUrl");
                    String mapPathKey = configuration.localKey;
                    File cacheDir = new File(context.getCacheDir() + File.separator + "maps" + File.separator +
                            PrefsRegistry.getConfig().getAppId() + File.separator + "basic" + File.separator + mapPathKey);

                    // Despite its name, cacheDir is the target file, so only its parent
                    // directories are created.
                    if (!cacheDir.exists()) {
                        cacheDir.getParentFile().mkdirs();
                        cacheDir.createNewFile();
                    }

                    String path = cacheDir.getAbsolutePath();

                    BitmapFactory.Options options = new BitmapFactory.Options();

                    // Halves each dimension, so a 2048x2048 source decodes to 1024x1024 and uses a
                    // quarter of the memory.
                    options.inSampleSize = 2;

                    InputStream stream = AppUtils.downloadStream(url);
                    // A null stream makes decodeStream return null, so nothing is written.
                    InputStream is = stream != null ? new SkipInputStream(stream) : null;

                    Bitmap downloaded = BitmapFactory.decodeStream(is, null, options);

                    // The file and configuration change only after a successful decode, so a
                    // failed download keeps the previous cached map and version.
                    if (downloaded != null) {

                        FileOutputStream fos = new FileOutputStream(cacheDir);
                        BufferedOutputStream dest = new BufferedOutputStream(fos);
                        downloaded.compress(Bitmap.CompressFormat.PNG, 100, dest);
                        dest.flush();
                        dest.close();

                        imageCached = true;
                        configuration.updateVersionNumber = updateVersionNumber;
                        configuration.updatePath = path;
                        configuration.saveUpdate();
                        bitmap = downloaded;
                    }
                }
                }catch(JSONException e){

                    e.printStackTrace();

                }catch(MalformedURLException e1){

                    e1.printStackTrace();

                }catch(IOException e2){

                    e2.printStackTrace();

                }
		}
		return bitmap;
	}
	
	static final class SkipInputStream extends FilterInputStream {
		
		public SkipInputStream(InputStream in) {
			super(in);
		}

		// keeps skipping until n bytes are skipped, reading a byte when the stream skips none
		@Override
		public final long skip(long n) throws IOException {
			long total = 0;
			while (total < n) {
				long cur = in.skip(n - total);
				if (cur == 0) {
					// A successful read counts as one skipped byte; at end of stream it returns
					// fewer than n.
					if (read() < 0) {
						return total;
					}
					cur = 1;
				}
				total += cur;
			}
			return total;
		}
		
	}
}
