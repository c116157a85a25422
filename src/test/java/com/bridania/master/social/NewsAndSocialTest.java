package com.bridania.master.social;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.sharing.SharingTestSupport;
import com.bridania.master.social.faq.FaqActivity;
import com.bridania.master.social.faq.FaqDetailsActivity;
import com.bridania.master.social.faq.FaqDetailsFragment;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.social.news.NewsFragment;
import com.bridania.master.social.news.NewsLetterFragment;
import com.bridania.master.social.news.NotificationsFragment;
import com.bridania.master.social.news.OfficialNewsFragment;
import com.bridania.master.timeline.TimelineActivity;
import com.bridania.master.timeline.TimelineSetupFragment;
import com.bridania.master.timeline.TimelineWebViewFragment;
import com.zalrevel.access.AppStart;

import android.content.ContentValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.SocialRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The News & social tabs as the menu opens them, the news and notification lists, push detail, newsletter, FAQ, live story. */
@RunWith(RobolectricTestRunner.class)
public class NewsAndSocialTest {

    private SocialRoutes routes;

    @Before
    public void setUp() throws Exception {
        routes = SharingTestSupport.setUp();
    }

    @After
    public void tearDown() throws Exception {
        SharingTestSupport.tearDown();
    }

    /** Taps the menu item (onClick handler, tag where given) of the screen the app lands on, and opens the screen it starts. */
    static <T extends android.app.Activity> T open(String handler, Class<T> expected, String tag) throws Exception {
        Intent intent = AppStart.clickMenu(SharingTestSupport.firstScreen(), handler, tag);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static List<String> titles(NewsAndSocialTabActivity tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.pagerAdapter.getCount(); i++) titles.add(tabs.pagerAdapter.getPageTitle(i).toString());
        return titles;
    }

