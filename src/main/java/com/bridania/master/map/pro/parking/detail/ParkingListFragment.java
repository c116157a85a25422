/*
 * Shows every parking location from the app database as a searchable list sorted by name.
 * onViewCreated starts ModelCore.loadAsync with this fragment as the link. getParent builds the
 * full list and caches it in listData, and attachChild returns a copy of it. detachChild shows
 * either the empty layout or the search view, wires name filtering and fills the list. updateList
 * creates the adapter once, wrapped in a SectionedAdapter, and afterwards only swaps its data;
 * onResume refreshes it with a fresh copy and clears the query.
 */
package com.bridania.master.map.pro.parking.detail;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Parking;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists all the parking available at the festival.
 */
public class ParkingListFragment extends BaseListFragment implements ModelNode.ModelNodeLink {

    private static final String TAG = ParkingListFragment.class.getSimpleName();
    private WeatherCallbacks weatherCallbacks;
    /**
     * Full sorted list cached by getParent; search results never replace it.
     */
    private ParkingListFragment.ParkingListData listData;
    private ParkingListAdapter adapter;
    private SearchView searchView;
    private LinearLayout emptyLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        weatherCallbacks = getActivityAs(WeatherCallbacks.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lineup_activity, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchView = (SearchView) view.findViewById(R.id.search_view);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);

        // From Lollipop on, the list uses nested scrolling. On older versions its bottom margin is
        // set to the search view's height once that height is non-zero, and the listener then
        // removes itself so this runs only once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getListView().setNestedScrollingEnabled(true);
        } else {
            searchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = view.getViewTreeObserver();

                    if (searchView.getHeight() != 0) {

                        obs.removeOnGlobalLayoutListener(this);

                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getListView().getLayoutParams();
                        params.bottomMargin = searchView.getHeight();
                        getListView().setLayoutParams(params);
                    }
                }
            });
        }

        // An adapter that is already set is removed and set again, so the newly created list view
        // is bound to it.
        ListAdapter la = null;
        if(getListAdapter() != null) {
            la = getListAdapter();
            setListAdapter(null);
        }
        if(la != null) {
            setListAdapter(la);
        }

        String key = "POI2";
        ModelCore.getInstance().loadAsync(key, this);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // attachChild returns a new copy of the cached list, building it first if needed, so the
        // adapter goes back to the full unfiltered list to match the query cleared below.
        final ParkingListFragment.ParkingListData data = (ParkingListFragment.ParkingListData) attachChild(listData);

        if (adapter != null) {
            adapter.data = data;
            adapter.notifyDataSetChanged();
        }

        if (searchView != null) {
            searchView.setQuery("", false);
        }
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        // The clicked row's id goes to the detail screen as the ModelId extra.
        Intent detailIntent = new Intent(getActivity(), ParkingDetailActivity.class);
        detailIntent.putExtra("ModelId", id);
        startActivity(detailIntent);
    }

    @Override
    public final ModelNode getParent() {

        final ParkingListFragment.ParkingListData data = new ParkingListFragment.ParkingListData();
        final Database database = DatabaseManager.getActiveAppDatabase();

        ModelCore modelCore = ModelCore.getInstance();
        final List<Long> ids = DatabaseQueries.getParkingIds(database);

        // Each id is loaded through ModelCore; a model that fails to load is logged and skipped,
        // so the list can be shorter than the id list.
        for(Long l : ids) {
            long id = l;
            Parking p;
            try {
                p = (Parking) modelCore.getModel(Model.ModelType.PARKING, id, true);
                data.parkingList.add(p);
            } catch (Exception e) {
                Log.e(TAG, "Null parking model from id " + id, e);
            }
        }

        // Sorts by name with US lowercase rules, so case is ignored: b Lot, A Lot, c Lot come out
        // as A Lot, b Lot, c Lot.
        Collections.sort(data.parkingList,
                new Comparator() {
                    public int compare(Object thingA, Object thingB) {
                        Parking a = (Parking) thingA;
                        Parking b = (Parking) thingB;

                        String nameA = a.name.toLowerCase(Locale.US);
                        String nameB = b.name.toLowerCase(Locale.US);

                        return nameA.compareTo(nameB);

                    }
                });

        // Caches the full list so attachChild can copy it later without querying again.
        this.listData = data;

        return data;
    }

    @Override
    public final ModelNode attachChild(final ModelNode child) {

        final ParkingListFragment.ParkingListData data = new ParkingListFragment.ParkingListData();
        // The child argument is not used. The cache is built on first use, and a new node holding
        // a shallow copy of its list is returned, so changing that list leaves listData untouched.
        if(this.listData == null) {
            getParent();
        }

        data.parkingList.clear();
        List<Parking> parkingList = listData.parkingList;
        data.parkingList.addAll(parkingList);

        return data;
    }

    @Override
    public final void detachChild(final ModelNode child) {

        // Nothing is shown once the fragment has left its activity, or when no data arrived.
        if(getActivity() == null || child == null) return;

        final ParkingListFragment.ParkingListData data = (ParkingListFragment.ParkingListData) child;

        // An empty list shows the empty layout and leaves the search view as it is; otherwise the
        // search view is revealed.
        if (data.parkingList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.VISIBLE);
        }

        // Tapping the collapsed search view expands it for typing.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters the full list given to detachChild, not the previous result, by
                // case-insensitive substring match on the name. For example, lot matches North Lot
                // and LOT 2, and an empty query matches every entry.
                List<Parking> newList = new ArrayList<>();
                for (Parking parking : data.parkingList) {
                    String name = parking.name;
                    if (name.toLowerCase().contains(newText.toLowerCase())) {
                        newList.add(parking);
                    }
                }

                ParkingListFragment.ParkingListData newData = new ParkingListFragment.ParkingListData();
                newData.parkingList = newList;
                updateList(newData);
                // The empty layout is hidden on every query change, even when nothing matches.
                emptyLayout.setVisibility(View.GONE);
                return false;
            }

        });

        updateList(data);
    }

    private void updateList(ParkingListFragment.ParkingListData data) {

        // The first call builds the adapter around this data and wraps it with a single
        // ParkingSectionBinder section; later calls only swap the data and refresh.
        if (adapter == null) {

            adapter = new ParkingListAdapter(data);

            List sections = new ArrayList<>();
            sections.add(new ParkingSectionBinder(getActivity()));

            final SectionedAdapter sectionedAdapter = new SectionedAdapter(adapter, sections);
            setListAdapter(sectionedAdapter);

        } else {
            adapter.data = data;
            adapter.notifyDataSetChanged();
        }
    }

    public interface WeatherCallbacks {
        void onClickWeather();
    }

    /**
     * Model node holding the parking list; the list field is public so filtering can replace it
     * with a new list.
     */
    static final class ParkingListData implements ModelNode {
        public List<Parking> parkingList = new ArrayList<>();
    }
}
