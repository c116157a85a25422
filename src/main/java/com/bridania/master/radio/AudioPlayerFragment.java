/*
 * Drives a separate playback service and mirrors its state in the player UI. On resume it
 * registers a PlayerBroadcastManager and asks whether the player is initialized.
 * onInitializationChecked then loads a fresh playlist, reuses the running track list, or resets
 * the player first. Loaded tracks go to the service through the manager and into a
 * TrackListAdapter, while callbacks such as onTrackUpdated and onPositionChanged refresh titles,
 * times, the seek bar and the selected row. Seek, next, previous and row picks reach
 * AudioPlayerService as intents with action strings, and failures go to the hosting activity as
 * HTTP-style codes.
 */
package com.bridania.master.radio;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.radio.spotify.SpotifyApiHelper;
import com.bridania.master.soundcloud.SoundCloudTracks;
import com.bridania.master.view.FestImageView;
import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AudioPlayerFragment extends Fragment implements PlayerBroadcastManager.PlayerEventListener {
    private RecyclerView recyclerView;
    private TrackListAdapter trackAdapter;

    private ImageView headerImage;

    private TextView trackTitle;
    private TextView artistName;
    private TextView startingTime;
    private TextView endingTime;

    private FestImageView playPauseButton;
    private FestImageView nextButton;
    private FestImageView previousButton;
    private SeekBar seekBar;

    /**
     * Both listeners are the hosting activity, set in onAttach. They must be set before any
     * playlist callback fires.
     */
    PlaybackErrorListener errorListener;
    SpotifyAuthFailedListener authListener;
    /**
     * Created at the end of onViewCreated. The click handlers use its context to start the
     * service.
     */
    PlayerBroadcastManager playbackController;

    private ArrayList<Track> tracks;
    private int playerType;
    private String playbackData;
    /**
     * Read from preferences in onViewCreated. When false, type-0 playlists are filtered to
     * previewable tracks and shown as 30-second tracks.
     */
    boolean premium = false;
    /**
     * Index of the track the service reports as current. A row click compares against it to choose
     * between switching tracks and calling play.
     */
    int currentTrack = 0;
    /**
     * True while the user drags the seek bar and for 300 ms after release. onPositionChanged skips
     * its updates while this is set.
     */
    private boolean seeking = false;

    public static AudioPlayerFragment newInstance(int type, String data) {
        AudioPlayerFragment f = new AudioPlayerFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("data", data);

        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.audio_player_fragment, parent, false);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        playerType = getArguments().getInt("type");
        playbackData = getArguments().getString("data");

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager lm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lm);

        DefaultItemAnimator changeAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(changeAnimator);

        headerImage = (ImageView) v.findViewById(R.id.header_image);

        trackTitle = (TextView) v.findViewById(R.id.track_title);
        artistName = (TextView) v.findViewById(R.id.artist_name);

        seekBar = (SeekBar) v.findViewById(R.id.seekbar);

        startingTime = (TextView) v.findViewById(R.id.starting_time);
        endingTime = (TextView) v.findViewById(R.id.ending_time);

        playPauseButton = (FestImageView) v.findViewById(R.id.radio_play_pause);
        nextButton = (FestImageView) v.findViewById(R.id.radio_next);
        previousButton = (FestImageView) v.findViewById(R.id.radio_previous);

        ImageView down = (ImageView) v.findViewById(R.id.down);
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        ImageView playerLogo = (ImageView) v.findViewById(R.id.player_logo);
        if (playerType == 0) {
            playerLogo.setImageResource(R.drawable.spotify_nav_ic);
        } else {
            playerLogo.setImageResource(R.drawable.soundcloud_nav_ic);
        }

        seekBar.setPadding(0, 0, 0, 0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the start-time label here. Programmatic progress changes
                // from onPositionChanged set the label themselves.
                if (fromUser) {
                    startingTime.setText(formatTime(seekBar.getProgress()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The chosen position in milliseconds goes to the service under the action
                // user_change_position. The bar's maximum is set in onTrackUpdated from the track
                // duration.
                Intent intent = new Intent(playbackController.context, AudioPlayerService.class);
                intent.setAction("user_change_position");
                Bundle extras = new Bundle();
                extras.putInt("current_position", seekBar.getProgress());
                intent.putExtras(extras);
                playbackController.context.startService(intent);

                // Keeping seeking true for 300 ms after release means onPositionChanged ignores
                // position updates that arrive in that window.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        seeking = false;
                    }
                }, 300);
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playbackController.play();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(playbackController.context, AudioPlayerService.class);
                intent.setAction("next");
                playbackController.context.startService(intent);
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(playbackController.context, AudioPlayerService.class);
                intent.setAction("prev");
                playbackController.context.startService(intent);
            }
        });

        // Created last. Registration and the initialization check happen in onResume, not here.
        playbackController = new PlayerBroadcastManager(getActivity(), this);

        premium = PrefsRegistry.getAppPrefs().isSpotifyPremium();
    }

    /**
     * Fetches tracks for the stored data string, through SpotifyApiHelper for type 0 and through
     * SoundCloudTracks.resolveTracks otherwise. Results reach loadTracks with shouldPlay true,
     * which starts foreground playback.
     */
    private void loadPlaylist() {
        int type = playerType;
        String uri = playbackData;
        if (type == 0) {
            final SpotifyApiHelper.PlaylistCallback cb = new SpotifyApiHelper.PlaylistCallback() {
                @Override
                public void onSuccess(Playlist playlist) {
                    // An empty playlist reports 401, which the error screen shows as the no-tracks
                    // panel.
                    if (playlist.tracks.size() == 0) {
                        errorListener.onPlaybackError(HttpURLConnection.HTTP_UNAUTHORIZED);
                    } else {
                        if (!premium) {
                            // Without premium only tracks that have a preview can be played
                            ArrayList<Track> previewableTracks = new ArrayList<>();

                            for (Track t : playlist.tracks) {
                                // Drops tracks whose previewUrl is the text "null". previewUrl
                                // itself must not be a null reference, or this call throws.
                                // Example: 10 tracks with 3 such values leave 7; if all 10 have
                                // it, 402 shows the no-preview panel.
                                if (!t.previewUrl.equals("null")) {
                                    previewableTracks.add(t);
                                }
                            }
                            playlist.tracks = previewableTracks;

                            if (playlist.tracks.size() == 0) {
                                errorListener.onPlaybackError(HttpURLConnection.HTTP_PAYMENT_REQUIRED);
                                return;
                            }
                        }

                        loadTracks(playlist.tracks, true);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    switch (errorCode) {
                        // 401 means the stored token was rejected, so the activity restarts login.
                        // Every other code shows the generic panel.
                        case HttpURLConnection.HTTP_UNAUTHORIZED:
                            authListener.onSpotifyAuthFailed();
                            break;
                        default: {
                            errorListener.onPlaybackError(HttpURLConnection.HTTP_FORBIDDEN);
                            break;
                        }
                    }
                }
            };

            SpotifyApiHelper.loadPlaylist(getContext(), uri, cb);
        } else {
            SoundCloudTracks.TracksCallback cb = new SoundCloudTracks.TracksCallback() {
                @Override
                public void onTracks(ArrayList<Track> tracks) {
                    if (tracks.size() == 0) {
                        errorListener.onPlaybackError(HttpURLConnection.HTTP_UNAUTHORIZED);
                    } else {
                        loadTracks(tracks, true);
                    }
                }

                @Override
                public void onFailure() {
                    errorListener.onPlaybackError(HttpURLConnection.HTTP_FORBIDDEN);
                }
            };

            SoundCloudTracks.resolveTracks(uri, cb);
        }
    }

    /**
     * Does nothing when the fragment is detached or trax is null. Otherwise it stores the list and
     * builds the row adapter. With shouldPlay true, the list goes to the service for new
     * foreground playback; with false, it only asks the manager for a player view update, as when
     * the service already holds these tracks.
     */
    private void loadTracks(ArrayList<Track> trax, boolean shouldPlay) {
        if (getActivity() != null && trax != null) {
            tracks = trax;
            if (shouldPlay) {
                if (getActivity() != null) {
                    playbackController.startForegroundPlayback(premium, playerType, playbackData, trax);
                }
            } else {
                playCurrentTracks();
            }

            // The adapter is rebuilt on each load. onTrackUpdated writes its selectedPosition and
            // showNowPlayingIcon, so it relies on this having run first.
            trackAdapter = new TrackListAdapter(getActivity().getApplicationContext(), trax, new TrackListAdapter.TrackClickListener() {
                @Override
                public void onItemClicked(int position) {
                    // A different row sends play_track with its index. The current row makes the
                    // same play call as the play/pause button.
                    if (currentTrack != position) {
                        currentTrack = position;

                        Intent intent = new Intent(playbackController.context, AudioPlayerService.class);
                        intent.setAction("play_track");
                        Bundle extras = new Bundle();
                        extras.putInt("track_index", position);
                        intent.putExtras(extras);
                        playbackController.context.startService(intent);
                    } else {
                        playbackController.play();
                    }
                }
            });
            recyclerView.setAdapter(trackAdapter);
        }
    }

    private void playCurrentTracks() {
        // Skipped until a track list is loaded.
        if (tracks != null) {
            playbackController.requestPlayerViewUpdate();
        }
    }

    /**
     * Formats milliseconds as minutes and seconds, each taken modulo 60, with the minutes
     * space-padded to two places. Example: 125000 gives " 2:05", and 3725000 (1 h 2 min 5 s) also
     * gives " 2:05" because hours are dropped.
     */
    public static String formatTime(long duration) {
        return String.format("%2d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1)
        );
    }

    @Override
    public final void onPlayerInitialized() {
        playCurrentTracks();
    }

    @Override
    public final void onPlayerDestroyed() {

    }

    @Override
    public final void onTrackUpdated(int index, String identifier, int artId, String title, String artistName, String imageUrl, long duration, int currentPosition, boolean isPlaying) {
        // Requires tracks and trackAdapter from loadTracks, with index inside tracks. The
        // broadcast duration is only tested for zero. When it is nonzero and the type is not 0 or
        // premium is set, the stored track's duration is used; otherwise the seek bar and end time
        // use 30000 ms. Example: type 0 without premium shows " 0:30" whatever the track length.
        currentTrack = index;
        // Non-premium Spotify playback is limited to 30 second previews
        duration = duration != 0 && (playerType != 0 || premium) ? tracks.get(currentTrack).duration : 30000;

        int selectedIndex = currentTrack;
        // Picasso loads the art into the header asynchronously. The null callback means load
        // failures are not reported.
        Picasso.with(getContext()).load(imageUrl).into(headerImage, null);

        trackTitle.setText(title);
        this.artistName.setText(artistName);

        String durationText = formatTime(duration);
        seekBar.setMax((int) duration);
        endingTime.setText(durationText);
        startingTime.setText(formatTime(currentPosition));
        seekBar.setProgress(currentPosition);

        if (isPlaying) {
            playPauseButton.setImageResource(R.drawable.radio_pause_btn);
        } else {
            playPauseButton.setImageResource(R.drawable.radio_play_btn);
        }

        // The list is fully rebound on each update so that the highlighted row and the now-playing
        // icon follow the service.
        trackAdapter.selectedPosition = selectedIndex;
        trackAdapter.showNowPlayingIcon = isPlaying;
        trackAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onInitializationChecked(boolean initialized, int intentType, String intentData, ArrayList<Track> intentTracks) {
        // There are three outcomes. With no running player, the playlist is loaded. A running
        // player with a different data string or type is reset, and onResetComplete then loads the
        // playlist. A matching player reuses intentTracks without restarting playback. intentData
        // must be non-null when initialized is true.
        if (!initialized) {
            loadPlaylist();
        } else {
            if (!intentData.equals(playbackData) || playerType != intentType) {
                playbackController.sendResetPlayer();
            } else {
                loadTracks(intentTracks, false);
            }
        }

        // Runs in every branch, so the notification is removed while this screen is visible and
        // shown again from onPause.
        Intent intent = new Intent(playbackController.context, AudioPlayerService.class);
        intent.setAction("remove_notification");
        playbackController.context.startService(intent);
    }

    @Override
    public final void onResetComplete() {
        loadPlaylist();
    }

    @Override
    public final void onPositionChanged(int position) {
        if (!seeking) {
            startingTime.setText(formatTime(position));
            seekBar.setProgress(position);
        }
    }

    @Override
    public final void onLoginError() {
        // 404 makes the error screen clear the stored token and premium flag for type 0.
        errorListener.onPlaybackError(HttpURLConnection.HTTP_NOT_FOUND);
    }

    @Override
    public final void onPermissionError(String msg) {
        // The dialog's only button does nothing beyond dismissing it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.playback_error_message)).setMessage(msg).setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration pairs with unregister in onPause, so broadcasts reach this fragment only
        // while it is resumed.
        if (playbackController != null) {
            playbackController.register();
            playbackController.sendCheckIfInitialized();
        }
    }

    @Override
    public void onPause() {
        // A notification is shown only once a track list is loaded, and before the manager is
        // unregistered.
        if (tracks != null) {
            playbackController.showNotification();
        }

        if (playbackController != null) {
            playbackController.unregister();
        }
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity must implement both listener interfaces, or attaching fails with
        // ClassCastException.
        try {
            authListener = (SpotifyAuthFailedListener) activity;
            errorListener = (PlaybackErrorListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SpotifyAuthFailedListener");
        }
    }

    public interface SpotifyAuthFailedListener {
        void onSpotifyAuthFailed();
    }

    public interface PlaybackErrorListener {
        void onPlaybackError(int errorCode);
    }
}
