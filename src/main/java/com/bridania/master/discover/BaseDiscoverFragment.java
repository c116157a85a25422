/*
 * Shows one discover category as a grid of items. When the view is created, it reads a category
 * code from the fragment arguments and starts a background task that loads that category's items.
 * When the result comes back, showItems builds the header, the adapter and the span rules. Tapping
 * play on an item posts a DiscoverSelectedEvent on the default EventBus. Between onStart and
 * onStop the fragment also listens for playback events and marks which item is playing. The column
 * count and each cell's width depend on how many entries the adapter holds.
 */
package com.bridania.master.discover;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.discover.adapter.DiscoverAdapter;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.News;
import com.bridania.master.model.POI;
import com.bridania.master.util.BundleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseDiscoverFragment extends BaseFragment implements ModelLoadTask.Callback2 {

    private RecyclerView recyclerView;
    private HalfWidthGridLayoutManager layoutManager;
    private DiscoverHost host;
    private DiscoverAdapter adapter;

    protected ProgressBar progressBar;
    private View headerSponsorView;

    private String categoryCode;

    public interface DiscoverHost {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is looked up when the fragment attaches, so it is set before onViewCreated
        // registers the scroll listener.
        this.host = getActivityAs(DiscoverHost.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.discover_base_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.discover_grid);
        layoutManager = new HalfWidthGridLayoutManager(getActivity());
        progressBar = (ProgressBar) view.findViewById(R.id.progress_spinner);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (host != null) {
                }
            }
        });

        Bundle args = getArguments();
        // A null default means the key must be present, because CategoryLoadTask calls equals on
        // this code.
        categoryCode = BundleUtils.getOrDefault("category_code", null, args);

        // The load runs off the main thread, and its result reaches showItems through
        // onPostExecute.
        new CategoryLoadTask(categoryCode, this).execute();
    }

    /**
     * Does nothing once the fragment is detached, because getActivity is null then. Otherwise it
     * inflates the header, attaches a new adapter, sets the span rules and only then hides the
     * spinner.
     */
    public final void showItems(List<DiscoverItem> list) {
        if (getActivity() != null) {
            View header = LayoutInflater.from(getActivity()).inflate(R.layout.discover_header_view, recyclerView, false);

            try {
                headerSponsorView = header.findViewById(R.id.discover_header_sponsor);

                if (headerSponsorView != null) {
                    // Alpha 0 hides the sponsor view but keeps its layout space, unlike GONE.
                    headerSponsorView.setAlpha(0f);
                }
            } catch (Error e) {
                String tag = BaseDiscoverFragment.class.getSimpleName();
            }

           // The fourth argument is true only when the list has more than five items, so 6 items
           // gives true and 5 gives false.
           adapter = new DiscoverAdapter(getContext(),header , list, list.size() > 5 ? true : false, new DiscoverAdapter.PlayClickListener() {
               @Override
               public void onPlayClick(String id) {
                   EventBus.getDefault().post(new DiscoverSelectedEvent(id));
               }
           });

            recyclerView.setAdapter(adapter);

            // With fewer than six adapter entries the grid drops to one column, so every cell is
            // full width. A count of 5 gives a span count of 1.
            if (adapter.getItemCount() < 6) {
                layoutManager.setSpanCount(1);
            }

            // Header positions always fill the whole row. When the count is even, position 1 fills
            // the row too. With one header at 0 and a count of 6, positions 0 and 1 each take a
            // row and positions 2 to 5 form two pairs. With a count of 7, positions 1 to 6 form
            // three pairs.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if(adapter.getItemCount() % 2 == 0) {
                        return adapter.isHeaderPosition(position) || position == 1 ? layoutManager.getSpanCount() : 1;
                    } else {
                        return adapter.isHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
                    }
                }
            });

            progressBar.setVisibility(View.GONE);
        }
    }

    public final boolean shouldShowProgress() {
        return false;
    }

    /**
     * A two-column grid whose default child height is half the screen width in pixels, with
     * integer division. A 1081 px wide screen gives 540. It reads the screen width through
     * getActivity, so it needs the fragment to be attached.
     */
    private final class HalfWidthGridLayoutManager extends GridLayoutManager {
        public HalfWidthGridLayoutManager(Context context) {
            super(context, 2);
        }

        @Override
        public RecyclerView.LayoutParams generateDefaultLayoutParams() {
            int screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
            int halfWidth = screenWidth / 2;
            return new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, halfWidth);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            super.onLayoutChildren(recycler, state);
        }
    }

    /**
     * Runs on the main thread. It copies the playing id and flag onto the adapter and redraws
     * every row. It is ignored until showItems has created the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DiscoverMultiActivityV3.PlaybackEvent event) {
        String mediaId = event.url;
        boolean playing = event.playing;

        if (adapter != null) {
            adapter.currentPlayingId = mediaId;
            adapter.isPlaying = playing;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering here and unregistering in onStop means playback events arrive only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Builds the item list for a single category code on a background thread.
     */
    private final class CategoryLoadTask extends ModelLoadTask {

        String categoryCode;

        public CategoryLoadTask(String categoryCode, ModelLoadTask.Callback2 callback) {
            super(callback);

            this.categoryCode = categoryCode;
        }

        @Override
        protected final List doInBackground(Object[] o) {
            AppPreferences preferences = PrefsRegistry.getAccountPrefs();
            // The limit is stored as an integer but passed to the queries as text.
            int limit = PrefsRegistry.getAccountPrefs().getResInteger(R.integer.AP_DISCOVER_ITEMS_PER_CATEGORY);
            int minimum = PrefsRegistry.getAccountPrefs().getResInteger(R.integer.AP_DISCOVER_MIN_ITEMS_PER_CATEGORY);
            String limitString = String.valueOf(limit);
            List<DiscoverItem> items = new ArrayList<>();

            if (this.categoryCode.equals("MOST_SCHEDULED_EVENTS")) {
                for (Event e : Event.TABLE.getEventsForArtist(limitString, true)) {
                    items.add(e);
                }
                if (preferences.getResBoolean(R.bool.AP_DISCOVER_SHUFFLE_ORDER)) {
                    Collections.shuffle(items);
                }
            }

            if (this.categoryCode.equals("FEATURED_EVENTS")) {
                for (Event e : Event.TABLE.getFeaturedEvents()) {
                    items.add(e);
                }

                if (preferences.getResBoolean(R.bool.AP_DISCOVER_SHUFFLE_ORDER)) {
                    Collections.shuffle(items);
                }
            }

            if (this.categoryCode.equals("FEATURED_ARTISTS")) {
                List<Artist> artists;
                // Featured artists must have a big image. They are ordered by FeaturedSortOrder,
                // or by SQL random() when the random flag is set.
                if(!PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_DISCOVER_RANDOM_FEATURED_ARTIST)) {
                    artists = Artist.TABLE.queryArtists("IsFeatured=1 AND BigImage NOT NULL", "FeaturedSortOrder ASC", limitString);
                }
                else{
                    artists = Artist.TABLE.queryArtists("IsFeatured=1 AND BigImage NOT NULL", "random()", limitString);
                }

                for (Artist a : artists) {
                    items.add(a);
                }

                // Here either the random flag or the shuffle flag triggers a shuffle.
                if (preferences.getResBoolean(R.bool.AP_DISCOVER_RANDOM_FEATURED_ARTIST) || preferences.getResBoolean(R.bool.AP_DISCOVER_SHUFFLE_ORDER)){
                    Collections.shuffle(items);
                }
            }

            if (this.categoryCode.equals("POI_CATEGORIES")) {
                for (POI poi : POI.SCHEMA.getPoisForCategory(preferences.getDiscoverPoiCategoryId())) {
                    items.add(poi);
                }

                if (preferences.getResBoolean(R.bool.AP_DISCOVER_SHUFFLE_ORDER)) {
                    Collections.shuffle(items);
                }
            }

            if (this.categoryCode.equals("MOST_LIKED_ARTISTS")) {
                for (Artist a : Artist.TABLE.queryByLimit(limitString, true)) {
                    items.add(a);
                }

                if (preferences.getResBoolean(R.bool.AP_DISCOVER_SHUFFLE_ORDER)) {
                    Collections.shuffle(items);
                }
            }

            if (this.categoryCode.equals("HIGHEST_RATED_VENDORS")) {
                for (POI vendor : POI.SCHEMA.searchPois(limitString , true)) {
                    items.add(vendor);
                }

                if (preferences.getResBoolean(R.bool.AP_DISCOVER_SHUFFLE_ORDER)) {
                    Collections.shuffle(items);
                }
            }
            if (this.categoryCode.equals("LINEUP")) {
                // Passes null for the filter, the order and the limit, unlike the featured query.
                for (Artist a : Artist.TABLE.queryArtists(null, null, null)) {
                    items.add(a);
                }

                if (preferences.getResBoolean(R.bool.AP_DISCOVER_SHUFFLE_ORDER)) {
                    Collections.shuffle(items);
                }
            }
            if(this.categoryCode.equals("FEATURED_POIS")){
                for(POI vendor: POI.SCHEMA.getPoisForSelectedCategories(false)){
                    items.add(vendor);
                }

                if (preferences.getResBoolean(R.bool.AP_DISCOVER_SHUFFLE_ORDER)) {
                    Collections.shuffle(items);
                }

            }

            if (this.categoryCode.equals("FEATURED_NEWS")) {
                for(News news : News.SCHEMA.loadFeaturedNews()){
                    items.add(news);
                }

                if(preferences.getResBoolean(R.bool.AP_DISCOVER_SHUFFLE_ORDER)){
                    Collections.shuffle(items);
                }
            }

            return items;
        }

        @Override
        protected final void onPostExecute(List<DiscoverItem> result) {
            List<DiscoverItem> items = result;

            super.onPostExecute(items);

            showItems(items);
        }
    }

    /**
     * Carries the id of the item whose play control was tapped.
     */
    public static final class DiscoverSelectedEvent {
        public String selection;

        public DiscoverSelectedEvent(String selection) {
            this.selection = selection;
        }
    }
}
