/*
 * Lists the offer lists held by the shared ticket-options instance that match its quantity, price
 * range and sections, sorted by ask price, under the event details of the offer passed in as JSON.
 * onCreate parses the offer, fills the event header, wires the sort toggle and sets up tracking.
 * onResume rebuilds the filter summary and the list each time, so values that the filter screen
 * writes to the shared instance show up when it finishes. Each rebuild goes through
 * filteredOffers, which reads the shared options and the current sort direction.
 */
package com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrelia.sdk.core.analytics.AnalyticsUtils;
import com.belrelia.sdk.core.models.flashseats.Event;
import com.belrelia.sdk.core.models.flashseats.FindTicketOptions;
import com.belrelia.sdk.core.models.flashseats.Offer;
import com.belrelia.sdk.core.models.flashseats.OfferList;
import com.belrelia.sdk.core.models.flashseats.Section;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.FlashSeatsActivity;
import com.belrelia.sdk.ui.activities.flashseats.adapters.AvailableTicketListAdapter;
import com.belrelia.sdk.ui.fragments.EventDetailsFragment;
import com.belrelia.sdk.ui.utilities.ImageUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/*
AvailableTicketsActivity

Shows list of available ticket according to filter options.

* */

public class AvailableTicketsActivity extends FlashSeatsActivity {

    /**
     * Created on the first list build and reused after that, so later rebuilds only swap its
     * items.
     */
    private AvailableTicketListAdapter availableTicketListAdapter;
    /**
     * The shared instance, not a copy; every rebuild reads its current values.
     */
    private FindTicketOptions ticketOptions;
    /**
     * Assigned in setUpUI, which runs on each resume, before the user can press the sort toggle.
     */
    private RecyclerView availableTicketsList;
    private Offer offer;

