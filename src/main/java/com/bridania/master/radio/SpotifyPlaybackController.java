/*
 * Plays Spotify URIs through the Spotify Android SDK player and passes its events to a
 * PlaybackListener. initialize reads the client ID and redirect URI from account prefs. When no
 * player exists and a redirect URI is set, it builds one; once the SDK reports it is initialized,
 * it pushes the current network state, registers this object for notifications and connection
 * state, and calls onStarted. The first playUrl, with currentUri null or empty, starts the URI.
 * Later calls switch between start(), which pauses, and resume, and the inherited prepared flag
 * records which of them ran last. updateNotification clears the listener and destroys the player.
 */
package com.bridania.master.radio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.spotify.sdk.android.player.Config;
import com.spotify.sdk.android.player.ConnectionStateCallback;
import com.spotify.sdk.android.player.Connectivity;
import com.spotify.sdk.android.player.Error;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerEvent;
import com.spotify.sdk.android.player.Spotify;
import com.spotify.sdk.android.player.SpotifyPlayer;

public final class SpotifyPlaybackController extends PlaybackControl implements ConnectionStateCallback, Player.NotificationCallback {
    private PlaybackListener listener;
    private SpotifyPlayer spotifyPlayer;
    private Context context;
    private String currentUri = "";

    public SpotifyPlaybackController() {

    }

    @Override
    public final void initialize(final Context ctx, PlaybackListener playbackListener) {
        // Keeps the application context, which outlives the passed one, for reading the permission
        // error string in onPlaybackEvent.
        this.context = ctx.getApplicationContext();
        this.listener = playbackListener;
        String clientId = PrefsRegistry.getAccountPrefs().getSpotifyClientId();
        String redirectUrl = PrefsRegistry.getAccountPrefs().getSpotifyRedirectUri();
        if (spotifyPlayer == null && redirectUrl != null) {
            Config playerConfig = new Config(ctx, clientId, redirectUrl);
            spotifyPlayer = Spotify.getPlayer(playerConfig, this, new SpotifyPlayer.InitializationObserver() {
                @Override
                public final void onInitialized(SpotifyPlayer player) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    // Connectivity comes from the active network. A connected network's type is
                    // mapped through Connectivity.fromNetworkType; with no network, or one not
                    // connected, OFFLINE is reported.
                    spotifyPlayer.setConnectivityStatus(new Player.OperationCallback() {
                        @Override
                        public void onSuccess() {}
                        @Override
                        public void onError(Error error) {}
                    }, networkInfo != null && networkInfo.isConnected() ? Connectivity.fromNetworkType(networkInfo.getType()) : Connectivity.OFFLINE);
                    spotifyPlayer.addNotificationCallback(SpotifyPlaybackController.this);
                    spotifyPlayer.addConnectionStateCallback(SpotifyPlaybackController.this);
                    // onStarted is reached only on this success path. If initialization fails, the
                    // only effect is a log line.
                    listener.onStarted();
                }

                @Override
                public final void onError(Throwable error) {
                    Log.e("ERROR", "PLAYER", error);
                }
            });
        } else if (spotifyPlayer != null) {
            // Reached when a player exists; with no player and no redirect URI nothing is done.
            spotifyPlayer.login(clientId);
        }
    }

    @Override
    public final void playUrl(String streamUrl) {
        // Example: with currentUri "", the first call plays streamUrl from index 0 at position 0
        // and sets prepared. The next call sees prepared and pauses. The call after that resumes.
        // Later URLs passed here are ignored; setStreamUrl plays a new one.
        if (this.currentUri == null || this.currentUri.equals("")) {
            this.currentUri = streamUrl;
            this.spotifyPlayer.playUri(new Player.OperationCallback() {
                @Override
                public final void onSuccess() {}
                @Override
                public final void onError(Error error) {
                    error.name();
                }
            }, streamUrl, 0, 0);
            // prepared is set as soon as the request is sent, without waiting for the SDK
            // callback.
            this.prepared = true;
        } else if(prepared) {
            start();
        } else if (!prepared) {
            this.spotifyPlayer.resume(new Player.OperationCallback() {
                @Override
                public final void onSuccess() {}
                @Override
                public final void onError(Error error) {
                    error.name();
                }
            });
            this.prepared = true;
        }
    }

    @Override
    public final void start() {
        if (this.spotifyPlayer != null) {
            this.spotifyPlayer.pause(new Player.OperationCallback() {
                @Override
                public final void onSuccess() {}
                @Override
                public final void onError(Error error) {
                    error.name();
                }
            });
            this.prepared = false;
        }
    }

    @Override
    public final void pause() {}

    @Override
    public final void setStreamUrl(String streamUrl) {
        this.currentUri = streamUrl;
        this.spotifyPlayer.playUri(new Player.OperationCallback() {
            @Override
            public final void onSuccess() {}
            @Override
            public final void onError(Error error) {
                error.name();
                // A failed request clears prepared after it was set below, so the next playUrl
                // resumes instead of pausing.
                SpotifyPlaybackController.this.prepared = false;
            }
        }, streamUrl, 0, 0);
        this.prepared = true;
    }

    @Override
    public final int getPosition() {
        // Returns 0 until the SDK has a playback state, and after the player is destroyed.
        // positionMs is a long narrowed to int.
        if (spotifyPlayer != null && spotifyPlayer.getPlaybackState() != null) {
            return (int) spotifyPlayer.getPlaybackState().positionMs;
        }
        return 0;
    }

    @Override
    public final void seekTo(int positionMs) {
        // Seeks only while the SDK reports playback; otherwise the request is dropped.
        if (spotifyPlayer != null && spotifyPlayer.getPlaybackState().isPlaying) {
            this.spotifyPlayer.seekToPosition(new Player.OperationCallback() {
                @Override
                public final void onSuccess() {}
                @Override
                public final void onError(Error error) {}
            }, positionMs);
        }
    }

    @Override
    public final void release() {}

    @Override
    public final void updateNotification() {
        this.listener = null;
        this.prepared = false;
        if (this.spotifyPlayer != null) {
            // Destroys the SDK player tied to this object and drops the reference, so the null
            // checks in start, getPosition and seekTo skip their work afterwards.
            Spotify.destroyPlayer(this);
            this.spotifyPlayer = null;
        }
    }

    @Override
    public final void onLoggedIn() {}
    @Override
    public final void onLoggedOut() {}

    @Override
    public final void onLoginFailed(Error error) {
        // A failed login is reported to the listener as completion, not as an error.
        listener.onCompleted();
    }

    @Override
    public final void onTemporaryError() {}
    @Override
    public final void onConnectionMessage(String s) {}

    @Override
    public final void onPlaybackEvent(PlayerEvent playerEvent) {
        // Events are matched by enum name. The end of audio delivery reports onStopped, and lost
        // permission reports an error with a localized message. All other events are ignored.
        if (playerEvent.name().equals(PlayerEvent.kSpPlaybackNotifyAudioDeliveryDone.name())) {
            if (listener != null) {
                listener.onStopped();
            }
        } else if (playerEvent.name().equals(PlayerEvent.kSpPlaybackNotifyLostPermission.name())) {
            if (listener != null) {
                listener.onError(context.getString(R.string.spotify_permission_error_message));
            }
        }
    }

    @Override
    public final void onPlaybackError(Error error) {}
}
