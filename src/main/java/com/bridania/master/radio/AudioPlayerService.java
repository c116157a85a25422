/*
 * Runs radio playback as a started service that is driven by intent actions in onStartCommand and
 * reports back to the UI through local broadcasts. A "start_foreground" intent stores the
 * playlist, player type, data and premium flag, then creates a PlaybackControl whose callbacks
 * come back to this class. Later actions select tracks by index into that playlist and pass their
 * URLs to the controller. On a track change the service logs an analytics event, refreshes the
 * foreground notification when it is enabled, and broadcasts the player view. A Handler loop
 * broadcasts the playback position every 250 ms, and resetPlayer clears the state and stops the
 * service.
 */
package com.bridania.master.radio;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bridania.master.analytics.AnalyticsTracker;
import com.imaging.loader.BitmapTarget;
import com.imaging.loader.ImageLoader;

import java.util.ArrayList;

public class AudioPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener, PlaybackControl.PlaybackListener {

    /**
     * Set from intent extras and set to null by resetPlayer; currentIndex points into it, and the
     * methods that check it for null do nothing after a reset.
     */
    public ArrayList<Track> playlist;
    private PlaybackControl player;
    /**
     * Becomes true only in onStarted, once the controller has finished initializing, and false
     * again in resetPlayer; "check_if_initialized" reports its value.
     */
    private boolean initialized = false;
    /**
     * Set by the first run of the position loop, so later calls to startPositionUpdates return
     * without starting another loop.
     */
    private boolean positionUpdating = false;
    /**
     * Gate for showNotification: true only between "show_notification" and "remove_notification",
     * so track changes redraw the notification only while it is meant to be visible.
     */
    private boolean notificationShown = false;
    private String playerData;
    /**
     * playerType 0 together with isPremiumUser selects the premium controller and each track's
     * premiumUri; any other combination uses the local controller and streamUrl.
     */
    private int playerType, currentIndex;
    private boolean isPremiumUser;

