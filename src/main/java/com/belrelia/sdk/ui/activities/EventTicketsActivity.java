/*
 * Shows the tickets of one cached order: setupTicketScreen reads the order id from the
 * "selectedOrder" intent extra, loads the order from CacheManager, fills the header from the first
 * product's first event and pages that product's tickets, one fragment per ticket. The screen is
 * rebuilt on every onResume and after a successful revoke, so it follows changes in the cache. A
 * touch on the pager that barely moves sideways opens the current ticket full screen. The share
 * button is enabled only when the order is not cancelled and some ticket can be forwarded. The
 * selectedOrder field is shared by every method, so setupTicketScreen must run before any of them.
 */
package com.belrelia.sdk.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.TextView;

import com.belrelia.sdk.core.analytics.AnalyticsManager;
import com.belrelia.sdk.core.enums.BarcodeStatus;
import com.belrelia.sdk.core.managers.CacheManager;
import com.belrelia.sdk.core.models.Event;
import com.belrelia.sdk.core.models.Order;
import com.belrelia.sdk.core.models.Product;
import com.belrelia.sdk.core.models.Ticket;
import com.belrelia.sdk.core.ticket_api.TicketAPI;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.UIConstants;
import com.belrelia.sdk.ui.fragments.EventTicketFragment;
import com.belrelia.sdk.ui.utilities.ColorUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

public class EventTicketsActivity extends BaseActivity {

    /**
     * Index used for both the product and the event, so only the order's first product and that
     * product's first event are shown.
     */
    private static final int FIRST_OBJECT = 0;

    /**
     * Reloaded from the cache on each setupTicketScreen; nearly every other method dereferences
     * it.
     */
    private Order selectedOrder;
    /**
     * Refers to the product's own ticket list, which getEventTickets sorts in place on every call.
     */
    private List<Ticket> eventTickets;
    private ViewPager eventTicketPager;
    private PagerAdapter eventTicketPagerAdapter;

