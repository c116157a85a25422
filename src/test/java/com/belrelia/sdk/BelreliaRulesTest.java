package com.belrelia.sdk;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.SQLException;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.database.provider.AXSContentProvider;
import com.belrelia.sdk.core.enums.BarcodeStatus;
import com.belrelia.sdk.core.enums.flashseats.PhoneVerificationType;
import com.belrelia.sdk.core.enums.flashseats.TicketState;
import com.belrelia.sdk.core.managers.CacheManager;
import com.belrelia.sdk.core.managers.ResourceManager;
import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.Order;
import com.belrelia.sdk.core.models.Ticket;
import com.belrelia.sdk.core.models.flashseats.FlashSeatsTransfer;
import com.belrelia.sdk.core.models.flashseats.Offer;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.EventTicketsActivity;
import com.belrelia.sdk.ui.activities.TicketSharingActivity;
import com.belrelia.sdk.ui.activities.flashseats.LoginActivity;
import com.belrelia.sdk.ui.activities.flashseats.MyEventsActivity;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard.AddCreditCardActivity;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard.PhoneCodeVerificationActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.BelreliaRoutes;
import standin.StandInServer;

import static com.belrelia.sdk.BelreliaTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the SDK's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BelreliaRulesTest {

    private BelreliaRoutes routes;

    @Before
    public void setUp() throws Exception {
        routes = BelreliaTestSupport.setUp();
    }

    private static String dialogMessage() {
        return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void cacheUpsertsByKeyAndRefusesUnknownTables() {
        Uri tickets = AXSContentProvider.TICKET_URI;
        ContentValues values = new ContentValues();
        values.put("ticket_id", "T1");
        values.put("name", "first");
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(tickets, values);
        values.put("name", "second");
        resolver.insert(tickets, values);
        assertEquals(1, CacheManager.getInstance().getTickets("ticket_id = 'T1'").size());
        assertEquals("second", CacheManager.getInstance().getTickets("ticket_id = 'T1'").get(0).getName());
        try {
            resolver.insert(Uri.parse("content://" + RuntimeEnvironment.getApplication().getPackageName()
                    + Settings.PROVIDER_AUTHORITY_SUFFIX + "/nothing"), values);
            fail();
        } catch (SQLException expected) {
        }
    }

    @Test
    public void transferWithATenDigitRecipientPhoneParses() {
        FlashSeatsTransfer transfer = ResourceManager.getInstance().getGsonInstance()
                .fromJson("{\"ToContactPhone\":5551234567}", FlashSeatsTransfer.class);
        assertEquals(5551234567L, transfer.toContactPhone);
    }

    @Test
    public void ticketStatesSurviveTheCacheAndBarcodeStatusIdsFollowTheEnumOrder() throws Exception {
        FlashSeatsJobsTest.loadEvents();
        com.belrelia.sdk.core.models.flashseats.Ticket ticket = UserManager.getInstance().getTickets(Arrays.asList(101L)).get(0);
        for (TicketState state : TicketState.values()) {
            com.belrelia.sdk.core.managers.flashseats.CacheManager.getInstance().setTicketState(ticket, state);
            assertEquals(state, UserManager.getInstance().getTickets(Arrays.asList(101L)).get(0).getState());
        }
        AxsJobsTest.loadOrders();
        Ticket axs = AxsJobsTest.cachedTicket("BC1001");
        for (BarcodeStatus status : BarcodeStatus.values()) {
            CacheManager.getInstance().setTicketBarcodeStatus(axs, status);
            assertEquals(status.ordinal(), AxsJobsTest.cachedTicket("BC1001").getBarcodeStatusId());
            assertEquals(status.name(), AxsJobsTest.cachedTicket("BC1001").getBarcodeStatus());
        }
    }

    @Test
    public void sharingRefusesLongNamesAndTicketsThatCannotBeForwarded() throws Exception {
        routes.axsOrders.get(0).seats.get(0).forwardAllowed = false;
        AxsJobsTest.loadOrders();
        Order order = CacheManager.getInstance().getOrder("ORD-1");
        TicketSharingActivity activity = Robolectric.buildActivity(TicketSharingActivity.class,
                new Intent().putExtra("selectedOrder", order)).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(android.R.id.list);
        AxsJobsTest.row(list, 1).itemView.performClick();
        assertEquals(activity.getString(R.string.title_can_not_forward_message_alert), dialogMessage());
        AxsJobsTest.row(list, 0).itemView.performClick();
        ((EditText) activity.findViewById(R.id.recipient_name)).setText("Maximiliana-Josephine Lee");
        ((EditText) activity.findViewById(R.id.recipient_email)).setText("max@example.com");
        activity.findViewById(R.id.share_button).performClick();
        assertEquals(activity.getString(R.string.dialog_invalid_details_firstname_length), dialogMessage());
        assertFalse(BelreliaTestSupport.requested("tickets/share"));
    }

    @Test
    public void revokingATicketTheServerDidNotForwardShowsItsError() throws Exception {
        AxsJobsTest.loadOrders();
        EventTicketsActivity activity = Robolectric.buildActivity(EventTicketsActivity.class,
                new Intent().putExtra("selectedOrder", "ORD-1")).setup().get();
        activity.revokeTicket(AxsJobsTest.cachedTicket("BC1001"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "This ticket was not sent to anyone".equals(dialogMessage()));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndSignsNobodyIn() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txtEmailAddress)).setText("fan@example.com");
        ((EditText) activity.findViewById(R.id.txtPassword)).setText("wrongpassword");
        activity.findViewById(R.id.btnLogin).performClick();
        TextView error = (TextView) activity.findViewById(R.id.txtErrorMessage);
        await(() -> error.getText().toString().contains("incorrect"));
        assertFalse(UserManager.getInstance().isUserLoggedIn());
    }

    @Test
    public void signedInElsewhereEndsTheSessionAndReturnsToSignIn() throws Exception {
        FlashSeatsJobsTest.signIn("fan@example.com");
        routes.members.get(11L).token = "signed-in-elsewhere";
        MyEventsActivity activity = Robolectric.buildActivity(MyEventsActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.logged_in_on_another_device), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(UserManager.getInstance().getUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongVerificationCodeKeepsTheMemberOnTheCodeScreen() throws Exception {
        FlashSeatsJobsTest.signIn("fan@example.com");
        Offer offer = FlashSeatsJobsTest.loadOffers();
        PhoneCodeVerificationActivity activity = Robolectric.buildActivity(PhoneCodeVerificationActivity.class, new Intent()
                .putExtra("selectedOffer", new Gson().toJson(offer))
                .putExtra("phoneCodeVerificationType", PhoneVerificationType.TextMessage.ordinal())).setup().get();
        ((EditText) activity.findViewById(R.id.txtVerificationCode)).setText("12345");
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals(activity.getString(R.string.err_invalid_error_code), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(UserManager.getInstance().getUser().isPhoneVerified());
    }

    @Test
    public void incompleteCardIsNotSentAndAmexIsSentAsAmex() throws Exception {
        Offer offer = FlashSeatsJobsTest.loadOffers();
        FlashSeatsJobsTest.signIn("fan@example.com");
        FlashSeatsJobsTest.chooseListing();
        // The wizard fetches the countries and states the card form offers.
        Robolectric.buildActivity(com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard.FindTicketsWizardActivity.class,
                new Intent().putExtra("selectedOffer", offer.getOfferId())).setup();
        await(() -> com.belrelia.sdk.core.managers.flashseats.MarketPlaceManager.getInstance().getCountries().size() == 2);
        AddCreditCardActivity activity = Robolectric.buildActivity(AddCreditCardActivity.class,
                new Intent().putExtra("selectedOffer", new Gson().toJson(offer))).setup().get();
        activity.findViewById(R.id.btnNext).performClick();
        assertFalse(BelreliaTestSupport.requested("POST /belrelia/flashseats/paymentmethods"));
        await(() -> ((android.widget.Spinner) activity.findViewById(R.id.county)).getCount() > 0);
        FlashSeatsJobsTest.type(activity, R.id.txtCardNumber, "378282246310005");
        FlashSeatsJobsTest.type(activity, R.id.txtNameOnTheCard, "Sam Seats");
        FlashSeatsJobsTest.type(activity, R.id.txtAddressLineOne, "1 Main St");
        FlashSeatsJobsTest.type(activity, R.id.txtCity, "Austin");
        FlashSeatsJobsTest.type(activity, R.id.txtZipCode, "78701");
        ((android.widget.Spinner) activity.findViewById(R.id.spinnerMonth)).setSelection(3);
        ((android.widget.Spinner) activity.findViewById(R.id.spinnerYear)).setSelection(3);
        ((android.widget.Spinner) activity.findViewById(R.id.stateOrProvince)).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnNext).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("Amex 0005", routes.members.get(11L).paymentMethods.get(1).get("DisplayName").getAsString());
    }
}
