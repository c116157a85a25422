package com.belrelia.sdk;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrelia.sdk.core.Callback;
import com.belrelia.sdk.core.enums.BarcodeStatus;
import com.belrelia.sdk.core.events.axsid.OnPasswordResetListener;
import com.belrelia.sdk.core.events.axsid.OnUserCreateListener;
import com.belrelia.sdk.core.events.axsid.OnUserLoginListener;
import com.belrelia.sdk.core.managers.AXSIdentityManager;
import com.belrelia.sdk.core.managers.AXSLoginManager;
import com.belrelia.sdk.core.managers.CacheManager;
import com.belrelia.sdk.core.managers.ConnectionManager;
import com.belrelia.sdk.core.managers.OrderHistoryManager;
import com.belrelia.sdk.core.models.AccessToken;
import com.belrelia.sdk.core.models.Order;
import com.belrelia.sdk.core.models.Ticket;
import com.belrelia.sdk.core.models.UserPreference;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.EventTicketFullScreenActivity;
import com.belrelia.sdk.ui.activities.EventTicketsActivity;
import com.belrelia.sdk.ui.activities.MainMenuActivity;
import com.belrelia.sdk.ui.activities.MyEventsActivity;
import com.belrelia.sdk.ui.activities.SeatUpgradesActivity;
import com.belrelia.sdk.ui.activities.SettingsActivity;
import com.belrelia.sdk.ui.activities.SignInActivity;
import com.belrelia.sdk.ui.activities.TicketSharingActivity;
import com.belrelia.sdk.ui.activities.AccountInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.BelreliaRoutes;

