package com.valtetro.android;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.Venue;
import com.valtetro.android.fragments.BuildDrinkFragment;
import com.valtetro.android.fragments.CartFragment;
import com.valtetro.android.fragments.PickGarnishFragment;
import com.valtetro.android.fragments.PickMixerFragment;
import com.valtetro.android.fragments.SelectMixerFragment;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.ValtetroRoutes;

import static org.junit.Assert.assertEquals;

/** V12: building a drink from a spirit, a mixer and a garnish into the cart drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
public class ValtetroBuildDrinkTest {

    /** The spirits gallery reports its selection after layout, as on a device. */
    @BeforeClass
    public static void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void fakeSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static View shown(MainActivity activity, Class<? extends Fragment> type) throws Exception {
        ValtetroTestSupport.await(() -> activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()) != null);
        return activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()).getView();
    }

    private static View firstRow(View screen, int list) {
        ListView rows = (ListView) screen.findViewById(list);
        return rows.getAdapter().getView(0, null, rows);
    }

    @Test
    public void spiritMixerAndGarnishReachTheCartWithTheirPrice() throws Exception {
        ValtetroRoutes routes = ValtetroTestSupport.setUp();
        Application app = RuntimeEnvironment.getApplication();
        List<JSONObject> bar = routes.items.get(11L);
        bar.add(new JSONObject(bar.get(1).toString()).put("id", 111).put("name", "Vodka").put("type", "MIXER").put("cost", "6.00"));
        bar.add(new JSONObject(bar.get(1).toString()).put("id", 112).put("name", "Gin").put("type", "MIXER").put("cost", "7.00")
                .put("additional_items", new JSONArray().put(new JSONObject().put("id", 911).put("name", "Lime").put("cost", "0.50"))));
        bar.add(new JSONObject(bar.get(2).toString()).put("id", 113).put("name", "Tonic").put("type", "MIXER").put("cost", "2.00"));
        ArrayList<Item> items = new org.codehaus.jackson.map.ObjectMapper()
                .configure(org.codehaus.jackson.map.DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .readValue(bar.toString(), new TypeReference<ArrayList<Item>>() { });
        MainActivity activity = ValtetroBrowseTest.start(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("stadium", ValtetroTestSupport.read(routes.venues.get(1L), Venue.class))
                .putExtra("counter", ValtetroTestSupport.read(routes.vendors.get(1L).get(0), Counter.class))
                .putExtra("seat_info", ValtetroBrowseTest.seat()).putParcelableArrayListExtra("item", items));

        activity.findViewById(R.id.btn_drink_layout).performClick();
        View build = shown(activity, BuildDrinkFragment.class);
        // the gallery starts on the middle spirit
        ValtetroTestSupport.await(() -> "Gin".equals(((TextView) build.findViewById(R.id.alcohol_name)).getText().toString()));
        build.findViewById(R.id.btn_next_step).performClick();
        View drink = shown(activity, SelectMixerFragment.class);
        drink.findViewById(R.id.add_mixer_layout).performClick();
        firstRow(shown(activity, PickMixerFragment.class), R.id.mixer_list).performClick();
        assertEquals("Tonic", ((TextView) drink.findViewById(R.id.label_add_mixer)).getText().toString());
        assertEquals("$2.00", ((TextView) drink.findViewById(R.id.label_mixer_cost)).getText().toString());
        drink.findViewById(R.id.add_garnish_layout).performClick();
        firstRow(shown(activity, PickGarnishFragment.class), R.id.garnish_list).performClick();
        assertEquals("$0.50", ((TextView) drink.findViewById(R.id.label_new_garnish_cost)).getText().toString());
        assertEquals("$9.50", ((TextView) drink.findViewById(R.id.total_cost)).getText().toString());
        ValtetroTestSupport.tap(activity, drink.findViewById(R.id.bt_add_to_cart));
        // the age question comes first
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        CartFragment cart = (CartFragment) activity.getSupportFragmentManager().findFragmentByTag(CartFragment.class.getSimpleName());
        ValtetroTestSupport.await(() -> !cart.cartInfo.items.isEmpty());
        View row = firstRow(cart.getView(), R.id.cart_list);
        assertEquals("Gin and Tonic", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
        assertEquals("with Lime", ((TextView) row.findViewById(R.id.additional_items)).getText().toString());
        assertEquals("$9.50", ((TextView) row.findViewById(R.id.item_cost)).getText().toString());
        assertEquals(9.50, cart.cartInfo.subtotal.doubleValue(), 0.001);
    }
}