    // Indicate sorting order. Default is ascending that's why set to true.
    private boolean isAscendingSort = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_available_tickets);

        ticketOptions = FindTicketOptions.getInstance();

        // Precondition: the launching intent carries the offer as JSON under "selectedOffer";
        // without it fromJson yields null and the next line fails.
        offer = new Gson().fromJson(getIntent().getStringExtra("selectedOffer"), Offer.class);
        Event event = offer.getEvent();
        EventDetailsFragment eventDetailsFragment = (EventDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.event_details_fragment);
        if (eventDetailsFragment != null) {
            eventDetailsFragment.setEventData(event.getName(), event.getVenueName(), event.getLocalStartDateTime(), event.getTimeZoneAbbr(), false);
        }
        // Sorting event
        final ImageView sortIndicator = (ImageView) findViewById(R.id.sortIndicator);
        LinearLayout priceSort = (LinearLayout) findViewById(R.id.priceSort);
        // Either view may be missing from the layout, in which case no sort listener is set and
        // the order stays ascending.
        if (priceSort != null && sortIndicator != null) {
            priceSort.setOnClickListener(new View.OnClickListener() {
                // Each click flips isAscendingSort (the else's body is the assignment after the
                // blank line), shows the up arrow for ascending or the down arrow for descending,
                // and rebuilds the list in the new order.
                @Override
                public void onClick(View view) {
                    // Sorting switch event.
                    if (isAscendingSort)
                        isAscendingSort = false;
                    else

                    isAscendingSort = true;

                    if (isAscendingSort) {
                        ImageUtils.applyColorTheme(sortIndicator, R.drawable.ic_expandable_up_arrow, getResources());
                    } else {
                        ImageUtils.applyColorTheme(sortIndicator, R.drawable.ic_expandable_down_arrow, getResources());
                    }
                    setUpAvaliableTicketsList();
                }
            });
        }
        // Called after the offer is parsed, because the tracking data reads the offer's event.
        prepareForTracking();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilt on every resume so that filter values applied on the change-filter screen appear
        // once it finishes.
        setUpUI();
    }

    private void setUpUI() {

        availableTicketsList = (RecyclerView) findViewById(R.id.offers_list);

        TextView txtFilterNotes = (TextView) findViewById(R.id.txtFilterOptionsNotes);
        ImageView btnFilter = (ImageView) findViewById(R.id.btnFilter);


        float selectedQuantity = ticketOptions.getSelectedQuantity();
        float minPrice = ticketOptions.getMinPrice();
        float selectedPrice = ticketOptions.getSelectedPrice();

        List<Section> selectedSections = ticketOptions.getSelectedSections();

        String allSections = "";

        // Section titles are joined with commas and no spaces: selections "A", "B", "C" give
        // "A,B,C"; an empty selection leaves the string empty.
        if (selectedSections.size() == 1) {
            allSections = selectedSections.get(0).getSectionTitle();
        } else if (selectedSections.size() > 1) {
            // String formatting is not needed for single section.
            for (Section section : selectedSections) {
                if (allSections.length() > 0)
                    allSections = allSections + "," + section.getSectionTitle();
                else
                    allSections = section.getSectionTitle();
            }
        }

        String allSectionsFormatted = "";


        // The label prefix is skipped only when the joined text equals the all-sections string.
        // One section "A" gets the section label plus a space; two sections get the label plus "s
        // " ahead of "A,B".
        if (!allSections.equals(getResources().getString(R.string.txt_all_section))) {

            allSectionsFormatted = getResources().getString(R.string.section);

            if (selectedSections.size() > 1) allSectionsFormatted += "s";

            allSectionsFormatted += " ";
        }

        // The format string takes quantity, minimum price, selected price, label prefix and
        // section list, in that order.
        txtFilterNotes.setText(String.format(
                getString(R.string.note_available_tickets_filter_options),
                selectedQuantity, minPrice, selectedPrice, allSectionsFormatted, allSections));


        btnFilter.setOnClickListener(filterOptionsListener);

        setUpAvaliableTicketsList();
    }

    private void setUpAvaliableTicketsList() {


        // The first call creates the adapter and the vertical layout manager; later calls from
        // resume or sort clicks only replace the adapter's items.
        if (availableTicketListAdapter == null) {
            availableTicketListAdapter = new AvailableTicketListAdapter(AvailableTicketListAdapter.getAdapterItemList(filteredOffers()), this);
            availableTicketsList.setAdapter(availableTicketListAdapter);

            LinearLayoutManager verticalLayout = new LinearLayoutManager(this);
            availableTicketsList.setLayoutManager(verticalLayout);

        } else {
            availableTicketListAdapter.setAdapterItems(AvailableTicketListAdapter.getAdapterItemList(filteredOffers()));
        }
    }

    /**
     * Runs two passes, first price and quantity, then sections, and sorts the result by the
     * current direction.
     */
    private List<OfferList> filteredOffers() {

        // Filter price range and quantity
        List<OfferList> priceQuantityFilteredOffers = new ArrayList<>();

        for (OfferList offerList : ticketOptions.getOfferLists()) {
            // Both price bounds are inclusive: with minimum 20 and selected price 50, ask prices
            // 20 and 50 pass and 50.5 does not. An offer list passes the quantity check only if
            // its purchasable quantities contain the selected quantity.
            if (offerList.purchasableQuantity().contains(ticketOptions.getSelectedQuantity()) &&
                    offerList.askPrice >= ticketOptions.getMinPrice() &&
                    offerList.askPrice <= ticketOptions.getSelectedPrice()) {
                priceQuantityFilteredOffers.add(offerList);
            }
        }

        List<OfferList> filteredOffers = new ArrayList<>();

        for (OfferList offerList : priceQuantityFilteredOffers) {
            for (Section section : ticketOptions.getSelectedSections()) {
                // An entry titled with the all-sections string keeps every offer that passed the
                // first pass; any other entry keeps the offers whose section name equals its title
                // exactly.
                if (section.getSectionTitle().equals(getResources().getString(R.string.txt_all_section))) {
                    filteredOffers.add(offerList);
                } else if (section.getSectionTitle().equals(offerList.sectionName)) {
                    filteredOffers.add(offerList);
                }
            }
        }

        if (isAscendingSort)
            Collections.sort(filteredOffers, new PriceAscendingComparator());
        else
            Collections.sort(filteredOffers, new PriceDecendingComparator());

        return filteredOffers;
    }

    /**
     * Returns the offer parsed in onCreate; it is null before onCreate runs.
     */
    public Offer getOffer() {
        return offer;
    }

    /**
     * Initializing and setting initial values for tracking event
     */
    private void prepareForTracking() {
        setTrackPageName("fs filter: result");
        setTrackPageType("fs purchase flow");
        getTrackContextDataOnLoad().putAll(AnalyticsUtils.contextDataForEvent(offer.getEvent()));
        //context data
        getTrackContextDataOnLoad().put("events","event147");
    }

    //* Button listener interface to start filter options activity
    final View.OnClickListener filterOptionsListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Opens the filter screen with no extras; that screen reads and writes the shared
            // options instance directly.
            Intent changeFilterOptionsIntent = new Intent(AvailableTicketsActivity.this, ChangeTicketFilterOptionsActivity.class);
            startActivity(changeFilterOptionsIntent);
        }
    };

    // Price descending comparator
    public class PriceDecendingComparator implements Comparator<OfferList> {
        /**
         * Orders by ask price from high to low: prices 30 and 10 return -1, so 30 comes first.
         * Equal prices return 0, and since Collections.sort is stable they keep their filtered
         * order.
         */
        @Override
        public int compare(OfferList lhs, OfferList rhs) {
            int returnVal = 0;
            if (lhs.askPrice > rhs.askPrice) returnVal = -1;
            else if (lhs.askPrice == rhs.askPrice) returnVal = 0;
            else returnVal = 1;
            return returnVal;
        }
    }

    // Price Ascending Comparator
    public class PriceAscendingComparator implements Comparator<OfferList> {
        /**
         * Mirror of the descending comparator: prices 10 and 30 return -1, so the lower price
         * comes first.
         */
        @Override
        public int compare(OfferList lhs, OfferList rhs) {
            int returnVal = 0;
            if (lhs.askPrice < rhs.askPrice) returnVal = -1;
            else if (lhs.askPrice == rhs.askPrice) returnVal = 0;
            else returnVal = 1;
            return returnVal;
        }
    }
}
