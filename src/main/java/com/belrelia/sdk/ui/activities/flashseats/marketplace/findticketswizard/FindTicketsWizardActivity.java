/*
 * Steps the user through three ticket filters, quantity, price range and section, shown as groups
 * of an expandable list. On create it resets the shared FindTicketOptions and fetches the event's
 * listings. The success callback derives the maximum quantity, the price bounds and a sorted
 * section list into those options, then moves the wizard to its first step and enables Next.
 * currentWizardType drives the step order NONE, QUANTITY, PRICERANGE, SECTION; each Next press
 * reveals one more group, and from SECTION it opens AvailableTicketsActivity. Analytics are sent
 * per step rather than on load.
 */
package com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.belrelia.sdk.core.analytics.AnalyticsUtils;
import com.belrelia.sdk.core.events.flashseats.OnQuantityOfferListingsListener;
import com.belrelia.sdk.core.managers.flashseats.MarketPlaceManager;
import com.belrelia.sdk.core.models.flashseats.BaseResonseModel;
import com.belrelia.sdk.core.models.flashseats.Event;
import com.belrelia.sdk.core.models.flashseats.FindTicketOptions;
import com.belrelia.sdk.core.models.flashseats.Offer;
import com.belrelia.sdk.core.models.flashseats.OfferList;
import com.belrelia.sdk.core.models.flashseats.Section;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.FlashSeatsActivity;
import com.belrelia.sdk.ui.activities.flashseats.adapters.ChangeTicketFilterOptionsAdapter;
import com.belrelia.sdk.ui.enums.WizardType;
import com.belrelia.sdk.ui.fragments.EventDetailsFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A wizard for finding tickets based on the offer listings filtered by quantity of tickets, price range and section.
 */
public class FindTicketsWizardActivity extends FlashSeatsActivity {
    /**
     * Looked up in MarketPlaceManager by the id passed in the intent, and passed on to the next
     * screen as JSON.
     */
    private Offer offer;
    private Button btnNext;
    /**
     * Current step. Its ordinal also bounds how many groups selectGroup touches, so it must be
     * updated before selectGroup is called.
     */
    private WizardType currentWizardType;

