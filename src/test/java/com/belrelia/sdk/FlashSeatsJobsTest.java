package com.belrelia.sdk;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelia.sdk.core.enums.flashseats.TicketState;
import com.belrelia.sdk.core.events.flashseats.OnEventsReceivedListener;
import com.belrelia.sdk.core.events.flashseats.OnLoginListener;
import com.belrelia.sdk.core.events.flashseats.OnTicketsForListingListener;
import com.belrelia.sdk.core.managers.flashseats.CacheManager;
import com.belrelia.sdk.core.managers.flashseats.MarketPlaceManager;
import com.belrelia.sdk.core.managers.flashseats.TeleSignManager;
import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.flashseats.BaseResonseModel;
import com.belrelia.sdk.core.models.flashseats.FindTicketOptions;
import com.belrelia.sdk.core.models.flashseats.LoginResponse;
import com.belrelia.sdk.core.models.flashseats.Offer;
import com.belrelia.sdk.core.models.flashseats.OfferList;
import com.belrelia.sdk.core.models.flashseats.Order;
import com.belrelia.sdk.core.models.flashseats.OrderResponse;
import com.belrelia.sdk.core.models.flashseats.User;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.UIConstants;
import com.belrelia.sdk.ui.activities.flashseats.CreateAccountActivity;
import com.belrelia.sdk.ui.activities.flashseats.ForgotPasswordActivity;
import com.belrelia.sdk.ui.activities.flashseats.LoginActivity;
import com.belrelia.sdk.ui.activities.flashseats.MyEventsActivity;
import com.belrelia.sdk.ui.activities.flashseats.ShareRecipientDetailsActivity;
import com.belrelia.sdk.ui.activities.flashseats.ShareTicketsActivity;
import com.belrelia.sdk.ui.activities.flashseats.ShareTicketsConfirmationActivity;
import com.belrelia.sdk.ui.activities.flashseats.TicketListActivity;
import com.belrelia.sdk.ui.activities.flashseats.TicketTransferSummaryAcitivity;
import com.belrelia.sdk.ui.activities.flashseats.TicketsDetailsActivity;
import com.belrelia.sdk.ui.activities.flashseats.WebViewActivity;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.ConfirmedListingActivity;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.PreviewListingActivity;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.TicketSellDetailsActivity;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard.AddCreditCardActivity;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard.AvailableTicketsActivity;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard.ChangeTicketFilterOptionsActivity;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard.ConfirmPhoneNumberActivity;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard.FindTicketsActivity;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard.FindTicketsWizardActivity;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard.PhoneCodeVerificationActivity;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard.PurchaseConfirmationActivity;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard.PurchaseTicketsActivity;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard.ReviewSeatsActivity;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valtetro.android.ValtetroTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BelreliaRoutes;

import static com.belrelia.sdk.BelreliaTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Flash Seats half of the SDK: each job from the screen that starts it, with the intents the SDK builds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
public class FlashSeatsJobsTest {

    private BelreliaRoutes routes;

    @Before
    public void setUp() throws Exception {
        routes = BelreliaTestSupport.setUp();
    }

    static void signIn(String email) throws Exception {
        final Object[] result = {null};
        UserManager.getInstance().login(email, "secret123", false, new OnLoginListener() {
            public void onLoginSuccess(User user) { result[0] = user; }
            public void onLoginFailure(LoginResponse response) { result[0] = response; }
        });
        await(() -> result[0] != null);
        assertTrue(result[0] instanceof User);
    }

    /** Signs the fan in and caches their events, transfers and listings. */
    static void loadEvents() throws Exception {
        signIn("fan@example.com");
        final boolean[] done = {false};
        UserManager.getInstance().getUserEvents(new OnEventsReceivedListener() {
            public void onEventsReceived(List<Order> orders) { done[0] = true; }
            public void onEventsReceivedFailure(OrderResponse response) { }
        });
        await(() -> done[0]);
    }