    /**
     * X positions of ACTION_DOWN and ACTION_UP, compared to tell a tap from a swipe.
     */
    private float startLocation;
    private float endLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is set here; the layout is built in onResume through setupTicketScreen.
        setTrackPageName("event tickets page");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_event_tickets, menu);
        return true;
    }

    /**
     * setContentView comes first so the findViewById calls that follow find the views, and the
     * order is loaded before setUpEventDetails and updateShareButtonStatus read it. Running it
     * again replaces the whole layout and builds a new adapter.
     */
    private void setupTicketScreen() {
        setContentView(R.layout.activity_event_tickets);
        String orderId = getIntent().getStringExtra("selectedOrder");
        this.selectedOrder = CacheManager.getInstance().getOrder(orderId);
        setUpEventDetails();
        setUpButtonListeners();
        updateShareButtonStatus();
        eventTicketPager = (ViewPager) findViewById(R.id.event_ticket_pager);
        // Pager positions are indexes into the name-sorted list from getEventTickets.
        eventTicketPagerAdapter = new EventTicketSlidePagerAdapter(getSupportFragmentManager());

        eventTicketPager.setAdapter(eventTicketPagerAdapter);

        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewPagerTab);
        // The tab strip takes its pages from the pager, so it must be attached after the adapter
        // is set.
        viewPagerTab.setViewPager(eventTicketPager);

        eventTicketPager.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        startLocation = event.getX();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        endLocation = event.getX();
                        // Only horizontal distance is compared, and it must stay within the
                        // platform touch slop for the touch to be treated as a tap.
                        float length = endLocation - startLocation;
                        // A touch without significant horizontal movement counts as a tap on the ticket
                        if (Math.abs(length) < ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                            showFullViewTicket();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_SCROLL: {
                        AnalyticsManager.getInstance().trackAction("event tickets page", "swiped", "ticket_barcode");

                        break;
                    }
                }
                // Returning false leaves the gesture to the ViewPager, so swiping still changes
                // pages.
                return false;
            }
        });
    }


    /**
     * Assumes the order has at least one product and that product at least one event; get(0)
     * throws on an empty list. The ticket count is the size of the first product's ticket list.
     */
    private void setUpEventDetails() {
        Product product = selectedOrder.getProducts().get(FIRST_OBJECT);
        Event event = product.getEvents().get(FIRST_OBJECT);

        TextView ticketCount = (TextView) findViewById(R.id.ticket_count);

        TextView starting = (TextView) findViewById(R.id.starting);
        TextView monthTextView = (TextView) findViewById(R.id.month);
        TextView dayTextView = (TextView) findViewById(R.id.day);
        TextView titleTextView = (TextView) findViewById(R.id.title);
        TextView weekdayTextView = (TextView) findViewById(R.id.weekday);
        TextView timeTextView = (TextView) findViewById(R.id.time);
        TextView venueNameTextView = (TextView) findViewById(R.id.venue_name);


        ticketCount.setText(Integer.toString(product.getTickets().size()));

        // Each part is formatted in the venue's time zone, so a start instant of 03:30 UTC at a
        // venue eight hours behind UTC shows the previous day's date and weekday and a time of
        // 7:30 PM.
        java.util.Date eventDate = event.getEventStartDate();

        if (eventDate != null) {
            try {
                // "LLL" is the standalone short month name, shown uppercased.
                DateFormat f1 = new SimpleDateFormat("LLL"); // month
                f1.setTimeZone(TimeZone.getTimeZone(event.getVenue().getTimezoneName()));
                monthTextView.setText(f1.format(eventDate).toUpperCase());
                f1 = new SimpleDateFormat("d"); // day
                f1.setTimeZone(TimeZone.getTimeZone(event.getVenue().getTimezoneName()));
                dayTextView.setText(f1.format(eventDate));
                f1 = new SimpleDateFormat("EEE"); // weekday
                f1.setTimeZone(TimeZone.getTimeZone(event.getVenue().getTimezoneName()));
                weekdayTextView.setText(f1.format(eventDate).toUpperCase());
                f1 = new SimpleDateFormat("h:mm a"); //time
                f1.setTimeZone(TimeZone.getTimeZone(event.getVenue().getTimezoneName()));
                String formatedEventTime = f1.format(eventDate);
                // The zone's long display name in the default locale is appended after the time.
                TimeZone timeZone = f1.getTimeZone();
                String timezone = timeZone.getDisplayName();
                timeTextView.setText(formatedEventTime + " " + timezone);

            } catch (Exception ex) {
                Log.e(getClass().getName(), ex.getMessage());
            }
        } else {

            // Without a start date the day box shows "TBD" and the month, weekday and time are
            // cleared.
            dayTextView.setText("TBD");
            monthTextView.setText("");
            weekdayTextView.setText("");
            timeTextView.setText("");
        }

        String eventName = event.getTitle();
        eventName = eventName != null ? eventName : "";
        titleTextView.setText(eventName);

        String venueName = event.getVenue().getVenueTitle();
        venueName = venueName != null ? venueName : "";
        venueNameTextView.setText(venueName);
    }

    private void setUpButtonListeners() {
        Button shareTicketsButton = (Button) findViewById(R.id.share_tickets);
        shareTicketsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsManager.getInstance().
                        trackAction("event tickets page", "tapped", "ticket_share");

                // Multi-day orders cannot be shared from this screen: the button is greyed out and
                // an alert explains why.
                if(selectedOrder.getIsMultiDay()) {
                    disableShareButton();
                    showMultiDayAlert();
                } else {

                    Intent intent = new Intent(getApplicationContext(), TicketSharingActivity.class);
                    // The whole order object goes in the extra, not the id that was used to open
                    // this screen.
                    intent.putExtra("selectedOrder", selectedOrder);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Sorts in ascending order of ticket name, so pager positions, fragment creation and
     * showFullViewTicket all refer to the same ticket for a given index.
     */
    private List<Ticket> getEventTickets() {
        eventTickets = selectedOrder.getProducts().get(FIRST_OBJECT).getTickets();
        Collections.sort(eventTickets, new Comparator<Ticket>() {
            @Override
            public int compare(Ticket ticket1, Ticket ticket2) {
                return ticket1.getName().compareTo(ticket2.getName());
            }
        });

        return eventTickets;
    }

    private void showFullViewTicket(){
        // The current page index selects the ticket from the same sorted list the adapter uses.
        Ticket ticket = getEventTickets().get(eventTicketPager.getCurrentItem());
        int ticketBarcodeStatus = ticket.getBarcodeStatusId();

        // Only a valid barcode that has not been forwarded opens full screen; any other tap does
        // nothing.
        if(ticket.getBarcodeIsValid() && ticketBarcodeStatus != BarcodeStatus.Forwarded.ordinal()) {
            AnalyticsManager.getInstance().
                    trackAction("event tickets page", "tapped", "ticket_barcode_open");
            Intent intent = new Intent(getApplicationContext(), EventTicketFullScreenActivity.class);
            intent.putExtra("order", selectedOrder);
            intent.putExtra("ticket", ticket);
            intent.putExtra("page", eventTicketPager.getCurrentItem());
            startActivity(intent);
        }
    }

    /**
     * The button starts disabled and is enabled only if the status is not "cancel" (ignoring case)
     * and at least one ticket passes isTicketSendable; an order with status "Cancel" stays
     * disabled whatever its tickets are.
     */
    private void updateShareButtonStatus() {
        disableShareButton();

        String orderStatus = selectedOrder.getOrderStatus();
        if (!orderStatus.equalsIgnoreCase("cancel")) {
            for(Ticket ticket : getEventTickets()) {
                if(isTicketSendable(ticket)){
                    enableShareButton();
                    break;
                }
            }
        }
    }

    private void disableShareButton(){
        Button shareButton = (Button) findViewById(R.id.share_tickets);
        // Both share-button helpers skip silently when the view is not in the current layout.
        if (shareButton != null) {
            shareButton.setTextColor(ColorUtils.setColorAlpha(getResources(),
                    R.color.axsSdkSecondaryColor, UIConstants.ButtonSettings.BUTTON_DISABLED_ALPHA));
            shareButton.setEnabled(false);
        }
    }

    private void enableShareButton(){
        Button shareButton = (Button) findViewById(R.id.share_tickets);
        if (shareButton != null) {
            shareButton.setTextColor(ColorUtils.getColor(getResources(), R.color.axsSdkSecondaryTextColor));
            shareButton.setEnabled(true);
        }
    }

    /**
     * All four conditions must hold. A ticket with status Available that already has an original
     * customer name, or that has no fulfillment id, cannot be sent.
     */
    private boolean isTicketSendable(Ticket ticket){
        int ticketBarcodeStatus = ticket.getBarcodeStatusId();

        return ticket.getForwardAllowed() &&
                ticketBarcodeStatus == BarcodeStatus.Available.ordinal() &&
                ticket.getBarcodeOriginalCustomerName() == null &&
                ticket.getFulfillmentId() != null;
    }

    /**
     * The screen is rebuilt before super.onResume, so returning from sharing or from the
     * full-screen view shows the current cached data.
     */
    @Override
    protected void onResume() {
        setupTicketScreen();
        super.onResume();
    }

    /**
     * getCount and getItem both go through getEventTickets, which sorts the list again on every
     * call.
     */
    private class EventTicketSlidePagerAdapter extends FragmentStatePagerAdapter {
        public EventTicketSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            return EventTicketFragment.create(getEventTickets().get(position), position, selectedOrder);
        }

        @Override
        public int getCount() {
            return getEventTickets().size();
        }
    }

    /**
     * When offline, only handleOfflineScenario runs and no dialog appears. Otherwise a
     * confirmation shows the forwarded holder's first and last name, and only the positive button
     * starts the revoke.
     */
    public void revokeTicket(final Ticket ticket) {
        if(!isNetworkAvailable()) {
            handleOfflineScenario();
        } else {
            AnalyticsManager.getInstance().trackAction("event tickets page", "tapped",
                    "ticket_revoke");

            String ticketholderName = ticket.getBarcodeForwardedFirstName() + " " + ticket.getBarcodeForwardedLastName();
            final String message = String.format(getResources().getString(R.string.dialog_revoke_message), ticketholderName);
            new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.dialog_revoke_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            performTicketRevoke(ticket);
                        }
                    }).setNegativeButton(getResources().getString(R.string.dialog_revoke_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).setIcon(R.drawable.axs_default).show();
        }
    }

    /**
     * On success the ticket is marked Available in the cache and the screen is rebuilt, which
     * refreshes the pages and the share button. On failure the error's localized message is shown
     * in a dialog whose only button, labelled with the revoke-yes text, just closes it.
     */
    private void performTicketRevoke(final Ticket ticket) {
        com.belrelia.sdk.core.Callback revokeCallback = new com.belrelia.sdk.core.Callback() {
            @Override
            public void onSuccess(Object data) {
                CacheManager.getInstance().setTicketBarcodeStatus(ticket, BarcodeStatus.Available);
                setupTicketScreen();
            }

            @Override
            public void onFailure(Exception error) {
                // Inside the anonymous Callback, "this" is the callback, so the dialog needs the
                // outer activity.
                final EventTicketsActivity activity = EventTicketsActivity.this;
                new AlertDialog.Builder(activity)
                        .setTitle("")
                        .setMessage(error.getLocalizedMessage())
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.dialog_revoke_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }).setIcon(R.drawable.axs_default).show();
            }
        };

        getTicketAPI(ticket).revokeTicket(revokeCallback);
    }

    /**
     * A new TicketAPI is built on each call from the first product's code, the ticket's item
     * number, its name passed as the barcode number, its fulfillment id, and the order number and
     * ticketing system.
     */
    private TicketAPI getTicketAPI(Ticket ticket){
        String productCode = getProduct().getProductCode();
        int itemNumber = ticket.getItemNumber();
        String barcodeNumber = ticket.getName();
        String ticketFulfillmentID = ticket.getFulfillmentId();
        String orderNumber = this.selectedOrder.getOrderNumber();
        String ticketingSystem = this.selectedOrder.getTicketingSystem();

        return new TicketAPI(productCode, itemNumber, barcodeNumber, ticketFulfillmentID, orderNumber, ticketingSystem);
    }

    private Product getProduct() {
        return selectedOrder.getProducts().get(FIRST_OBJECT);
    }

    /**
     * Information only: OK dismisses the dialog and does nothing else.
     */
    private void showMultiDayAlert() {
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(R.string.dialog_multiday_event_message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.title_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).setIcon(R.drawable.axs_default).show();
    }
}
