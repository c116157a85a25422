package com.bridania.master.retail;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.retail.poi.ReviewPOIDialogFragment;
import com.bridania.master.saves.MapPinSave;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import standin.RetailRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The POI detail screen: menu, reviews fetched from the server, writing menu item and POI reviews, sharing. */
@RunWith(RobolectricTestRunner.class)
public class PoiDetailTest {

    private RetailRoutes routes;
    private POIDetailActivity detail;

    @Before
    public void setUp() throws Exception {
        routes = RetailTestSupport.setUp();
        routes.mapPinReviews.add(new JSONObject().put("MapPinId", "501").put("Rating", "3").put("ReviewTitle", "Fine")
                .put("ReviewText", "Quick service.").put("CreatedOn", "1814020000").put("Udid", "x").put("AppId", "1001"));
        // Opened as a list row opens it; without my menu the menu rows carry review buttons.
        Intent intent = POIDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 501).putExtra("poi_my_menu", false);
        detail = Robolectric.buildActivity(POIDetailActivity.class, intent).setup().get();
    }

    private ViewGroup writtenReviews() {
        return (ViewGroup) detail.findViewById(R.id.profile_written_review_container);
    }

    private Fragment dialog() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return detail.getSupportFragmentManager().getFragments().get(detail.getSupportFragmentManager().getFragments().size() - 1);
    }

    @Test
    public void detailShowsTheMenuAndTheStoredAndFetchedReviews() throws Exception {
        RetailTestSupport.await(() -> writtenReviews().getChildCount() == 2);
        ViewGroup menu = (ViewGroup) detail.findViewById(R.id.profile_menu_container);
        assertEquals(3, menu.getChildCount()); // two items and the separator between them
    }

    @Test
    public void aStoredReviewWithNoTitleIsShownWithoutOne() throws Exception {
        String pkg = "{\"Package\":[{\"VendorReviews\":[{\"ReviewId\":2,\"VendorId\":501,\"Rating\":2,\"ReviewText\":\"Slow.\"}]}]}";
        ModelCore.getInstance().update(new ByteArrayInputStream(pkg.getBytes(StandardCharsets.UTF_8)), DatabaseManager.getActiveAppDatabase(), false);
        detail = Robolectric.buildActivity(POIDetailActivity.class, detail.getIntent()).setup().get();
        RetailTestSupport.await(() -> writtenReviews().getChildCount() == 3);
        assertEquals(View.GONE, writtenReviews().getChildAt(2).findViewById(R.id.reviewed_title).getVisibility());
    }

    @Test
    public void detailShowsItsPoiAgainAfterARotation() throws Exception {
        detail = Robolectric.buildActivity(POIDetailActivity.class, detail.getIntent()).setup().recreate().get();
        assertEquals(3, ((ViewGroup) detail.findViewById(R.id.profile_menu_container)).getChildCount());
    }

    @Test
    public void menuItemReviewIsPostedAndKeptLocally() throws Exception {
        ViewGroup menu = (ViewGroup) detail.findViewById(R.id.profile_menu_container);
        menu.getChildAt(0).findViewById(R.id.poi_detail_menu_review_btn).performClick();
        View review = dialog().getView();
        review.findViewById(R.id.rating_submit).performClick();
        assertEquals(View.VISIBLE, review.findViewById(R.id.no_rating).getVisibility());

        review.findViewById(R.id.rate3).performClick();
        ((EditText) review.findViewById(R.id.write_review)).setText("Crunchy");
        review.findViewById(R.id.rating_submit).performClick();
        RetailTestSupport.await(() -> routes.mapPinReviews.size() == 2);
        JSONObject posted = routes.mapPinReviews.get(1);
        assertEquals(7001, posted.getInt("MenuItemID"));
        assertEquals("3", posted.getString("Rating"));
        assertEquals("Crunchy", posted.getString("ReviewText"));
        assertEquals(3, new MapPinSave(7001).getKeyAdd2Int());
        RetailTestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(detail.getString(R.string.toast_200_review), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void poiReviewKeepsLettersOutsideLatin1() throws Exception {
        detail.findViewById(R.id.artist_detail_review_website_container).performClick();
        View review = dialog().getView();
        review.findViewById(R.id.rate4).performClick();
        ((EditText) review.findViewById(R.id.review_title)).setText("Świetne");
        ((EditText) review.findViewById(R.id.write_review)).setText("Dobre ceny → polecam");
        review.findViewById(R.id.rating_submit).performClick();
        RetailTestSupport.await(() -> routes.mapPinReviews.size() == 2);
        assertEquals("Świetne", routes.mapPinReviews.get(1).getString("ReviewTitle"));
        assertEquals("Dobre ceny → polecam", routes.mapPinReviews.get(1).getString("ReviewText"));
    }

    @Test
    public void refusedPoiReviewKeepsTheDialogOpenWithTheError() throws Exception {
        detail.findViewById(R.id.artist_detail_review_website_container).performClick();
        ReviewPOIDialogFragment dialog = (ReviewPOIDialogFragment) dialog();
        dialog.getView().findViewById(R.id.rate4).performClick();
        ((EditText) dialog.getView().findViewById(R.id.review_title)).setText("Great");
        StandInServer.removeRoute(routes);
        dialog.getView().findViewById(R.id.rating_submit).performClick();
        RetailTestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(detail.getString(R.string.toast_400), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());

        StandInServer.addRoute(routes);
        dialog.getView().findViewById(R.id.rating_submit).performClick();
        dialog.dismiss(); // the user leaves the dialog while the post runs
        detail.getSupportFragmentManager().executePendingTransactions();
        RetailTestSupport.await(() -> routes.mapPinReviews.size() == 2);
        assertEquals("501", routes.mapPinReviews.get(1).getString("MapPinId"));
        assertEquals("Great", routes.mapPinReviews.get(1).getString("ReviewTitle"));
        RetailTestSupport.await(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareSendsTheShortenedPoiLink() throws Exception {
        shadowOf(detail).clickMenuItem(R.id.menu_share);
        RetailTestSupport.await(() -> !routes.shortened.isEmpty());
        assertTrue(routes.shortened.get(0).contains("MapPinId"));
        RetailTestSupport.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Taco Stand"));
    }
}
