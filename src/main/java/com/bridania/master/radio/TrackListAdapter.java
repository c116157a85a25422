/*
 * Binds a list of Track objects to RecyclerView rows that show the title, the artist and album art
 * loaded by Picasso. The row at selectedPosition gets a light grey background, and the now-playing
 * icon too when showNowPlayingIcon is set. Every other row is white with the icon hidden. A row
 * click is passed to the TrackClickListener with the position captured when the row was bound.
 */
package com.bridania.master.radio;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class TrackListAdapter extends RecyclerView.Adapter<TrackListAdapter.TrackViewHolder> {
    /**
     * -1 marks no row as selected, since positions start at 0. Callers set this field directly and
     * must rebind rows to show the change.
     */
    int selectedPosition = -1;
    boolean showNowPlayingIcon = false;
    private Context context;
    private List<Track> tracks;
    TrackClickListener listener;
    interface TrackClickListener {
        public void onItemClicked(int position);
    }

    public TrackListAdapter(Context context, List<Track> tracks, TrackClickListener listener) {
        this.context = context;
        this.tracks = tracks;
        this.listener = listener;
    }

    @Override
    public final TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_list_item, parent, false);
        return new TrackViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return tracks.size();
    }

    @Override
    public final void onBindViewHolder(TrackViewHolder holder, final int position) {
        String title = tracks.get(position).title;
        holder.titleView.setText(title);
        String artistName = tracks.get(position).artistName;
        holder.artistView.setText(artistName);
        // The default album drawable shows while the art loads.
        Picasso.with(context).load(tracks.get(position).albumArtUrl).placeholder(R.drawable.album_default).into(holder.thumbnail, null);

        // Example: with selectedPosition 2 and showNowPlayingIcon false, row 2 is grey without the
        // icon and rows 0, 1 and 3 are white.
        final boolean isSelected = position == selectedPosition;
        if (isSelected) {
            holder.itemView.setBackgroundColor(Color.parseColor("#eeeeee"));
            if (showNowPlayingIcon) {
                holder.nowPlayingIcon.setVisibility(View.VISIBLE);
            } else {
                holder.nowPlayingIcon.setVisibility(View.GONE);
            }
        } else {
            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.nowPlayingIcon.setVisibility(View.GONE);
        }

        // The listener gets the position captured at bind time, so a row that moves without being
        // rebound reports its old position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClicked(position);
            }
        });
    }

    public static final class TrackViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView titleView;
        public TextView artistView;
        public ImageView nowPlayingIcon;

        /**
         * Looks up the four child views once per inflated row, and onBindViewHolder reuses them.
         */
        public TrackViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            titleView = (TextView) itemView.findViewById(R.id.track_title);
            artistView = (TextView) itemView.findViewById(R.id.artist_name);
            nowPlayingIcon = (ImageView) itemView.findViewById(R.id.now_playing);
        }
    }

}
