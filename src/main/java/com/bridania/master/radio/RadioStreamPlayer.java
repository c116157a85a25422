/*
 * A process-wide radio player that streams a URL through one of two decoders, chosen by the
 * config's decoder mode, and fetches now-playing song details in the background. play toggles
 * between starting and stopping, and when no info URL or parsing is configured it records
 * StreamTitle metadata into songHistory. attachView hands in a UI callback that receives parsed
 * song updates and re-queues the next fetch while playback continues. A MediaPlayer with a
 * one-second progress timer, a call-state listener that halts playback during calls, and a
 * notification cancelled on stop all share the singleton's state.
 */
package com.bridania.master.radio;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.config.GlobalPrefs.RadioDecoderMode;
import com.bridania.master.config.GlobalPrefs.RadioParseMode;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.ImageCache;
import com.google.android.exoplayer2.f_2;
import com.google.android.exoplayer2.i.s;
import com.google.android.exoplayer2.k;
import com.google.android.exoplayer2.q;
import com.spoledge.aacdecoder.IcyURLStreamHandler;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class RadioStreamPlayer {

    private static final String TAG = RadioStreamPlayer.class.getSimpleName();

    /**
     * Overwritten by every getInstance call. The non-AAC path reads it when it first builds its
     * player, so getInstance must run before the first stream in that mode.
     */
    private static Context appContext;
    /**
     * Created eagerly when the class loads, which runs the constructor, including the global URL
     * handler setup, exactly once.
     */
    private static final RadioStreamPlayer INSTANCE = new RadioStreamPlayer();

    /**
     * Static, so the process holds at most one progress timer. Each teardown cancels, purges and
     * nulls it, and onPrepared does the same before creating a new one.
     */
    private static Timer progressTimer;
    private static TimerTask progressTask;

    private static int sessionCount = 0;

    public static RadioStreamPlayer getInstance(Context context) {
        appContext = context;
        return INSTANCE;
    }

    public interface SongChangeListener {
        void onSongChanged(String songName, String artistName, String albumName);
    }

    public interface SongInfoCallback {
        void onSongInfoUpdated(SongInfo songInfo, boolean ignore);
        void postRunnable(Runnable runnable);
    }

    private String streamTitle;
    private String streamArtist;
    private String streamAlbum;
    private String statusText;
    private String nowPlayingText;
    private String byText;

    private static ImageView artworkView = null;

    private static int selectedIndex = -1;

    /**
     * This class's own toggle state, separate from mediaPlayer.isPlaying. It is read and written
     * under the instance lock through isPlaying, play and stop.
     */
    private boolean playing = false;

    public boolean active = false;

    private q exoPlayer;

    /**
     * Newest song first: entries are inserted at index 0 and compared against index 0 to skip
     * repeats.
     */
    public ArrayList<SongInfo> songHistory = new ArrayList<>();

    private HashMap<String, Object> listenerMap = new HashMap<String, Object>();

    /**
     * Weak, so an attached view can be garbage-collected. It starts empty, so get returns null
     * until attachView is called.
     */
    private WeakReference<SongInfoCallback> viewCallback = new WeakReference<>(null);

    private NotificationManager notificationManager = null;
    private TelephonyManager telephonyManager = null;

    //Players
    private final MediaPlayer mediaPlayer;
    /**
     * Used when the decoder mode is AAC_DECODER; for any other mode exoPlayer plays the stream.
     */
    private final MultiPlayer aacPlayer;

    // 1. Create a default TrackSelector
    private com.google.android.exoplayer2.g.f.a_2 bandwidthMeter;
    private com.google.android.exoplayer2.g.h trackSelector;

    // 2. Create a default LoadControl
    private k loadControl;

    //Private constructor to prevent outside instantiation and enforce singleton
    private RadioStreamPlayer() {

        this.mediaPlayer = new MediaPlayer();
        this.aacPlayer = new MultiPlayer();

        bandwidthMeter = new com.google.android.exoplayer2.g.a_2.a_3();

        trackSelector = new com.google.android.exoplayer2.g.c_2(bandwidthMeter);

        loadControl = new com.google.android.exoplayer2.c_2();

        // At the natural end, the player is stopped and reset so it can take a new source. The
        // progress timer is torn down before completion is reported with reset true.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.stop();
                mediaPlayer.reset();

                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer.purge();

                    progressTimer = null;
                }

                if (progressTask != null) {
                    progressTask.cancel();
                }

                notifyListeners(NOTIFY_COMPLETED, true);
            }
        });

        // Once preparation finishes, playback starts and any earlier timer is replaced. The new
        // timer reports progress every second after a one-second delay, and then ready is
        // reported.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                //start playing
                mediaPlayer.start();

                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer.purge();

                    progressTimer = null;
                }

                if (progressTask != null) {
                    progressTask.cancel();
                }

                // A new TimerTask is needed each time because a cancelled task cannot be scheduled
                // again.
                progressTask = new TimerTask() {
                    @Override
                    public void run() {
                        notifyListeners(NOTIFY_PROGRESS, false);
                    }
                };

                progressTimer = new Timer();
                progressTimer.schedule(progressTask, 1000, 1000);

                notifyListeners(NOTIFY_READY, false);
            }
        });

        // URL.setURLStreamHandlerFactory may be set only once per JVM and throws an Error on a
        // second call, so the Throwable is caught to keep the constructor from failing.
        try {
            // Register a global URLStreamHander that can handle URL with scheme "icy" - like this the relative data of ICY URL will be loaded and the relative meta-data too
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    // Returning null for any other protocol leaves that protocol to the default
                    // handlers.
                    return "icy".equals(protocol) ? new IcyURLStreamHandler() : null;
                }
            });
        }
        catch(Throwable t) {
            new StringBuilder("Cannot set the ICY URLStreamHandler - maybe already set ? - ").append(t);
        }

    }

    /**
     * Acts on the MediaPlayer and the active flag only. It leaves aacPlayer, exoPlayer and the
     * playing flag alone; stop handles those.
     */
    public void reset() {
        mediaPlayer.reset();

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();

            progressTimer = null;
        }

        if (progressTask != null) {
            progressTask.cancel();
        }

        notifyListeners(NOTIFY_COMPLETED, true);

        active = false;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    /**
     * This is a toggle: when already playing, the call stops instead of starting and ignores url.
     * In both cases songHistory is cleared and a new AAC callback bound to listener replaces the
     * previous one, so listener must be non-null whenever AAC metadata arrives.
     */
    public synchronized void play(final Context context, String url, final SongChangeListener listener) {
        if(isPlaying()) {
            stop();

            playing = false;

        } else { 
            // A MediaPlayer still playing another source is reset and its timer stopped first, and
            // completion is reported with reset false.
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
        
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer.purge();
        
                    progressTimer = null;
                }
        
                if (progressTask != null) {
                    progressTask.cancel();
                }
        
                notifyListeners(NOTIFY_COMPLETED, false);
            }
            startStream(context, url);
        
            playing = true;
        }
        songHistory.clear();

        aacPlayer.setPlayerCallback(new PlayerCallback() {
            @Override
            public void playerStarted() {
            }

            @Override
            public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
            }

            // Every stop of the AAC decoder clears the notification.
            @Override
            public void playerStopped(int perf) {
                cancelNotification();
            }

            @Override
            public void playerException(Throwable t) {
            }

            @Override
            public void playerMetadata(String key, String value) {
                //Passthrough if we have no url set
                if(key != null && key.equals("StreamTitle") &&
                ( TextUtils.isEmpty(PrefsRegistry.getAccountPrefs().getResString(R.string.AP_RADIO_INFO_URL))
                || PrefsRegistry.getConfig().getRadioParseMode() == RadioParseMode.NONE)) {

                    // The StreamTitle value is passed whole as the song name, with artist and
                    // album null; for example, a title of Artist - Song is not split.
                    streamTitle = value;
                    listener.onSongChanged(value, null, null);

                    //Add to history if its different from the last song
                    if(songHistory.isEmpty() || !songHistory.get(0).song.equals(value)) {
                        songHistory.add(0, new SongInfo(value, null, null));
                    }
                }
                // Runs for every metadata key, so artist and album are cleared even when the title
                // is not taken over.
                streamArtist = "";
                streamAlbum = "";
            }

            @Override
            public void playerAudioTrackCreated(AudioTrack atrack) {
            }
        });
    }

    /**
     * The decoder is chosen from the config on each call. The AAC path hands the URL to playAsync.
     * The other path builds its player once and reuses it, then gives it a new media source built
     * from the parsed URL, a data source factory made from the context and package name, and an
     * extractor factory.
     */
    private synchronized void startStream(Context context, String url) {
        if(PrefsRegistry.getConfig().getRadioDecoderMode() == RadioDecoderMode.AAC_DECODER) {
            aacPlayer.playAsync(url);
        } else {
            // 3. Create the player
            if (exoPlayer == null) {
                exoPlayer = f_2.a(appContext, trackSelector, loadControl);
                exoPlayer.a(true);
            }

            // Instantiate the extractors.
            com.google.android.exoplayer2.h.k dataSourceFactory = new com.google.android.exoplayer2.h.k(context, s.a(context, context.getPackageName()));
            com.google.android.exoplayer2.c.c_2 extractorsFactory = new com.google.android.exoplayer2.c.c_2();

            com.google.android.exoplayer2.e.b_2 mediaSource = new com.google.android.exoplayer2.e.b_2(Uri.parse(url), dataSourceFactory, extractorsFactory);

            exoPlayer.a(mediaSource);
        }
    }

    /**
     * Does nothing unless play started a stream. It stops whichever decoder the config selects at
     * the time of this call, then clears the notification.
     */
    public synchronized void stop() {
        if(playing){
            if(PrefsRegistry.getConfig().getRadioDecoderMode() == RadioDecoderMode.AAC_DECODER) {
                aacPlayer.stop();
            } else {
                exoPlayer.a();
            }

            playing = false;

            cancelNotification();
        }
    }

    /**
     * Event codes passed to notifyListeners.
     */
    public static final int NOTIFY_READY = 0;
    public static final int NOTIFY_PROGRESS = 1;
    public static final int NOTIFY_COMPLETED = 2;

    /**
     * Returns at once when no listeners are stored; otherwise it visits each key. For progress,
     * the MediaPlayer position is converted from milliseconds to whole seconds, so 2750 ms gives
     * 2. Callers pass boolean literals, so reset is never null when unboxed.
     */
    private void notifyListeners(int what, Boolean reset) {
        if(listenerMap == null || listenerMap.isEmpty()) {
            if (what == NOTIFY_COMPLETED) {
                boolean resetSelected = reset.booleanValue();
            }

            return;
        }

        Iterator<String> iter = listenerMap.keySet().iterator();

        while(iter.hasNext()) {
            String key = iter.next();
            Object listener = listenerMap.get(key);

            switch(what) {
                case NOTIFY_READY:
                    break;
                case NOTIFY_PROGRESS:

                    int currentSecond = (mediaPlayer.getCurrentPosition()) / 1000;

                    break;
                case NOTIFY_COMPLETED:

                    boolean resetSelected = reset.booleanValue();

                    break;
                default:
                    //do nothing
            }
        }
    }

    /**
     * Cancels the notification with the fixed id 123. Until attachView has obtained the
     * NotificationManager, this does nothing.
     */
    private void cancelNotification() {
        if (notificationManager != null) notificationManager.cancel(123);
    }

    /**
     * The first call fetches the notification and telephony services from AppContext and registers
     * a call-state listener. For any state other than idle, that listener resets the MediaPlayer
     * and stops playback. Every call replaces the view callback and, unless the parse mode is
     * NONE, starts a fetch task.
     */
    public void attachView(SongInfoCallback callback) {
        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
            
            telephonyManager = ((TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE));
            
            telephonyManager.listen(new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    super.onCallStateChanged(state, incomingNumber);
                    if( state != TelephonyManager.CALL_STATE_IDLE ) {

                        reset();
                        stop();
                    }
                }
            }, PhoneStateListener.LISTEN_CALL_STATE);
        }

        this.viewCallback = new WeakReference<>(callback);

        if(PrefsRegistry.getConfig().getRadioParseMode() != RadioParseMode.NONE) {
            AppUtils.executeAsyncTask(new SongInfoFetchTask(), new Object[]{});
        }
    }

    /**
     * Fetches and parses the now-playing feed off the main thread, then publishes the result on
     * the main thread and re-queues itself.
     */
    final class SongInfoFetchTask extends AsyncTask<Object, Void, SongInfo> {

        @Override
        protected SongInfo doInBackground(Object[] params) {
            return fetchSongInfo();
        }

        @Override
        protected void onPostExecute(final SongInfo newSongInfo) {
            super.onPostExecute(newSongInfo);

            SongInfoCallback callback = viewCallback.get();

            // A null result, from a missing URL, an unopened stream or a parse failure, is
            // reported with ignore true. No follow-up task is posted, so the polling chain ends
            // here.
            if(newSongInfo == null) {
                if (callback != null) {
                    callback.onSongInfoUpdated(newSongInfo, true);
                }
            } else {
                //Check to see if we should ignore this update
                if(!"@nonmusic".equalsIgnoreCase(newSongInfo.album)) {
                    // ignore is true when the result matches the newest history entry on song,
                    // artist and album. With an empty history the comparison is against null,
                    // which gives false.
                    boolean ignore = newSongInfo.equals(songHistory.isEmpty() ? null : songHistory.get(0));

                    statusText = "Radio is playing";

                    nowPlayingText = "Now Playing on Radio";

                    byText = "by";

                    // History grows only while a view is attached.
                    if(!ignore && callback != null) {
                        songHistory.add(0, newSongInfo);
                    }
                    if(callback != null && isPlaying()) {
                        callback.onSongInfoUpdated(newSongInfo, ignore);
                    }
                }

                // Re-posting also happens for nonmusic results, so the poll continues while a view
                // is attached and playback runs; the callback decides when the runnable executes.
                if (callback != null && isPlaying()) {
                    callback.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.executeAsyncTask(new SongInfoFetchTask(), new Object[]{});
                        }
                    });
                }
            }
        }

        /**
         * Returns null when no info URL is configured, the stream cannot be opened, or the parser
         * throws.
         */
        private SongInfo fetchSongInfo() {
            SongInfo rv = null;

            String url = PrefsRegistry.getAccountPrefs().getResString(R.string.AP_RADIO_INFO_URL);
            if (url == null || url.isEmpty()) return null;

            InputStream stream = ImageCache.openUrlStream(url);
            if (stream == null) {
                return null;
            }

            NowPlayingParser parser = null;
            // OSL selects the alternate XML parser; DEFAULT and every other mode use
            // SongXmlParser.
            switch(PrefsRegistry.getConfig().getRadioParseMode()) {
                case DEFAULT:
                    parser = new SongXmlParser();
                    break;
                case OSL:
                    parser = new XmlNowPlayingParser();
                    break;
                default:
                    parser = new SongXmlParser();
            }

            try {
                rv = parser.parse(stream);

            } catch(Exception e) {
                e.printStackTrace();
            }

            return rv;
        }
    }

    /**
     * Returns an empty string whenever the info-URL feed supplies song details, which is exactly
     * when the StreamTitle passthrough is skipped. Otherwise it returns the last ICY title, which
     * is null before any title arrives.
     */
    public String getStreamTitle(){

        if(!TextUtils.isEmpty(PrefsRegistry.getAccountPrefs().getResString(R.string.AP_RADIO_INFO_URL))
        && PrefsRegistry.getConfig().getRadioParseMode() != RadioParseMode.NONE) {
            return "";
        } else return streamTitle;
    }

    /**
     * Value holder for one song. equals and hashCode compare song, artist and album only, ignoring
     * tag and the search URL.
     */
    public static final class SongInfo {
        public String tag = null;
        public String song;
        public String artist;
        public String album;
        public String iTunesUrl;

        public static SongInfo create(String song, String artist, String album) {
            return new SongInfo(song, artist, album);
        }

        SongInfo(String song, String artist, String album) {
            this.song = song;
            this.artist = artist;
            this.album = album;            

            // Built from the raw arguments before nulls are replaced, so the URL is null if either
            // artist or song is null. Spaces become plus signs: artist Some Band and song Blue Sky
            // give term=Some+Band+Blue+Sky.
            if(artist != null && song != null) {
                this.iTunesUrl = "http://itunes.apple.com/search?term=" +
                        artist.replaceAll(" ", "+") + "+" + song.replaceAll(" ", "+");
            } else {
                this.iTunesUrl = null;
            }

            // Nulls become empty strings, so equals and hashCode can call methods on every field
            // without null checks.
            this.song = this.song == null ? "" : this.song;
            this.artist = this.artist == null ? "" : this.artist;
            this.album = this.album == null ? "" : this.album;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof SongInfo)) return false;

            SongInfo rhs = (SongInfo) o;

            if (rhs == null) return true;

            return song.equals(rhs.song) &&
                    artist.equals(rhs.artist) &&
                    album.equals(rhs.album);
        }

        @Override
        public int hashCode() {
            // Sum of the three field hashes, which keeps it consistent with equals.
            return song.hashCode() + artist.hashCode() + album.hashCode();
        }

        @Override
        public String toString() {
            // Shows only tag and the search URL.
            return "{" + tag + ", " + iTunesUrl + "}";
        }
    }
}
