/*
 * Shows the lineup artists in a list filtered by event type, with an optional event-type spinner
 * in the options menu, a search box and an optional sponsor banner header. The fragment is its own
 * ModelNode.ModelNodeLink: onResume asks ModelCore to load under getPositionKey(), getParent
 * builds an ArtistResults from the database, attachChild reuses a cached node only while its
 * filter states still match, and detachChild binds the result to the list and the search box. A
 * separate EventTypeLoader link, started in onActivityCreated, loads the event types, stores them
 * in eventTypeData and invalidates the options menu so onCreateOptionsMenu can build the spinner.
 * Filter states live in a static map that getParent rebuilds and hasVisibleEvents reads. The first
 * visible list position is saved to account prefs on pause and restored after each load.
 */
package com.bridania.master.lineup.lineup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.bridania.master.R;
import com.bridania.master.adapter.CheckableSpinnerAdapter;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.artist.ArtistSectionHeaderAdapter;
import com.bridania.master.lineup.sponsor.SponsorBanner;
import com.bridania.master.model.Artist;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventType;
import com.bridania.master.model.Sponsor;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.view.SpinnerStyler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LineupFragment extends BaseListFragment implements ModelNode.ModelNodeLink {

    private static final String TAG = LineupFragment.class.getSimpleName();

    protected EventTypeLineupBase.EventTypeResult eventTypeData;
    protected ArtistResults artistData;
    protected ArtistListAdapter artistAdapter;
    /**
     * Static, so it is shared by every instance; getParent refills it before filtering, and
     * hasVisibleEvents reads it directly, which lets that method be static.
     */
    protected static Map<Long, Boolean> artistFilterStates = new HashMap<>();
    protected boolean hideFilterSpinner;
    /**
     * Built from the fragment arguments in onCreate; when it carries ids, those ids decide the
     * filter states instead of user prefs.
     */
    private EventTypeFilter filterParams;
    /**
     * Stays true across view re-creation within the same fragment instance, so a rebuilt view does
     * not show the progress bar again.
     */
    private boolean dataLoaded = false;
    private ProgressBar progressBar;
    private SearchView searchView;

    private LinearLayout emptyLayout;

    private EventTypeLoader eventTypeLoader;

    private Sponsor sponsorBannerAd;
    private ImageView sponsorBannerImage;

    private View sponsorBannerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Both values are null when LineupActivity found no matching default extra, which leaves
        // the filter without ids.
        long[] ids = args.getLongArray("event_type_filter_ids");
        String mode = args.getString("event_filter_type");

        filterParams = new EventTypeFilter(ids, mode);

        // The options menu, and with it the spinner, is offered only for an unfiltered lineup; a
        // fixed filter from the arguments cannot be changed here.
        setHasOptionsMenu(!filterParams.hasIds());

        // Defaults to false when the argument is absent.
        hideFilterSpinner = BundleUtils.getOrDefault("hide_filter_spinner", false, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.lineup_activity, container, false);
        return result;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);

        progressBar = (ProgressBar) view.findViewById(R.id.lineup_bar);
        searchView = ((SearchView) view.findViewById(R.id.search_view));

        if (!dataLoaded) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // From Lollipop on, nested scrolling lets the list scroll with the coordinator layout;
        // older versions instead get a bottom margin equal to the search view height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getListView().setNestedScrollingEnabled(true);
        }
        else {

            // keep the list above the search view once it has been laid out
            searchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onGlobalLayout() {
                    final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                    // The height is zero until the search view has been laid out; the listener
                    // stays registered until then, then removes itself so the margin is set once.
                    if (searchView.getHeight() != 0) {
                        // removeGlobalOnLayoutListener is the only name available before Jelly
                        // Bean; the newer name is used from Jelly Bean on.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            viewTreeObserver.removeGlobalOnLayoutListener(this);
                        } else {
                            viewTreeObserver.removeOnGlobalLayoutListener(this);
                        }

                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getListView().getLayoutParams();
                        params.bottomMargin = searchView.getHeight();
                        getListView().setLayoutParams(params);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        addSponsorBanner();

        // Event types are loaded once per fragment instance; eventTypeData stays set when only the
        // view is rebuilt.
        if (eventTypeData == null) {
            if (eventTypeLoader == null) {
                eventTypeLoader = new EventTypeLoader();
            }
            ModelCore.getInstance().loadAsync("EventTypes" + eventTypeLoader.label, eventTypeLoader);
        }

    }

    private void addSponsorBanner() {
        if (SponsorBanner.hasSponsors() && PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_SPONSORS_BANNER_ENABLED)) {
            // The adapter is detached while the header is added and then reattached, because
            // ListView on older platform versions rejects addHeaderView once an adapter is set.
            ListAdapter prevListAdapter = null;
            if (getListAdapter() != null) {
                prevListAdapter = getListAdapter();
                setListAdapter(null);
            }

            sponsorBannerView = LayoutInflater.from(getActivity()).inflate(R.layout.sponsor_banner, null);
            SponsorBanner.bindNextSponsor(((ImageView) sponsorBannerView.findViewById(R.id.sponsor_banner)), getActivity());
            // Passing false makes the banner row unselectable, so it is not treated as a list
            // item.
            getListView().addHeaderView(sponsorBannerView, null, false);

            if (prevListAdapter != null) {
                setListAdapter(prevListAdapter);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved under TAG, the same string getPositionKey returns, so restoreListPosition reads
        // this entry back.
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        PrefsRegistry.getAccountPrefs().setCheckInCount(firstVisiblePosition, TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the entry on destroy keeps the saved position within this fragment's lifetime,
        // while pause and resume still restore it.
        PrefsRegistry.getAccountPrefs().resetCheckInCount(TAG);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Null until EventTypeLoader delivers; its detachChild invalidates the menu so this method
        // runs again with data.
        if (eventTypeData != null) {
            // The spinner is offered only when more than one event type exists; with one or none
            // there is nothing to choose.
            boolean hasSelectableTypes = DatabaseQueries.getEventTypeIdsByName(DatabaseManager.getActiveAppDatabase()).size() > 1;

            if (hasSelectableTypes && !hideFilterSpinner && !PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_HIDE_LINEUP_FILTER)) {
                inflater.inflate(R.menu.spinner_menu, menu);
                MenuItem item = menu.findItem(R.id.menu_spinner);
                View v = MenuItemCompat.getActionView(item);
                Spinner spinner = (Spinner) v;
                SpinnerStyler.tintSpinner(spinner, this.getResources());

                final EventTypeFilterAdapter adapter = new EventTypeFilterAdapter(getActivity(), eventTypeData);
                if (spinner != null) {
                    spinner.setAdapter(adapter);
                }

                adapter.listener = new CheckableSpinnerAdapter.OnItemCheckedListener() {
                    @Override
                    public void onItemChecked(int position, boolean isChecked) {

                        // Posting to the main looper runs the reload after the check callback has
                        // returned.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The reload rebuilds the filter states, so attachChild sees a
                                // changed map and calls getParent; the search query is cleared so
                                // the old text does not stay over the new list.
                                ModelCore.getInstance().loadAsync(getPositionKey(), LineupFragment.this);
                                if (searchView != null) {
                                    searchView.setQuery("", false);
                                }
                            }
                        });
                    }

                };
            }
        }
    }

    /**
     * Key under which this fragment loads its data and stores its list position.
     *
     * @return the key
     */
    protected static String getPositionKey() {
        // The same string serves as the ModelCore load key and the saved-position key.
        return TAG;
    }

    public final boolean restoreListPosition() {
        boolean didRestore = false;
        // Returns true as soon as a saved position exists, even though the scroll itself happens
        // later in the posted runnable.
        if (PrefsRegistry.getAccountPrefs().hasCheckIn(getPositionKey())) {
            // Posting lets the list take the new adapter data first; getListView throws
            // IllegalStateException when the content view no longer exists, which is caught and
            // logged.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final int savedListPosition = PrefsRegistry.getAccountPrefs().getCheckInCount(getPositionKey());
                    try {
                        getListView().setSelectionFromTop(savedListPosition, 0);

                    } catch (IllegalStateException e) {
                        Log.e(TAG, "Unable to restore list position.");
                    }
                }
            });
            didRestore = true;
        }
        return didRestore;
    }

    @Override
    public void onResume() {
        super.onResume();

        org.a.a.a_2.a(getActivity(), PrefsRegistry.getConfig().getResInteger(R.integer.GP_APP_RATING_VIEW_LINEUP_EVENT_WEIGHT));

        if (SponsorBanner.hasSponsors() && PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_SPONSORS_BANNER_ENABLED)) {
            // The banner image is rebound on every resume, so each return to the screen can show
            // the next sponsor.
            sponsorBannerImage = ((ImageView) getView().findViewById(R.id.sponsor_banner));
            if (sponsorBannerImage != null) {
                sponsorBannerAd = SponsorBanner.bindNextSponsor(sponsorBannerImage, getActivity());
            }
        }

        // Reloads on every resume; attachChild decides whether the cached data can be reused or
        // must be rebuilt.
        ModelCore.getInstance().loadAsync(getPositionKey(), this);

        if (searchView != null) {
            searchView.setQuery("", false);
        }
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        // Rows whose id is -1, such as header rows, open nothing; any other id is passed on as an
        // artist id together with the current filter.
        if (id != -1L) {
            Intent in = ArtistDetailActivity.createIntentWithFilters(getActivity(), id, filterParams.ids, filterParams.mode.name());
            startActivity(in);
        }
    }

    /**
     * Loads the lineup artists that pass the current event type filters, sorted by name.
     *
     * @return An {@link ArtistResults} node.
     */
    @Override
    public ModelNode getParent() {
        ArtistResults result = new ArtistResults();
        final Database db = DatabaseManager.getActiveAppDatabase();
        ModelCore modelCore = ModelCore.getInstance();

        // Refreshed before filtering because hasVisibleEvents reads the static map, not a
        // parameter.
        artistFilterStates = buildFilterStates();

        final List<Long> artistIds = DatabaseQueries.getLineupArtistIds(db);

        for (long current : artistIds) {

            // An artist whose model fails to load is logged and left out rather than failing the
            // whole list.
            try {
                Artist artist = (Artist) modelCore.getModel(Model.ModelType.ARTIST, current, true);
                if (hasVisibleEvents(artist)) {
                    result.artists.add(artist);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A copy of the filter states travels with the result so attachChild can compare it later.
        result.artistFilters.putAll(artistFilterStates);
        this.sortArtists(result.artists);

        this.artistData = result;
        return result;
    }

    public final void sortArtists(List<Artist> artists) {
        Collections.sort(artists, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                //TODO: Should we really just treat the 'THE' as insignificant?
                Artist artist1 = (Artist) obj1;
                Artist artist2 = (Artist) obj2;

                String artistLabel1 = artist1.getLabel();
                String artistLabel2 = artist2.getLabel();

                int result;

                // Artists without a label sort after all labelled ones; a leading "the " is then
                // ignored, so "The Band" sorts as "band", before "cats" and after "apple", while
                // "Thebes" keeps its full name.
                if (artistLabel1 == null && artistLabel2 == null) {
                    result = 0;
                }
                else if (artistLabel1 == null) {
                    result = 1;
                }
                else if (artistLabel2 == null) {
                    result = -1;
                }
                else {
                    String label1String = artistLabel1.toLowerCase();
                    String label2String = artistLabel2.toLowerCase();

                    if (label1String.startsWith("the ")) {
                        label1String = label1String.substring(4);
                    }

                    if (label2String.startsWith("the ")) {
                        label2String = label2String.substring(4);
                    }

                    result = label1String.toLowerCase().compareTo(label2String.toLowerCase());
                }

                return result;
            }
        });
    }

    private Map<Long, Boolean> buildFilterStates() {
        Database db = DatabaseManager.getActiveAppDatabase();

        List<Long> eventTypeIds = DatabaseQueries.getEventTypeIdsByName(db);
        Map<Long, Boolean> states = new HashMap<>();

        for (long current : eventTypeIds) {
            // Without fixed ids each type's state comes from the user's checked prefs; with ids
            // only listed types are on, e.g. ids {3} and types 1, 2, 3 give {1=false, 2=false,
            // 3=true}.
            if (!this.filterParams.hasIds()) {
                states.put(current, PrefsRegistry.getUserPrefs().isChecked(current));
            }
            else {
                states.put(current, filterParams.contains(current));
            }
        }

        return states;
    }

    @Override
    public ModelNode attachChild(ModelNode child) {
        ModelNode result;
        ArtistResults data = (ArtistResults) child;
        // HashMap equality compares every entry, so toggling any one event type makes the cached
        // node stale and forces a fresh getParent.
        if (data == null || data.artists == null || data.artistFilters == null || !data.artistFilters.equals(buildFilterStates())) {
            result = getParent();
        }
        else {
            result = child;
        }
        return result;
    }

    private static boolean hasVisibleEvents(Artist artist) {
        boolean result;

        // When every type is off, or there are no types at all, no filtering applies and every
        // artist is shown.
        boolean allFiltersDisabled = true;
        for(Boolean current : artistFilterStates.values()) {
            if(current) {
                allFiltersDisabled = false; // if even one boolean is true, set false and stop looping
                break;
            }
        }

        if(allFiltersDisabled) {
            result = true;
        }
        else {
            final Database db = DatabaseManager.getActiveAppDatabase();
            final List<Long> eventIds = DatabaseQueries.getEventIdsForArtist(db, artist.getItemId());

            // With filtering active, an artist with no events cannot match any type and is hidden.
            if(eventIds.isEmpty()) {
                result = false;
            }
            else {

                new StringBuilder().append(artist.getLabel()).append(" has ").append(eventIds.size()).append(" events");

                // show the artist if any of its events has an enabled event type
                for (long current : eventIds) {
                    Event e;
                    try {
                        e = (Event) ModelCore.getInstance().getModel(Model.ModelType.EVENT, current, true);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        continue;
                    }
                    long typeId = e.getEventTypeId();

                    // A type missing from the map counts as off; the null check also avoids
                    // unboxing a missing value.
                    if (artistFilterStates.get(typeId) != null && artistFilterStates.get(typeId)) {
                        return true;
                    }
                }
                result = false;
            }
        }

        return result;
    }

    @Override
    public void detachChild(ModelNode input) {
        // A load can finish after the fragment has left its activity; there is nothing to bind
        // then.
        if (getActivity() == null || input == null) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        dataLoaded = true;

        ArtistResults data = (ArtistResults) input;

        if (data.artists.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.VISIBLE);
        }

        // The first delivery creates the adapter wrapped with section headers; later ones swap the
        // list in place, keeping the existing adapter and header.
        if (this.artistAdapter == null && data.artists != null) {
            this.artistAdapter = new ArtistListAdapter(getActivity(), data.artists);
            setListAdapter(createAdapterWithHeader(this.artistAdapter));
        } else if (data.artists != null) {
            this.artistAdapter.artists = data.artists;
        }

        artistAdapter.notifyDataSetChanged();

        restoreListPosition();

        // Searching filters this loaded snapshot, not the adapter's current list, so shortening a
        // query brings back artists hidden by a longer one.
        final ArtistResults tempData = data;

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                //Remove sponsor banner if the count is greater than 0
                if (sponsorBannerView != null) {
                    // The banner header is taken out while a query is typed and put back when it
                    // is cleared; the header count checks stop it from being removed twice or
                    // added a second time.
                    if (getListView().getHeaderViewsCount() > 0 && !query.isEmpty()) {
                        getListView().removeHeaderView(sponsorBannerView);
                    }

                    //Add sponsor banner if the count is equal to 0
                    if (getListView().getHeaderViewsCount() == 0 && query.isEmpty()) {
                        addSponsorBanner();
                    }
                }

                List<Artist> tempResult = new ArrayList<Artist>();

                for (Artist artist : tempData.artists) {
                    // Case-insensitive substring match; an empty query matches every artist that
                    // has a label, e.g. "ban" finds "The Band".
                    if (artist.getLabel() != null && artist.getLabel().toLowerCase().contains(query.toLowerCase())) {
                        tempResult.add(artist);
                    }
                }

                if (artistAdapter == null) {
                    artistAdapter = new ArtistListAdapter(getActivity(), tempResult);
                    List subAdapters = new ArrayList<>();
                    subAdapters.add(new ArtistSectionHeaderAdapter(getActivity()));
                    setListAdapter(new SectionedAdapter(artistAdapter, subAdapters));
                } else {
                    artistAdapter.artists = tempResult;
                }

                artistAdapter.notifyDataSetChanged();

                // Hidden on every query change, including one that matches no artist.
                emptyLayout.setVisibility(View.GONE);

                return false;
            }
        });
    }

    public SectionedAdapter<Artist> createAdapterWithHeader(ArtistListAdapter aa) {
        List subAdapters = new ArrayList<>();
        subAdapters.add(new ArtistSectionHeaderAdapter(getActivity()));
        return new SectionedAdapter<>(aa, subAdapters);
    }

    /**
     * Node passed through ModelCore: the visible artists plus the filter states they were built
     * with, which attachChild compares.
     */
    public static final class ArtistResults implements ModelNode {
        public final List<Artist> artists = new ArrayList<Artist>();
        public final Map<Long, Boolean> artistFilters = new HashMap<Long, Boolean>();
    }

    /**
     * Loads EventTypes for the LineupFragment and notifies changes via a Spinner menu
     *
     */
    protected final class EventTypeLoader extends EventTypeLineupBase {

        /**
         * Part of the key passed to loadAsync in onActivityCreated.
         */
        String label;
        /**
         * When null, every event type with lineup artists is kept; otherwise only listed types are
         * kept, or with invertFilter set only unlisted ones.
         */
        private List<Long> filterIds = null;
        private boolean invertFilter = false;

        public EventTypeLoader() {
        }

        @Override
        public final ModelNode getParent() {
            EventTypeResult results = new EventTypeResult();
            final Database db = DatabaseManager.getActiveAppDatabase();
            final ModelCore modelCore = ModelCore.getInstance();

            final List<Long> eventTypeIds = DatabaseQueries.getEventTypeIdsByName(db);

            for (long current : eventTypeIds) {
                EventType type;
                try {
                    type = (EventType) modelCore.getModel(Model.ModelType.EVENT_TYPE, current, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                List<Long> ids = DatabaseQueries.getArtistIdsByEventType(db, current);
                // Types with no lineup artists never reach the spinner.
                if (ids.size() > 0) {
                    if (filterIds != null) {
                        if (invertFilter) {
                            if (!filterIds.contains(type.getItemId())) {
                                results.eventTypes.add(type);
                            }
                        }
                        else {
                            if (filterIds.contains(type.getItemId())) {
                                results.eventTypes.add(type);
                            }
                        }
                    }
                    else {
                        results.eventTypes.add(type);
                    }
                }
            }

            // Names are lower-cased in the US locale so the order does not change with the device
            // language.
            Collections.sort(results.eventTypes, new Comparator() {
                @Override
                public int compare(Object object, Object object1) {
                    EventType type1 = (EventType) object;
                    EventType type2 = (EventType) object1;

                    return type1.eventTypeName.toLowerCase(Locale.US).compareTo(type2.eventTypeName.toLowerCase(Locale.US));
                }
            });

            // The result is also kept in the inherited mLoadedTypes field as well as returned.
            this.mLoadedTypes = results;
            return results;
        }

        @Override
        public final void detachChild(ModelNode node) {
            if (getActivity() == null) {
                return;
            }

            eventTypeData = (EventTypeResult) node;
            // Invalidating the menu makes onCreateOptionsMenu run again, now with eventTypeData
            // set, so the spinner can be built.
            getActivity().supportInvalidateOptionsMenu();
        }
    }

}
