/*
 * Shows the player's song history as list rows of song, upper-cased artist and album. Rows report
 * as disabled to the list, yet each row view carries its own click handler. When the account's
 * history-search pref is on, that handler opens a music search for the artist and song read from
 * the view's tag. The list is held by reference, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.bridania.master.radio.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.radio.RadioStreamPlayer;
import com.bridania.master.util.AppUtils;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RadioHistoryAdapter extends BaseAdapter {

    private static final String TAG = RadioHistoryAdapter.class.getSimpleName();

    private static final Lock lock = new ReentrantLock();
    private final Context context;
    private final List<RadioStreamPlayer.SongInfo> items;

    public RadioHistoryAdapter(Context context, List<RadioStreamPlayer.SongInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // Inflated without a parent, so no layout params from the list are applied to the
            // root.
            v = LayoutInflater.from(context).inflate(R.layout.radio_history_list_item, null);
        }

        // A holder is built on every call, so findViewById runs on each bind, whether the view is
        // recycled or not.
        final HistoryViewHolder holder = new HistoryViewHolder(v);

        RadioStreamPlayer.SongInfo songHistory = items.get(position);
        holder.songView.setText(songHistory.song);
        // artist must not be null, since toUpperCase is called on it.
        holder.artistView.setText(songHistory.artist.toUpperCase());
        holder.albumView.setText(songHistory.album);

        StringBuilder strb = new StringBuilder("Song item: ");
        strb.append(songHistory.song).append(" ");
        strb.append(songHistory.artist).append(" ");
        strb.append(songHistory.album);

        // The row's SongInfo is stored as the tag, so the click handler reads the item this view
        // currently shows, even after the view is recycled.
        v.setTag(songHistory);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PrefsRegistry.getAccountPrefs().isRadioHistoryPlaySearch()) {
                    RadioStreamPlayer.SongInfo songInfo = (RadioStreamPlayer.SongInfo) v.getTag();
                    AppUtils.openMusicSearch(context, songInfo.artist, songInfo.song);
                }
            }
        });

        return v;
    }

    private static final class HistoryViewHolder {
        public final View root;
        public final TextView songView;
        public final TextView artistView;
        public final TextView albumView;

        public HistoryViewHolder(View root) {
            this.root = root;
            this.songView = (TextView) root.findViewById(R.id.radio_history_list_item_song);
            this.artistView = (TextView) root.findViewById(R.id.radio_history_list_item_artist);
            this.albumView = (TextView) root.findViewById(R.id.radio_history_list_item_album);
        }
    }
}
