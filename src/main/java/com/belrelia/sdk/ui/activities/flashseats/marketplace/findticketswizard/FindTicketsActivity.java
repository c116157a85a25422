/*
 * Shows the marketplace offers as a list sorted by event start time. It first shows any offers the
 * shared MarketPlaceManager already holds, then fetches fresh listings in the background. A
 * swipe-to-refresh gesture fetches again. Each fetch ends in handleActivityIndicators, whichever
 * way it ends, so the progress bar and refresh spinner never stay on screen.
 */
package com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.belrelia.sdk.core.events.flashseats.OnRetrieveOfferListingsListener;
import com.belrelia.sdk.core.managers.flashseats.MarketPlaceManager;
import com.belrelia.sdk.core.models.flashseats.BaseResonseModel;
import com.belrelia.sdk.core.models.flashseats.Offer;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.FlashSeatsActivity;
import com.belrelia.sdk.ui.activities.flashseats.adapters.OffersListAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FindTicketsActivity extends FlashSeatsActivity {

    private RecyclerView eventsList;
    private SwipeRefreshLayout listRefresh;
    private boolean isFetchInProgress;
    private OffersListAdapter offersListAdapter;
    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_tickets);

        this.eventsList = (RecyclerView) findViewById(R.id.offers_list);
        this.listRefresh = (SwipeRefreshLayout) findViewById(R.id.list_refresh);

        if (listRefresh != null) {
            listRefresh.setColorSchemeResources(R.color.axsSdkPrimaryColor);
            listRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A swipe passes false, but the refresh spinner is already showing, so
                    // loadEvents does not add the full progress bar on top of it.
                    loadEvents(false);
                }
            });
        }

        loadOffers();
        prepareForTracking();

    }



    /**
     * lazyLoad is true when cached offers are already on screen, so the refresh runs without a
     * progress bar. Example: a swipe gives isRefreshing true, and the first load with an empty
     * cache gives lazyLoad false; neither shows the bar twice.
     */
    private void loadEvents(boolean lazyLoad) {
        this.isFetchInProgress = true;

        if (!listRefresh.isRefreshing() && !lazyLoad)
            showProgressBar(R.id.progress_bar);

        MarketPlaceManager.getInstance().getOfferListings(new OnRetrieveOfferListingsListener() {
            @Override
            public void onRetrieveOfferListingSuccess(List<Offer> offers) {
                System.out.println(offers.size());
                // The new offers replace whatever the list showed, including cached ones, before
                // the indicators are cleared.
                setUpListView(offers);
                handleActivityIndicators();
            }

            @Override
            public void onRetrieveOfferListingFailed(BaseResonseModel response) {
                // On failure the current list is left as it is; the first server error message is
                // shown if there is one, otherwise a generic note.
                handleActivityIndicators();
                if(response != null && response.errorMessages != null && response.errorMessages.length > 0)
                    Toast.makeText(FindTicketsActivity.this, response.errorMessages[0], Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(FindTicketsActivity.this, getString(R.string.note_fetching_offers_failed), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sorts the given list in place, earliest event start first, then fills the list. The first
     * call creates the adapter and layout manager; later calls only hand new items to the same
     * adapter.
     */
    public void setUpListView(List<Offer> offersData) {
        Collections.sort(offersData, new Comparator<Offer>() {
            @Override
            public int compare(Offer lhs, Offer rhs) {
                return lhs.getEvent().getLocalStartDateTime().compareTo(rhs.getEvent().getLocalStartDateTime());
            }
        });

        eventsList.setVisibility(View.VISIBLE);

        // The adapter being null marks the first fill, so the adapter and layout manager are only
        // attached once.
        if(offersListAdapter == null) {
            offersListAdapter = new OffersListAdapter(OffersListAdapter.getAdapterItemList(offersData), this);
            eventsList.setAdapter(offersListAdapter);

            layoutManager = new LinearLayoutManager(this);
            eventsList.setLayoutManager(layoutManager);
        }
        else
            offersListAdapter.setAdapterItems(OffersListAdapter.getAdapterItemList(offersData));
    }


    /**
     * Shared cleanup for both fetch outcomes; it clears the flag and hides both kinds of loading
     * indicator.
     */
    private void handleActivityIndicators() {
        isFetchInProgress = false;
        hideProgressBar(R.id.progress_bar);
        listRefresh.setRefreshing(false);
    }


    /**
     * With an empty cache (size 0) it fetches with a progress bar. Otherwise it shows the cached
     * offers at once and refreshes them quietly, with lazyLoad true.
     */
    private void loadOffers() {
        List<Offer> offers = MarketPlaceManager.getInstance().getOffers();
        if(offers.size() == 0)
            loadEvents(false);
        else {
            setUpListView(offers);
            loadEvents(true);
        }
    }


    private void prepareForTracking() {
        setTrackPageName("fs event listing");
        setTrackPageType("fs event listing");
    }
}