    static String nextActivity(android.app.Activity activity) throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void signInOpensMyEventsAndAccountLinkedElsewhereAsksToUnlink() throws Exception {
        routes.members.get(11L).device = "another-phone";
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.txtEmailAddress, "fan@example.com");
        type(activity, R.id.txtPassword, "secret123");
        activity.findViewById(R.id.btnLogin).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MyEventsActivity.class.getName(), nextActivity(activity));
        assertEquals("fan@example.com", UserManager.getInstance().getUser().getEmail());
        assertTrue(activity.isFinishing());
        assertTrue(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
    }

    @Test
    public void createAccountSignsTheNewMemberIn() throws Exception {
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        type(activity, R.id.txtEmailAddress, "new@example.com");
        type(activity, R.id.txtPassword, "longpassword");
        type(activity, R.id.txtRePassword, "longpassword");
        type(activity, R.id.txtFirstName, "Nia");
        type(activity, R.id.txtLastName, "New");
        type(activity, R.id.txtPhoneNumber, "5551234567");
        activity.findViewById(R.id.btnCreateAccount).performClick();
        assertEquals(MyEventsActivity.class.getName(), nextActivity(activity));
        assertEquals("Nia", UserManager.getInstance().getUser().getFirstName());
    }

    @Test
    public void forgotPasswordShowsTheConfirmation() throws Exception {
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(activity, R.id.txtEmailAddress, "fan@example.com");
        activity.findViewById(R.id.btnSubmit).performClick();
        await(() -> activity.findViewById(R.id.confirmationContainer).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.formContainer).getVisibility());
    }

    @Test
    public void webViewLoadsTheGivenPage() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, new Intent()
                .putExtra("URL", "http://localhost:18080/terms").putExtra("TITLE", "Terms")).setup().get();
        assertEquals("http://localhost:18080/terms", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void myEventsListsTheMembersEventsAndARowOpensItsTickets() throws Exception {
        signIn("fan@example.com");
        MyEventsActivity activity = Robolectric.buildActivity(MyEventsActivity.class).setup().get();
        await(() -> UserManager.getInstance().getCachedOrders().size() == 1 && fragmentList(activity) != null);
        RecyclerView list = fragmentList(activity);
        AxsJobsTest.row(list, 1).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TicketsDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(100L, next.getLongExtra("selectedOrder", 0));
    }

    static RecyclerView fragmentList(FragmentActivity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.myEventsContent);
        return fragment == null || fragment.getView() == null ? null : (RecyclerView) fragment.getView().findViewById(R.id.events_list);
    }

    @Test
    public void ticketDetailsCountAvailableTicketsAndTransferOpensSharing() throws Exception {
        loadEvents();
        TicketsDetailsActivity activity = Robolectric.buildActivity(TicketsDetailsActivity.class,
                new Intent().putExtra("selectedOrder", 100L)).setup().get();
        assertEquals("4", ((TextView) activity.findViewById(R.id.quantity)).getText().toString());
        // the gate image is a QR code of the member's mobile ID and the minute
        ImageView barcode = (ImageView) activity.findViewById(R.id.barcodeImage);
        await(() -> barcode.getDrawable() instanceof BitmapDrawable);
        Bitmap image = ((BitmapDrawable) barcode.getDrawable()).getBitmap();
        int[] pixels = new int[400 * 400];
        image.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(400, 400, pixels)))).getText();
        assertTrue(text, text.startsWith(routes.members.get(11L).mobileId + ":"));
        activity.findViewById(R.id.btnTransfer).performClick();
        assertEquals(ShareTicketsActivity.class.getName(), nextActivity(activity));
    }

    @Test
    public void ticketListShowsTheOrdersTickets() throws Exception {
        loadEvents();
        TicketListActivity activity = Robolectric.buildActivity(TicketListActivity.class,
                new Intent().putExtra("selectedOrder", 100L)).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.ticket_list);
        assertTrue(list.getAdapter().getItemCount() >= 4);
    }

    @Test
    public void transferOfMoreThanTwoTicketsAsksForTheRecipientOnItsOwnScreen() throws Exception {
        loadEvents();
        ShareTicketsActivity activity = Robolectric.buildActivity(ShareTicketsActivity.class,
                new Intent().putExtra("selectedOrder", 100L)).setup().get();
        AxsJobsTest.row((RecyclerView) activity.findViewById(R.id.ticket_list), 1).itemView.performClick();
        activity.findViewById(R.id.btnNext).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareRecipientDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, ((List) next.getSerializableExtra(UIConstants.ticket.SELECTED_TICKET_IDS)).size());
    }

    /** Transfers tickets 101 and 102 through the confirmation screen. */
    private ShareTicketsConfirmationActivity transfer() throws Exception {
        loadEvents();
        ShareTicketsConfirmationActivity activity = Robolectric.buildActivity(ShareTicketsConfirmationActivity.class, new Intent()
                .putExtra("selectedOrder", 100L)
                .putExtra(UIConstants.ticket.SELECTED_TICKET_IDS, new ArrayList<>(Arrays.asList(101L, 102L)))
                .putExtra(UIConstants.UserDetails.FIRST_NAME, "Kim").putExtra(UIConstants.UserDetails.LAST_NAME, "Lee")
                .putExtra(UIConstants.UserDetails.EMAIL_ADDRESS, "kim@example.com")
                .putExtra(UIConstants.UserDetails.ADDITIONAL_INFO, "Enjoy")).setup().get();
        activity.findViewById(R.id.btnConfirm).performClick();
        await(() -> routes.tickets.get(102L).state == 9);
        await(() -> UserManager.getInstance().getTickets(Arrays.asList(101L)).get(0).getState() == TicketState.Forwarded);
        return activity;
    }

    @Test
    public void transferSendsTicketsAndMarksThemForwarded() throws Exception {
        transfer();
        assertEquals("kim@example.com", routes.transfers.get(0).toEmail);
        assertEquals("kim@example.com", UserManager.getInstance().getTickets(Arrays.asList(102L)).get(0).getForwardedEmail());
    }

    @Test
    public void transferredTabListsTheTransferAndRecallGivesTicketsBack() throws Exception {
        transfer();
        MyEventsActivity myEvents = Robolectric.buildActivity(MyEventsActivity.class).setup().get();
        await(() -> fragmentList(myEvents) != null);
        // the screen's refresh caches the transferred tickets with their transfer's action id
        await(() -> UserManager.getInstance().getTickets(Arrays.asList(101L)).get(0).getForwardedActionId() != 0);
        myEvents.findViewById(R.id.btnTransferred).performClick();
        await(() -> transferredList(myEvents) != null && transferredList(myEvents).getAdapter().getItemCount() > 1);
        AxsJobsTest.row(transferredList(myEvents), 1).itemView.performClick();
        Intent summary = shadowOf(myEvents).getNextStartedActivity();
        assertEquals(TicketTransferSummaryAcitivity.class.getName(), summary.getComponent().getClassName());
        TicketTransferSummaryAcitivity activity = Robolectric.buildActivity(TicketTransferSummaryAcitivity.class, summary).setup().get();
        activity.findViewById(R.id.btnRecall).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MyEventsActivity.class.getName(), nextActivity(activity));
        assertEquals(0, routes.tickets.get(101L).state);
    }

    static RecyclerView transferredList(FragmentActivity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.myEventsContent);
        View view = fragment == null ? null : fragment.getView();
        return view == null ? null : (RecyclerView) view.findViewById(R.id.transferredtickets_list);
    }

    @Test
    public void sellDetailsPreviewAndListTicketsForSale() throws Exception {
        loadEvents();
        TicketSellDetailsActivity details = Robolectric.buildActivity(TicketSellDetailsActivity.class, new Intent()
                .putExtra("selectedOrder", 100L)
                .putExtra(UIConstants.ticket.SELECTED_TICKET_IDS, new ArrayList<>(Arrays.asList(103L, 104L)))).setup().get();
        type(details, R.id.txtPricePerTicket, "30");
        ((android.widget.Spinner) details.findViewById(R.id.splitTickets_selector)).setSelection(1);
        ((android.widget.Spinner) details.findViewById(R.id.splitListingExpires_selector)).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        details.findViewById(R.id.txtPricePerTicket).onKeyPreIme(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        details.findViewById(R.id.act_btnPreviewListing).performClick();
        Intent preview = shadowOf(details).getNextStartedActivity();
        assertEquals(PreviewListingActivity.class.getName(), preview.getComponent().getClassName());
        PreviewListingActivity activity = Robolectric.buildActivity(PreviewListingActivity.class, preview).setup().get();
        await(() -> activity.findViewById(R.id.btnListTickets).isEnabled());
        activity.findViewById(R.id.btnListTickets).performClick();
        assertEquals(ConfirmedListingActivity.class.getName(), nextActivity(activity));
        assertEquals(2, routes.tickets.get(104L).state);
        assertEquals(30f, routes.listings.get(routes.tickets.get(104L).listingId).askPrice, 0f);
        assertEquals(TicketState.Listed, UserManager.getInstance().getTickets(Arrays.asList(103L)).get(0).getState());
    }

    /** Loads the marketplace offers into the cache and returns the one on sale. */
    static Offer loadOffers() throws Exception {
        FindTicketsActivity activity = Robolectric.buildActivity(FindTicketsActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.offers_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return MarketPlaceManager.getInstance().getOffers().get(0);
    }

    @Test
    public void findTicketsListsEventsOnSale() throws Exception {
        Offer offer = loadOffers();
        assertEquals("Autumn Show", offer.getEvent().getName());
        assertEquals(1, MarketPlaceManager.getInstance().getOffers().size());
    }

    @Test
    public void wizardBuildsTheFilterFromTheEventsListings() throws Exception {
        Offer offer = loadOffers();
        FindTicketsWizardActivity activity = Robolectric.buildActivity(FindTicketsWizardActivity.class,
                new Intent().putExtra("selectedOffer", offer.getOfferId())).setup().get();
        await(() -> activity.findViewById(R.id.wizardNext).isEnabled());
        assertEquals(3f, FindTicketOptions.getInstance().getMaxQuantity(), 0f);
        // The quantity step starts at two tickets; a touch on its + adds one.
        ValtetroTestSupport.tap(activity, activity.findViewById(R.id.add_tickets));
        assertEquals(3, FindTicketOptions.getInstance().getSelectedQuantity());
        for (int step = 0; step < 3; step++) activity.findViewById(R.id.wizardNext).performClick();
        assertEquals(AvailableTicketsActivity.class.getName(), nextActivity(activity));
    }

    @Test
    public void changeFilterKeepsTheSelectedPriceWhenThePriceRowOpens() {
        FindTicketOptions options = FindTicketOptions.getInstance();
        options.reset();
        options.setMinPrice(20);
        options.setMaxPrice(100);
        options.setSelectedPrice(35.5f);
        ChangeTicketFilterOptionsActivity activity = Robolectric.buildActivity(ChangeTicketFilterOptionsActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.filterOptionsList);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(2), 2, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("$35.50", ((TextView) activity.findViewById(R.id.txtSelectedValue)).getText().toString());
        assertEquals(35.5f, activity.getTicketOptions().getSelectedPrice(), 0f);
    }

    @Test
    public void availableTicketsListTheFilteredListingsAndARowOpensReview() throws Exception {
        Offer offer = loadOffers();
        FindTicketsWizardActivity wizard = Robolectric.buildActivity(FindTicketsWizardActivity.class,
                new Intent().putExtra("selectedOffer", offer.getOfferId())).setup().get();
        // Next turns on once the wizard's listings are in (the options may still hold an earlier test's listings).
        await(() -> wizard.findViewById(R.id.wizardNext).isEnabled());
        AvailableTicketsActivity activity = Robolectric.buildActivity(AvailableTicketsActivity.class,
                new Intent().putExtra("selectedOffer", new Gson().toJson(offer))).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.offers_list);
        assertEquals(1, list.getAdapter().getItemCount());
        AxsJobsTest.row(list, 0).itemView.performClick();
        assertEquals(ReviewSeatsActivity.class.getName(), nextActivity(activity));
        assertEquals(700L, FindTicketOptions.getInstance().getSelectedOfferList().offerListingId);
    }

    /** Chooses 2 tickets of the seller's listing, as the review screen does. */
    static OfferList chooseListing() throws Exception {
        final Object[] result = {null};
        MarketPlaceManager.getInstance().getTicketsForListing(700, new OnTicketsForListingListener() {
            public void onTicketsForListingReceived(OfferList offerList) { result[0] = offerList; }
            public void onTicketsForListingFailure(BaseResonseModel response) { result[0] = response; }
        });
        await(() -> result[0] != null);
        FindTicketOptions.getInstance().setSelectedOfferList((OfferList) result[0]);
        FindTicketOptions.getInstance().setSelectedQuantity(2);
        return (OfferList) result[0];
    }

    @Test
    public void reviewSeatsLoadsTheSeatMapAndTheListingsTickets() throws Exception {
        Offer offer = loadOffers();
        chooseListing();
        ReviewSeatsActivity activity = Robolectric.buildActivity(ReviewSeatsActivity.class,
                new Intent().putExtra("selectedOffer", new Gson().toJson(offer))).setup().get();
        await(() -> FindTicketOptions.getInstance().getSelectedOfferList().getTicketModels().size() == 3
                && BelreliaTestSupport.requested("seatmap"));
        activity.findViewById(R.id.btnBuyNow).performClick();
        assertEquals(PurchaseTicketsActivity.class.getName(), nextActivity(activity));
    }

    private PurchaseTicketsActivity purchaseScreen(Offer offer) throws Exception {
        routes.members.get(11L).paymentMethods.get(0).addProperty("AccountBalance", 500);
        UserManager.getInstance().getUser().setPhoneVerified(true);
        PurchaseTicketsActivity activity = Robolectric.buildActivity(PurchaseTicketsActivity.class,
                new Intent().putExtra("selectedOffer", new Gson().toJson(offer))).setup().get();
        await(() -> activity.findViewById(R.id.cardEndingText).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void purchaseIsDeclinedUnlessPaymentIsApproved() throws Exception {
        Offer offer = loadOffers();
        signIn("fan@example.com");
        chooseListing();
        PurchaseTicketsActivity activity = purchaseScreen(offer);
        activity.findViewById(R.id.btnConfirmPurchase).performClick();
        await(() -> "Your payment was declined.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12L, routes.tickets.get(201L).owner);
        routes.setPaymentApproved(true);
        activity.findViewById(R.id.btnConfirmPurchase).performClick();
        assertEquals(PurchaseConfirmationActivity.class.getName(), nextActivity(activity));
        assertEquals(11L, routes.tickets.get(202L).owner);
        assertEquals(1, routes.listings.get(700L).ticketIds.size());
    }

    @Test
    public void addCardSendsItAsItsTypeThenAsksToVerifyThePhone() throws Exception {
        Offer offer = loadOffers();
        signIn("fan@example.com");
        chooseListing();
        AddCreditCardActivity activity = Robolectric.buildActivity(AddCreditCardActivity.class,
                new Intent().putExtra("selectedOffer", new Gson().toJson(offer))).setup().get();
        await(() -> ((android.widget.Spinner) activity.findViewById(R.id.county)).getCount() > 0);
        type(activity, R.id.txtCardNumber, "4111111111111111");
        type(activity, R.id.txtNameOnTheCard, "Sam Seats");
        type(activity, R.id.txtAddressLineOne, "1 Main St");
        type(activity, R.id.txtCity, "Austin");
        type(activity, R.id.txtZipCode, "78701");
        ((android.widget.Spinner) activity.findViewById(R.id.spinnerMonth)).setSelection(3);
        ((android.widget.Spinner) activity.findViewById(R.id.spinnerYear)).setSelection(3);
        ((android.widget.Spinner) activity.findViewById(R.id.stateOrProvince)).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals(ConfirmPhoneNumberActivity.class.getName(), nextActivity(activity));
        assertEquals("Visa 1111", routes.members.get(11L).paymentMethods.get(1).get("DisplayName").getAsString());
    }

    @Test
    public void phoneVerificationSendsACodeAndTheRightCodeLeadsToPurchase() throws Exception {
        Offer offer = loadOffers();
        signIn("fan@example.com");
        Robolectric.buildActivity(FindTicketsWizardActivity.class, new Intent().putExtra("selectedOffer", offer.getOfferId())).setup();
        await(() -> MarketPlaceManager.getInstance().getCountries().size() == 2);
        ConfirmPhoneNumberActivity confirm = Robolectric.buildActivity(ConfirmPhoneNumberActivity.class,
                new Intent().putExtra("selectedOffer", new Gson().toJson(offer))).setup().get();
        type(confirm, R.id.txtPhoneNumber, "5551234567");
        ((android.widget.Spinner) confirm.findViewById(R.id.county)).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        confirm.findViewById(R.id.btnNext).performClick();
        await(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent next = shadowOf(confirm).getNextStartedActivity();
        assertEquals("15551234567", routes.sentCodes().get(0)[0]);
        PhoneCodeVerificationActivity verify = Robolectric.buildActivity(PhoneCodeVerificationActivity.class, next).setup().get();
        type(verify, R.id.txtVerificationCode, routes.sentCodes().get(0)[1]);
        verify.findViewById(R.id.btnNext).performClick();
        Intent purchase = shadowOf(verify).getNextStartedActivity();
        assertEquals(PurchaseTicketsActivity.class.getName(), purchase.getComponent().getClassName());
        assertTrue(purchase.getBooleanExtra("showPhoneNumberVerificationBanner", false));
        assertTrue(UserManager.getInstance().getUser().isPhoneVerified());
        assertFalse(TeleSignManager.getInstance().isValidCode(Integer.parseInt(routes.sentCodes().get(0)[1])));
    }

    @Test
    public void purchaseConfirmationGoesBackToMyEvents() throws Exception {
        Offer offer = loadOffers();
        signIn("fan@example.com");
        chooseListing();
        PurchaseConfirmationActivity activity = Robolectric.buildActivity(PurchaseConfirmationActivity.class,
                new Intent().putExtra("selectedOffer", new Gson().toJson(offer))).setup().get();
        activity.findViewById(R.id.btnBackToMyEvents).performClick();
        assertEquals(MyEventsActivity.class.getName(), nextActivity(activity));
    }

    @Test
    public void cacheKeepsEachMembersOrdersApart() throws Exception {
        loadEvents();
        assertEquals(1, CacheManager.getInstance().getOrders().size());
        signIn("seller@example.com");
        assertEquals(0, CacheManager.getInstance().getOrders().size());
    }
}
