/*
 * Fetches SoundCloud resolve API responses on the AsyncTask thread pool and turns their streamable
 * tracks into Track objects. resolveTracks and checkStreamable each build a resolve URL with the
 * configured client id, run a ResolveTask, and parse the response in its callback, which
 * onPostExecute runs on the main thread. A missing response or unparsable top-level JSON ends in
 * onFailure or a false result.
 */
package com.bridania.master.soundcloud;

import android.os.AsyncTask;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.radio.Track;
import com.bridania.master.util.AppUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Resolves Soundcloud track infos from Soundcloud URLs or user names.
 *
 */
public class SoundCloudTracks {
  public static final String TAG = SoundCloudTracks.class.getSimpleName();

  /**
   * clientIdQuery starts a query string for URLs with none, such as the track stream URLs;
   * clientIdParam extends the resolve URL, which already has ?url=.
   */
  public static final String clientIdQuery = "?client_id=" + PrefsRegistry.getConfig().getResString(R.string.GP_KEYS_SOUNDCLOUD_CLIENT_ID);
  public static final String clientIdParam = "&client_id=" + PrefsRegistry.getConfig().getResString(R.string.GP_KEYS_SOUNDCLOUD_CLIENT_ID);
  private static final String apiUrl = PrefsRegistry.getConfig().getResString(R.string.GP_SOUNDCLOUD_API_URL);

  /**
   * Downloads the text at url in the background and hands it, or null when no stream could be
   * opened, to the callback.
   */
  private static final class ResolveTask extends AsyncTask<Void, Void, String> {

    private String url;
    private ResultCallback callback;

    interface ResultCallback {
      void onResult(String result);
    }

    @Override
    protected final String doInBackground(Void[] params) {
      InputStream is = AppUtils.openConnectionStream(url);
      if (is != null) {
        return AppUtils.readText(is);
      }
      return null;
    }

    @Override
    protected final void onPostExecute(String result) {
      callback.onResult(result);
    }

    ResolveTask(String url, ResultCallback callback) {
      this.url = url;
      this.callback = callback;
    }
  }

  public interface TracksCallback {
    void onTracks(ArrayList<Track> tracks);
    void onFailure();
  }

  public interface BooleanCallback {
    void onResult(boolean result);
  }

  /**
   * Input containing soundcloud.com is resolved as a full URL whose JSON object holds a tracks
   * array; anything else is taken as a user name and its tracks URL is resolved to a JSON array.
   */
  public static void resolveTracks(String username, final TracksCallback callback) {
    String resolveUrl;

    if(username.contains("soundcloud.com")){
      resolveUrl = apiUrl + "/resolve.json?url=" + username + clientIdParam;
      ResolveTask task = new ResolveTask(resolveUrl, new ResolveTask.ResultCallback() {
        @Override
        public final void onResult(String result) {
          if (result != null) {
            try {
              JSONObject json = new JSONObject(result);
              ArrayList<Track> tracks = parseTracks(json.getJSONArray("tracks"));
              callback.onTracks(tracks);
              // Returning here keeps a parsed result from also reaching onFailure below.
              return;
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          callback.onFailure();
        }
      });
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }else{
      resolveUrl = apiUrl + "/resolve.json?url=http://soundcloud.com/" + username + "/tracks" + clientIdParam;
      ResolveTask task = new ResolveTask(resolveUrl, new ResolveTask.ResultCallback() {
        @Override
        public final void onResult(String result) {
          if (result != null) {
            try {
              JSONArray array = new JSONArray(result);
              ArrayList<Track> tracks = parseTracks(array);
              callback.onTracks(tracks);
              return;
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          callback.onFailure();
        }
      });
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

  }

  /**
   * Keeps only entries with streamable true. The whole loop shares one try, so a malformed entry
   * stops parsing and the tracks gathered before it are still returned.
   */
  private static ArrayList<Track> parseTracks(JSONArray array) {
    ArrayList<Track> tracks = new ArrayList<Track>();

    try {
      for (int i = 0; i < array.length(); i++) {
        JSONObject json = array.getJSONObject(i);

        if (json.getBoolean("streamable")) {
          Track track = new Track();
          track.duration = json.getLong("duration");
          track.title = json.getString("title");
          // The stream URL gets the client id as its query string.
          track.streamUrl = json.getString("stream_url") + clientIdQuery;
          // artwork_url fills both the album art and image URLs.
          track.albumArtUrl = json.getString("artwork_url");
          track.imageUrl = json.getString("artwork_url");
          track.artistName = json.getJSONObject("user").getString("username");
          tracks.add(track);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return tracks;
  }

  /**
   * Checks whether the given user has at least one streamable track.
   */
  public static void checkStreamable(String username, final BooleanCallback callback) {
    // Always treats the input as a user name; the result is true only if at least one streamable
    // track parses, and false on a missing response or JSON error.
    String resolveUrl = apiUrl + "/resolve.json?url=http://soundcloud.com/" + username + "/tracks" + clientIdParam;
    ResolveTask task = new ResolveTask(resolveUrl, new ResolveTask.ResultCallback() {
      @Override
      public final void onResult(String result) {
        boolean streamable = false;
        if (result != null) {
          try {
            JSONArray array = new JSONArray(result);
            ArrayList<Track> tracks = parseTracks(array);
            if (tracks.size() > 0) {
              streamable = true;
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        callback.onResult(streamable);
      }
    });
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }
}
