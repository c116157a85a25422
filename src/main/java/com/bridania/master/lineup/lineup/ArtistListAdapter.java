/*
 * Binds a list of artists to lineup rows, one inflated row layout per artist, with views reused
 * through a holder stored in each row's tag. Each row shows the artist's label, optionally
 * prefixed with its 1-based position, colored by whether the artist is scheduled. It also shows a
 * singular or plural like count, colored by whether the artist is liked, and shown only when
 * account prefs enable artist likes. Rows also load the artist's list image with a default
 * drawable and show an alert icon when user prefs mark the artist's item ID. The list is held by
 * reference, so callers such as the sorted lineup screen can swap it directly.
 */
package com.bridania.master.lineup.lineup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.ListBaseAdapter;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.saves.ArtistLike;
import com.bridania.master.model.Artist;
import com.bridania.master.theme.ThemeColors;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public final class ArtistListAdapter extends ListBaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private boolean numbered;
    /**
     * Package-private so a fragment can replace the list in place instead of building a new
     * adapter.
     */
    List<Artist> artists;
    private String likeLabel, likesLabel;

    public ArtistListAdapter(Context context, List<Artist> list) {
        // The application context is kept so the adapter does not hold the caller's context, while
        // the inflater is built from the caller's context.
        this.context = context.getApplicationContext();
        inflater = LayoutInflater.from(context);
        artists = list;
    }

    public ArtistListAdapter(Context context, List<Artist> list, boolean numbered) {
        this(context, list);
        this.numbered = numbered;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty rather than failing.
        return artists == null ? 0 : artists.size();
    }

    @Override
    public Object getItem(int position) {
        return (artists == null ? null : artists.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Unlike getCount and getItem, this reads the list without a null check.
        return artists.get(position).getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Only new rows are inflated; a recycled row already carries its holder in its tag.
            convertView = inflater.inflate(R.layout.lineup_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Artist a = artists.get(position);
        String label = a.getLabel();

        if (numbered) {
            // Position is zero-based, so the first artist "Foo" becomes "1. Foo".
            label = (position + 1) + ". " + label;
        }

        holder.name.setText(label);
        holder.name.setTextColor(a.isScheduled() ? ThemeColors.getActionBarColor(context)
                : context.getResources().getColor(R.color.lineup_list_item_not_scheduled));

        long likes = a.getLikeScore();
        likeLabel = context.getString(R.string.like_label);
        likesLabel = context.getString(R.string.likes_label);

        // Exactly one like uses the singular label ("1 like"); zero or any larger count uses the
        // plural ("0 likes", "7 likes").
        String text = String.valueOf(likes) + ((likes == 1) ? " " + likeLabel : " " + likesLabel);
        holder.likes.setText(text);

        boolean isLiked = new ArtistLike(a.getItemId()).isLiked;
        holder.likes.setTextColor(isLiked ? context.getResources().getColor(R.color.main_fest_color) : context.getResources().getColor(R.color.lineup_list_item_not_liked));

        // Likes become visible only when the account enables artist likes and the view is not
        // currently INVISIBLE; otherwise they are set INVISIBLE, which keeps their space in the
        // row.
        if (PrefsRegistry.getAccountPrefs().isArtistLikesEnabled() && holder.likes.getVisibility() != View.INVISIBLE) {
            holder.likes.setVisibility(View.VISIBLE);
        } else {
            holder.likes.setVisibility(View.INVISIBLE);
        }

        ImageLoader.loadImageWithFallback(holder.image.getContext(), a.listViewImage, holder.image, R.drawable.list_view_default_ic);

        if (PrefsRegistry.getUserPrefs().isEventMarked(a.getItemId())) {
            holder.alertToggle.setVisibility(View.VISIBLE);
        } else {
            // GONE, unlike the likes view, removes the alert icon from the row layout.
            holder.alertToggle.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static final class ViewHolder {
        public ImageView image, alertToggle;
        public TextView name, likes;

        public ViewHolder(View convertView) {
            image = (ImageView) convertView.findViewById(R.id.lineup_list_item_image);
            name = (TextView) convertView.findViewById(R.id.lineup_list_item_name);
            likes = (TextView) convertView.findViewById(R.id.lineup_list_item_likes);
            alertToggle = (ImageView) convertView.findViewById(R.id.lineup_list_item_alert_toggle);
        }
    }
}
