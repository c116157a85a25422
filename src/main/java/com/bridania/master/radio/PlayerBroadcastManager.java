/*
 * Connects a UI component and AudioPlayerService in both directions. Commands go out as service
 * intents, started with startService, whose action string names the request. Results come back as
 * local broadcasts, which one shared receiver decodes from intent extras and forwards to a single
 * PlayerEventListener. Call register before expecting events and unregister when the owner goes
 * away. The registered flag keeps repeated register calls from adding the receiver again.
 */
package com.bridania.master.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

public final class PlayerBroadcastManager {

    public interface PlayerEventListener {
        void onPlayerInitialized();
        void onPlayerDestroyed();
        void onInitializationChecked(boolean initialized, int type, String data, ArrayList<Track> playlist);
        void onResetComplete();
        void onPermissionError(String message);
        void onLoginError();
        void onPositionChanged(int position);
        void onTrackUpdated(int trackIndex, String trackSourceId, int playlistType, String title, String artist, String coverUrl, long duration, int loadingStatus, boolean playbackStatus);
    }

    /**
     * Receives every decoded event. It is set once in the constructor and read through the
     * outer-class reference inside the receiver.
     */
    PlayerEventListener listener;
    private BroadcastReceiver receiver;
    /**
     * True between register and unregister, and checked so that register acts only once per
     * registration cycle.
     */
    private boolean registered;
    Context context;

    public PlayerBroadcastManager(Context context, PlayerEventListener listener) {
        this.context = context;
        this.listener = listener;

        // Built once per manager, so register and unregister both act on the same receiver
        // instance.
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the eight actions added in register can reach this receiver, because each
                // filter requires a matching action, so getAction is non-null here. The switch has
                // a case for each of the eight.
                switch (intent.getAction()) {
                    case "player_initialized":
                        PlayerBroadcastManager.this.listener.onPlayerInitialized();
                        break;
                    case "player_destroyed":
                        PlayerBroadcastManager.this.listener.onPlayerDestroyed();
                        break;
                    case "initialization_check":
                        Bundle bundle = intent.getExtras();
                        // Missing extras fall back to Bundle defaults of false, 0 and null, so an
                        // absent flag reads as not initialized and an absent type as 0.
                        boolean initialized = bundle.getBoolean("is_player_initialized");
                        int type = bundle.getInt("player_type");
                        String data = bundle.getString("player_data");
                        ArrayList<Track> playlist = bundle.getParcelableArrayList("playlist");
                        PlayerBroadcastManager.this.listener.onInitializationChecked(initialized, type, data, playlist);
                        break;
                    case "update_current_position":
                        bundle = intent.getExtras();
                        int pos = bundle.getInt("current_position");
                        PlayerBroadcastManager.this.listener.onPositionChanged(pos);
                        break;
                    case "update_player_view":
                        bundle = intent.getExtras();
                        // Extras keys differ from the listener's parameter names: the source id is
                        // read from data and the playlist type from type, and the values are
                        // passed to onTrackUpdated in a different order than they are read.
                        String songTitle = bundle.getString("song_title");
                        String artistName = bundle.getString("artist_name");
                        String coverUrl = bundle.getString("album_art_url");
                        long duration = bundle.getLong("track_duration");
                        int loadingStatus = bundle.getInt("current_position");
                        boolean playbackStatus = bundle.getBoolean("is_playing");
                        int trackIndex = bundle.getInt("track_index");
                        String trackSourceId = bundle.getString("data");
                        int playlistType = bundle.getInt("type");

                        PlayerBroadcastManager.this.listener.onTrackUpdated(trackIndex, trackSourceId, playlistType, songTitle, artistName, coverUrl, duration, loadingStatus, playbackStatus);
                        break;
                    case "reset_complete":
                        PlayerBroadcastManager.this.listener.onResetComplete();
                        break;
                    case "permission_error":
                        bundle = intent.getExtras();
                        // A missing error_message reaches the listener as null.
                        String message = bundle.getString("error_message");
                        PlayerBroadcastManager.this.listener.onPermissionError(message);
                        break;
                    case "login_error":
                        PlayerBroadcastManager.this.listener.onLoginError();
                        break;
                }
            }
        };
    }

    public void register() {
        // A second register call without an unregister in between does nothing.
        if (!registered) {
            // Register broadcast receiver
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("update_player_view"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("initialization_check"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("update_current_position"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("reset_complete"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("player_initialized"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("player_destroyed"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("login_error"));
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("permission_error"));
            registered = true;
        }
    }

    public void unregister() {
        // unregisterReceiver removes every filter registered for this receiver, so this one call
        // undoes all eight registrations made in register.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        registered = false;
    }

    /**
     * Each sender fires a one-shot command intent with no result returned here; the listener
     * callbacks are the only way this class reports anything back.
     */
    public void sendResetPlayer() {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("reset_player");
        context.startService(intent);
    }

    public void sendCheckIfInitialized() {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("check_if_initialized");
        context.startService(intent);
    }

    /**
     * Unlike the other senders, this one builds its intent from the application context. The
     * isLoggedIn argument travels under the key is_premium_user, and type, data and playlist
     * travel under type, data and playlist.
     */
    public void startForegroundPlayback(boolean isLoggedIn, final int type, final String data, final ArrayList<Track> playlist) {
        Intent serviceIntent = new Intent(context.getApplicationContext(), AudioPlayerService.class);
        serviceIntent.setAction("start_foreground");
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_premium_user", isLoggedIn);
        bundle.putInt("type", type);
        bundle.putString("data", data);
        bundle.putParcelableArrayList("playlist", playlist);
        serviceIntent.putExtras(bundle);

        context.startService(serviceIntent);
    }

    public void showNotification() {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("show_notification");
        context.startService(intent);
    }

    public void play() {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("play");
        context.startService(intent);
    }

    public void requestPlayerViewUpdate() {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("request_update_player_view");
        context.startService(intent);
    }
}
