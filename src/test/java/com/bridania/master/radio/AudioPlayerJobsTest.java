package com.bridania.master.radio;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.spotify.sdk.android.auth.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.MediaRoutes;
import standin.StandInServer;

import static com.bridania.master.radio.MediaTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Spotify / SoundCloud playlist player (menu "SoundCloud", "Spotify") with its playback service. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerJobsTest {

    private MediaRoutes routes;
    private Application app;
    private AudioPlayerService service;

    @Before
    public void setUp() throws Exception {
        routes = MediaTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(AudioPlayerService.class).create().get();
        for (int i = 0; i < 3; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StandInServer.BASE_URL + "/soundcloud/tracks/the-lanterns" + i
                    + "/stream?client_id=standin-client"), new ShadowMediaPlayer.MediaInfo(200000, 0));
        }
    }

    /** The player stops listening to the service: LocalBroadcastManager outlives the test, and would hand the next test's broadcasts to it. */
    @After
    public void tearDown() {
        if (controller != null && controller.get().getLifecycle().getCurrentState() == android.arch.lifecycle.Lifecycle.State.RESUMED) {
            controller.pause();
        }
    }

    /** Hands the intents the screen sent with startService to the service, as Android would. */
    private void runService() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (AudioPlayerService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ActivityController<AudioPlayerActivity> controller;

    private AudioPlayerActivity open(String handler) throws Exception {
        Intent intent = MediaTestSupport.clickMenu(handler, null);
        controller = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup();
        return controller.get();
    }

    private static String text(AudioPlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void soundcloudPlaylistLoadsPlaysAndSkipsThroughTheService() throws Exception {
        AudioPlayerActivity player = open("onClickSoundcloud"); // the package's playlist: the-lanterns
        runService();
        await(() -> {
            runService();
            return "Harbour Nights".equals(text(player, R.id.track_title));
        });
        assertEquals("the-lanterns", text(player, R.id.artist_name));
        RecyclerView list = (RecyclerView) player.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());

        player.findViewById(R.id.radio_play_pause).performClick();
        runService();
        assertTrue(service.playlist.size() == 2);
        assertEquals(R.drawable.radio_pause_btn, shadowOf(((android.widget.ImageView) player.findViewById(R.id.radio_play_pause)).getDrawable()).getCreatedFromResId());

        player.findViewById(R.id.radio_next).performClick();
        runService();
        await(() -> "Lantern Song".equals(text(player, R.id.track_title)));

        controller.pause();
        runService();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void unknownSoundcloudUserShowsTheErrorPanel() throws Exception {
        PrefsRegistry.getAccountPrefs().setSoundcloudPlaylistUrl("nobody-here");
        AudioPlayerActivity player = open("onClickSoundcloud");
        await(() -> {
            runService();
            View panel = player.findViewById(R.id.generic_error_layout);
            return panel != null && panel.getVisibility() == View.VISIBLE;
        });
        assertEquals(View.GONE, player.findViewById(R.id.no_tracks_layout).getVisibility());
    }

    @Test
    public void spotifyPlaylistLoadsItsPreviewTracksForASignedInUser() throws Exception {
        // Signed in without premium, as the login and its profile load leave the prefs.
        PrefsRegistry.getAppPrefs().setSpotifyToken("spotify-token");
        PrefsRegistry.getAppPrefs().setSpotifyCountryCode("US");
        PrefsRegistry.getAccountPrefs().setSpotifyPlaylistUri("spotify:user:lakesidefest:playlist:warmup");
        for (int i : new int[]{0, 2}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StandInServer.BASE_URL + "/spotify/previews/warmup" + i + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
        AudioPlayerActivity player = open("onClickSpotify");
        await(() -> {
            runService();
            return player.findViewById(R.id.track_title) != null && "Harbour Nights".equals(text(player, R.id.track_title));
        });
        RecyclerView list = (RecyclerView) player.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount()); // the track without a preview is left out
    }

    @Test
    public void artistScreensSpotifyRowListsTheArtistsTopTracksInTheUsersCountry() throws Exception {
        PrefsRegistry.getAppPrefs().setSpotifyToken("spotify-token");
        PrefsRegistry.getAppPrefs().setSpotifyCountryCode("US");
        ArtistDetailActivity artist = Robolectric.buildActivity(ArtistDetailActivity.class,
                ArtistDetailActivity.createIntent(app, 101)).setup().get(); // the package's artist spotify:artist:harbourlights
        await(() -> artist.findViewById(R.id.artist_detail_about_spotify_container) != null);
        ViewGroup tabs = (ViewGroup) artist.findViewById(R.id.profile_tab_bar);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if ("About".equals(tabs.getChildAt(i).getTag())) tabs.getChildAt(i).performClick();
        }
        artist.findViewById(R.id.artist_detail_about_spotify_container).performClick();
        controller = Robolectric.buildActivity(AudioPlayerActivity.class, shadowOf(artist).getNextStartedActivity()).setup();
        AudioPlayerActivity player = controller.get();
        await(() -> {
            runService();
            return player.findViewById(R.id.track_title) != null && "Lighthouse".equals(text(player, R.id.track_title));
        });
        assertEquals("The Harbour Lights", text(player, R.id.artist_name));
        // Lighthouse and Low Water; not Five Boats (not in the US) nor the playlist's other artist.
        assertEquals(2, ((RecyclerView) player.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /** The auth SDK's login screen the activity started; its sign-in page redirects to the redirect URI with the token. */
    public static void signInToSpotify(android.app.Activity from, String redirect) {
        Intent signIn = shadowOf(from).getNextStartedActivityForResult().intent;
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, signIn);
        shadowOf(login.get()).setCallingActivity(from.getComponentName());
        login.setup();
        WebView web = ShadowDialog.getLatestDialog().findViewById(com.spotify.sdk.android.auth.R.id.com_spotify_sdk_login_webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        shadowOf(from).receiveResult(signIn, shadowOf(login.get()).getResultCode(), shadowOf(login.get()).getResultIntent());
    }

    @Test
    public void spotifySignInStoresTheUsersProfileAndLoadsThePlaylist() throws Exception {
        PrefsRegistry.getAppPrefs().setSpotifyToken(null);
        PrefsRegistry.getAccountPrefs().setSpotifyClientId("festival-client");
        PrefsRegistry.getAccountPrefs().setSpotifyRedirectUri("festapp://spotify-callback");
        PrefsRegistry.getAccountPrefs().setSpotifyPlaylistUri("spotify:user:lakesidefest:playlist:warmup");
        routes.spotifyUsers.put("signed-in-token", new String[]{"Mara Lind", "mara@example.com", "maralind", "premium", "CA"});
        AudioPlayerActivity player = open("onClickSpotify");
        player.findViewById(R.id.spotify_login_btn).performClick();

        signInToSpotify(player, "festapp://spotify-callback#access_token=signed-in-token&token_type=Bearer&expires_in=3600");

        await(() -> "CA".equals(PrefsRegistry.getAppPrefs().getSpotifyCountryCode()));
        assertEquals("maralind", PrefsRegistry.getAppPrefs().getSpotifyId());
        assertTrue(PrefsRegistry.getAppPrefs().isSpotifyPremium());
        SharedPreferences stored = app.getSharedPreferences("UserPrefs", 0);
        assertEquals("Mara Lind", stored.getString("_SPOTIFY_DISPLAY_NAME", null));
        assertEquals("mara@example.com", stored.getString("_SPOTIFY_EMAIL", null));
        await(() -> {
            runService();
            return player.findViewById(R.id.track_title) != null && "Harbour Nights".equals(text(player, R.id.track_title));
        });
        // Premium plays every track available in the user's country, with a preview or not.
        assertEquals(3, ((RecyclerView) player.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void spotifySignInWhoseProfileLoadFailsShowsTheErrorPanel() throws Exception {
        PrefsRegistry.getAppPrefs().setSpotifyToken(null);
        PrefsRegistry.getAccountPrefs().setSpotifyClientId("festival-client");
        PrefsRegistry.getAccountPrefs().setSpotifyRedirectUri("festapp://spotify-callback");
        StandInServer.Route down = request -> request.path.equals("/spotify/v1/me/") ? StandInServer.Response.text(503, "down") : null;
        StandInServer.addRoute(down);
        try {
            AudioPlayerActivity player = open("onClickSpotify");
            player.findViewById(R.id.spotify_login_btn).performClick();
            signInToSpotify(player, "festapp://spotify-callback#access_token=signed-in-token&token_type=Bearer&expires_in=3600");
            await(() -> {
                View panel = player.findViewById(R.id.generic_error_layout);
                return panel != null && panel.getVisibility() == View.VISIBLE;
            });
        } finally {
            StandInServer.removeRoute(down);
        }
    }

    @Test
    public void spotifyWithoutLoginAsksToLogInAndWithoutAccountSettingsShowsTheErrorPanel() throws Exception {
        PrefsRegistry.getAppPrefs().setSpotifyToken(null);
        AudioPlayerActivity player = open("onClickSpotify");
        View login = player.findViewById(R.id.spotify_login_btn);
        assertNotNull(login);
        login.performClick();
        await(() -> player.findViewById(R.id.generic_error_layout) != null);
        assertEquals(View.VISIBLE, player.findViewById(R.id.generic_error_layout).getVisibility());
    }
}
