/*
 * Review-and-pay step of the ticket purchase wizard. onCreate rebuilds the offer from the
 * "selectedOffer" JSON extra. When authenticateRedirectIntent allows it, onCreate builds a
 * greeting or phone-verification banner, event details, the order summary and buyer details. When
 * the summary fragment reports back, setUpPaymentMethods fetches the user's payment methods and
 * shows a spinner, a single card line or nothing, storing the results in fields that the confirm
 * listener reads later. Confirming either opens phone confirmation or submits the purchase through
 * MarketPlaceManager, using quantity and total from the FindTicketOptions singleton, then tracks
 * the purchase and opens PurchaseConfirmationActivity with the same offer.
 */
package com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belrelia.sdk.core.analytics.AnalyticsManager;
import com.belrelia.sdk.core.analytics.AnalyticsUtils;
import com.belrelia.sdk.core.events.flashseats.OnBuyOfferListener;
import com.belrelia.sdk.core.events.flashseats.OnPaymentMethodsReceivedListener;
import com.belrelia.sdk.core.managers.flashseats.MarketPlaceManager;
import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.flashseats.BaseResonseModel;
import com.belrelia.sdk.core.models.flashseats.Event;
import com.belrelia.sdk.core.models.flashseats.FindTicketOptions;
import com.belrelia.sdk.core.models.flashseats.Offer;
import com.belrelia.sdk.core.models.flashseats.OfferList;
import com.belrelia.sdk.core.models.flashseats.PaymentSettlementMethod;
import com.belrelia.sdk.core.models.flashseats.User;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.FlashSeatsActivity;
import com.belrelia.sdk.ui.enums.AuthType;
import com.belrelia.sdk.ui.fragments.EventDetailsFragment;
import com.belrelia.sdk.ui.fragments.marketplace.PurchaseOrderSummaryFragment;
import com.belrelia.sdk.ui.listeners.PurchaseOrderSummayListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PurchaseTicketsActivity extends FlashSeatsActivity {

    /**
     * Filled only when more than one payment method is usable. Its positions line up with
     * availableSettlementMethods.
     */
    private Spinner availableSettlementSelector;
    /**
     * Starts empty and is replaced by each payment-method result. The confirm listener treats an
     * empty list as having no card, so tapping confirm before the fetch finishes shows the
     * add-card error.
     */
    private List<PaymentSettlementMethod> availableSettlementMethods = new ArrayList<>();
    /**
     * Set directly when exactly one method is usable, or by the spinner selection otherwise.
     * purchaseOffer reads its id.
     */
    private PaymentSettlementMethod selectedSettlementMethod;
    private Offer offer;
    private OfferList offerListing;
    /**
     * Comes from the intent extra of the same name and defaults to false. It picks which banner
     * and which confirm-button layout is shown.
     */
    private boolean showPhoneNumberVerificationBanner;
    private TextView cardEndingText;
    private TextView txtTopBanner;
    private LinearLayout spinnerContainer;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fsmy_events, menu);
        return true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Gson gson = new Gson();
        offer = gson.fromJson(getIntent().getStringExtra("selectedOffer"), Offer.class);

        // Relaunch target handed to authenticateRedirectIntent. It copies only the offer, so on
        // that relaunch the banner flag reads as false.
        Intent targetIntentIfLoggedIn = new Intent(getApplicationContext(), PurchaseTicketsActivity.class);
        targetIntentIfLoggedIn.putExtra("selectedOffer", new Gson().toJson(offer));

        //Authenticate
        if(authenticateRedirectIntent(AuthType.FLASHSEATS,targetIntentIfLoggedIn)) {

            // Runs only when authenticateRedirectIntent returned true; otherwise onCreate sets no
            // layout and no field besides offer.
            setContentView(R.layout.activity_purchase_tickets);

            offerListing = FindTicketOptions.getInstance().getSelectedOfferList();


            showPhoneNumberVerificationBanner = getIntent().getBooleanExtra("showPhoneNumberVerificationBanner", false);

            txtTopBanner = (TextView) findViewById(R.id.txtTopBanner);
            LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.bannerContainer);
            LinearLayout subBannerContainer = (LinearLayout) findViewById(R.id.subBannerContainer);
            LinearLayout topButtonContainer = (LinearLayout) findViewById(R.id.topButtonContainer);

            // With the banner flag set, the greeting is hidden and the top confirm button is wired
            // to the same listener as the bottom one.
            if (showPhoneNumberVerificationBanner) {
                if (txtTopBanner != null) {
                    txtTopBanner.setVisibility(View.GONE);
                }
                if (bannerContainer != null) {
                    bannerContainer.setVisibility(View.VISIBLE);
                }

                if (subBannerContainer != null) {
                    subBannerContainer.setVisibility(View.GONE);
                }

                if (topButtonContainer != null) {
                    topButtonContainer.setVisibility(View.VISIBLE);
                    Button btnConfirmPurchaseTop = (Button) findViewById(R.id.btnConfirmPurchaseTop);
                    if (btnConfirmPurchaseTop != null) {
                        btnConfirmPurchaseTop.setOnClickListener(confirmPurchaseBtnListener);
                    }
                }

            } else {
                if (txtTopBanner != null) {
                    txtTopBanner.setVisibility(View.VISIBLE);
                    User currentUser = UserManager.getInstance().getUser();
                    // The current user's first name is formatted into the txt_hi pattern.
                    txtTopBanner.setText(String.format(getString(R.string.txt_hi), currentUser.getFirstName()));
                }
                if (bannerContainer != null) {
                    bannerContainer.setVisibility(View.GONE);
                }
                if (subBannerContainer != null) {
                    subBannerContainer.setVisibility(View.VISIBLE);
                }


                if (topButtonContainer != null) {
                    topButtonContainer.setVisibility(View.GONE);
                }

            }


            final Event event = offer.getEvent();
            EventDetailsFragment eventDetails = (EventDetailsFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.event_details_fragment);
            if (eventDetails != null) {
                eventDetails.setEventData(event.getName(), event.getVenueName(), event.getLocalStartDateTime(), event.getTimeZoneAbbr(), false);
            }


            // Shown before the summary loads. The summary callback hides it and at once starts the
            // payment-method fetch, which shows it again.
            showProgressBarWithOutUserInteraction(R.id.progress_bar);
            PurchaseOrderSummaryFragment orderSummary = (PurchaseOrderSummaryFragment) getSupportFragmentManager().findFragmentById(R.id.orderSummaryFragment);
            if (orderSummary != null) {


                orderSummary.setOrderDetails(offerListing, new PurchaseOrderSummayListener() {
                    @Override
                    public void onResult(boolean status) {

                        hideProgressBarWithInteraction(R.id.progress_bar);

                        setUpPaymentMethods();
                    }

                });


            }

            availableSettlementSelector = (Spinner) findViewById(R.id.availableSettlementOptions);


            // Both payment views start hidden, and only setUpPaymentMethods reveals one of them.
            spinnerContainer = (LinearLayout) findViewById(R.id.spinnerContainer);
            if (spinnerContainer != null) {
                spinnerContainer.setVisibility(View.GONE);
            }


            cardEndingText = (TextView) findViewById(R.id.cardEndingText);
            if (cardEndingText != null) {
                cardEndingText.setVisibility(View.GONE);
            }

            showUserDetails();

            prepareForTracking();

        }

    }


    private void setUpPaymentMethods(){


        showProgressBarWithOutUserInteraction(R.id.progress_bar);

        UserManager.getInstance().getPaymentMethods(new OnPaymentMethodsReceivedListener() {

            @Override
            public void onPaymentMethodsReceivedSucess(List<PaymentSettlementMethod> paymentsMethodsFromServer) {
                // Grouping removes only a lone type 2 method with a 0.0 balance; see
                // groupSettlementMethods.
                availableSettlementMethods = groupSettlementMethods(paymentsMethodsFromServer);
                if (availableSettlementMethods.size() > 1) {
                    spinnerContainer.setVisibility(View.VISIBLE);
                    cardEndingText.setVisibility(View.GONE);
                    // The raw server list is passed here. This branch runs only with two or more
                    // grouped methods, and grouping removes nothing when the server sends more
                    // than one, so the raw and grouped lists hold the same entries.
                    setUpAvailableSettlementOptionsList(paymentsMethodsFromServer);
                }else if(availableSettlementMethods.size() == 1){
                    //set the card number
                    spinnerContainer.setVisibility(View.GONE);
                    cardEndingText.setVisibility(View.VISIBLE);
                    PaymentSettlementMethod card = availableSettlementMethods.get(0);
                    // The display name is inserted into the txt_card_ending pattern, and the
                    // result is parsed as HTML so any markup in that string renders.
                    String cardEmbedded = String.format(getString(R.string.txt_card_ending), card.displayName);
                    cardEndingText.setText(Html.fromHtml(cardEmbedded));
                    selectedSettlementMethod = card;
                } else {
                    // Example: a server list holding only one type 2 method with balance 0.0
                    // groups to an empty list, so both views hide and confirm will show the
                    // add-card error.
                    availableSettlementMethods = new ArrayList<>();
                    spinnerContainer.setVisibility(View.GONE);
                    cardEndingText.setVisibility(View.GONE);
                }

                hideProgressBarWithInteraction(R.id.progress_bar);
            }

            @Override
            public void onPaymentMethodsReceivedFailure(BaseResonseModel baseResponseModel) {


                // Only the first server message is shown. A missing or null entry falls back to the
                // generic fetch error.
                String errorFromServer = null;
                if (baseResponseModel != null && baseResponseModel.errorMessages.length > 0) {
                    errorFromServer = baseResponseModel.errorMessages[0];
                }
                if (errorFromServer != null) {
                    Toast.makeText(PurchaseTicketsActivity.this, errorFromServer, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PurchaseTicketsActivity.this, getString(R.string.error_fetching_buyer_fees), Toast.LENGTH_LONG).show();
                }
                hideProgressBarWithInteraction(R.id.progress_bar);
            }
        });


        // The buttons are wired at once, not inside the callbacks, so they respond while the fetch
        // is still running.
        TextView btnAddCreditCard = (TextView) findViewById(R.id.btnAddCreditCard);
        if(btnAddCreditCard != null){
            btnAddCreditCard.setOnClickListener(this.addCreditCardBtnListener);
        }

        Button btnConfirmPurchase = (Button) findViewById(R.id.btnConfirmPurchase);
        if(btnConfirmPurchase != null){
            btnConfirmPurchase.setOnClickListener(confirmPurchaseBtnListener);
        }

    }

    private void showUserDetails() {
        TextView buyerNameView = (TextView) findViewById(R.id.buyer_name);
        User currentUser = UserManager.getInstance().getUser();
        if (buyerNameView != null) {
            String userFirstName = currentUser.getFirstName();
            String userLastName = currentUser.getLastName();
            // Example: first name "A" and last name "B" give "A B". A null first name with last
            // name "B" gives " B". An empty or null last name leaves just the first name.
            if (userFirstName == null) {
                userFirstName = "";
            }
            if (userLastName != null && userLastName.length() > 0) {
                userFirstName = userFirstName + " " + userLastName;
            }
            buyerNameView.setText(userFirstName);
        }


        TextView buyerEmailView = (TextView) findViewById(R.id.buyer_email);
        if (buyerEmailView != null) {
            String userEmail = currentUser.getEmail();
            // A null email leaves whatever text the layout already holds.
            if (userEmail != null) {
                buyerEmailView.setText(userEmail);
            }
        }
    }

    private void setUpAvailableSettlementOptionsList(List<PaymentSettlementMethod> paymentsMethods) {
        // Replaces the grouped list with the given list, so spinner positions index straight into
        // it.
        this.availableSettlementMethods = paymentsMethods;
        List<String> paymentsMethodDisplayNames = new ArrayList<>();
        for (PaymentSettlementMethod pM : paymentsMethods) {
            paymentsMethodDisplayNames.add(pM.displayName);
        }

        if (availableSettlementSelector != null){
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, paymentsMethodDisplayNames);
            availableSettlementSelector.setAdapter(dataAdapter);

            // Attach listener for item click event
            availableSettlementSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position maps to the same index in availableSettlementMethods because
                    // the names were added in list order.
                    selectedSettlementMethod = availableSettlementMethods.get(position);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });
        }

    }

    private List<PaymentSettlementMethod> groupSettlementMethods(List<PaymentSettlementMethod> availableSettlementMethodsFromServer) {


        List<PaymentSettlementMethod> groupedSettlementMethods = new ArrayList<>();
        // Remove points from grouped methods only if there is no point balance in user's account
        boolean isUserHasAnyCurrentPointsBalance = !(availableSettlementMethodsFromServer.size() == 1 && availableSettlementMethodsFromServer.get(0).accountBalance == 0.0 && availableSettlementMethodsFromServer.get(0).settlementMethodType == 2.0);

        for (PaymentSettlementMethod settlementMethod : availableSettlementMethodsFromServer) {
            // Example: [card, type 2 with balance 0.0] keeps both entries because the list has two
            // items, while [type 2 with balance 0.0] alone returns an empty list.
            if (settlementMethod.settlementMethodType == 2.0 && !isUserHasAnyCurrentPointsBalance) {
                // Do not add Points if the user does not have any point in his account
            } else {
                groupedSettlementMethods.add(settlementMethod);
            }
        }
        return groupedSettlementMethods;
    }

    final View.OnClickListener addCreditCardBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent i = new Intent(PurchaseTicketsActivity.this, AddCreditCardActivity.class);
            i.putExtra("selectedOffer", new Gson().toJson(offer));
            // NO_HISTORY keeps the add-card screen off the back stack once it is left.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(i);
        }
    };

    final View.OnClickListener confirmPurchaseBtnListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Only the size of availableSettlementMethods is checked here. An empty list, whether
            // before or after the fetch, shows the add-card error instead.
            if (availableSettlementMethods.size()>0) {

                showNextActivity();

            } else {
                Toast.makeText(PurchaseTicketsActivity.this, getString(R.string.error_add_credit_card), Toast.LENGTH_LONG).show();
            }
        }
    };

    private void showNextActivity() {
        User user = UserManager.getInstance().getUser();

        // Users without a verified phone go to ConfirmPhoneNumberActivity with the offer, and no
        // purchase is made on that path.
        if (user.isPhoneVerified()) {
            purchaseOffer();

        } else {
            Intent i = new Intent(this, ConfirmPhoneNumberActivity.class);
            i.putExtra("selectedOffer", new Gson().toJson(offer));
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(i);
        }
    }

    private void purchaseOffer() {

        showProgressBarWithOutUserInteraction(R.id.progress_bar);

        // Sends the selected offer list, the chosen quantity, the method id cast to long and the
        // total. The quantity and total are read from FindTicketOptions at the time of the tap.
        MarketPlaceManager.getInstance().purchaseOfferListing(offerListing, FindTicketOptions.getInstance().getSelectedQuantity(), (long) selectedSettlementMethod.settlementMethodId, FindTicketOptions.getInstance().getTotalPrice(), new OnBuyOfferListener() {
            @Override
            public void onBuyOfferSuccess(BaseResonseModel responseModel) {

                hideProgressBarWithInteraction(R.id.progress_bar);

                // Tracking runs before the confirmation screen starts. finish() removes this
                // review screen so that Back does not return to it.
                PurchaseTicketsActivity.this.performPostPurchaseTracking();

                Intent i = new Intent(PurchaseTicketsActivity.this, PurchaseConfirmationActivity.class);
                Gson gson = new Gson();
                i.putExtra("selectedOffer", gson.toJson(offer));
                startActivity(i);
                finish();
            }

            @Override
            public void onBuyOfferFailed(BaseResonseModel baseResonseModel) {

                hideProgressBarWithInteraction(R.id.progress_bar);

                // The generic purchase error is used unless the server sent at least one message,
                // in which case the first one is shown.
                String errorFromServer = getString(R.string.error_purchase_offer);
                if (baseResonseModel != null && baseResonseModel.errorMessages.length > 0) {
                    errorFromServer = baseResonseModel.errorMessages[0];
                }
                Toast.makeText(PurchaseTicketsActivity.this, errorFromServer, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Writes totalPrice through the txt_total_price pattern into the total line. Nothing happens
     * if that view is absent.
     */
    public void setTotalPrice(Double totalPrice) {
        TextView viewById = (TextView) PurchaseTicketsActivity.this.findViewById(R.id.txtTotalOrderPrice);
        if (viewById != null) {
            viewById.setText(String.format(getString(R.string.txt_total_price), totalPrice));
        }
    }
    private void prepareForTracking() {

        // The name and type feed this screen's on-load page view, and the name is reused in
        // performPostPurchaseTracking.
        this.setTrackPageName("fs purchase review");
        this.setTrackPageType("fs purchase flow");



        this.getTrackContextDataOnLoad().putAll(AnalyticsUtils.contextDataForEvent(this.offer.getEvent()));


        this.getTrackContextDataOnLoad().put("events", "event153");


        // The same ticket-id string goes into both eVar41 and prop31.
        this.getTrackContextDataOnLoad().put("eVar41", FindTicketOptions.getInstance().getSelectedOfferList().ticketIdString());
        this.getTrackContextDataOnLoad().put("prop31", FindTicketOptions.getInstance().getSelectedOfferList().ticketIdString());


    }


    private void performPostPurchaseTracking() {



        // Add products
        String qty = String.format("%d", FindTicketOptions.getInstance().getSelectedQuantity());
        // Example: askPrice 22.5 and quantity 2 give "45.00". Locale.US keeps a dot as the decimal
        // mark in every locale.
        String price = String.format(Locale.US, "%.2f",offerListing.askPrice * FindTicketOptions.getInstance().getSelectedQuantity());
        String totalPrice = String.format(Locale.US, "%.2f", FindTicketOptions.getInstance().getTotalPrice());

        // Example: quantity 2, price "45.00" and total "48.75" give
        // "event3,event137=2,event138=45.00,event50=48.75".
        String events = String.format("event3,event137=%s,event138=%s,event50=%s",qty,price,totalPrice);


        // A fresh map rather than the on-load map, so the review page's event context and
        // "event153" are not sent with the purchase.
        Map<String, String> tCD = new HashMap<>();


        tCD.put("events",events);
        tCD.put("eVar41", FindTicketOptions.getInstance().getSelectedOfferList().ticketIdString());
        tCD.put("prop31", FindTicketOptions.getInstance().getSelectedOfferList().ticketIdString());

        // == Add Product  === //
        Map<String, String> productContextData = AnalyticsUtils.contextDataProducts(offer.getEvent().getName(),qty,totalPrice);

        tCD.putAll(productContextData);



        // Sent under the page name that prepareForTracking set.
        AnalyticsManager.getInstance().trackPageView(getTrackPageName(), tCD);
    }


}
