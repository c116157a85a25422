package com.valtetro.android;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;
import com.valtetro.android.fragments.BuildDrinkFragment;
import com.valtetro.android.fragments.CartFragment;
import com.valtetro.android.fragments.ShowPastOrderDetailFragment;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.ValtetroRoutes;

import static com.valtetro.android.ValtetroBrowseTest.next;
import static com.valtetro.android.ValtetroBrowseTest.seat;
import static com.valtetro.android.ValtetroBrowseTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** V11-V18: menu and cart drawer, item details, cart and checkout, payment, confirmation, recent orders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
public class ValtetroOrderTest {

    private ValtetroRoutes routes;
    private Application app;
    private Venue venue;
    private Counter grill;
    private ArrayList<Item> items;

    @Before
    public void setUp() throws Exception {
        routes = ValtetroTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        venue = ValtetroTestSupport.read(routes.venues.get(1L), Venue.class);
        grill = ValtetroTestSupport.read(routes.vendors.get(1L).get(0), Counter.class);
        items = new org.codehaus.jackson.map.ObjectMapper()
                .configure(org.codehaus.jackson.map.DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .readValue(routes.items.get(11L).toString(), new TypeReference<ArrayList<Item>>() { });
    }

    private MainActivity menu() {
        return start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("stadium", venue).putExtra("counter", grill)
                .putExtra("seat_info", seat()).putParcelableArrayListExtra("item", items));
    }

    private static CartFragment cart(MainActivity activity) {
        return (CartFragment) activity.getSupportFragmentManager().findFragmentByTag(CartFragment.class.getSimpleName());
    }

    @Test
    public void menuAddsItemsToTheCartDrawer() throws Exception {
        MainActivity activity = menu();
        ListView list = (ListView) activity.findViewById(R.id.list);
        ValtetroTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.list_btn_add).performClick();
        CartInfo cart = cart(activity).cartInfo;
        assertEquals(1, cart.items.size());
        assertTrue(((TextView) activity.findViewById(R.id.btn_actionbar_cart)).getText().toString().startsWith("$"));

