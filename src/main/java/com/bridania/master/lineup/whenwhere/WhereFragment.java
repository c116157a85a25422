/*
 * Lists stages, limited by an optional event-type filter taken from the fragment arguments and
 * ordered by a sort preference. getParent picks one of six Stage lookups from two choices:
 * alphabetical sorting or not, and filter ids including, excluding or absent. detachChild shows
 * the loaded stages and hooks up the search view, which filters that same loaded list by name on
 * every keystroke with no delay and rebuilds the adapter each time. An empty load shows the empty
 * layout, and the sponsor banner is hidden while a query is typed.
 */
package com.bridania.master.lineup.whenwhere;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.lineup.lineup.EventTypeFilter;
import com.bridania.master.lineup.stage.StageData;
import com.bridania.master.lineup.stage.StageListAdapter;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.cache.ModelNode;

import java.util.ArrayList;
import java.util.List;

public class WhereFragment extends BaseWhenWhereFragment {

    public static final String TAG = WhereFragment.class.getSimpleName();

    private EventTypeFilter filter;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The fragment must carry arguments, because getArguments() is used here without a null
        // check.
        long[] filterIds = getArguments().getLongArray("event_type_filter_ids");
        String type = getArguments().getString("event_filter_type");
        filter = new EventTypeFilter(filterIds, type);
        lineupOptions = filter;
        super.onViewCreated(view, savedInstanceState);

        if (!dataLoaded) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getScreenName() {
        return filter.hasIds() ? "Where " + filter.toCsv() : "Where";
    }

    @Override
    public ModelNode getParent() {
        // The alphabetical preference chooses the sorted lookups. With ids, including filters use
        // the query variant and excluding filters use the search variant; without ids, every stage
        // is returned.
        StageData stageData = new StageData();
        if(PrefsRegistry.getAccountPrefs().isSortStagesAlphabetically()) {
            if(filter.hasIds()) {
                if(filter.isIncluding()) {
                    stageData.stages = Stage.getStagesSortedByName(filter.toCsv());
                } else {
                    stageData.stages = Stage.getStagesSortedByNameForSearch(filter.toCsv());
                }
            } else {
                stageData.stages = Stage.getAllStagesSortedByName();
            }
        } else {
            if(filter.hasIds()) {
                if(filter.isIncluding()) {
                    stageData.stages = Stage.getStagesForQuery(filter.toCsv());
                }
                else {
                    stageData.stages = Stage.getStagesForSearch(filter.toCsv());
                }
            } else {
                stageData.stages = Stage.getAllStages();
            }
        }
        return stageData;
    }

    @Override
    public void detachChild(ModelNode child) {
        // Returns early when the fragment has no activity; an IllegalStateException raised while
        // updating views is caught and printed, not passed on.
        try {
            if (getActivity() == null) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            dataLoaded = true;

            setupStageAdapter(child);
            final List<Stage> stages = ((StageData) child).stages;
            SearchView sView = searchView;
            if (stages.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                sView.setVisibility(View.VISIBLE);
            }

            sView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {

                    if(sponsorBannerView!=null && getListView().getHeaderViewsCount()>0 && !s.isEmpty()){
                        getListView().removeHeaderView(sponsorBannerView);
                    }
                    if (sponsorBannerView != null && getListView().getHeaderViewsCount() == 0 && s.isEmpty()) {
                        addSponsorBanner();
                    }
                    List<Stage> filteredStages = new ArrayList<>();
                    for (Stage stage : stages) {
                        if (stage.name.toLowerCase().contains(s.toLowerCase())) {
                            filteredStages.add(stage);
                        }
                    }
                    StageData stageData = new StageData();
                    stageData.stages = filteredStages;
                    setupStageAdapter(stageData);
                    // The empty layout is hidden after every keystroke, however many stages match.
                    emptyLayout.setVisibility(View.GONE);

                    return false;
                }
            });

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The filter is passed to the adapter only when it has ids; otherwise the adapter is built
     * from the stage data alone.
     */
    private void setupStageAdapter(ModelNode child) {
        StageListAdapter adapter;
        if (filter.hasIds()) {
            adapter = new StageListAdapter(getActivity(), (StageData) child, filter);
        } else {
            adapter = new StageListAdapter(getActivity(), (StageData) child);
        }
        setListAdapter(adapter);
    }
}
