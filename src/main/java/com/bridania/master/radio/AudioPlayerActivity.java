/*
 * Hosts the radio player screen and swaps one content frame between a login fragment, the player
 * fragment and the error fragment. A request arrives as a type and a data string in the launching
 * intent or a later one, and is kept in fields. startPlayback then picks the screen: error if
 * offline, login if a type other than 1 has no stored token, otherwise the player. The Spotify
 * login result comes back through onActivityResult, which stores the token and checks the profile
 * before showing the player. Fragments report back through listener interfaces, and every failure
 * ends in onPlaybackError with an HTTP-style code.
 */
package com.bridania.master.radio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.radio.spotify.SpotifyApiHelper;
import com.bridania.master.radio.spotify.SpotifyLoginFragment;
import com.bridania.master.util.AppUtils;
import com.spotify.sdk.android.auth.AuthorizationClient;
import com.spotify.sdk.android.auth.AuthorizationRequest;
import com.spotify.sdk.android.auth.AuthorizationResponse;

import java.net.HttpURLConnection;

public class AudioPlayerActivity extends BaseActivity implements AudioPlayerFragment.PlaybackErrorListener, AudioPlayerFragment.SpotifyAuthFailedListener, SpotifyLoginFragment.SpotifyLoginListener {
    /**
     * Player type from the intent. getInt yields 0 when the extra is missing. The value is also
     * passed to the error fragment to pick its logo.
     */
    private int playerType;
    private String playbackData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player_activity);

        Bundle data = getIntent().getExtras();
        if (data != null) {
            playerType = data.getInt("type");
            playbackData = data.getString("data");

            startPlayback();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Bundle data = intent.getExtras();
        // Overwrites the stored request so that onClickRetry and showPlayer use the newest type
        // and data. The activity's own intent is not replaced.
        if (data != null) {
            playerType = data.getInt("type");
            playbackData = data.getString("data");

            startPlayback();
        }
    }

    private void startPlayback() {
        // The network check runs first, so an offline device reaches the error screen even when no
        // token is stored.
        if (!AppUtils.isNetworkConnected(getApplicationContext())) {
            onPlaybackError(HttpURLConnection.HTTP_BAD_REQUEST);
        } else if (playerType != 1 && PrefsRegistry.getAppPrefs().getSpotifyToken() == null) {
            // Any player other than SoundCloud needs a Spotify login first
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            SpotifyLoginFragment fragment = new SpotifyLoginFragment();

            fm.replace(R.id.content_frame, fragment);
            // commitAllowingStateLoss lets the swap happen even after the activity state has been
            // saved, which can happen when this runs from an asynchronous callback.
            fm.commitAllowingStateLoss();
        } else {
            showPlayer();
        }
    }

    public final void showPlayer() {
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        AudioPlayerFragment fragment = AudioPlayerFragment.newInstance(playerType, playbackData);

        fm.replace(R.id.content_frame, fragment);
        fm.commitAllowingStateLoss();
    }

    public void onClickRetry(View v) {
        startPlayback();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Check if result comes from the correct activity
        if (requestCode == 1138) {
            AuthorizationResponse response = AuthorizationClient.getResponse(resultCode, intent);
            switch (response.getType()) {
                // Response was successful and contains auth token
                case TOKEN:
                    AnalyticsTracker.trackEventWithLabel(this, getString(R.string.analytics_category_radio),
                            getString(R.string.analytics_action_authenticate),
                            getString(R.string.analytics_label_spotify_login));

                    // Handle successful response
                    String accessToken = response.getAccessToken();

                    // The token is saved before the profile check, so it stays stored if that
                    // check fails with a code other than 401 or 403.
                    PrefsRegistry.getAppPrefs().setSpotifyToken(accessToken);

                    SpotifyApiHelper.loadUserProfile(getApplicationContext(), new SpotifyApiHelper.ProfileCallback() {
                        @Override
                        public void onSuccess() {
                            showPlayer();
                        }

                        @Override
                        public void onError(int errorCode) {
                            // A 401 or 403 from the profile load restarts the login flow. Any
                            // other code shows the generic error panel.
                            switch (errorCode) {
                                case HttpURLConnection.HTTP_UNAUTHORIZED:
                                case HttpURLConnection.HTTP_FORBIDDEN:
                                    startSpotifyLogin();
                                    break;
                                default:
                                    onPlaybackError(HttpURLConnection.HTTP_FORBIDDEN);
                                    break;
                            }
                        }
                    });
                    break;

                // Auth flow returned an error
                case ERROR:
                    // Handle error response
                    onPlaybackError(HttpURLConnection.HTTP_FORBIDDEN);
                    break;

                default:
                    // Handle other cases
                    onPlaybackError(HttpURLConnection.HTTP_FORBIDDEN);
                    break;
            }
        }
    }

    @Override
    public void onClickLogin() {
        startSpotifyLogin();
    }

    final void startSpotifyLogin() {
        String clientId = PrefsRegistry.getAccountPrefs().getSpotifyClientId();
        String redirectUri = PrefsRegistry.getAccountPrefs().getSpotifyRedirectUri();

        // Both values must be present. If either is null, no login starts and the generic error
        // panel (403) is shown.
        if (clientId != null && redirectUri != null) {
            AuthorizationRequest.Builder builder =
                    new AuthorizationRequest.Builder(clientId, AuthorizationResponse.Type.TOKEN, redirectUri);

            builder.setScopes(new String[]{
                    "user-read-private",
                    "playlist-read-private",
                    "streaming",
                    "user-read-email"});

            AuthorizationRequest request = builder.build();

            AuthorizationClient.openLoginActivity(this, 1138, request);
        } else {
            onPlaybackError(HttpURLConnection.HTTP_FORBIDDEN);
        }
    }

    /**
     * The player fragment calls this when loading a playlist returns 401, which sends the user
     * back through login.
     */
    @Override
    public final void onSpotifyAuthFailed() {
        startSpotifyLogin();
    }

    @Override
    public final void onPlaybackError(int errorCode) {
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        // playerType is passed along so the error screen shows the matching logo and, for type 0,
        // clears the stored token on 404.
        AudioErrorFragment fragment = AudioErrorFragment.newInstance(errorCode, playerType);

        fm.replace(R.id.content_frame, fragment);
        fm.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Types other than 0 and 1 record no screen view.
        if (playerType == 0) {
            AnalyticsTracker.trackScreen(this, getString(R.string.spotify_radio));
        } else if (playerType == 1) {
            AnalyticsTracker.trackScreen(this, getString(R.string.soundcloud_radio));
        }
    }
}
