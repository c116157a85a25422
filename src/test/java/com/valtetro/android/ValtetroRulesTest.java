package com.valtetro.android;

import android.app.Application;
import android.content.Intent;

import com.valtetro.android.card.CardTypeLookup;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.Venue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import standin.ValtetroRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the ordering jobs rest on: cart lines and totals, tips, drink limits, card brands, lenient remote settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValtetroRulesTest {

    private ValtetroRoutes routes;
    private Application app;
    private CartInfo cart;
    private Counter grill;
    private Item hotDog;
    private Item beer;

    @Before
    public void setUp() throws Exception {
        routes = ValtetroTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        Venue venue = ValtetroTestSupport.read(routes.venues.get(1L), Venue.class);
        grill = ValtetroTestSupport.read(routes.vendors.get(1L).get(0), Counter.class);
        hotDog = ValtetroTestSupport.read(routes.items.get(11L).get(0), Item.class);
        beer = ValtetroTestSupport.read(routes.items.get(11L).get(1), Item.class);
        cart = new CartInfo(CartInfo.TipOption.NOT_SELECTED, venue, grill, ValtetroBrowseTest.seat());
    }

    @Test
    public void sameItemAddsToItsLineAndRemovingTheLastUnitDropsIt() {
        cart.addItem(new ItemCart(hotDog, null, null, null, null));
        cart.addItem(new ItemCart(hotDog, null, null, null, null));
        cart.addItem(new ItemCart(beer, null, null, null, null));
        assertEquals(2, cart.items.size());
        assertEquals(2, cart.items.get(0).quantity);
        cart.removeItem(new ItemCart(beer, null, null, null, null));
        assertEquals(1, cart.items.size());
        assertEquals(12.00, cart.subtotal.doubleValue(), 0.001);
    }

    @Test
    public void totalAddsTipTaxAndConvenienceFee() {
        cart.addItem(new ItemCart(hotDog, null, null, null, null));
        cart.addItem(new ItemCart(hotDog, null, null, null, null));
        cart.tipRate = 15;
        // 12.00 + 15% tip 1.80 + 8% tax 0.96 + flat fee 1.50
        assertEquals(16.26, cart.calculateTotal(app, true, null).doubleValue(), 0.001);
        assertEquals(0.96, cart.calculateTax(app, true).doubleValue(), 0.001);
        assertEquals(1.50, cart.calculateFee(app, true, null).doubleValue(), 0.001);
    }

    @Test
    public void percentFeeAndServerPricingTakeOver() {
        grill.feeInPercent = 1;
        grill.convinceFee = 10;
        cart.addItem(new ItemCart(hotDog, null, null, null, null));
        assertEquals(0.60, cart.calculateFee(app, true, null).doubleValue(), 0.001);
        // once the server has priced the cart (e.g. with a promo code), its numbers are used
        cart.cartJson = "{\"subtotal\":\"5.40\",\"original_subtotal\":\"6.00\",\"tax\":\"0.43\",\"fee\":\"0.60\"}";
        assertEquals(6.43, cart.calculateTotal(app, true, null).doubleValue(), 0.001);
        assertEquals(0.60, cart.getTotalDiscount().doubleValue(), 0.001);
    }

    @Test
    public void orderDrinkLimitCountsAlcoholicUnits() {
        cart.addItem(new ItemCart(hotDog, null, null, null, null));
        cart.addItem(new ItemCart(beer, null, null, null, null));
        assertFalse(AppUtils.isCartOverLimit(app, grill, cart));
        cart.addItem(new ItemCart(beer, null, null, null, null));
        assertEquals(2, cart.countAlcoholicItems());
        assertTrue(AppUtils.isCartOverLimit(app, grill, cart));
    }

    @Test
    public void eventDrinkLimitAddsEarlierOrdersUntilTheWindowCloses() {
        grill.alcohol.count = 0;
        Prefs.putInt(app, "per_event_drink_limit_quantity", 5);
        Prefs.putLong(app, "per_event_drink_limit_last_alcohol_order", new Date().getTime());
        cart.addItem(new ItemCart(beer, null, null, null, null));
        assertTrue(AppUtils.isCartOverLimit(app, grill, cart));
        // six hours later the event window is over and the count starts again
        Prefs.putLong(app, "per_event_drink_limit_last_alcohol_order", new Date().getTime() - 6 * 60 * 60 * 1000L);
        assertFalse(AppUtils.isCartOverLimit(app, grill, cart));
        assertEquals(0, Prefs.getInt(app, "per_event_drink_limit_quantity", -1));
    }

    @Test
    public void eventDrinkLimitStillCountsTheCartAfterTheWindowCloses() {
        grill.alcohol.count = 0;
        Prefs.putInt(app, "per_event_drink_limit_quantity", 5);
        Prefs.putLong(app, "per_event_drink_limit_last_alcohol_order", new Date().getTime() - 6 * 60 * 60 * 1000L);
        for (int i = 0; i < grill.alcohol.threshold; i++) {
            cart.addItem(new ItemCart(beer, null, null, null, null));
        }
        assertTrue(AppUtils.isCartOverLimit(app, grill, cart));
    }

    @Test
    public void promoCartPaidWithANewAmexCardWaivesTheFee() throws Exception {
        routes.configuration.getJSONObject("settings").put("shouldAmexCardReduceFee", true);
        ValtetroTestSupport.setUpWith(routes);
        ValtetroTestSupport.logIn(routes, false);
        routes.setPaymentsApproved(true);
        cart.addItem(new ItemCart(hotDog, null, null, null, null));
        int[] done = new int[1];
        CartInfo.CartCallback callback = new CartInfo.CartCallback() {
            @Override
            public void onSuccess() {
                done[0]++;
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        };
        cart.applyPromoCode(app, "SAVE10", callback);
        ValtetroTestSupport.await(() -> done[0] == 1);
        cart.submitCheckout(app, "378282246310005", "04/28", "AMEX", callback);
        ValtetroTestSupport.await(() -> done[0] == 2);
        assertEquals("0.00", routes.orders.get(0).getString("order_fee"));
    }

    @Test
    public void cardBrandsAreReadFromPartialNumbers() {
        assertEquals("VISA", CardTypeLookup.detectBrand("4111 11"));
        assertEquals("MC", CardTypeLookup.detectBrand("5500"));
        assertEquals("DISC", CardTypeLookup.detectBrand("6011 0000"));
        assertEquals("CHASE", CardTypeLookup.detectBrand("4147 2012 3456"));
        assertEquals("UNKNOWN", CardTypeLookup.detectBrand(""));
    }

    @Test
    public void remoteSettingsAcceptLooseBooleansAndBareColours() throws Exception {
        routes.configuration.getJSONObject("settings").put("shouldPreselectDefaultTip", "y").put("showChaseBanners", 0);
        routes.configuration.getJSONObject("styles").getJSONObject("theme").put("primaryColor", "80ff0000");
        ValtetroTestSupport.setUpWith(routes);
        SessionManager session = SessionManager.getInstance(app);
        assertTrue(session.instance.shouldPreselectDefaultTip);
        assertFalse(session.instance.showChaseBanners);
        assertEquals(0xFFFF0000, session.settingsLoader.theme.primaryColor);
    }

    @Test
    public void wrongApiKeyEndsTheModuleLauncherWithAnError() throws Exception {
        routes.configuration = null;
        Prefs.putString(app, "sdk_configuration_json", null);
        java.lang.reflect.Field session = SessionManager.class.getDeclaredField("sessionInstance");
        session.setAccessible(true);
        session.set(null, null);
        com.valtetro.android.config.ConfigurationManager.getInstance(app).apiToken = "not-the-key";
        ConfigurationDownloadActivity launcher = Robolectric.buildActivity(ConfigurationDownloadActivity.class,
                new Intent(app, ConfigurationDownloadActivity.class).putExtra("module_type", "events_module")).setup().get();
        ValtetroTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ValtetroTestSupport.await(launcher::isFinishing);
        assertTrue(shadowOf(launcher).getNextStartedActivity() == null);
    }
}