    private static String rowText(ListView list, int position, int id) {
        View row = ((android.widget.ListAdapter) list.getTag()).getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void newsMenuOpensTabsChosenByPrefs() throws Exception {
        NewsAndSocialTabActivity tabs = open("onClickNews", NewsAndSocialTabActivity.class, null);
        assertEquals(java.util.Arrays.asList("Notifications", "News", "Social", "FAQ"), titles(tabs));
        assertTrue(tabs.pagerAdapter.getItem(1) instanceof NewsFragment);

        SharingTestSupport.setAccountPref("AP_PREF_040", true);
        NewsAndSocialTabActivity social = open("onClickSocial", NewsAndSocialTabActivity.class, null);
        assertEquals("Newsletter", titles(social).get(1));
        assertEquals("SOCIAL", social.getIntent().getStringExtra("selected_tab"));
    }

    @Test
    public void officialNewsListsTheNewsFeedAndMarksReadItems() throws Exception {
        NewsAndSocialTabActivity tabs = open("onClickNews", NewsAndSocialTabActivity.class, null);
        NewsFragment news = (NewsFragment) tabs.pagerAdapter.getItem(1);
        final Fragment[] official = new Fragment[1];
        SharingTestSupport.await(() -> (official[0] = SocialFeedsTest.child(news, OfficialNewsFragment.class)) != null
                && ((OfficialNewsFragment) official[0]).getListAdapter() != null);
        ListView list = ((OfficialNewsFragment) official[0]).getListView();
        list.setTag(((OfficialNewsFragment) official[0]).getListAdapter());
        assertEquals(2, ((OfficialNewsFragment) official[0]).getListAdapter().getCount());
        assertEquals("Gates open at noon", rowText(list, 0, R.id.news_item_title));

        list.performItemClick(list.getChildAt(1), 1, 301);
        Intent detail = shadowOf(tabs).getNextStartedActivity();
        assertEquals(301, detail.getLongExtra("OpenNewsItemById", 0));
        View row = ((OfficialNewsFragment) official[0]).getListAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.news_read).getVisibility());
    }

    @Test
    public void notificationsShowTheirKind() throws Exception {
        for (long[] row : new long[][]{{401, 1001}, {402, -1}}) {
            ContentValues values = new ContentValues();
            values.put("NewsId", row[0]);
            values.put("NewsTitle", "Alert " + row[0]);
            values.put("NewsText", "Text " + row[0]);
            values.put("CreatedDate", 1813960000 + row[0]);
            values.put("FeedId", row[1]);
            DatabaseManager.getActiveAppDatabase().insertRow("News", values);
        }
        NewsAndSocialTabActivity tabs = open("onClickNotificationsTab", NewsAndSocialTabActivity.class, null);
        NotificationsFragment notifications = (NotificationsFragment) tabs.pagerAdapter.getItem(0);
        SharingTestSupport.await(() -> notifications.getListAdapter() != null);
        ListView list = notifications.getListView();
        list.setTag(notifications.getListAdapter());
        List<String> kinds = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) kinds.add(rowText(list, i, R.id.notifications_title));
        assertEquals(java.util.Arrays.asList("EXPERIENCE NOTIFICATION", "ON-SITE ALERT", "PUSH NOTIFICATION"), kinds);

        // A notification that comes while the user is on a far tab is listed when the tab's view is made again.
        android.support.v4.view.ViewPager pager = tabs.findViewById(R.id.pager);
        pager.setCurrentItem(3, false);
        SharingTestSupport.await(() -> notifications.getView() == null);
        ContentValues later = new ContentValues();
        later.put("NewsId", 403);
        later.put("NewsTitle", "Alert 403");
        later.put("NewsText", "Text 403");
        later.put("FeedId", -1);
        DatabaseManager.getActiveAppDatabase().insertRow("News", later);
        pager.setCurrentItem(0, false);
        SharingTestSupport.await(() -> notifications.getListAdapter().getCount() == 4);
    }

    @Test
    public void pushNotificationWithoutNewsRowShowsItsMessage() {
        Intent push = NewsDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 7, 1813970000L, "Doors open", false);
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, push).setup().get();
        WebView web = detail.findViewById(R.id.news_detail_webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Doors open"));
    }

    @Test
    public void newsletterSignUpPostsAndErrorsKeepTheForm() throws Exception {
        SharingTestSupport.setAccountPref("AP_PREF_040", true);
        NewsAndSocialTabActivity tabs = open("onClickNews", NewsAndSocialTabActivity.class, null);
        tabs.selectPage(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View page = tabs.pagerAdapter.getItem(1).getView();
        String[][] fields = {{"Ann", "Lee", "ann.example", "ann.example", "75001"}, {"Ann", "Lee", "ann@example.org", "ann@example.org", "75001"}};
        int[] ids = {R.id.newsletter_first_name, R.id.newsletter_last_name, R.id.newsletter_email,
                R.id.newsletter_email_confirm, R.id.newsletter_zip};
        ViewFlipper flipper = page.findViewById(R.id.newsletter_view_flipper);
        for (String[] values : fields) {
            for (int i = 0; i < ids.length; i++) ((EditText) page.findViewById(ids[i])).setText(values[i]);
            ((Button) page.findViewById(R.id.newsletter_submit_btn)).performClick();
            final int posted = java.util.Arrays.asList(fields).indexOf(values);
            SharingTestSupport.await(() -> {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return posted == 0 ? SharingTestSupport.served("/api/Newsletter.svc/signup") == 1 : flipper.getDisplayedChild() == 1;
            });
            if (posted == 0) {
                Thread.sleep(300);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                assertEquals(0, flipper.getDisplayedChild());
                assertFalse(PrefsRegistry.getAccountPrefs().isInfoDialogShown());
            }
        }
        assertEquals("ann@example.org", routes.signups.get(0).get("Email").getAsString());
        assertTrue(PrefsRegistry.getAccountPrefs().isInfoDialogShown());
    }

    @Test
    public void tabsShowWhenTheirSortOrdersHaveAGap() throws Exception {
        SharingTestSupport.setAccountPref("AP_INCLUDE_NOTIFICATIONS", false);
        NewsAndSocialTabActivity tabs = open("onClickNews", NewsAndSocialTabActivity.class, null);
        assertEquals(java.util.Arrays.asList("News", "Social", "FAQ"), titles(tabs));
    }

    @Test
    public void newsletterFormCanBeSubmittedAgainAfterARotation() throws Exception {
        SharingTestSupport.setAccountPref("AP_PREF_040", true);
        Intent intent = AppStart.clickMenu(SharingTestSupport.firstScreen(), "onClickNews", null);
        ActivityController<NewsAndSocialTabActivity> controller =
                Robolectric.buildActivity(NewsAndSocialTabActivity.class, intent).setup();
        controller.get().selectPage(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View page = null;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewsLetterFragment) page = fragment.getView();
        }
        String[] values = {"Ann", "Lee", "ann@example.org", "ann@example.org", "75001"};
        int[] ids = {R.id.newsletter_first_name, R.id.newsletter_last_name, R.id.newsletter_email,
                R.id.newsletter_email_confirm, R.id.newsletter_zip};
        for (int i = 0; i < ids.length; i++) ((EditText) page.findViewById(ids[i])).setText(values[i]);
        assertTrue(page.findViewById(R.id.newsletter_submit_btn).isEnabled());
    }

    @Test
    public void faqMenuOpensCategoriesAndASingleQuestionOpensItsDetails() throws Exception {
        FaqActivity faq = open("onClickFaq", FaqActivity.class, null);
        final ListView[] list = new ListView[1];
        SharingTestSupport.await(() -> {
            Fragment categories = faq.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            list[0] = categories.getView().findViewById(android.R.id.list);
            return list[0].getAdapter() != null && list[0].getAdapter().getCount() == 2;
        });
        list[0].performItemClick(null, 0, 0);
        Intent details = shadowOf(faq).getNextStartedActivity();
        assertEquals(FaqDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(2, details.getIntExtra("screen", 0));
        assertEquals(1, details.getLongExtra("id", 0));
    }

    @Test
    public void faqDetailsSurviveARotation() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaqDetailsActivity.class)
                .putExtra("id", 1L).putExtra("title", "Can I re-enter?").putExtra("screen", 2);
        ActivityController<FaqDetailsActivity> controller =
                Robolectric.buildActivity(FaqDetailsActivity.class, intent).setup();
        controller.recreate();
        List<Fragment> shown = new ArrayList<>(controller.get().getSupportFragmentManager().getFragments());
        shown.removeIf(fragment -> !(fragment instanceof FaqDetailsFragment));
        assertEquals(1, shown.size());
        WebView web = controller.get().findViewById(R.id.faq_detail_webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("wristband"));
    }

    @Test
    public void liveStoryShowsSetupUntilOptedIn() throws Exception {
        TimelineActivity timeline = open("onClickClass", TimelineActivity.class, TimelineActivity.class.getName());
        assertTrue(timeline.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TimelineSetupFragment);

        PrefsRegistry.getAccountPrefs().setTimelineOptedIn(true);
        PrefsRegistry.getAccountPrefs().setTimelineEnabled(true);
        timeline = open("onClickClass", TimelineActivity.class, TimelineActivity.class.getName());
        assertTrue(timeline.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TimelineWebViewFragment);
    }

    @Test
    public void liveStoryRetryShowsThePageAgainAndBluetoothTapDoesNotBlock() throws Exception {
        PrefsRegistry.getAccountPrefs().setTimelineOptedIn(true);
        PrefsRegistry.getAccountPrefs().setTimelineEnabled(true);
        TimelineActivity timeline = open("onClickClass", TimelineActivity.class, TimelineActivity.class.getName());
        WebView web = timeline.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", shadowOf(web).getLastLoadedUrl());
        timeline.findViewById(R.id.retry_btn).performClick();
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());

        // the Bluetooth tap waits for the switch-on without blocking the screen
        View panel = timeline.findViewById(R.id.bluetooth_layout);
        panel.performClick();
        // Bluetooth is still switching on, and comes on a second later.
        org.robolectric.shadows.ShadowBluetoothAdapter bluetooth = shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter());
        bluetooth.setEnabled(false);
        java.util.concurrent.CompletableFuture.runAsync(() -> bluetooth.setEnabled(true),
                java.util.concurrent.CompletableFuture.delayedExecutor(1, java.util.concurrent.TimeUnit.SECONDS));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(View.VISIBLE, panel.getVisibility());
        SharingTestSupport.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return panel.getVisibility() == View.GONE;
        });
    }

    @Test
    public void liveStorySignInWithFacebookFetchesTheShareCodeAndShowsTheStory() throws Exception {
        SharingTestSupport.logIn();
        TimelineActivity timeline = open("onClickClass", TimelineActivity.class, TimelineActivity.class.getName());
        timeline.findViewById(R.id.facebook_login_btn).performClick();
        SharingTestSupport.await(() -> timeline.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TimelineWebViewFragment
                || org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertTrue(timeline.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TimelineWebViewFragment);
        assertEquals(8, PrefsRegistry.getAppPrefs().getUserToken().length());
        assertTrue(PrefsRegistry.getAccountPrefs().isTimelineOptedIn());
    }
}
