/*
 * Shows the Spotify login screen and passes its two buttons to the host. Login clicks go to the
 * host activity through SpotifyLoginListener, and the close arrow acts as a back press. The
 * listener is taken from the activity in onAttach, before the view and its click handlers exist.
 */
package com.bridania.master.radio.spotify;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.view.FestButton;

public class SpotifyLoginFragment extends Fragment {

    private SpotifyLoginListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.spotify_login_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FestButton btnLogin = (FestButton)view.findViewById(R.id.spotify_login_btn);

        ImageView btnClose = (ImageView)view.findViewById(R.id.down);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing uses the activity's back handling rather than removing the fragment
                // here.
                getActivity().onBackPressed();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickLogin();
            }
        });
    }

    /**
     * The host activity must implement SpotifyLoginListener; otherwise attaching throws a
     * ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (SpotifyLoginListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SpotifyLoginListener");
        }
    }

    public interface SpotifyLoginListener {
        public void onClickLogin();
    }
}
