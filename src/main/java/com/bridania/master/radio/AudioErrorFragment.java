/*
 * Shows one of four error panels for the radio player, chosen by an integer code that reuses HTTP
 * status constants as error kinds, and shows a logo for the player type. The code and type travel
 * in the argument bundle built by newInstance and are read back in onViewCreated, so the fragment
 * must be created through that factory. For type 0, code 404 also clears the stored Spotify token
 * and premium flag, so the host's next start goes back to login.
 */
package com.bridania.master.radio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;

import java.net.HttpURLConnection;

public class AudioErrorFragment extends Fragment {
    private LinearLayout noConnectionLayout;
    private LinearLayout noTracksLayout;
    private LinearLayout noPreviewTracksLayout;
    private LinearLayout genericErrorLayout;

    /**
     * Both values go into the arguments so they survive the framework recreating the fragment.
     * onViewCreated reads them back under the same keys.
     */
    public static AudioErrorFragment newInstance(int errorCode, int type) {
        AudioErrorFragment f = new AudioErrorFragment();

        Bundle args = new Bundle();
        args.putInt("error_code", errorCode);
        args.putInt("player_type", type);

        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.audio_error_layout, parent, false);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        int errorCode = getArguments().getInt("error_code");
        int playerType = getArguments().getInt("player_type");

        noConnectionLayout = (LinearLayout) v.findViewById(R.id.no_connection_layout);
        noTracksLayout = (LinearLayout) v.findViewById(R.id.no_tracks_layout);
        noPreviewTracksLayout = (LinearLayout) v.findViewById(R.id.no_preview_tracks_layout);
        genericErrorLayout = (LinearLayout) v.findViewById(R.id.generic_error_layout);
        
        ImageView down = (ImageView) v.findViewById(R.id.down);
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        ImageView playerLogo = (ImageView) v.findViewById(R.id.player_logo);

        // Player type 0 is Spotify, anything else SoundCloud
        if (playerType == 0) {
            playerLogo.setImageResource(R.drawable.spotify_nav_ic);

            // Clearing the token means that on retry, AudioPlayerActivity.startPlayback finds a
            // null token for any type other than 1 and shows the login screen.
            if (errorCode == HttpURLConnection.HTTP_NOT_FOUND) {
                PrefsRegistry.getAppPrefs().setSpotifyToken(null);
                PrefsRegistry.getAppPrefs().setSpotifyPremium(false);
            }
        } else {
            playerLogo.setImageResource(R.drawable.soundcloud_nav_ic);
        }

        // Every panel is hidden first so that at most one is visible. A code other than 400, 401,
        // 402, 403 or 404 leaves all panels hidden.
        noConnectionLayout.setVisibility(View.GONE);
        noTracksLayout.setVisibility(View.GONE);
        noPreviewTracksLayout.setVisibility(View.GONE);
        genericErrorLayout.setVisibility(View.GONE);

        // Example: AudioPlayerActivity sends 400 when no network is connected, which shows
        // noConnectionLayout. Codes 403 and 404 share the generic panel.
        switch (errorCode) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
                noConnectionLayout.setVisibility(View.VISIBLE);
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                noTracksLayout.setVisibility(View.VISIBLE);
                break;
            case HttpURLConnection.HTTP_PAYMENT_REQUIRED:
                noPreviewTracksLayout.setVisibility(View.VISIBLE);
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
            case HttpURLConnection.HTTP_NOT_FOUND:
                genericErrorLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
}
