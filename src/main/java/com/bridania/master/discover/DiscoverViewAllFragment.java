/*
 * The fragment reads its DiscoverType from the arguments in onViewCreated, then builds a list
 * adapter in onResume, but only when the V3 discover flag is off. Clicks are forwarded to the host
 * activity through DiscoverItemListener, which is looked up in onAttach. The lifecycle order
 * onAttach, onViewCreated, onResume matters, because both switches depend on discoverType and the
 * listener being set first. The ModelNodeLink methods report no parent, child or link.
 */
package com.bridania.master.discover;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.adapter.ListBaseAdapter;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.discover.adapter.LineupAdapter;
import com.bridania.master.discover.index.DiscoverEntry;
import com.bridania.master.discover.index.SectionHeaderRenderer;
import com.bridania.master.lineup.artist.ArtistSectionHeaderAdapter;
import com.bridania.master.lineup.event.EventData;
import com.bridania.master.lineup.event.EventListAdapter;
import com.bridania.master.lineup.lineup.ArtistListAdapter;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.retail.poi.POIListAdapter;
import com.bridania.master.util.BundleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Full-screen list for one DiscoverType; the type comes from the fragment arguments and picks both
 * the adapter built in onResume and the click routing in onListItemClick.
 */
public class DiscoverViewAllFragment extends BaseListFragment implements ModelNode.ModelNodeLink {
    /**
     * Simple class name, also used as the prefix of the argument key below.
     */
    public static String FRAGMENT_TAG = DiscoverViewAllFragment.class.getSimpleName();

    public static String ARG_MODEL_TYPE = FRAGMENT_TAG + "_arg_model_type";

    /**
     * Null until onViewCreated; switching on it earlier, in onResume or a click, would throw a
     * NullPointerException.
     */
    protected DiscoverType discoverType;
    private DiscoverItemListener clickListener;

