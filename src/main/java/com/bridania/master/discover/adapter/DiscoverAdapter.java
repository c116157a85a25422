/*
 * Backs a RecyclerView with a fixed header view at position 0 followed by one tile per
 * DiscoverItem, so adapter position p shows items.get(p - 1). Binding fills the name and image,
 * pads the tile for a one- or two-column grid, and routes taps to the detail screen for the item's
 * model type after logging an analytics event. When the account preference enables it, artist
 * tiles also get a SoundCloud play button. Streamability per URL is remembered in BooleanCache, so
 * only the first bind of a URL calls SoundCloudTracks. The static currentPlayingId and isPlaying
 * are shared by all instances and only read here; whoever changes playback must set them and
 * rebind for the play or pause image to follow.
 */
package com.bridania.master.discover.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.discover.BaseDiscoverFragment;
import com.bridania.master.discover.DiscoverItem;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.soundcloud.BooleanCache;
import com.bridania.master.soundcloud.SoundCloudTracks;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestTextView;

import java.util.List;

public final class DiscoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BaseDiscoverFragment.DiscoverHost {

    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; position 0 is
     * the header and every other position is an item.
     */
    public static int viewTypeHeader = 0;
    public static int viewTypeItem = 1;
    /**
     * Shared by every adapter instance and compared with an artist's SoundCloud URL during bind,
     * so it holds a URL; together with isPlaying it selects the pause image.
     */
    public static String currentPlayingId = "";
    public static boolean isPlaying = false;

    private Context context;
    private List<DiscoverItem> items;
    private final View headerView;
    private boolean twoColumns = true;

    PlayClickListener listener;

    /**
     * The header is pinned at position 0, so an item's index is always its position minus one.
     */
    public static boolean isHeaderPosition(int position) {
        return position == 0;
    }

    public DiscoverAdapter(Context context, View headerView, List<DiscoverItem> items, boolean twoColumns, PlayClickListener listener) {
        this.context = context;
        this.items = items;
        this.headerView = headerView;
        this.twoColumns = twoColumns;
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder;
        // The header is wrapped in ItemViewHolder too; onBindViewHolder returns before reading any
        // of its fields, so the header view is shown exactly as given.
        if (viewType == viewTypeHeader) {
            holder = new ItemViewHolder(headerView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_item_view_v3, null, false);
            holder = new ItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public final int getItemCount() {
        // One extra slot for the header, so an empty list still yields a count of 1 and the header
        // stays visible.
        return items.size() + 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        final int position = pos;
        ItemViewHolder itemHolder = (ItemViewHolder)holder;
        boolean isHeader = isHeaderPosition(position);

        // Header rows and an empty list need no binding; the header's content belongs to the
        // supplied view.
        if (isHeader || items == null || items.size() == 0) {
            return;
        }

        // Shift by one for the header: position 1 maps to items.get(0).
        final DiscoverItem item = items.get(position - 1);

        if (item == null) {
            return;
        }

        String name = item.getName();

        itemHolder.nameView.setText(name);
        ImageLoader.loadImage(itemHolder.imageView.getContext(), item.getSubtitle(), itemHolder.imageView);

        // Holders are recycled, so the button is hidden first on every bind; the SoundCloud block
        // below may show it again for artists.
        itemHolder.playButton.setVisibility(View.GONE);

        if (twoColumns) {
            // getItemCount includes the header, so an odd count means an even number of items.
            // With 4 items the count is 5: position 1 gets 10,5,5,5 and position 2 gets 5,5,10,5
            // (left, top, right, bottom), alternating from there.
            if(getItemCount() % 2 != 0){
                // Even number of items besides the header
                if(position % 2 == 0) {
                    itemHolder.container.setPadding(5, 5, 10, 5);
                } else {
                    itemHolder.container.setPadding(10, 5, 5, 5);
                }
            } else {
                // Odd number of items besides the header

                if (position == 1) {
                    // First item (needs extra top padding)
                    itemHolder.container.setPadding(10, 10, 10, 10);
                } else if (position % 2 == 1) {
                    // With 3 items the count is 4: position 1 gets 10 on every side, position 2
                    // gets 10,0,5,10 and position 3 gets 5,0,10,10, so only the first tile has top
                    // padding.
                    itemHolder.container.setPadding(5, 0, 10, 10);
                } else {
                    itemHolder.container.setPadding(10, 0, 5, 10);
                }
            }
        } else {
            // Single column: every tile gets 10 on the left, right and bottom, and only position 1
            // adds a top padding of 10.
            itemHolder.container.setPadding(10, (position == 1) ? 10 : 0, 10, 10);
        }

        itemHolder.likesHolder.setVisibility(View.GONE);

        // The listener captures the final item, so a tap opens whichever item was last bound to
        // this holder.
        itemHolder.itemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();

                Model.ModelType modelType = item.getModelType();

                // Each handled type logs a click under its own analytics category, labelled with
                // the item name, then starts its detail activity; model types other than these
                // four do nothing on tap.
                switch (modelType) {
                    case ARTIST:
                        AnalyticsTracker.trackEventWithLabel(view.getContext(), context.getString(R.string.analytics_category_discover_artist), context.getString(R.string.analytics_action_click), item.getName());
                        view.getContext().startActivity(ArtistDetailActivity.createIntent(view.getContext(), item.getItemId()));
                        break;
                    case EVENT:
                        // Event items open on their artist's screen, with the event id selecting
                        // the specific event.
                        long artistId = ((Event) item).getArtistId();
                        AnalyticsTracker.trackEventWithLabel(view.getContext(), context.getString(R.string.analytics_category_discover_event), context.getString(R.string.analytics_action_click), item.getName());
                        view.getContext().startActivity(ArtistDetailActivity.createSpecificEventIntent(view.getContext(), artistId,  item.getItemId()));
                        break;
                    case POI:
                        AnalyticsTracker.trackEventWithLabel(view.getContext(), context.getString(R.string.analytics_category_discover_poi), context.getString(R.string.analytics_action_click), item.getName());
                        view.getContext().startActivity(POIDetailActivity.createIntent(view.getContext(), item.getItemId()));
                        break;
                    case NEWS:
                        AnalyticsTracker.trackEventWithLabel(view.getContext(), context.getString(R.string.analytics_category_discover_news), context.getString(R.string.analytics_action_click), item.getName());
                        Intent newsIntent = new Intent(view.getContext(), NewsDetailActivity.class);
                        // The news screen receives the item id under the extra key
                        // OpenNewsItemById rather than through a factory method.
                        newsIntent.putExtra("OpenNewsItemById", item.getItemId());
                        view.getContext().startActivity(newsIntent);
                        break;
                }
            }
        });