import static com.belrelia.sdk.BelreliaTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The AXS half of the SDK: each job from the screen or public call that starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AxsJobsTest {

    private BelreliaRoutes routes;

    @Before
    public void setUp() throws Exception {
        routes = BelreliaTestSupport.setUp();
    }

    /** Signs in with the SDK's password login and loads the user's preferences, as sign-in does. */
    static void signIn() throws Exception {
        final boolean[] done = {false, false};
        AXSLoginManager.getInstance().login("axsfan@example.com", "secret123", new OnUserLoginListener() {
            public void onLoginSuccess() {
                UserPreference.getInstance().fetchUserPreferences(new Callback() {
                    public void onSuccess(Object result) { done[0] = true; }
                    public void onFailure(Exception e) { done[1] = true; }
                });
            }
            public void onLoginFailed(Exception e) { done[1] = true; }
        });
        await(() -> done[0] || done[1]);
        assertTrue(done[0]);
    }

    /** Signs in and fetches the order history into the cache. */
    static void loadOrders() throws Exception {
        signIn();
        final boolean[] done = {false};
        OrderHistoryManager.getInstance().getOrderList(10, 1, new Callback() {
            public void onSuccess(Object result) { done[0] = true; }
            public void onFailure(Exception e) { }
        });
        await(() -> done[0]);
    }

    /** The cached ticket of the first order with this barcode. */
    static Ticket cachedTicket(String barcode) {
        for (Ticket ticket : CacheManager.getInstance().getOrder("ORD-1").getProducts().get(0).getTickets()) {
            if (ticket.getName().equals(barcode)) return ticket;
        }
        return null;
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void signInCatchesRedirectTokenAndOpensMyEvents() throws Exception {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.signInView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://localhost:18080/belrelia/axs/web/signin?client_id=client42"));
        HttpURLConnection submit = (HttpURLConnection) new URL("http://localhost:18080/belrelia/axs/web/signin/submit?email=axsfan@example.com&password=secret123").openConnection();
        submit.setInstanceFollowRedirects(false);
        String redirect = submit.getHeaderField("Location");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MyEventsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(redirect.contains("access_token=" + AccessToken.getCurrentAccessToken().getAccessToken() + "&"));
        assertEquals("1001", UserPreference.getInstance().getUserId());
    }

    @Test
    public void signInFinishesWhenTheFirstRedirectsPreferencesFetchFailed() throws Exception {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.signInView);
        String stale = routes.signInRedirect("axsfan@example.com", "secret123");
        routes.axsTokens.clear();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, stale);
        web.loadUrl(stale);
        await(() -> shadowOf(web).getLastLoadedUrl().contains("/web/signin?"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, routes.signInRedirect("axsfan@example.com", "secret123"));
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MyEventsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myEventsListsOrdersAndOpensTicketsOnlyWhenMobileTicketsAreOn() throws Exception {
        signIn();
        MyEventsActivity activity = Robolectric.buildActivity(MyEventsActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.your_events_list);
        await(() -> list.getAdapter() != null && OrderHistoryManager.getInstance().getCachedOrders().size() == 2);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = row(list, i);
            if (holder == null || !holder.itemView.isClickable()) continue;
            holder.itemView.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) opened.add(next.getStringExtra("selectedOrder"));
        }
        assertEquals("[ORD-1]", opened.toString());
        assertEquals("Tickets for this event are mailed.",
                String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
    }

    @Test
    public void eventTicketsShowOnePagePerTicketAndRevokeASharedOne() throws Exception {
        loadOrders();
        Ticket shared = cachedTicket("BC1001");
        routes.axsOrders.get(0).seats.get(0).statusId = 1;
        CacheManager.getInstance().setTicketBarcodeStatus(shared, BarcodeStatus.Forwarded);
        EventTicketsActivity activity = Robolectric.buildActivity(EventTicketsActivity.class,
                new Intent().putExtra("selectedOrder", "ORD-1")).setup().get();
        assertEquals(2, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.event_ticket_pager)).getAdapter().getCount());
        activity.revokeTicket(shared);
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> routes.axsOrders.get(0).seats.get(0).statusId == 0);
        await(() -> cachedTicket("BC1001").getBarcodeStatusId() == BarcodeStatus.Available.getVal());
    }

    @Test
    public void tapOnATicketWithSlightFingerMovementOpensItFullScreen() throws Exception {
        loadOrders();
        EventTicketsActivity activity = Robolectric.buildActivity(EventTicketsActivity.class,
                new Intent().putExtra("selectedOrder", "ORD-1")).setup().get();
        View pager = activity.findViewById(R.id.event_ticket_pager);
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200f, 300f, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, 200.6f, 300f, 0));
        Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EventTicketFullScreenActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eventTicketsShowTheVenueAndTimeInTheVenuesTimeZone() throws Exception {
        loadOrders();
        EventTicketsActivity activity = Robolectric.buildActivity(EventTicketsActivity.class,
                new Intent().putExtra("selectedOrder", "ORD-2")).setup().get();
        assertEquals("Playhouse, Denver, CO", ((TextView) activity.findViewById(R.id.venue_name)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.time)).getText().toString()
                .endsWith(java.util.TimeZone.getTimeZone("America/Denver").getDisplayName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.share_tickets).getGlobalVisibleRect(new android.graphics.Rect()));
    }

    @Test
    public void shareTicketForwardsItOnTheServerAndInTheCache() throws Exception {
        loadOrders();
        Order order = CacheManager.getInstance().getOrder("ORD-1");
        TicketSharingActivity activity = Robolectric.buildActivity(TicketSharingActivity.class,
                new Intent().putExtra("selectedOrder", order)).setup().get();
        row((RecyclerView) activity.findViewById(android.R.id.list), 0).itemView.performClick();
        ((EditText) activity.findViewById(R.id.recipient_name)).setText("Kim Lee");
        ((EditText) activity.findViewById(R.id.recipient_email)).setText("kim@example.com");
        activity.findViewById(R.id.share_button).performClick();
        BelreliaRoutes.AxsSeat seat = routes.axsOrders.get(0).seats.get(1);
        await(() -> "kim@example.com".equals(seat.forwardEmail));
        assertEquals("Lee", seat.forwardLastName);
        await(() -> cachedTicket(seat.barcode).getBarcodeStatusId() == BarcodeStatus.Forwarded.getVal());
    }

    @Test
    public void menuSeatUpgradesWhenSignedOutSignsInThenGoesToSeatUpgrades() {
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        activity.findViewById(R.id.seat_upgrades).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        Intent then = signIn.getParcelableExtra("loginRedirectType");
        assertEquals(SeatUpgradesActivity.class.getName(), then.getComponent().getClassName());
    }

    @Test
    public void settingsRowOpensAccountInfoWhenSignedIn() throws Exception {
        signIn();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        row((RecyclerView) activity.findViewById(android.R.id.list), 0).itemView.performClick();
        assertEquals(AccountInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void seatUpgradesPageGetsTheTokenAndClientId() throws Exception {
        signIn();
        SeatUpgradesActivity activity = Robolectric.buildActivity(SeatUpgradesActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.seat_upgrades_view);
        assertEquals("http://localhost:18080/belrelia/axs/web/seatupgrades", shadowOf(web).getLastLoadedUrl());
        assertEquals(AccessToken.getCurrentAccessToken().getAccessToken(), shadowOf(web).getLastAdditionalHttpHeaders().get("axsToken"));
        assertEquals("client42", shadowOf(web).getLastAdditionalHttpHeaders().get("clientId"));
    }

    @Test
    public void logoutForgetsTokenAndCachedOrders() throws Exception {
        loadOrders();
        AXSLoginManager.getInstance().logout();
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(0, CacheManager.getInstance().getOrders().size());
    }

    @Test
    public void createUserThenPasswordLoginAndResetPassword() throws Exception {
        final List<String> events = new ArrayList<>();
        AXSLoginManager.getInstance().createUser("new@example.com", "pw123456", "Nia", "New", null, new OnUserCreateListener() {
            public void onCreate() { events.add("created"); }
            public void onCreateFailed(Exception e) { events.add("create failed"); }
        });
        await(() -> events.size() == 1);
        AXSLoginManager.getInstance().login("new@example.com", "wrong", new OnUserLoginListener() {
            public void onLoginSuccess() { events.add("signed in"); }
            public void onLoginFailed(Exception e) { events.add("refused"); }
        });
        await(() -> events.size() == 2);
        AXSLoginManager.getInstance().resetPassword("nobody@example.com", new OnPasswordResetListener() {
            public void onSuccess() { events.add("reset"); }
            public void onFailure(Exception e) { events.add("no such user"); }
        });
        await(() -> events.size() == 3);
        assertEquals("[created, refused, no such user]", events.toString());
        // The password grant goes in a POST form body, not in the URL.
        assertTrue(BelreliaTestSupport.requested("POST /belrelia/axs/oauth/v2/token"));
    }

    @Test
    public void identityIsPostedOnceThenPushTokenRegistered() throws Exception {
        final List<String> events = new ArrayList<>();
        Callback callback = new Callback() {
            public void onSuccess(Object result) { events.add("ok"); }
            public void onFailure(Exception e) { events.add("failed"); }
        };
        AXSIdentityManager.getInstance().initialize(callback);
        await(() -> events.size() == 1);
        AXSIdentityManager.getInstance().registerForPushNotifications("push-1", callback);
        await(() -> events.size() == 2);
        assertEquals("client42", routes.identities.get(0).get("clientId").getAsString());
        assertEquals("push-1", routes.identities.get(1).get("pushToken").getAsString());
        assertTrue(routes.identities.get(1).get("_path").getAsString().endsWith("/push/registration"));
    }

    @Test
    public void savedBarcodeIsClaimedWithThePreferencesUpdate() throws Exception {
        signIn();
        UserPreference.saveBarcode("BARCODE-7");
        final boolean[] done = {false};
        UserPreference.getInstance().updateUserPreferences(new Callback() {
            public void onSuccess(Object result) { done[0] = true; }
            public void onFailure(Exception e) { }
        });
        await(() -> done[0]);
        assertEquals("1001", routes.claimedBarcodes.get("BARCODE-7"));
        assertNull(UserPreference.getSavedBarCode());
    }

    @Test
    public void offlineOrderListAnswersFromTheCacheAtOnce() throws Exception {
        loadOrders();
        shadowOf(((android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE))).setActiveNetworkInfo(null);
        assertFalse(ConnectionManager.getInstance().isConnected());
        final Object[] result = {null};
        OrderHistoryManager.getInstance().getOrderList(10, 1, new Callback() {
            public void onSuccess(Object orders) { result[0] = orders; }
            public void onFailure(Exception e) { }
        });
        assertEquals(2, ((List) result[0]).size());
    }
}
