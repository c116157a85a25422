/*
 * Shows the station's current song and a play/pause button. It drives the shared RadioStreamPlayer
 * singleton and receives song changes and song info from it through the two listener interfaces it
 * implements. New info is compared with the text already on screen and dropped when unchanged.
 * Otherwise title and artist are stored, the options menu is rebuilt so sharing appears only when
 * both are known, and the views and the host's notification are updated on the UI thread. The host
 * activity provides history, website and notification handling through RadioFragmentCallbacks.
 */
package com.bridania.master.radio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.GlobalPrefs;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.util.AppUtils;
import com.bridania.master.view.FestImageView;

import java.util.Arrays;
import java.util.Locale;

public class RadioFragment extends BaseFragment implements View.OnClickListener, RadioStreamPlayer.SongChangeListener, RadioStreamPlayer.SongInfoCallback {
    public static final String TAG = RadioFragment.class.getSimpleName();

    /**
     * The host activity cast to RadioFragmentCallbacks in onAttach, so the host must implement the
     * interface.
     */
    private RadioFragmentCallbacks listener;

    private RadioViews views;
    /**
     * title and artist stay null until song info arrives, and the pause branch clears them;
     * canShare needs both.
     */
    private String title;
    private String artist;
    /**
     * The "refreshing" placeholder shown while the stream starts; onSongChanged ignores a title
     * equal to it.
     */
    private String lastTitle;

    /**
     * Play/pause clicks are ignored while this is true.
     */
    private boolean loading;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = getActivityAs(RadioFragmentCallbacks.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.bridania.master.R.layout.radio_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ViewGroup viewGroup = (ViewGroup) view.findViewById(com.bridania.master.R.id.main_content_container);
        final View viewHistory = view.findViewById(com.bridania.master.R.id.radio_history);

        if (!PrefsRegistry.getAccountPrefs().isRadioHistoryEnabled()) {
            viewHistory.setVisibility(View.GONE);
        }

        views = new RadioViews(viewGroup);

        // When the stream is already playing and the parse mode is NONE, the stream's own title is
        // shown at once.
        if (RadioStreamPlayer.getInstance(getActivity().getApplicationContext()).isPlaying()) {
            if (PrefsRegistry.getConfig().getRadioParseMode() == GlobalPrefs.RadioParseMode.NONE) {
                onSongChanged(RadioStreamPlayer.getInstance(getActivity().getApplicationContext()).getStreamTitle(), "", "");
            }
        }

        setClickListeners(new int[]{com.bridania.master.R.id.radio_history, com.bridania.master.R.id.radio_tunein_layout, com.bridania.master.R.id.radio_playpause});
    }

