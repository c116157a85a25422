/*
 * Lineup screen with a sort spinner in the options menu that switches between name order and
 * grouping by event type. Choosing an option sets the sort flag and posts an async model load on
 * the main thread with this fragment as the link. In name mode, loading and list setup defer to
 * the parent lineup screen. In type mode, getParent builds one block of lineup artists per event
 * type, each tagged with its type and sorted, and the list gets a header before each type.
 * detachChild receives the loaded node and rebuilds the list adapter from it.
 */
package com.bridania.master.lineup.lineup;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.bridania.master.R;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.adapter.ValuedArrayAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.Artist;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.EventType;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.view.SpinnerStyler;

import java.util.ArrayList;
import java.util.List;

public class SortedLineupFragment extends LineupFragment {
    private Spinner sortSpinner;
    private boolean sortByName;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The parent's filter spinner is hidden here; the sort spinner replaces it in the menu.
        hideFilterSpinner = true;
        // Grouping by type is the starting mode.
        sortByName = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.spinner_menu, menu);

        MenuItem item = menu.findItem(R.id.menu_spinner);
        sortSpinner = (Spinner) MenuItemCompat.getActionView(item);
        SpinnerStyler.tintSpinner(sortSpinner, getResources());

        String[] sortLabels = getResources().getStringArray(R.array.sorted_lineup_entries);
        TypedArray v = getResources().obtainTypedArray(R.array.sorted_lineup_values);
        int[] ids = new int[v.length()];
        for (int i = 0; i < ids.length; i++) {
            // Each value is a resource ID that the spinner reports as the item ID, matched against
            // the sort IDs in onItemSelected; a missing resource reads as 0.
            ids[i] = v.getResourceId(i, 0);
        }
        v.recycle();
        ValuedArrayAdapter sortAdapter = new ValuedArrayAdapter(sortLabels, ids);
        sortSpinner.setAdapter(sortAdapter);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the two known sort IDs trigger a reload; any other ID changes nothing.
                if (id == R.id.sort_by_name) {
                    sortByName = true;
                    addSponsorBanner();
                } else if (id == R.id.sort_by_type) {
                    sortByName = false;
                    addSponsorBanner();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) { /* noop */}
        });
    }

    /**
     * Despite its name, this only schedules a reload of the lineup under the current position key.
     */
    public final void addSponsorBanner() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Posting to the main looper runs the load after the current callback, so the new
        // sortByName value is already set when getParent runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ModelCore.getInstance().loadAsync(getPositionKey(), SortedLineupFragment.this);
            }
        });
    }

    // Always rebuilds the results instead of filtering the given node
    @Override
    public final ModelNode attachChild(ModelNode node) {
        // The given node is ignored; each load runs the full query for the current sort mode.
        return getParent();
    }

    @Override
    public final ModelNode getParent() {
        if (sortByName) {
            return super.getParent();
        } else {

            Database db = DatabaseManager.getActiveAppDatabase();
            ModelCore core = ModelCore.getInstance();
            List<Long> typeIds = DatabaseQueries.getEventTypeIdsByName(db);
            ArtistResults aResults = new ArtistResults();

            for (int i = 0; i < typeIds.size(); i++) {
                // Types are visited in the order the database query returns them, so the groups
                // follow that order.
                List<Long> artistIds = DatabaseQueries.getArtistIdsByEventType(db, typeIds.get(i));
                ArrayList<Artist> artistsForType = new ArrayList<Artist>();
                for (int j = 0; j < artistIds.size(); j++) {
                    try {
                        Artist a = (Artist) core.getModel(Model.ModelType.ARTIST, artistIds.get(j), true);
                        // Artists not marked as lineup artists are dropped from their type's
                        // group.
                        if (a.isLineupArtist) {
                            // The separator provider reads this linked type, so it must be set
                            // before the artist reaches the list.
                            a.linkedModel = (EventType) core.getModel(Model.ModelType.EVENT_TYPE, typeIds.get(i), true);
                            artistsForType.add(a);
                        }
                    } catch (Exception e) {
                        // An artist that fails to load is logged and skipped, and the rest of its
                        // group is kept.
                        e.printStackTrace();
                    }
                }
                // Sorting happens within one type's group only, so artists never move between
                // types.
                sortArtists(artistsForType);
                aResults.artists.addAll(artistsForType);

            }
            return aResults;
        }
    }

    @Override
    public final void detachChild(ModelNode node) {
        // Results that arrive after the fragment has detached, or a null node, are dropped.
        if (getActivity() == null || node == null) {
            return;
        }

        ArtistResults results = (ArtistResults) node;

        if (artistAdapter == null && results.artists != null) {
            artistAdapter = new ArtistListAdapter(getActivity(), results.artists);
        } else if (results.artists != null) {
            // Reusing the adapter only swaps its list; the wrapping adapter is rebuilt below
            // either way.
            artistAdapter.artists = results.artists;
        }

        setListAdapter(createAdapterWithHeader(artistAdapter));
        // Restoring the scroll position after the new adapter is set keeps the list at its place
        // across sort changes.
        restoreListPosition();
    }

    @Override
    @SuppressWarnings("unchecked")
    public final SectionedAdapter<Artist> createAdapterWithHeader(ArtistListAdapter adapter) {
        // Name order gets the parent's header adapter, because artists loaded that way are not
        // tagged with an event type.
        if (sortByName) {
            return super.createAdapterWithHeader(adapter);
        }

        List factories = new ArrayList();
        factories.add(new SeparatorViewProvider(getActivity()));
        return new SectionedAdapter<Artist>(adapter, factories);
    }
}