    private ExpandableListView ticketFilterOptionsView;
    private ChangeTicketFilterOptionsAdapter ticketFilterOptionsAdapter;
    /**
     * Listings from the last successful fetch; the same list is handed to FindTicketOptions.
     */
    List<OfferList> offerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_tickets_wizard);

        this.offer = MarketPlaceManager.getInstance().getOffer(getIntent().getStringExtra("selectedOffer"));
        Event event = this.offer.getEvent();

        EventDetailsFragment eventDetailsFragment = (EventDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.event_details_fragment);

        if(eventDetailsFragment != null) {
            eventDetailsFragment.setEventData(event.getName(), event.getVenueName(), event.getLocalStartDateTime(), event.getTimeZoneAbbr(), false);
        }

        this.btnNext = (Button) findViewById(R.id.wizardNext);
        if(this.btnNext != null) {
            this.btnNext.setOnClickListener(this.btnNextOnClickListener);
            // Next stays disabled until the listings arrive, so the wizard cannot advance from
            // NONE.
            this.btnNext.setEnabled(false);
        }

        this.currentWizardType = WizardType.NONE;
        // Cleared before fetching so that filter values from an earlier visit do not carry over.
        FindTicketOptions.getInstance().reset();
        getOfferListings(event.getEventId());
        // Creates the adapter that the fetch callback later uses to set rows and expand groups.
        setUpListView();

        // Automatic on-load tracking is turned off; performWizardTracking reports each step
        // instead.
        this.setTrackingOnLoadEnabled(false);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reports the current step when the screen comes back. On the first resume the step is
        // still NONE, so nothing is sent.
        performWizardTracking(this.currentWizardType);
    }

    final View.OnClickListener btnNextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleNextBtnTap();
        }
    };

    /**
     * Each step raises the visible group count by one and expands the newly shown group. SECTION
     * starts the next activity without changing the step, so returning here stays on the section
     * step. NONE falls through and does nothing.
     */
    private void handleNextBtnTap()
    {
        switch (this.currentWizardType) {
            case QUANTITY:
                this.currentWizardType = WizardType.PRICERANGE;
                this.ticketFilterOptionsAdapter.setNumberOfRows(2);
                selectGroup(1, true);
                break;

            case PRICERANGE:
                this.currentWizardType = WizardType.SECTION;
                this.ticketFilterOptionsAdapter.setNumberOfRows(3);
                selectGroup(2, true);
                break;

            case SECTION:
                Intent intent = new Intent(this, AvailableTicketsActivity.class);
                intent.putExtra("selectedOffer", new Gson().toJson(this.offer));
                startActivity(intent);
                break;
        }
    }

    private void getOfferListings(long eventId) {
        // Blocks interaction until one of the two callbacks hides the bar.
        showProgressBarWithOutUserInteraction(R.id.progress_bar);
        MarketPlaceManager.getInstance().getOfferListingsForEvent(eventId, new OnQuantityOfferListingsListener() {
            @Override
            public void onQuantityOfferListingSuccess(List<OfferList> offerListingsData) {
                offerList = offerListingsData;
                List<Float> quantitiesAvailable = new ArrayList<>();
                List<Float> prices = new ArrayList<>();
                Set<String> sectionNames = new HashSet<>();
                List<Section> sections = new ArrayList<>();
                List<Section> tempList = new ArrayList<>();

                // The "all sections" entry always comes first and starts out selected.
                Section allSection = new Section();
                allSection.setSectionTitle(getString(R.string.txt_all_section));
                allSection.setIsSelected(true);
                sections.add(allSection);

                for (OfferList offerListData : offerListingsData) {
                    quantitiesAvailable.add(offerListData.quantityAvailable);
                    prices.add(offerListData.askPrice);
                    // The set removes duplicate section names. Example: listings in sections B, A,
                    // B give {A, B}, which is sorted to A, B, so the final list is All, A, B.
                    sectionNames.add(offerListData.sectionName);
                }

                for(String sectionName : sectionNames) {
                    Section section = new Section();
                    section.setSectionTitle(sectionName);
                    tempList.add(section);
                }

                Collections.sort(tempList, new SectionComparator());
                sections.addAll(tempList);

                // With no listings all three values fall back to 0 instead of calling max or min
                // on an empty list.
                float maxQuantity = (quantitiesAvailable.size() > 0) ? Collections.max(quantitiesAvailable) : 0;
                float maxPrice = (prices.size() > 0) ? Collections.max(prices) : 0;
                float minPrice = (prices.size() > 0) ? Collections.min(prices) : 0;

                FindTicketOptions ticketFilterOptions = FindTicketOptions.getInstance();
                ticketFilterOptions.setMaxQuantity(maxQuantity);
                ticketFilterOptions.setMinPrice(minPrice);
                ticketFilterOptions.setMaxPrice(maxPrice);
                // The selected price starts at the maximum, so the initial range covers every
                // listing.
                ticketFilterOptions.setSelectedPrice(ticketFilterOptions.getMaxPrice());
                ticketFilterOptions.setSections(new ArrayList<>(sections));
                ticketFilterOptions.setOfferLists(offerList);

                // The step is set before selectGroup so that its loop reaches group 0.
                currentWizardType = WizardType.QUANTITY;
                ticketFilterOptionsAdapter.setNumberOfRows(1);
                selectGroup(0, true);
                btnNext.setEnabled(true);

                hideProgressBarWithInteraction(R.id.progress_bar);

            }

            @Override
            public void onQuantityOfferListingFailed(BaseResonseModel response) {
                // On failure the step stays NONE and Next stays disabled, so the user cannot
                // advance.
                if(response != null && response.errorMessages != null && response.errorMessages.length > 0)
                    Toast.makeText(FindTicketsWizardActivity.this, response.errorMessages[0], Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(FindTicketsWizardActivity.this, getString(R.string.note_fetching_offers_failed), Toast.LENGTH_LONG).show();

                hideProgressBarWithInteraction(R.id.progress_bar);
            }
        });
    }

    private void setUpListView() {
        this.ticketFilterOptionsView = (ExpandableListView) findViewById(R.id.filterOptionsList);
        this.ticketFilterOptionsAdapter = new ChangeTicketFilterOptionsAdapter(this);
        this.ticketFilterOptionsView.setAdapter(this.ticketFilterOptionsAdapter);

        this.ticketFilterOptionsAdapter.setNumberOfRows(1);
        selectGroup(0, true);

        // Expanding group i reports step i + 1, then collapses the other visible groups. It passes
        // false so it does not call expandGroup on the group that is already expanding.
        this.ticketFilterOptionsView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                performWizardTracking(WizardType.getValue(i + 1));
                selectGroup(i, false);
            }
        });
    }

    /**
     * Walks only the groups below the current step's ordinal. It collapses all of them except
     * selectedGroup, and expands selectedGroup only when markSelection is true.
     */
    private void selectGroup(int selectedGroup, boolean markSelection) {
        for(int i = 0; i < currentWizardType.ordinal(); ++i) {
            if(i == selectedGroup) {
                if(markSelection == true)
                    this.ticketFilterOptionsView.expandGroup(i);
            }
            else{
                this.ticketFilterOptionsView.collapseGroup(i);
            }
        }
    }

    /**
     * Adds the event's context data to the on-load map, then sets the page name and event value
     * for the given step. For SECTION it also records the minimum and selected prices formatted to
     * two decimals, for example 12.5 becomes "12.50".
     */
    public void performWizardTracking(WizardType wizardType) {
        Map<String, String> trackContextData = AnalyticsUtils.contextDataForEvent(this.offer.getEvent());
        this.getTrackContextDataOnLoad().putAll(trackContextData);

        switch (wizardType) {
            case QUANTITY:
                this.setTrackPageName("fs filter: qty of tickets");
                this.getTrackContextDataOnLoad().put("events", "event144");
                break;

            case PRICERANGE:
                this.setTrackPageName("fs filter: price range");
                this.getTrackContextDataOnLoad().put("events", "event145");
                break;

            case SECTION:
                this.setTrackPageName("fs filter: section");
                String minPriceAsString = String.format("%.2f", FindTicketOptions.getInstance().getMinPrice());
                String maxPriceAsString = String.format("%.2f", FindTicketOptions.getInstance().getSelectedPrice());
                this.getTrackContextDataOnLoad().put("eVar44", minPriceAsString);
                this.getTrackContextDataOnLoad().put("eVar45", maxPriceAsString);
                this.getTrackContextDataOnLoad().put("events", "event146");
                break;

            case NONE:
                // Nothing to do
                break;
        }

        // NONE only merges the context data and sends nothing.
        if(wizardType != WizardType.NONE) {
            this.setTrackPageType("fs purchase flow");
            performAfterLoadTracking();
        }
    }

    /**
     * Orders sections by plain String.compareTo on their titles, which is case-sensitive.
     */
    public class SectionComparator implements Comparator<Section>
    {
        @Override
        public int compare(Section left, Section right) {
            return left.getSectionTitle().compareTo(right.getSectionTitle());
        }
    }
}