    @Override
    public void onResume() {
        super.onResume();
        setPlayPauseIcon(isRadioPlaying());
        // Re-attaches only while playing, so the player's song callbacks reach this fragment again
        // after it returns.
        if (isRadioPlaying())
            RadioStreamPlayer.getInstance(getActivity().getApplicationContext()).attachView(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == com.bridania.master.R.id.radio_tunein_layout) {
            listener.openWebsite();
        } else if (id == com.bridania.master.R.id.radio_history) {
            listener.openHistory();
        } else if (id == com.bridania.master.R.id.radio_playpause) {
            if (!loading) {
                if (isRadioPlaying()) {
                    // Records a pause event, then clears title and artist so canShare turns false
                    // and the share item disappears when the menu is rebuilt.
                    AnalyticsTracker.trackEvent(getActivity(),
                            getResources().getString(com.bridania.master.R.string.analytics_category_radio), getResources().getString(com.bridania.master.R.string.analytics_action_pause));

                    RadioStreamPlayer.getInstance(getActivity()).play(getActivity(), PrefsRegistry.getAccountPrefs().getRadioStreamUrl(), this);
                    artist = null;
                    title = null;

                    setPlayPauseIcon(isRadioPlaying());
                } else {
                    // Without a network connection it shows a dialog and returns before starting
                    // the stream.
                    if (!AppUtils.isNetworkConnected(getActivity())) {
                        AppUtils.showNoNetworkDialog(getActivity());
                        return;
                    }

                    RadioStreamPlayer.getInstance(getActivity()).play(getActivity(), PrefsRegistry.getAccountPrefs().getRadioStreamUrl(), this);
                    PrefsRegistry.getAccountPrefs().getRadioStreamUrl();
                    setPlayPauseIcon(isRadioPlaying());
                    // Shows the refreshing label in all three fields until real song info arrives.
                    lastTitle = getString(com.bridania.master.R.string.pull_to_refresh_refreshing_label);
                    onSongInfoUpdated(RadioStreamPlayer.SongInfo.create(lastTitle, lastTitle, lastTitle), false);
                    RadioStreamPlayer.getInstance(getActivity().getApplicationContext()).attachView(this);
                    // title and artist may still be null here; the activity turns null into an
                    // empty string.
                    listener.showNotification(title, artist);
                }
                // Rebuilds the options menu so onCreateOptionsMenu checks canShare again.
                getActivity().supportInvalidateOptionsMenu();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (canShare()) {
            inflater.inflate(com.bridania.master.R.menu.share_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;
        if (item.getItemId() == com.bridania.master.R.id.menu_share) {
            onClickShare();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void onClickShare() {
        if (!canShare()) {
            return;
        }
    }

    private boolean canShare() {
        // Sharing needs a known title and artist and the AP_RADIO_SHARING_ENABLED flag.
        return (title != null) && (artist != null) && PrefsRegistry.getAccountPrefs().getResBoolean(com.bridania.master.R.bool.AP_RADIO_SHARING_ENABLED);
    }


    /**
     * With null info the comparison is skipped and the stored title and artist are kept; the UI
     * step then falls back to the stream title.
     */
    @Override
    public final void onSongInfoUpdated(RadioStreamPlayer.SongInfo info, boolean isPremium) {
        if (info != null) {
            // Compares what is on screen with the new song, artist and album; equal hashes end the
            // call, so the views and the notification are not refreshed for the same song.
            final int oldViewsHash = hashTrackInfo(new String[]{views.titleView.getText().toString(), views.artistView.getText().toString(), views.albumView.getText().toString()});
            final int newViewsHash = hashTrackInfo(new String[]{info.song, info.artist, info.album});

            if (oldViewsHash == newViewsHash) {
                return;
            }
            artist = info.artist;
            title = info.song;
        }

        if (getActivity() == null) {
            return;
        }

        try {
            getActivity().supportInvalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                // With no info or an empty song, the stream title stands in as the song with a
                // blank artist and album. When the stream is not playing, the start prompt is
                // shown instead.
                if (info == null || info.song.isEmpty()) {
                    final RadioStreamPlayer.SongInfo info = RadioStreamPlayer.SongInfo.create(RadioStreamPlayer.getInstance(getActivity().getApplicationContext()).getStreamTitle(), "", "");

                    if (isRadioPlaying()) {
                        listener.showNotification(info.song, "");
                        setTrackViews(info.song, "", "");
                    } else {
                        setTrackViews(getString(com.bridania.master.R.string.radio_start), "", "");
                    }

                } else {
                    if (isRadioPlaying()) {
                        setTrackViews(info.song, info.artist, info.album);
                        listener.showNotification(info.song, info.artist);
                    } else {
                        setTrackViews(getString(com.bridania.master.R.string.radio_start), "", "");
                    }
                }
            }
        });

    }

    /**
     * artist must not be null, because it is upper-cased with the default locale.
     */
    public final void setTrackViews(final String title, final String artist, final String album) {
        views.titleView.setText(title);
        views.artistView.setText(artist.toUpperCase(Locale.getDefault()));
        views.albumView.setText(album);
    }

    /**
     * Expects at least three items and replaces null entries in place with "", so {"Song", null,
     * null} hashes the same as {"Song", "", ""}.
     */
    private static int hashTrackInfo(final String[] items) {
        for (int i = 0; i < 3; i++) {
            if (items[i] == null) {
                items[i] = "";
            }
        }
        return Arrays.hashCode(items);
    }

    private void setPlayPauseIcon(boolean isPlaying) {
        if (isPlaying) {
            views.playPauseButton.setImageResource(com.bridania.master.R.drawable.radio_stream_pause_btn);
        } else {
            views.playPauseButton.setImageResource(com.bridania.master.R.drawable.radio_stream_play_btn);
        }
    }

    private boolean isRadioPlaying() {
        return RadioStreamPlayer.getInstance(getActivity().getApplicationContext()).isPlaying();
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Schedules r to run 5000 ms later on the content container's message queue; if the view no
     * longer exists, r is dropped.
     */
    @Override
    public final void postRunnable(Runnable r) {
        if (getView() != null) {
            getView().findViewById(com.bridania.master.R.id.main_content_container).postDelayed(r, 5000);
        }
    }

    @Override
    public final void onSongChanged(final String title, final String artist, final String album) {
        final String titleDebug = String.format("title:%s", title);
        final String artistDebug = String.format("artist:%s", artist);
        final String albumDebug = String.format("album:%s", album);

        if (getActivity() == null) {
            return;
        }

        AnalyticsTracker.trackEventWithLabel(getActivity(),
                getResources().getString(com.bridania.master.R.string.analytics_category_radio),
                getResources().getString(com.bridania.master.R.string.analytics_action_play), artist + " - " + title);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!title.isEmpty() && !title.equals(lastTitle)) {
                    onSongInfoUpdated(RadioStreamPlayer.SongInfo.create(title, artist, album), false);
                }
            }
        });
    }

    /**
     * Implemented by the host activity; the fragment calls it to open history, open the website
     * and show the song notification.
     */
    public static interface RadioFragmentCallbacks {

        public void openHistory();

        public void showNotification(String song, String artist);

        public void openWebsite();
    }

    /**
     * Holds the views looked up once in onViewCreated, so later updates do not search the layout
     * again.
     */
    private static final class RadioViews {
        public View root;
        public TextView titleView;
        public TextView artistView;
        public TextView albumView;
        public FestImageView playPauseButton;

        public RadioViews(View viewGroup) {
            root = viewGroup;
            titleView = (TextView) root.findViewById(com.bridania.master.R.id.radio_title);
            artistView = (TextView) root.findViewById(com.bridania.master.R.id.radio_artist);
            albumView = (TextView) root.findViewById(com.bridania.master.R.id.radio_album);
            playPauseButton = (FestImageView) root.findViewById(com.bridania.master.R.id.radio_playpause);
        }
    }
}
