/*
 * Shows a searchable, sectioned list of points of interest, sorted by name or by sub type. The
 * list comes from one map pin category, from an explicit id list or from a grouped set of pins.
 * Loading goes through ModelCore.loadAsync with this fragment as the link: getParent builds and
 * sorts a PoiListHolder, attachChild returns a fresh one, and detachChild turns the holder into a
 * SectionedAdapter and wires up the search filter. The sort spinner and a per-category
 * SharedPreferences file keep the chosen sort, and account prefs keep the first visible position
 * across pauses. Every load is keyed by TAG plus the category id.
 */
package com.bridania.master.retail.poi;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.bridania.master.ActivityLauncher;
import com.bridania.master.R;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.adapter.ValuedArrayAdapter;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.sponsor.SponsorBanner;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.POI;
import com.bridania.master.model.SubType;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.retail.AlphaSectionBinder;
import com.bridania.master.retail.POIFavoritesFragment;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.NaturalOrderComparator;
import com.bridania.master.view.SpinnerStyler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class POIFragment extends BaseListFragment implements ModelNode.ModelNodeLink {
    /**
     * Prefix of every loadAsync key; the category id is appended, so category 12 loads under
     * "POIFragment12".
     */
    public static String TAG = POIFragment.class.getSimpleName();

    /**
     * Carries the built and sorted POIs from getParent to detachChild, which casts whatever node
     * it receives to this type.
     */
    private static final class PoiListHolder implements ModelNode {
        public final List<POI> pois = new ArrayList<>();
    }

    /**
     * Read from the poi_list_id argument only when no category id was given; if it is null,
     * getParent catches the failure and produces an empty list.
     */
    private long[] poiListIds;
    /**
     * -784 is the default when the arguments hold no PIN_CATEGORY_ID, and it marks a list driven
     * by poi_list_id instead of by a category.
     */
    private int pinCategoryId;
    /**
     * Also serves as the key under which the first visible list position is saved and restored
     * through the account prefs.
     */
    String sectionName;
    private SharedPreferences prefs;
    private ProgressBar progressBar;
    private Spinner sortSpinner;
    private LinearLayout emptyLayout;
    private View sponsorBanner;
    private SearchView searchView;
    private boolean showSpinner;

    /**
     * Starts at -1, so the first spinner selection always differs from it and triggers a load.
     */
    int sortMode;
    /**
     * True until the first pause, so the first onResume does not load a second time; after any
     * pause or spinner change, later resumes reload.
     */
    private boolean reloadOnResume = true;
    private boolean groupedPins;
    private long[] groupedPinIds;

    /**
     * Set once detachChild has shown data, so a recreated view does not bring the progress bar
     * back.
     */
    private boolean dataLoaded = false;

    /**
     * The spinner is filled from the sort_values resource ids, and onItemSelected compares the
     * selected row id with these constants.
     */
    static final int SORT_BY_NAME = R.id.sort_by_name;
    static final int SORT_BY_TYPE = R.id.sort_by_type;

    /**
     * If the category id cannot be found by name, the lookup failure is swallowed and
     * PIN_CATEGORY_ID is left out, so onCreate falls back to -784.
     */
    public static POIFragment newInstance(String category, Boolean showSpinner) {

        Bundle args = new Bundle();
        try {
            int cateId = (int) DatabaseQueries.getMapPinCategoryIdByName(DatabaseManager.getActiveAppDatabase(), category).longValue();
            args.putInt("PIN_CATEGORY_ID", cateId);
        } catch (Exception e) { /* Intentionally Blank */ }
        args.putBoolean("POI_SHOW_SPINNER", showSpinner);

        POIFragment frag = new POIFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pinCategoryId = BundleUtils.getOrDefault("PIN_CATEGORY_ID", -784, getArguments());
        showSpinner = BundleUtils.getOrDefault("POI_SHOW_SPINNER", true, getArguments());

        Database db = DatabaseManager.getActiveAppDatabase();

        List<Long> pinIds = new ArrayList<>();
        if(pinCategoryId != -784)
            pinIds = DatabaseQueries.getMapPinIdsByCategory(db, pinCategoryId);

        List<Long> subTypeIds = new ArrayList<>();

        for (long pinId : pinIds) {
            subTypeIds.addAll(DatabaseQueries.getMapPinSubTypeIds(db, pinId));
        }

        // The options menu is requested only when the category's pins have at least one sub type,
        // since type sorting lists one row per sub type. With -784 no pins are queried, so no menu
        // appears.
        if(subTypeIds.size() > 0){
            setHasOptionsMenu(showSpinner);
        }

        sortMode = -1;
        // Preferences are kept per category, for example "PoiPrefs12". onDestroy clears them, so a
        // stored sort_type lasts only as long as this fragment does.
        prefs = getActivity().getSharedPreferences("PoiPrefs" + pinCategoryId, Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lineup_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // GROUPED_PINS ids, when present, take over getParent entirely and also force the "Grouped
        // Pins" section name.
        groupedPinIds = BundleUtils.getOrDefault("GROUPED_PINS", null, getArguments());
        groupedPins = groupedPinIds != null;

        if(pinCategoryId == -784){
            long[] poiListArray = BundleUtils.getOrDefault("poi_list_id", null, getArguments());
            poiListIds = poiListArray;
        }

        sectionName = DatabaseQueries.getMapPinCategoryName(DatabaseManager.getActiveAppDatabase(), pinCategoryId);
        // "Grouped Pins" is also used when the category has no name; the "dinning" label is then
        // shown as "Dining".
        if(groupedPins || sectionName == null)
            sectionName = "Grouped Pins";

        if(sectionName.equalsIgnoreCase("dinning"))
            sectionName = "Dining";

        // Without a usable sort spinner nothing else would start a load, so name sorting is forced
        // and loading starts here. Otherwise the first spinner selection starts it.
        if((sortMode == -1 && !this.hasOptionsMenu()) || !showSpinner) {
            sortMode = SORT_BY_NAME;
            ModelCore.getInstance().loadAsync(TAG + pinCategoryId, POIFragment.this);
        }

        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        searchView = (SearchView) view.findViewById(R.id.search_view);
        progressBar = (ProgressBar) view.findViewById(R.id.lineup_bar);

        // The bar stays visible until detachChild hides it.
        if (!dataLoaded) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // On Lollipop and later the list scrolls nested inside the CoordinatorLayout. Older
        // versions instead get a bottom margin equal to the search view's height.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getListView().setNestedScrollingEnabled(true);
        } else {
            // Keep the list above the search view once its height is known
            searchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @TargetApi(16)
                public void onGlobalLayout() {
                    searchView.getHeight();
                    ViewTreeObserver obs = view.getViewTreeObserver();
                    // The listener stays registered until the search view reports a non-zero
                    // height. It then removes itself with the call each API level supports, so the
                    // margin is set once.
                    if (searchView.getHeight() != 0) {
                        int sdk = Build.VERSION.SDK_INT;
                        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                            obs.removeGlobalOnLayoutListener(this);
                        } else {
                            obs.removeOnGlobalLayoutListener(this);
                        }
                        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) getListView().getLayoutParams();
                        lp.bottomMargin = searchView.getHeight();
                        getListView().setLayoutParams(lp);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only resumes that follow a pause reload; the first resume relies on the load started
        // from onViewCreated or from the spinner.
        if (!reloadOnResume) {
            // recreate data required by adapter from ModelCore
            ModelCore.getInstance().loadAsync(TAG + pinCategoryId, POIFragment.this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The first visible position is stored under sectionName, and detachChild scrolls back to
        // it after the next load.
        int pos = getListView().getFirstVisiblePosition();

        PrefsRegistry.getAccountPrefs().setCheckInCount(pos, sectionName);
        reloadOnResume = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing both the saved position and the per-category prefs means a new instance starts
        // at the top with the default sort.
        PrefsRegistry.getAccountPrefs().resetCheckInCount(sectionName);
        prefs.edit().clear().commit();
    }

    @Override
    public void onActivityCreated ( Bundle savedInstanceState ) {
        super.onActivityCreated(savedInstanceState);

        if(SponsorBanner.hasSponsors() && PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_SPONSORS_BANNER_ENABLED)) {
            // Header views are added while the adapter is detached and the adapter is then put
            // back, because older ListView versions reject addHeaderView once an adapter is set.
            ListAdapter adapter = null;
            if(getListAdapter() != null) {
                adapter = getListAdapter();
                setListAdapter(null);
            }

            sponsorBanner = LayoutInflater.from(getActivity()).inflate(R.layout.sponsor_banner, null);
            ImageView bannerImageView = (ImageView) sponsorBanner.findViewById(R.id.sponsor_banner);

            SponsorBanner.bindNextSponsor(bannerImageView, getActivity());

            // The banner is added as a non-selectable header; header rows report id -1, which
            // onListItemClick ignores.
            getListView().addHeaderView(sponsorBanner, null, false);

            if( adapter != null) {
                setListAdapter(adapter);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.spinner_menu, menu);

        //sort by: spinner
        sortSpinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.menu_spinner));
        SpinnerStyler.tintSpinner(sortSpinner, getResources());
        String sortHeaders[] = getResources().getStringArray(R.array.sort_entries);
        int sortValues[];

        // Each entry is read as a resource id, with 0 for an entry that is not a resource, and the
        // typed array is recycled once it has been copied.
        TypedArray arrayValues = getResources().obtainTypedArray(R.array.sort_values);
        sortValues = new int[arrayValues.length()];

        for (int i = 0; i < sortValues.length; i++)
            sortValues[i] = arrayValues.getResourceId(i, 0);
        arrayValues.recycle();

        sortSpinner.setAdapter(new ValuedArrayAdapter(sortHeaders, sortValues));
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

            // Choosing the sort that is already active does not reload, but the query is still
            // cleared and the choice is still saved.
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long id) {
                if (id == SORT_BY_NAME) {
                    if (sortMode != SORT_BY_NAME) {
                        sortMode = SORT_BY_NAME;
                        // These reloads use the same category-qualified key as elsewhere.
                        ModelCore.getInstance().loadAsync(TAG + pinCategoryId, POIFragment.this);
                    }
                } else if (id == SORT_BY_TYPE) {
                    if (sortMode != SORT_BY_TYPE) {
                        sortMode = SORT_BY_TYPE;
                        ModelCore.getInstance().loadAsync(TAG + pinCategoryId, POIFragment.this);
                    }
                }
            // Clears the query text without submitting it, so a filter typed under the old sort
            // does not carry over.
            if(searchView != null){
                searchView.setQuery("",false);
            }

                reloadOnResume = false;

                // onPrepareOptionsMenu reads this value to set the spinner.
                prefs.edit().putInt("sort_type", sortMode).commit();
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        boolean defaultSort = false;
        // A category listed in the account's sort-by-type ids defaults to type sorting. For
        // example, order {3, 7} with category 7 makes SORT_BY_TYPE the default when no sort_type
        // is stored.
        int order[] = PrefsRegistry.getAccountPrefs().getPoiIdsToSortByType();

        if(order != null) {
            for(int i = 0; i < order.length; i++) {
                if(order[i] == pinCategoryId)
                    defaultSort = true;
            }
        }

        int tempSort = prefs.getInt("sort_type", defaultSort ? SORT_BY_TYPE : SORT_BY_NAME);
        // Position 1 is the type entry and 0 the name entry, so sort_entries must list them in
        // that order. onItemSelected then loads if the mode differs from sortMode.
        sortSpinner.setSelection(tempSort == SORT_BY_TYPE ? 1 : 0);
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        // Rows with no item id (-1), such as the sponsor header, open nothing.
        if (id != -1) {
            POI poi;
            // A failure while loading the POI or tracking the event is only printed; the detail
            // screen still opens with the clicked id.
            try {
                poi = (POI) ModelCore.getInstance().getModel(Model.ModelType.POI, id, false);

                AnalyticsTracker.trackEventWithLabel(v.getContext(), v.getContext().getResources().getString(R.string.analytics_category_poi),
                        v.getContext().getResources().getString(R.string.analytics_action_poi_view), poi.getLabel());
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent i = new Intent(getActivity(), ActivityLauncher.getPoiDetailActivity(v.getContext()));
            i.putExtra("poi_id", id);
            this.startActivity(i);
        }
    }




    /**
     * 4, the length of the "The " prefix that the name comparator strips.
     */
    private final static int MIN_LENGTH_FOR_THE = "The ".length();

    /**
     * Builds the whole sorted list from the database and ModelCore each time it is called, and
     * attachChild calls it too. Sub types are indexed by item id once, so each type-mode copy
     * finds its category without another query.
     */
    @Override
    public final ModelNode getParent() {

        final PoiListHolder holder = new PoiListHolder();
        final Database db = DatabaseManager.getActiveAppDatabase();
        ModelCore modelCore = ModelCore.getInstance();


        final List<SubType> allSubTypes = DatabaseQueries.getSubTypes(db);
        Map<Long, SubType> cachedSubTypeLookups = new HashMap<>(allSubTypes.size());
        for (SubType subType : allSubTypes) {
            cachedSubTypeLookups.put(subType.getItemId(), subType);
        }

        // Non-grouped lists come from the category's pins, or from poi_list_id when the category
        // is -784.
        if(!groupedPins){
            List<Long> pinIds = new ArrayList<>();
            if(pinCategoryId != -784) {//this isn't one of the virtual lists
                pinIds = DatabaseQueries.getMapPinIdsByCategory(db, pinCategoryId);
            } else {

                try {
                    for(int i = 0; i < poiListIds.length; i++)
                        pinIds.add(poiListIds[i]);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            for (long pinId : pinIds) {
                if(sortMode == SORT_BY_NAME){
                    try {
                        // In name mode each pin yields at most one POI; a pin whose model cannot
                        // be loaded is skipped.
                        POI poi = (POI) modelCore.getModel(Model.ModelType.POI, pinId, false); // get the POI Model
                        holder.pois.add(poi);
                    }catch (Exception e){continue;}
                }else{
                    // Duplicate sub type ids are dropped, keeping first-seen order, and the pin is
                    // listed once per remaining sub type. For example, sub types {5, 9, 5} give
                    // two rows, and a pin with no sub type gives none.
                    List<Long> subTypeIds = new ArrayList<>(new LinkedHashSet<>(DatabaseQueries.getMapPinSubTypeIds(db, pinId)));
                    POI poiRaw;
                    try {
                        poiRaw = (POI) modelCore.getModel(Model.ModelType.POI, pinId, false); // get the POI Model
                    } catch (Exception e) {continue;}

                    for (long subTypeId : subTypeIds) {


                        final POI poi = poiRaw.copy();
                        // each sub type gets its own copy of the POI with that sub type as primaryCategory
                        poi.primaryCategory = cachedSubTypeLookups.get(subTypeId);
                        holder.pois.add(poi);
                    }
                }
            }
        }else{

            // Grouped pins are loaded with getModel's flag set to true; a pin that fails both
            // attempts is left out.
            for(int i = 0; i < groupedPinIds.length; i++) {
                try {
                    POI poi = (POI) modelCore.getModel(Model.ModelType.POI, groupedPinIds[i], true); // get the POI Model
                    holder.pois.add(poi);
                }catch (Exception e) {
                    try {
                        POI poi = (POI) modelCore.getModel(Model.ModelType.POI, groupedPinIds[i], true); // get the POI Model
                        POI inactivePoi = poi.copy();
                        holder.pois.add(inactivePoi);
                    }catch (Exception e1){}

                }
            }
        }

        if(sortMode == SORT_BY_NAME) {
            // Null labels sort last. Otherwise a leading "The " in any case is dropped and names
            // compare case-insensitively, so "The Grill" sorts as "grill", ahead of "Harbor".
            Collections.sort(holder.pois, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    final POI left = (POI) lhs;
                    final POI right = (POI) rhs;

                    String name1 = left.getLabel();
                    String name2 = right.getLabel();

                    int compare;

                    if (name1 == null && name2 == null) {
                        compare = 0;
                    } else if (name1 == null) {
                        compare = 1;
                    } else if (name2 == null) {
                        compare = -1;
                    } else {
                        if (name1.toLowerCase().startsWith("the ")) name1 = name1.substring(MIN_LENGTH_FOR_THE);
                        if (name2.toLowerCase().startsWith("the ")) name2 = name2.substring(MIN_LENGTH_FOR_THE);

                        compare = name1.toLowerCase().compareTo(name2.toLowerCase());
                    }
                    return(compare);
                }
            });
        }else{
            Collections.sort(holder.pois, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    POI poi1 = (POI) o1;
                    POI poi2 = (POI) o2;

                    int ret = 0;

                    // With custom sub type sorting, rows order by sub type item id. Ties are
                    // broken by last word for two musicians, by second word for two promoters, and
                    // by display name otherwise.
                    if(PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_CUSTOM_SUB_TYPE_SORTING_ENABLED)){
                        Long firstPrimaryCategoryId = poi1.primaryCategory.getItemId();
                        Long secondPrimaryCategoryId = poi2.primaryCategory.getItemId();
                        ret = firstPrimaryCategoryId.compareTo(secondPrimaryCategoryId);
                        if (ret != 0) {
                            return ret;
                        }else if(ret == 0){
                            if(poi1.isMusician() && poi2.isMusician()){
                                String lastName1 = poi1.getLastWord().toLowerCase(Locale.US);
                                String lastName2 = poi2.getLastWord().toLowerCase(Locale.US);
                                return lastName1.compareTo(lastName2);
                            } else if(poi1.isPromoter() && poi2.isPromoter()){
                                String lastName1 = poi1.getSecondWord().toLowerCase(Locale.US);
                                String lastName2 = poi2.getSecondWord().toLowerCase(Locale.US);
                                return lastName1.compareTo(lastName2);
                            } else {
                                String name1 = poi1.getDisplayName().toLowerCase(Locale.US);
                                String name2 = poi2.getDisplayName().toLowerCase(Locale.US);
                                return name1.compareTo(name2);
                            }
                        }
                    }

                    // Otherwise rows order by lowercased sub type name, and a row without a sub
                    // type goes after one with. Equal names fall back to compareNatural on the
                    // lowercased labels.
                    if(poi1.primaryCategory != null && poi2.primaryCategory != null){
                        String name1 = poi1.primaryCategory.name.toLowerCase(Locale.US);
                        String name2 = poi2.primaryCategory.name.toLowerCase(Locale.US);

                        ret = name1.compareTo(name2);
                    }
                    if(poi1.primaryCategory == null){
                        ret = 1;
                    }else if(poi2.primaryCategory == null){
                        ret = -1;
                    }else if (ret == 0) {
                        NaturalOrderComparator noc = new NaturalOrderComparator();
                        String name1 = poi1.getLabel().toLowerCase(Locale.US);
                        String name2 = poi2.getLabel().toLowerCase(Locale.US);
                        ret = noc.compareNatural(name1, name2);
                    }

                    return ret;
                }
            });
        }

        return holder;
    }

    /**
     * Ignores the node it is given and returns a newly built holder.
     */
    @Override
    public final ModelNode attachChild(ModelNode newChild) {
        return getParent();
    }

    /**
     * Does nothing once the fragment has no activity, so a load that finishes after detaching
     * leaves the views alone.
     */
    @Override
    public final void detachChild(ModelNode leavingChild) {
        if(getActivity() != null){
            progressBar.setVisibility(View.GONE);
            dataLoaded = true;

            final PoiListHolder holder = (PoiListHolder) leavingChild;
            // An empty result shows the empty layout and leaves the search view as it was; a
            // non-empty one reveals the search view.
            if(holder.pois.size() == 0){
                emptyLayout.setVisibility(View.VISIBLE);
            }else{
                searchView.setVisibility(View.VISIBLE);
            }
            // Toggling a favourite posts PoiRefreshEvent on the default EventBus. This fragment
            // itself reloads on POIFavoritesFragment.RefreshEvent.
            final POIListAdapter adapter = new POIListAdapter(getActivity(), holder.pois, DatabaseQueries.getMapPinCategoryName(DatabaseManager.getActiveAppDatabase(), pinCategoryId), POIListAdapter.ListType.TYPE_POI_LIST, new POIListAdapter.FavoriteListener() {
                @Override
                public void onFavoriteToggled() {
                    EventBus.getDefault().post(new PoiRefreshEvent());
                }
            });

            final List mSections = new ArrayList<>();
            // Name order gets alphabetical section headers and type order gets separator rows,
            // matching the comparator getParent used.
            if (sortMode == SORT_BY_NAME) {
                mSections.add(new AlphaSectionBinder(getActivity()));
            }else{
                mSections.add(new SeparatorViewBinder(getActivity()));
            }

            // Posting defers the scroll until after setListAdapter below has run, so the saved
            // position applies to the new rows. getListView throws IllegalStateException if the
            // content view is gone by then.
            if (PrefsRegistry.getAccountPrefs().hasCheckIn(sectionName)) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int pos = PrefsRegistry.getAccountPrefs().getCheckInCount(sectionName);
                        try {
                            getListView().setSelectionFromTop(pos, 0);
                        } catch (IllegalStateException e) {
                            Log.e(sectionName, "Unable to restore list position.");
                        }
                    }
                });
            }
            setListAdapter(new SectionedAdapter(adapter, mSections));
            new StringBuilder("POI Activity being set up for ").append(DatabaseQueries.getMapPinCategoryName(DatabaseManager.getActiveAppDatabase(), pinCategoryId));

            searchView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // A click anywhere on the search view expands it for typing.
                    searchView.onActionViewExpanded();
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String searchKey) {

                    // Always filters the full holder list, not the last filtered one, by
                    // case-insensitive substring of the label. For example, "gri" keeps "The
                    // Grill", and an empty query keeps every row.
                    searchKey = searchKey.toLowerCase();
                    List<POI> selectedPois = new ArrayList<>();
                    for (POI pois : holder.pois) {
                        String poi = pois.getLabel();
                        poi = poi.toLowerCase();
                        if(poi.contains(searchKey)){
                            selectedPois.add(pois);
                        }
                    }
                    // The filtered list replaces the adapter's rows and a new SectionedAdapter is
                    // set, so sections are rebuilt. The empty layout is hidden even when nothing
                    // matches.
                    adapter.pois = selectedPois;
                    setListAdapter(new SectionedAdapter(adapter, mSections));
                    emptyLayout.setVisibility(View.GONE);
                    return false;
                }
            });
        }
    }

    /**
     * Posted when a favourite is toggled in this list.
     */
    public static final class PoiRefreshEvent { }



    /**
     * Runs on the main thread while the fragment is registered, and reloads with the current sort
     * mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(POIFavoritesFragment.RefreshEvent favRefreshEvent) {
        ModelCore.getInstance().loadAsync(TAG + pinCategoryId, POIFragment.this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so refresh events are handled only between onStart
        // and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
