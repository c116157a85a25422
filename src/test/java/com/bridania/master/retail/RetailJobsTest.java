package com.bridania.master.retail;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.EditText;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.POI;
import com.bridania.master.retail.mymenu.MyMenuFragment;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.retail.poi.POIFragment;
import com.bridania.master.saves.MapPinSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Retail screens as the menu opens them: eat/drink/shop tabs, a single category, the excluded categories. */
@RunWith(RobolectricTestRunner.class)
public class RetailJobsTest {

    private standin.RetailRoutes routes;

    @Before
    public void setUp() throws Exception {
        routes = RetailTestSupport.setUp();
    }

    private static List<String> poiNames(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof POI) names.add(((POI) adapter.getItem(i)).getLabel());
        }
        return names;
    }

    @Test
    public void foodMenuOpensTheRetailTabsOnTheNamedCategoryWithoutExcludedOnes() throws Exception {
        Intent intent = RetailTestSupport.clickMenu("onClickFood", "Eat & Drink");
        assertEquals(ConfigurableRetailTabActivity.class.getName(), intent.getComponent().getClassName());
        ConfigurableRetailTabActivity tabs = Robolectric.buildActivity(ConfigurableRetailTabActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i));
        assertEquals("[Eat & Drink, Store, My Menu]", titles.toString());
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS); // past the delayed tab switch
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void storeTabKeyedLikeACategoryLeavesThatCategorysTab() throws Exception {
        ContentValues sortOrder = new ContentValues();
        sortOrder.put("SortOrder", 3); // the store's web tab is keyed by the tab count (Eat & Drink, My Menu) + 1
        DatabaseManager.getActiveAppDatabase().updateRows("MapPinCategories", sortOrder, "MapPinCategoryId=1");
        Intent intent = RetailTestSupport.clickMenu("onClickFood", "Eat & Drink");
        ConfigurableRetailTabActivity tabs = Robolectric.buildActivity(ConfigurableRetailTabActivity.class, intent).setup().get();
        android.support.v4.view.PagerAdapter pages = ((ViewPager) tabs.findViewById(R.id.pager)).getAdapter();
        assertEquals(3, pages.getCount());
        assertEquals("[Eat & Drink, Store, My Menu]", java.util.Arrays.asList(pages.getPageTitle(0),
                pages.getPageTitle(1), pages.getPageTitle(2)).toString());
    }

    @Test
    public void selectTabOpensItsCategoryAndMyMenusAddButtonGoesToEatAndDrink() throws Exception {
        Intent intent = RetailTestSupport.clickMenu("onClickSelectTab", "1");
        ConfigurableRetailTabActivity tabs = Robolectric.buildActivity(ConfigurableRetailTabActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS); // past the delayed tab switch
        assertEquals("Eat & Drink", pager.getAdapter().getPageTitle(pager.getCurrentItem()));

        pager.setCurrentItem(2); // My Menu, empty: its "+" leads to the food tab
        shadowOf(Looper.getMainLooper()).idle();
        tabs.findViewById(R.id.my_menu_empty_img).performClick();
        assertEquals("Eat & Drink", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }

    @Test
    public void menuItemAddedOnTheVendorPageShowsInMyMenuToTry() throws Exception {
        POIDetailActivity detail = Robolectric.buildActivity(POIDetailActivity.class,
                POIDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 501)).setup().get();
        ViewGroup menu = (ViewGroup) detail.findViewById(R.id.profile_menu_container);
        menu.getChildAt(0).findViewById(R.id.poi_detail_menu_add_btn).performClick();
        assertTrue(new MapPinSave(7001).isUserMenu);

        Intent intent = RetailTestSupport.clickMenu("onClickFood", null);
        ConfigurableRetailTabActivity tabs = Robolectric.buildActivity(ConfigurableRetailTabActivity.class, intent).setup().get();
        ((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(2); // My Menu, after the categories
        shadowOf(Looper.getMainLooper()).idle();
        MyMenuFragment myMenu = fragment(tabs, MyMenuFragment.class);
        RetailTestSupport.await(() -> myMenu.getListAdapter() != null && myMenu.getListAdapter().getCount() == 1);
        View row = myMenu.getListAdapter().getView(0, null, myMenu.getListView());
        assertEquals("Veggie Taco", ((TextView) row.findViewById(R.id.my_menu_list_item_name)).getText().toString());
        assertEquals("$4.25", ((TextView) row.findViewById(R.id.poi_list_item_price)).getText().toString());
        // "Nothing tried yet" is the list's empty view, hidden while the list has rows.
        assertEquals(View.GONE, ((View) myMenu.getView().findViewById(R.id.my_menu_empty_title).getParent()).getVisibility());
    }

    @Test
    public void myMenuReviewDialogOpenThroughARotationPostsTheReview() throws Exception {
        POIDetailActivity detail = Robolectric.buildActivity(POIDetailActivity.class,
                POIDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 501)).setup().get();
        ((ViewGroup) detail.findViewById(R.id.profile_menu_container)).getChildAt(0).findViewById(R.id.poi_detail_menu_add_btn).performClick();
        ActivityController<ConfigurableRetailTabActivity> screen = Robolectric.buildActivity(ConfigurableRetailTabActivity.class,
                RetailTestSupport.clickMenu("onClickFood", null)).setup();
        ((ViewPager) screen.get().findViewById(R.id.pager)).setCurrentItem(2); // My Menu
        shadowOf(Looper.getMainLooper()).idle();
        MyMenuFragment myMenu = fragment(screen.get(), MyMenuFragment.class);
        RetailTestSupport.await(() -> myMenu.getListAdapter() != null && myMenu.getListAdapter().getCount() == 1);
        myMenu.getListAdapter().getView(0, null, myMenu.getListView()).findViewById(R.id.my_menu_list_item_had_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View review = fragment(screen.recreate().get(), ReviewDialogFragment.class).getView();
        review.findViewById(R.id.rate2).performClick();
        ((EditText) review.findViewById(R.id.write_review)).setText("Zbyt słone");
        review.findViewById(R.id.rating_submit).performClick();
        RetailTestSupport.await(() -> routes.mapPinReviews.size() == 1);
        assertEquals(7001, routes.mapPinReviews.get(0).getInt("MenuItemID"));
        assertEquals("Zbyt słone", routes.mapPinReviews.get(0).getString("ReviewText"));
    }

    @Test
    public void multipleRetailButtonOpensItsCategoriesUnderItsTitle() throws Exception {
        Intent intent = RetailTestSupport.clickMenu("onClickMultipleRetail", "1,2");
        CustomRetailActivity tabs = Robolectric.buildActivity(CustomRetailActivity.class, intent).setup().get();
        assertEquals("Food & Aid", tabs.getTitle().toString());
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
        assertEquals("[Eat & Drink, Store, My Menu]", java.util.Arrays.asList(pager.getAdapter().getPageTitle(0),
                pager.getAdapter().getPageTitle(1), pager.getAdapter().getPageTitle(2)).toString()); // Services stays excluded
    }

    @Test
    public void singleRetailListsTheCategorysPoisByName() throws Exception {
        Intent intent = RetailTestSupport.clickMenu("onClickSingleRetail", "1");
        SingleRetailActivity screen = Robolectric.buildActivity(SingleRetailActivity.class, intent).setup().get();
        POIFragment fragment = fragment(screen, POIFragment.class);
        RetailTestSupport.await(() -> fragment.getListAdapter() != null);
        assertEquals("[Noodle Bar, Taco Stand]", poiNames(fragment.getListView()).toString());
    }

    @Test
    public void excludedPoiScreenListsTheExcludedCategoriesPois() throws Exception {
        Intent intent = RetailTestSupport.clickMenu("onClickClass", "com.bridania.master.retail.ExcludedPOIActivity");
        ExcludedPOIActivity screen = Robolectric.buildActivity(ExcludedPOIActivity.class, intent).setup().get();
        POIFragment fragment = fragment(screen, POIFragment.class);
        RetailTestSupport.await(() -> fragment.getListAdapter() != null);
        assertEquals("[Medical Tent]", poiNames(fragment.getListView()).toString());
    }

    /** The screen's fragment of the given type (the slide-in menu is a fragment too). */
    private static <T> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