    /**
     * Returns null because clients reach the service through start intents and broadcasts, never
     * by binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Builds the small and expanded custom layouts, points their buttons back at this service's
     * own actions, and posts the result with startForeground. It does nothing unless
     * notificationShown is set. Exceptions are caught and printed, so a failure here leaves
     * playback running without a notification.
     */
    private void showNotification(String trackName, String artistName, String albumArtUri, boolean isPlaying) {
        if (notificationShown) {
            try {
                //Construct the remote views for both small and expanded notification layouts
                final RemoteViews contentView = new RemoteViews(getPackageName(), com.bridania.master.R.layout.radio_player_notification_layout);
                final RemoteViews expandedView = new RemoteViews(getPackageName(), com.bridania.master.R.layout.radio_player_notification_expanded_layout);

                //Create activity to be opened when the user presses the notification
                Intent openPlayerActivity = new Intent(AudioPlayerService.this, AudioPlayerActivity.class);
                Bundle extras = new Bundle();
                extras.putInt("type", playerType);
                extras.putString("data", playerData);
                openPlayerActivity.putExtras(extras);
                openPlayerActivity.setAction("main");
                openPlayerActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent, so
                // tapping the notification opens the player with the current type and data.
                PendingIntent openPlayerIntent = PendingIntent.getActivity(getApplicationContext(), 0, openPlayerActivity, PendingIntent.FLAG_UPDATE_CURRENT);

                //Construct action buttons in notification
                Intent prev = new Intent(this, getClass());
                prev.setAction("prev");
                PendingIntent prevIntent = PendingIntent.getService(this, 0, prev, 0);

                Intent play = new Intent(this, getClass());
                play.setAction("play");
                PendingIntent playIntent = PendingIntent.getService(this, 0, play, 0);

                Intent next = new Intent(this, getClass());
                next.setAction("next");
                PendingIntent nextIntent = PendingIntent.getService(this, 0, next, 0);

                Intent dismiss = new Intent(this, getClass());
                dismiss.setAction("stop_foreground");
                PendingIntent dismissIntent = PendingIntent.getService(this, 0, dismiss, 0);

                contentView.setOnClickPendingIntent(com.bridania.master.R.id.status_bar_play, playIntent);
                expandedView.setOnClickPendingIntent(com.bridania.master.R.id.status_bar_play, playIntent);
                contentView.setOnClickPendingIntent(com.bridania.master.R.id.status_bar_next, nextIntent);
                expandedView.setOnClickPendingIntent(com.bridania.master.R.id.status_bar_next, nextIntent);
                contentView.setOnClickPendingIntent(com.bridania.master.R.id.status_bar_prev, prevIntent);
                expandedView.setOnClickPendingIntent(com.bridania.master.R.id.status_bar_prev, prevIntent);
                contentView.setOnClickPendingIntent(com.bridania.master.R.id.status_bar_collapse, dismissIntent);
                expandedView.setOnClickPendingIntent(com.bridania.master.R.id.status_bar_collapse, dismissIntent);

                //Set UI elements
                if (isPlaying) {
                    contentView.setImageViewResource(com.bridania.master.R.id.status_bar_play, com.bridania.master.R.drawable.notification_player_pause);
                    expandedView.setImageViewResource(com.bridania.master.R.id.status_bar_play, com.bridania.master.R.drawable.notification_player_pause);
                } else {
                    contentView.setImageViewResource(com.bridania.master.R.id.status_bar_play, com.bridania.master.R.drawable.notification_player_play);
                    expandedView.setImageViewResource(com.bridania.master.R.id.status_bar_play, com.bridania.master.R.drawable.notification_player_play);
                }

                contentView.setTextViewText(com.bridania.master.R.id.status_bar_track_name, trackName);
                expandedView.setTextViewText(com.bridania.master.R.id.status_bar_track_name, trackName);
                contentView.setTextViewText(com.bridania.master.R.id.status_bar_artist_name, artistName);
                expandedView.setTextViewText(com.bridania.master.R.id.status_bar_artist_name, artistName);

                final Notification notification = new NotificationCompat.Builder(this)
                        .setContent(contentView)
                        .setCustomBigContentView(expandedView)
                        .setSmallIcon(com.bridania.master.R.drawable.status_bar_audio_ic)
                        .setContentIntent(openPlayerIntent)
                        .build();

                // Marks the notification ongoing so the user cannot swipe it away; it goes away
                // only through the collapse button or stopForeground.
                notification.flags = Notification.FLAG_ONGOING_EVENT;

                // Posting under the same id 101 each time replaces the previous notification
                // instead of adding a new one.
                startForeground(101, notification);

                // An empty URI skips loading and keeps the layout's own album image; a null URI
                // would throw here and be caught below, after the notification has already been
                // posted.
                if (!albumArtUri.isEmpty()) {
                    ImageLoader.with(this).load(albumArtUri).placeholder(com.bridania.master.R.drawable.album_default).into(new BitmapTarget() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            contentView.setImageViewBitmap(com.bridania.master.R.id.status_bar_album_art, bitmap);
                            expandedView.setImageViewBitmap(com.bridania.master.R.id.status_bar_album_art, bitmap);
                            startForeground(101, notification);
                        }

                        @Override
                        public void onBitmapFailed() {

                        }
                    });
                }

            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes trackToPlay current and loads its URL; nothing happens when there is no playlist or
     * audio focus is refused. trackToPlay must be a valid index, because playlist.get throws
     * otherwise.
     */
    private void playTrack(int trackToPlay) {
        if (playlist != null && requestAudioFocus() != AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            currentIndex = trackToPlay;

            // The loop starts before the URL is set; it only broadcasts positions once
            // player.prepared is true.
            startPositionUpdates();
            if (playerType == 0 && isPremiumUser) {
                player.setStreamUrl(playlist.get(trackToPlay).premiumUri);
            } else {
                player.setStreamUrl(playlist.get(trackToPlay).streamUrl);
            }

            Track track = playlist.get(currentIndex);
            logPlay(track.artistName, track.title);
            // Passes player.prepared as the playing state, which chooses the notification's play
            // or pause icon.
            showNotification(track.title, track.artistName, track.imageUrl, player.prepared);
            broadcastPlayerView();
        }
    }

    /**
     * Advances only while a later track exists. With 3 tracks, currentIndex 2 does nothing, while
     * currentIndex 1 moves to 2 and plays it.
     */
    private void playNext() {
        if (playlist != null) {
            if (currentIndex < playlist.size() - 1) {
                currentIndex++;
                playTrack(currentIndex);
            }
        }
    }

    private void pausePlayback() {
        player.start();
        if (playlist != null) {
            Track track = playlist.get(currentIndex);
            logPlay(track.artistName, track.title);
            showNotification(track.title, track.artistName, track.imageUrl, player.prepared);
            broadcastPlayerView();
        }
    }

    /**
     * Asks for lasting focus on the music stream with this service as the listener, so focus
     * changes arrive in onAudioFocusChange; callers go on unless the result is
     * AUDIOFOCUS_REQUEST_FAILED.
     */
    private int requestAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return audioManager.requestAudioFocus(AudioPlayerService.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Sends the label as "artist - title"; for example, artist "A" and title "B" give "A - B".
     */
    private void logPlay(String artist, String title) {
        AnalyticsTracker.trackEventWithLabel(this, getString(com.bridania.master.R.string.analytics_category_radio), getString(com.bridania.master.R.string.analytics_action_listened), artist + " - " + title);
    }

    /**
     * Posts a runnable that reschedules itself every 250 ms and, while player.prepared is true,
     * broadcasts player.getPosition() as "update_current_position".
     */
    private void startPositionUpdates() {
        if (!positionUpdating) {
            // Handler() binds to the looper of the thread that calls this method, so that thread
            // must have one.
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    positionUpdating = true;
                    if (player.prepared) {
                        int currentPosition = player.getPosition();

                        Intent broadcast = new Intent("update_current_position");
                        Bundle bundle = new Bundle();
                        bundle.putInt("current_position", currentPosition);
                        broadcast.putExtras(bundle);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
                    }

                    handler.postDelayed(this, 250);
                }
            });
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Every intent must carry an action, because switching on a null string throws
            // NullPointerException.
            switch (intent.getAction()) {
                // Stores the session on every start but creates and initializes a controller only
                // the first time; initialization reports back through onStarted. Once the player
                // is initialized, a repeated start tells listeners at once with
                // "player_initialized".
                case "start_foreground": {
                    isPremiumUser = intent.getExtras().getBoolean("is_premium_user", false);
                    playerType = intent.getExtras().getInt("type");
                    playerData = intent.getExtras().getString("data");
                    playlist = intent.getExtras().getParcelableArrayList("playlist");

                    if (!initialized) {
                        if (playerType == 0 && isPremiumUser) {
                            player = new SpotifyPlaybackController();
                        } else {
                            player = new LocalPlaybackController();
                        }
                        player.initialize(getApplicationContext(), this);
                    } else {
                        broadcastInitialized();
                    }
                    break;
                }
                case "play_track": {
                    playTrack(intent.getExtras().getInt("track_index"));
                    break;
                }
                // Broadcasts "play" to local listeners first. Then, if focus is granted, it
                // streams the current track's URL through playUrl and refreshes position updates,
                // analytics, the notification and the player view.
                case "play": {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("play"));
                    if (playlist != null && requestAudioFocus() != AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                        if (playerType == 0 && isPremiumUser) {
                            player.playUrl(playlist.get(currentIndex).premiumUri);
                        } else {
                            player.playUrl(playlist.get(currentIndex).streamUrl);
                        }
                        startPositionUpdates();

                        Track track = playlist.get(currentIndex);
                        logPlay(track.artistName, track.title);
                        showNotification(track.title, track.artistName, track.imageUrl, player.prepared);
                        broadcastPlayerView();
                    }
                    break;
                }
                // Listeners hear "next" even when the current track is the last one and playNext
                // does nothing.
                case "next": {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("next"));
                    playNext();
                    break;
                }
                case "prev": {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("prev"));
                    // Stops at index 0: from 0 nothing plays, and from 2 it moves to 1 and plays
                    // it.
                    if (currentIndex > 0) {
                        currentIndex--;
                        playTrack(currentIndex);
                    }
                    break;
                }
                case "reset_player": {
                    resetPlayer();
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("reset_complete"));
                    break;
                }
                case "check_if_initialized": {
                    // Answers a UI that starts or returns with the full session state, so the UI
                    // can restore its view without restarting playback.
                    Intent broadcast = new Intent("initialization_check");
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_player_initialized", initialized);
                    bundle.putInt("player_type", playerType);
                    bundle.putBoolean("is_premium_user", isPremiumUser);
                    bundle.putString("player_data", playerData);
                    bundle.putParcelableArrayList("playlist", playlist);
                    broadcast.putExtras(bundle);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
                    break;
                }
                case "user_change_position": {
                    int position = intent.getExtras().getInt("current_position");
                    // Seeks, then echoes the new position at once so the UI moves without waiting
                    // for the next 250 ms tick.
                    player.seekTo(position);

                    Intent broadcast = new Intent("update_current_position");
                    Bundle bundle = new Bundle();
                    bundle.putInt("current_position", position);
                    broadcast.putExtras(bundle);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
                    break;
                }
                case "request_update_player_view": {
                    broadcastPlayerView();
                    break;
                }
                case "show_notification": {
                    // The flag is set before the notification is built, because showNotification
                    // returns early while it is false; this case needs a playlist and a
                    // controller.
                    notificationShown = true;
                    Track track = playlist.get(currentIndex);
                    showNotification(track.title, track.artistName, track.imageUrl, player.prepared);
                    break;
                }
                case "remove_notification": {
                    notificationShown = false;
                    stopForeground(true);
                    break;
                }
                case "stop_foreground": {
                    // Reached from the notification's collapse button; it broadcasts
                    // "player_destroyed" and then shuts the service down through resetPlayer.
                    broadcastDestroyed();
                    break;
                }
                case "update_playlist": {
                    // Replaces only the playlist; currentIndex is kept and must still be valid for
                    // the new list.
                    playlist = intent.getExtras().getParcelableArrayList("playlist");
                    break;
                }
            }
        }
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Sends everything a player screen needs in one "update_player_view" broadcast. Nothing is
     * sent before a controller exists, and playlist must be set with currentIndex in range.
     */
    private void broadcastPlayerView() {
        if (player != null) {
            Track track = playlist.get(currentIndex);

            Intent broadcast = new Intent("update_player_view");
            Bundle bundle = new Bundle();
            bundle.putString("album_art_url", track.albumArtUrl);
            bundle.putString("song_title", track.title);
            bundle.putString("artist_name", track.artistName);
            bundle.putInt("track_index", currentIndex);
            bundle.putBoolean("is_playing", player.prepared);
            bundle.putLong("track_duration", track.duration);
            bundle.putInt("current_position", player.getPosition());
            bundle.putString("data", playerData);
            bundle.putInt("type", playerType);
            broadcast.putExtras(bundle);
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        }
    }

    /**
     * Sent when the controller has initialized, or when a repeated start finds it already
     * initialized.
     */
    private void broadcastInitialized() {
        Intent broadcast = new Intent("player_initialized");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
    }

    private void broadcastDestroyed() {
        // Listeners receive "player_destroyed" before resetPlayer clears the state.
        Intent broadcast = new Intent("player_destroyed");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
        resetPlayer();
    }

    /**
     * Clears the session so a later "start_foreground" creates a fresh controller;
     * stopForeground(true) removes the notification and stopSelf ends the service.
     */
    private void resetPlayer() {
        initialized = false;
        playlist = null;
        if (player != null) {
            player.updateNotification();
        }
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                player.pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                pausePlayback();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pausePlayback();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                player.release();
                break;
        }
    }

    /**
     * Called by the controller once initialize completes; only after this does
     * "check_if_initialized" report true.
     */
    @Override
    public void onStarted() {
        initialized = true;
        broadcastInitialized();
    }

    /**
     * When the controller reports that it stopped, this moves on to the next track if there is
     * one.
     */
    @Override
    public void onStopped() {
        playNext();
    }

    /**
     * Tears the session down through broadcastDestroyed and then sends listeners "login_error".
     */
    @Override
    public void onCompleted() {
        broadcastDestroyed();

        Intent broadcast = new Intent("login_error");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
    }

    /**
     * Forwards the controller's message as "error_message" in a "permission_error" broadcast.
     */
    @Override
    public void onError(String message) {
        Intent broadcast = new Intent("permission_error");
        Bundle bundle = new Bundle();
        bundle.putString("error_message", message);
        broadcast.putExtras(bundle);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
    }
}