        row.findViewById(R.id.list_btn_remove).performClick();
        assertTrue(cart(activity).cartInfo.items.isEmpty());
    }

    @Test
    public void cartEditShowsTheTotalOfTheStagedCounts() throws Exception {
        MainActivity activity = menu();
        CartFragment drawer = cart(activity);
        activity.onItemAdded(new ItemCart(items.get(0), null, null, null, null));
        drawer.getView().findViewById(R.id.edit_cart_layout).performClick();
        ListView rows = (ListView) drawer.getView().findViewById(R.id.cart_list);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.list_btn_add).performClick();
        // two hot dogs staged: 12.00, 8% tax 0.96 and the 1.50 convenience fee
        assertEquals("$14.46", ((TextView) drawer.getView().findViewById(R.id.total_on_edit)).getText().toString());
        assertEquals(1, drawer.cartInfo.items.get(0).quantity);
    }

    /** A cart as the menu builds it: one hot dog and one soda at the grill, delivered to the test seat. */
    private CartInfo cartWithFood() {
        CartInfo cart = new CartInfo(CartInfo.TipOption.NOT_SELECTED, venue, grill, seat());
        cart.addItem(new ItemCart(items.get(0), null, null, null, null));
        cart.addItem(new ItemCart(items.get(2), null, null, null, null));
        return cart;
    }

    private GuestPaymentActivity payAsGuest(CartInfo cart) {
        GuestPaymentActivity guest = start(GuestPaymentActivity.class, new Intent(app, GuestPaymentActivity.class)
                .putExtra("stadium", venue).putExtra("counter", grill).putExtra("seat_info", seat()).putExtra("cart_info", cart));
        ((EditText) guest.findViewById(R.id.edit_email)).setText("fan@example.com");
        ((EditText) guest.findViewById(R.id.edit_card_number)).setText("4111111111111111");
        ((EditText) guest.findViewById(R.id.edit_exp_month)).setText("12");
        ((EditText) guest.findViewById(R.id.edit_exp_year)).setText("29");
        guest.findViewById(R.id.btn_continue).performClick();
        return guest;
    }

    @Test
    public void guestPaymentPlacesThePricedOrder() throws Exception {
        routes.setPaymentsApproved(true);
        GuestPaymentActivity guest = payAsGuest(cartWithFood());
        ValtetroTestSupport.await(guest::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(guest).getResultCode());
        assertEquals(1, routes.orders.size());
        // 6.00 + 4.00, 8% tax on 10.00 and the 1.50 convenience fee
        assertEquals("12.30", routes.orders.get(0).getString("order_total"));
        assertEquals("guest", routes.userByEmail("fan@example.com").getString("name"));
    }

    @Test
    public void modifierPriceReachesTheChargedTotal() throws Exception {
        routes.setPaymentsApproved(true);
        routes.items.get(11L).get(0).getJSONArray("additional_items").put(new org.json.JSONObject().put("id", 901).put("name", "Bacon").put("cost", "1.50"));
        Item hotDog = ValtetroTestSupport.read(routes.items.get(11L).get(0), Item.class);
        CartInfo cart = new CartInfo(CartInfo.TipOption.NOT_SELECTED, venue, grill, seat());
        cart.addItem(new ItemCart(hotDog, null, hotDog.additionalItems, null, null));
        GuestPaymentActivity guest = payAsGuest(cart);
        ValtetroTestSupport.await(guest::isFinishing);
        // 6.00 + 1.50 bacon, 8% tax on 7.50 and the 1.50 convenience fee
        assertEquals("9.60", routes.orders.get(0).getString("order_total"));
    }

    @Test
    public void braintreeVenueChargesTheGuestsCardNonce() throws Exception {
        routes.setPaymentsApproved(true);
        com.braintreepayments.api.b_2.setApproving(true);
        venue = ValtetroTestSupport.read(routes.venues.get(1L).put("use_braintree", 1), Venue.class);
        GuestPaymentActivity guest = payAsGuest(cartWithFood());
        ValtetroTestSupport.await(guest::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(guest).getResultCode());
        assertEquals(1, routes.orders.size());
    }

    @Test
    public void declinedPaymentPlacesNoOrderAndOffersRetry() throws Exception {
        GuestPaymentActivity guest = payAsGuest(cartWithFood());
        ValtetroTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(guest.isFinishing());
        assertTrue(routes.orders.isEmpty());
        assertEquals("Payment declined", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void confirmationSendsTheEmailReceipt() throws Exception {
        routes.setPaymentsApproved(true);
        CartInfo cart = cartWithFood();
        boolean[] done = new boolean[2];
        SessionManager.registerUser(app, "fan@example.com", null, new User.UserCallback() {
            @Override
            public void onUserLoaded(User user) {
                done[1] = true;
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        ValtetroTestSupport.await(() -> done[1]);
        cart.submitCheckout(app, "4111111111111111", "12/29", "VISA", new CartInfo.CartCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        ValtetroTestSupport.await(() -> done[0]);
        ConfirmationActivity confirmation = start(ConfirmationActivity.class, new Intent(app, ConfirmationActivity.class)
                .putExtra("stadium", venue).putExtra("counter", grill).putExtra("seat_info", seat()).putExtra("cart_info", cart)
                .putExtra("USER", new User(app)));
        ValtetroTestSupport.tap(confirmation, confirmation.findViewById(R.id.layout_send_email_btn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email_address)).setText("receipts@example.com");
        dialog.findViewById(R.id.confirm_button).performClick();
        ValtetroTestSupport.await(() -> !routes.receipts.isEmpty());
        assertEquals("receipts@example.com", routes.receipts.get(cart.orderId));
    }

    @Test
    public void cartDrawerAddsTipAndPromoCodeDiscount() throws Exception {
        MainActivity activity = menu();
        CartFragment drawer = cart(activity);
        activity.onItemAdded(new ItemCart(items.get(0), null, null, null, null));
        drawer.getView().findViewById(R.id.layout_btn_tip_15).performClick();
        assertEquals(15, drawer.cartInfo.tipRate, 0);
        ((EditText) drawer.getView().findViewById(R.id.promo_edit_text)).setText("save10");
        drawer.getView().findViewById(R.id.apply_promo_btn).performClick();
        ValtetroTestSupport.await(() -> drawer.cartInfo.hasPromoApplied());
        assertEquals(0.60, drawer.cartInfo.getTotalDiscount().doubleValue(), 0.001);
        // the tips offered on the discounted 5.40
        assertEquals("$1.08", ((TextView) drawer.getView().findViewById(R.id.actual_tip_3)).getText().toString());
    }

    @Test
    public void unknownPromoCodeIsRefused() throws Exception {
        MainActivity activity = menu();
        CartFragment drawer = cart(activity);
        activity.onItemAdded(new ItemCart(items.get(0), null, null, null, null));
        ((EditText) drawer.getView().findViewById(R.id.promo_edit_text)).setText("NOPE");
        drawer.getView().findViewById(R.id.apply_promo_btn).performClick();
        ValtetroTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Promo code NOPE is not valid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(drawer.cartInfo.hasPromoApplied());
    }

    @Test
    public void checkoutWithTheSavedCardOpensTheConfirmation() throws Exception {
        routes.setPaymentsApproved(true);
        ValtetroTestSupport.logIn(routes, true);
        SessionManager.storeContactDetail(app, SessionManager.StoringType.UserMobileStoringType, "5551234");
        MainActivity activity = menu();
        CartFragment drawer = cart(activity);
        activity.onItemAdded(new ItemCart(items.get(0), null, null, null, null));
        drawer.getView().findViewById(R.id.btn_checkout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ValtetroTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE) != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(activity, ConfirmationActivity.class);
        assertEquals(1, routes.orders.size());
        assertEquals("4242", routes.orders.get(0).getString("user_id"));
    }

    @Test
    public void buildDrinkTabListsThePreBuiltDrinks() throws Exception {
        items.add(ValtetroTestSupport.read(new org.json.JSONObject(routes.items.get(11L).get(1).toString()).put("id", 105)
                .put("name", "Mojito").put("type", "MIXER_BUILT"), Item.class));
        MainActivity activity = menu();
        activity.findViewById(R.id.btn_drink_layout).performClick();
        ValtetroTestSupport.await(() -> activity.getSupportFragmentManager().findFragmentByTag(BuildDrinkFragment.class.getSimpleName()) != null);
        ListView drinks = (ListView) activity.getSupportFragmentManager().findFragmentByTag(BuildDrinkFragment.class.getSimpleName()).getView().findViewById(R.id.lv);
        assertEquals(1, drinks.getAdapter().getCount());
        assertEquals("Mojito", ((Item) drinks.getAdapter().getItem(0)).name);
    }

    @Test
    public void itemDetailsAsksForTheAgeFlagBeforeAddingBeer() throws Exception {
        ItemDetailsActivity details = start(ItemDetailsActivity.class, new Intent(app, ItemDetailsActivity.class).putExtra("counter", grill)
                .putExtra("stadium", venue).putExtra("seat_info", seat()).putParcelableArrayListExtra("item", items)
                .putExtra("clicked_item", items.get(1)).putExtra("cart_info", new CartInfo(CartInfo.TipOption.NOT_SELECTED, venue, grill, seat())));
        ValtetroTestSupport.tap(details, details.findViewById(R.id.bt_add_to_cart));
        assertFalse(details.isFinishing());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ValtetroTestSupport.await(details::isFinishing);
        ItemCart added = shadowOf(details).getResultIntent().getParcelableExtra("item_cart");
        assertEquals("Draft Beer", added.item.name);
        assertTrue(AppUtils.isFlagEnabled(app));
    }

    @Test
    public void paymentProfileSavesTheCard() throws Exception {
        ValtetroTestSupport.logIn(routes, false);
        PaymentProfileActivity profile = start(PaymentProfileActivity.class, new Intent(app, PaymentProfileActivity.class)
                .putExtra("stadium", venue).putExtra("com.appetizeapp.android.intent_get_card", false));
        ((EditText) profile.findViewById(R.id.edit_card_number)).setText("5555 5555 5555 4444");
        ((EditText) profile.findViewById(R.id.edit_exp_month)).setText("11");
        ((EditText) profile.findViewById(R.id.edit_exp_year)).setText("28");
        profile.findViewById(R.id.btn_save).performClick();
        ValtetroTestSupport.await(() -> !routes.users.get("4242").getString("card").isEmpty());
        assertEquals("XXXX4444", routes.users.get("4242").getString("card"));
        assertEquals("MASTERCARD", routes.users.get("4242").getString("card_type"));
    }

    @Test
    public void recentOrdersShowTheOrderJustPlaced() throws Exception {
        routes.setPaymentsApproved(true);
        ValtetroTestSupport.logIn(routes, true);
        CartInfo cart = cartWithFood();
        boolean[] done = new boolean[1];
        cart.submitCheckout(app, null, null, null, new CartInfo.CartCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        ValtetroTestSupport.await(() -> done[0]);
        // an order from before the screen's 120 days is not listed
        routes.orders.add(new org.json.JSONObject(routes.orders.get(0).toString()).put("order_id", "1").put("order_date", "2001-01-01 12:00:00"));
        RecentOrdersActivity recent = start(RecentOrdersActivity.class, new Intent(app, RecentOrdersActivity.class).putExtra("stadium", venue));
        ValtetroTestSupport.await(() -> recent.findViewById(R.id.order_number_current) != null
                && "Order 1 of 1".equals(((TextView) recent.findViewById(R.id.order_number_current)).getText().toString()));
    }

    /** A completed order of the fan's, placed today at the given time at the venue (as the stand-in holds venues). */
    private static JSONObject pastOrder(long id, JSONObject atVenue, String time, JSONArray cart) throws Exception {
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
        return new JSONObject().put("order_id", id).put("user_id", "4242").put("venue_id", atVenue.getLong("id"))
                .put("order_date", today + " " + time).put("order_status", "COMPLETED").put("cart", cart).put("venue", atVenue);
    }

    /** A cart entry of the grill's item at the index, in the given meal group (-1: none), with these modifiers (null: none). */
    private JSONObject line(int index, int group, int quantity, JSONArray modifiers) throws Exception {
        return new JSONObject().put("item", new JSONObject(routes.items.get(11L).get(index).toString()).put("group_id", group))
                .put("quantity", quantity).putOpt("additional_items", modifiers);
    }

    private static JSONArray modifier(long id, String name, String cost) throws Exception {
        return new JSONArray().put(new JSONObject().put("id", id).put("name", name).put("cost", cost));
    }

    @Test
    public void pastOrderDetailMergesMealsAndRepeatsAlikeOnEveryVisit() throws Exception {
        ValtetroTestSupport.logIn(routes, false);
        // a meal of hot dog with bacon, soda with lemon and a cap; then two beers twice
        routes.orders.add(pastOrder(1, routes.venues.get(1L), "12:00:00", new JSONArray().put(line(0, 5, 1, modifier(901, "Bacon", "1.50")))
                .put(line(2, 5, 1, modifier(902, "Lemon", "0.50"))).put(line(3, 5, 1, null))
                .put(line(1, -1, 2, new JSONArray())).put(line(1, -1, 2, new JSONArray()))));
        routes.orders.add(pastOrder(2, routes.venues.get(1L), "11:00:00", new JSONArray().put(line(2, -1, 1, null))));
        RecentOrdersActivity recent = start(RecentOrdersActivity.class, new Intent(app, RecentOrdersActivity.class).putExtra("stadium", venue));
        recent.findViewById(R.id.btn_second_layout).performClick();
        ValtetroTestSupport.await(() -> recent.findViewById(R.id.list_item_layout) != null);
        recent.findViewById(R.id.list_item_layout).performClick();
        ValtetroTestSupport.await(() -> recent.getSupportFragmentManager().findFragmentByTag(ShowPastOrderDetailFragment.class.getSimpleName()) != null);
        View detail = recent.getSupportFragmentManager().findFragmentByTag(ShowPastOrderDetailFragment.class.getSimpleName()).getView();
        // to the older order and back: the first order is shown again
        detail.findViewById(R.id.btn_right).performClick();
        detail.findViewById(R.id.btn_left).performClick();
        LinearLayout rows = (LinearLayout) detail.findViewById(R.id.layout_item_list);
        assertEquals(2, rows.getChildCount());
        View meal = rows.getChildAt(0);
        assertEquals("Hot Dog and Soda and Team Cap", ((TextView) meal.findViewById(R.id.item_name)).getText().toString());
        assertEquals("with Bacon, Lemon", ((TextView) meal.findViewById(R.id.additional_items)).getText().toString());
        // 6.00 + 4.00 + 25.00 and the modifiers 1.50 + 0.50
        assertEquals("$37.00", ((TextView) meal.findViewById(R.id.item_cost)).getText().toString());
        assertEquals("4", ((TextView) rows.getChildAt(1).findViewById(R.id.item_count)).getText().toString());
        assertEquals("$36.00", ((TextView) rows.getChildAt(1).findViewById(R.id.item_cost)).getText().toString());
    }

    @Test
    public void currentOrderMergesMealsAndRepeatsAlikeOnEveryVisit() throws Exception {
        ValtetroTestSupport.logIn(routes, false);
        // the same meal and beers, and a second order, both still being prepared (in the device's zone)
        String zone = java.util.TimeZone.getDefault().getID();
        routes.orders.add(pastOrder(1, routes.venues.get(1L), "12:00:00", new JSONArray().put(line(0, 5, 1, modifier(901, "Bacon", "1.50")))
                .put(line(2, 5, 1, modifier(902, "Lemon", "0.50"))).put(line(3, 5, 1, null))
                .put(line(1, -1, 2, new JSONArray())).put(line(1, -1, 2, new JSONArray()))).put("order_status", "PENDING").put("order_date_tz", zone));
        routes.orders.add(pastOrder(2, routes.venues.get(1L), "11:00:00", new JSONArray().put(line(2, -1, 1, null))).put("order_status", "PENDING").put("order_date_tz", zone));
        RecentOrdersActivity recent = start(RecentOrdersActivity.class, new Intent(app, RecentOrdersActivity.class).putExtra("stadium", venue));
        ValtetroTestSupport.await(() -> recent.findViewById(R.id.order_number_current) != null
                && "Order 1 of 2".equals(((TextView) recent.findViewById(R.id.order_number_current)).getText().toString()));
        // to the second order and back with the arrows: the first order is shown again
        recent.findViewById(R.id.btn_right).performClick();
        recent.findViewById(R.id.btn_left).performClick();
        LinearLayout rows = (LinearLayout) recent.findViewById(R.id.layout_item_list);
        assertEquals(2, rows.getChildCount());
        assertEquals("Hot Dog and Soda and Team Cap", ((TextView) rows.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
        assertEquals("with Bacon, Lemon", ((TextView) rows.getChildAt(0).findViewById(R.id.additional_items)).getText().toString());
        assertEquals("$37.00", ((TextView) rows.getChildAt(0).findViewById(R.id.item_cost)).getText().toString());
        assertEquals("4", ((TextView) rows.getChildAt(1).findViewById(R.id.item_count)).getText().toString());
        // a third order: the next poll opens the first of three; once the user pages on, later polls keep that order
        routes.orders.add(pastOrder(3, routes.venues.get(1L), "10:00:00", new JSONArray().put(line(2, -1, 1, null))).put("order_status", "PENDING").put("order_date_tz", zone));
        TextView number = (TextView) recent.findViewById(R.id.order_number_current);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        ValtetroTestSupport.await(() -> "Order 1 of 3".equals(number.getText().toString()));
        recent.findViewById(R.id.btn_right).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        ValtetroTestSupport.await(() -> recent.findViewById(R.id.order_last_updated).getVisibility() == View.VISIBLE || "Order 1 of 3".equals(number.getText().toString()));
        assertEquals("Order 2 of 3", number.getText().toString());
    }

    @Test
    public void currentOrdersLeftWhileLoadingDropTheAnswer() throws Exception {
        ValtetroTestSupport.logIn(routes, false);
        // the user leaves before the (empty) current orders arrive
        org.robolectric.android.controller.ActivityController<RecentOrdersActivity> left = org.robolectric.Robolectric.buildActivity(
                RecentOrdersActivity.class, new Intent(app, RecentOrdersActivity.class).putExtra("stadium", venue)).create().start();
        Dialog loading = ShadowDialog.getLatestDialog();
        left.stop().destroy();
        ValtetroTestSupport.await(() -> !loading.isShowing());
    }

    @Test
    public void pastOrdersShowVenuesWithAnEmptyOrACommaName() throws Exception {
        ValtetroTestSupport.logIn(routes, false);
        JSONArray soda = new JSONArray().put(line(2, -1, 1, null));
        routes.orders.add(pastOrder(1, new JSONObject(routes.venues.get(1L).toString()).put("name", ""), "12:00:00", soda));
        routes.orders.add(pastOrder(2, new JSONObject(routes.venues.get(2L).toString()).put("name", "Riverside Market, East Pier"), "11:00:00", soda));
        // opened without a venue, as the module launcher does: the orders of every venue
        RecentOrdersActivity recent = start(RecentOrdersActivity.class, new Intent(app, RecentOrdersActivity.class));
        recent.findViewById(R.id.btn_second_layout).performClick();
        ValtetroTestSupport.await(() -> recent.findViewById(R.id.past_order_layout) != null
                && ((LinearLayout) recent.findViewById(R.id.past_order_layout)).getChildCount() == 2);
        View riverside = ((LinearLayout) recent.findViewById(R.id.past_order_layout)).getChildAt(1);
        assertEquals("Riverside Market, East Pier", ((TextView) riverside.findViewById(R.id.venue_name)).getText().toString());
    }

    @Test
    public void fastOrderBuysBeerUpToTheLimitWithTheSavedCard() throws Exception {
        routes.setPaymentsApproved(true);
        ValtetroTestSupport.logIn(routes, true);
        AppUtils.enableFlag(app);
        SessionManager.storeContactDetail(app, SessionManager.StoringType.UserMobileStoringType, "5551234");
        Counter express = ValtetroTestSupport.read(routes.vendors.get(1L).get(1), Counter.class);
        ArrayList<Item> beers = new org.codehaus.jackson.map.ObjectMapper()
                .configure(org.codehaus.jackson.map.DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .readValue(routes.items.get(12L).toString(), new TypeReference<ArrayList<Item>>() { });
        FastOrderActivity fast = start(FastOrderActivity.class, new Intent(app, FastOrderActivity.class).putExtra("stadium", venue)
                .putExtra("counter", express).putExtra("seat_info", seat()).putParcelableArrayListExtra("item", beers));
        ListView list = (ListView) fast.findViewById(R.id.fast_item_list);
        View row = list.getAdapter().getView(0, null, list);
        for (int i = 0; i < 3; i++) {
            row.findViewById(R.id.btn_add).performClick();
        }
        // the vendor allows two drinks an order: the third tap shows the limit instead
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ValtetroTestSupport.tap(fast, fast.findViewById(R.id.btn_instant_order));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ValtetroTestSupport.await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(fast, ConfirmationActivity.class);
        assertEquals(2, routes.orders.get(0).getJSONArray("cart").getJSONObject(0).getInt("quantity"));
    }
}