    /**
     * The enum is stored as a Parcelable, which DiscoverType writes as its ordinal.
     */
    public static DiscoverViewAllFragment newInstance(DiscoverType discoverType) {
        DiscoverViewAllFragment fragment = new DiscoverViewAllFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MODEL_TYPE, discoverType);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fetched at attach time so that onListItemClick can forward ids to the host activity.
        clickListener = getActivityAs(DiscoverItemListener.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read in onViewCreated, so discoverType is only usable from here on; onResume runs later
        // and relies on it.
        discoverType = (DiscoverType) BundleUtils.getRequired(ARG_MODEL_TYPE, getArguments());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stays null when the V3 flag is on or the type has no case (MOST_SCHEDULED_EVENTS has
        // one, DEFAULT does not), and null is then passed to setListAdapter.
        ListBaseAdapter adapter = null;
        // The per-category limit is turned into a string because the table queries take it as
        // text, e.g. 10 becomes "10".
        String count = String.valueOf(PrefsRegistry.getAccountPrefs().getResInteger(R.integer.AP_DISCOVER_ITEMS_PER_CATEGORY));

        // Every branch below, and the analytics screen it records, runs only when
        // GP_V3_DISCOVER_ENABLED is false.
        if (!PrefsRegistry.getConfig().getResBoolean(R.bool.GP_V3_DISCOVER_ENABLED)) {
            switch (discoverType) {
                case MOST_LIKED_ARTISTS:
                    List<Artist> mostLiked = Artist.TABLE.queryByLimit(count, false);
                    adapter = new ArtistListAdapter(getActivity(), mostLiked, true);
                    AnalyticsTracker.trackScreen(getActivity(), getString(R.string.analytics_screen_most_liked));
                    break;
                case MOST_SCHEDULED_EVENTS:
                    // EventData is built from the queried events together with the active app
                    // database.
                    EventData eventData = EventData.fromEvents(Event.TABLE.getEventsForArtist(count, false), DatabaseManager.getActiveAppDatabase());
                    adapter = new EventListAdapter(eventData, (byte) 0);
                    AnalyticsTracker.trackScreen(getActivity(), getString(R.string.analytics_screen_most_scheduled));
                    break;
                case FEATURED_EVENTS:
                    eventData = EventData.fromEvents(Event.TABLE.getFeaturedEvents(), DatabaseManager.getActiveAppDatabase());
                    adapter = new EventListAdapter(eventData);
                    AnalyticsTracker.trackScreen(getActivity(), getString(R.string.analytics_screen_featured_events));
                    break;
                case POI_CATEGORIES:
                    // This category id comes from app resources, while the count above comes from
                    // account preferences.
                    int categoryId = getResources().getInteger(R.integer.AP_DISCOVER_POI_CATEGORY_ID);
                    List<POI> poiCategories = POI.SCHEMA.getPoisForCategory(categoryId);
                    adapter = new POIListAdapter(getActivity(), poiCategories, POIListAdapter.ListType.TYPE_POI_LIST, false);
                    AnalyticsTracker.trackScreen(getActivity(), getString(R.string.analytics_screen_poi_categories));
                    break;
                case HIGHEST_RATED_VENDORS:
                    List<POI> highestRated = POI.SCHEMA.searchPois(count, false);
                    adapter = new POIListAdapter(getActivity(), highestRated, POIListAdapter.ListType.TYPE_POI_LIST, true);
                    AnalyticsTracker.trackScreen(getActivity(), getString(R.string.analytics_screen_highest_rated_pois));
                    break;
                case FEATURED_ARTISTS:
                    List<Artist> featuredArtists = Artist.TABLE.queryFeatured(false);
                    adapter = new ArtistListAdapter(getActivity(), featuredArtists, false);
                    AnalyticsTracker.trackScreen(getActivity(), getString(R.string.analytics_screen_featured_artists));
                    break;
                case FEATURED_POIS:
                    List<POI> featuredPois = POI.SCHEMA.getPoisForSelectedCategories(false);
                    adapter = new POIListAdapter(getActivity(), featuredPois, POIListAdapter.ListType.TYPE_POI_LIST, false);
                    AnalyticsTracker.trackScreen(getActivity(), getString(R.string.analytics_screen_featured_pois));
                    break;
                case FEATURED_ARTISTS_POIS:
                    // This mixed list is later told apart per row by getModelType in
                    // onListItemClick.
                    List<DiscoverEntry> discoverEntries = DiscoverEntry.loadAll();

                    // Orders entries by name with nulls last, case-insensitively, ignoring one
                    // leading "the ". For example, "The Beatles" becomes "beatles" and sorts after
                    // "abba".
                    Collections.sort(discoverEntries, new Comparator<DiscoverEntry>() {
                        @Override
                        public int compare(DiscoverEntry me1, DiscoverEntry me2) {

                            String v1 = me1.getName();
                            String v2 = me2.getName();

                            int diff;

                            // Two nulls compare equal; a single null sorts after any non-null
                            // name.
                            if (v1 == null && v2 == null) {
                                diff = 0;
                            } else if (v1 == null) {
                                diff = 1;
                            } else if (v2 == null) {
                                diff = -1;
                            } else {
                                //remove all THE's

                                if (v1.toLowerCase().startsWith("the ")) {
                                    // The check is made on a lowercase copy, so "THE " and "The "
                                    // are both removed. Only one prefix is dropped, so "The The
                                    // Band" compares as "the band".
                                    v1 = v1.substring(4);
                                }
                                if (v2.toLowerCase().startsWith("the ")) {
                                    v2 = v2.substring(4);
                                }

                                diff = v1.toLowerCase().compareTo(v2.toLowerCase());
                            }

                            return diff;
                        }
                    });

                    // Sorting happens before wrapping, so LineupAdapter receives the list already
                    // in order. SectionedAdapter adds header rows from SectionHeaderRenderer;
                    // onListItemClick depends on this exact adapter type for the type.
                    LineupAdapter wrapped = new LineupAdapter(discoverEntries, getActivity());
                    List headerAdapters = new ArrayList<>();
                    headerAdapters.add(new SectionHeaderRenderer(getActivity()));
                    adapter = new SectionedAdapter<>(wrapped, headerAdapters);

                    AnalyticsTracker.trackScreen(getActivity(), getString(R.string.analytics_screen_featured_artist_pois));
                    break;
                case LINEUP:
                    // All artists, sorted below with the same rules as the mixed list but using
                    // getLabel instead of getName.
                    List<Artist> artists = Artist.TABLE.queryArtists(null, null, null);

                    //sort, ignoring all THEs'

                    Collections.sort(artists, new Comparator<Artist>() {
                        @Override
                        public int compare(Artist me1, Artist me2) {

                            // Nulls sort last, one leading "the " is ignored, and the comparison
                            // ignores case, so "The Who" sorts as "who".
                            String v1 = me1.getLabel();
                            String v2 = me2.getLabel();

                            int diff;

                            if (v1 == null && v2 == null) {
                                diff = 0;
                            } else if (v1 == null) {
                                diff = 1;
                            } else if (v2 == null) {
                                diff = -1;
                            } else {
                                //remove all THE's

                                if (v1.toLowerCase().startsWith("the ")) {
                                    v1 = v1.substring(4);
                                }
                                if (v2.toLowerCase().startsWith("the ")) {
                                    v2 = v2.substring(4);
                                }

                                diff = v1.toLowerCase().compareTo(v2.toLowerCase());
                            }

                            return diff;
                        }
                    });

                    // The artist rows are wrapped so that ArtistSectionHeaderAdapter can add
                    // header rows between them.
                    ArtistListAdapter wrappedAdapter = new ArtistListAdapter(getActivity(), artists, false);
                    List headerAdapters2 = new ArrayList<>();
                    headerAdapters2.add(new ArtistSectionHeaderAdapter(getActivity()));
                    adapter = new SectionedAdapter<>(wrappedAdapter, headerAdapters2);

                    AnalyticsTracker.trackScreen(getActivity(), getString(R.string.analytics_screen_lineup));
                    break;
            }
        }

        // Called in every case, including with null when no branch ran.
        this.setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // Artist types go to onArtistItemClick and POI types to onPoiItemClick, both with the row
        // id. MOST_SCHEDULED_EVENTS, FEATURED_EVENTS and DEFAULT have no case, so their clicks are
        // not forwarded.
        switch (discoverType) {
            case MOST_LIKED_ARTISTS:
            case FEATURED_ARTISTS:
            case LINEUP:
                clickListener.onArtistItemClick(id);
                break;
            case POI_CATEGORIES:
            case HIGHEST_RATED_VENDORS:
            case FEATURED_POIS:
                clickListener.onPoiItemClick(id);
                break;
            case FEATURED_ARTISTS_POIS:
                // These casts assume the list still holds the SectionedAdapter that onResume built
                // for this type.
                SectionedAdapter<LineupAdapter> adapter = (SectionedAdapter<LineupAdapter>) listView.getAdapter();
                LineupAdapter wrappedAdapter = (LineupAdapter) adapter.wrapped;

                // Converts the list position, which counts header rows, into an index in the
                // wrapped list by counting the item rows before it. For rows [header, item, item,
                // header, item], position 4 gives actualPos 2, the third entry.
                int actualPos = 0;
                for (int i = 0; i < position; i++) {
                    if (adapter.rows.get(i).isItem) {
                        actualPos++;
                    }
                }
                DiscoverItem item = wrappedAdapter.getDiscoverItem(actualPos);
                // The entry's model type picks the callback; both callbacks receive the same row
                // id.
                if (item.getModelType() == Model.ModelType.POI) {
                    clickListener.onPoiItemClick(id);
                } else {
                    clickListener.onArtistItemClick(id);
                }
                break;
        }
    }

    /**
     * None of the link methods below attach the fragment to a node tree: no parent, null on
     * attach, no-op detach, isLinked false.
     */
    @Override
    public ModelNode getParent() {
        return null;
    }

    @Override
    public ModelNode attachChild(ModelNode link) {
        return null;
    }

    @Override
    public void detachChild(ModelNode link) {

    }

    public boolean isLinked() {
        return false;
    }

    /**
     * Parcelled by ordinal. createFromParcel indexes values() with the stored int, so the writer
     * and the reader must share the same constant order.
     */
    public enum DiscoverType implements Parcelable {
        MOST_SCHEDULED_EVENTS,
        MOST_LIKED_ARTISTS,
        FEATURED_EVENTS,
        FEATURED_ARTISTS,
        HIGHEST_RATED_VENDORS,
        LINEUP,
        FEATURED_POIS,
        POI_CATEGORIES,
        FEATURED_ARTISTS_POIS,
        /**
         * DEFAULT has no case in either switch of the fragment.
         */
        DEFAULT;

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DiscoverType> CREATOR = new Creator<DiscoverType>() {
            @Override
            public DiscoverType createFromParcel(Parcel in) {
                // An int outside 0..values().length-1 would throw ArrayIndexOutOfBoundsException.
                return DiscoverType.values()[in.readInt()];
            }

            @Override
            public DiscoverType[] newArray(int size) {
                return new DiscoverType[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }
    }

    /**
     * Implemented by the host activity; each id is the adapter row id passed to onListItemClick.
     */
    public interface DiscoverItemListener {
        void onArtistItemClick(long id);

        void onPoiItemClick(long id);
    }
}