        // The whole play-button block runs only when the account flag enables SoundCloud on
        // Discover and the item is an artist; otherwise the button stays hidden from the reset
        // above.
        if (PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_SHOW_SOUNDCLOUD_DISCOVER)) {
            if (item.getModelType().equals(Model.ModelType.ARTIST)) {
                Artist artist = (Artist) item;
                final String soundCloudUrl = artist.soundCloud;
                // On a cache miss, a missing or empty URL just hides the button without caching.
                // Otherwise an asynchronous streamability check stores its result and sets
                // visibility when it returns.
                if (!BooleanCache.contains(soundCloudUrl)) {
                    if (soundCloudUrl == null || soundCloudUrl.equals("")) {
                        itemHolder.playButton.setVisibility(View.GONE);
                    } else {
                        SoundCloudTracks.checkStreamable(soundCloudUrl, new SoundCloudTracks.BooleanCallback() {
                            @Override
                            public void onResult(boolean result) {
                                // Storing first means later binds of the same URL take the cached
                                // branch and skip checkStreamable.
                                BooleanCache.store(soundCloudUrl, result);
                                if (result) {
                                    itemHolder.playButton.setVisibility(View.VISIBLE);
                                } else {
                                    itemHolder.playButton.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } else {
                    if (BooleanCache.lookup(soundCloudUrl)) {
                        itemHolder.playButton.setVisibility(View.VISIBLE);
                    } else {
                        itemHolder.playButton.setVisibility(View.GONE);
                    }
                }

                // The pause image appears only when this artist's URL equals the shared
                // currentPlayingId and isPlaying is true; the null check keeps equals from being
                // called on a cleared id.
                if (currentPlayingId != null && currentPlayingId.equals(soundCloudUrl) && isPlaying) {
                    itemHolder.playButton.setBackgroundResource(R.drawable.pause_btn);
                } else {
                    itemHolder.playButton.setBackgroundResource(R.drawable.play_btn);
                }

                // A tap only reports the URL to the PlayClickListener given at construction;
                // starting or stopping playback and updating the shared state is left to that
                // listener.
                itemHolder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPlayClick(soundCloudUrl);
                    }
                });
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        return isHeaderPosition(position) ? viewTypeHeader : viewTypeItem;
    }

    /**
     * Receives the SoundCloud URL of the artist whose play button was tapped.
     */
    public interface PlayClickListener {
        void onPlayClick(String soundCloudUrl);
    }

    /**
     * Caches the child views of one Discover tile; container is the tile's root, and the grid
     * padding is applied to it.
     */
    public static final class ItemViewHolder extends RecyclerView.ViewHolder {

        public View container;
        public FestTextView nameView;
        public ImageView imageView;
        public View itemButton;
        public View gradient;
        public TextView likesCount;
        public View likesHolder;
        public ImageView playButton;

        public ItemViewHolder(View itemView) {
            super(itemView);

            container = itemView;
            nameView = (FestTextView) itemView.findViewById(R.id.discover_item_FestTextView);
            imageView = (ImageView) itemView.findViewById(R.id.discover_item_ImageView);
            gradient = itemView.findViewById(R.id.discover_gradient);
            likesCount = (TextView) itemView.findViewById(R.id.discover_item_likes_count);
            itemButton = itemView.findViewById(R.id.discover_item_btn);
            likesHolder =  itemView.findViewById(R.id.discover_item_likes_holder);
            playButton = (ImageView) itemView.findViewById(R.id.discover_play_button);

        }
    }
}
