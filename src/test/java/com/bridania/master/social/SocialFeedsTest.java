package com.bridania.master.social;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.sharing.SharingTestSupport;
import com.bridania.master.social.base.SocialSpinnerFragment;
import com.bridania.master.social.news.NewsFragment;
import com.bridania.master.social.news.facebook.FacebookNewsFragment;
import com.google.gson.JsonParser;
import com.zalrevel.access.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.SocialRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The news and social spinner pages: feed pages chosen by prefs, the Facebook page feed, the curated tweets, posting. */
@RunWith(RobolectricTestRunner.class)
public class SocialFeedsTest {

    private SocialRoutes routes;

    @Before
    public void setUp() throws Exception {
        routes = SharingTestSupport.setUp();
        PrefsRegistry.getSocialPrefs().setFacebookPageId("lakesidefest");
    }

    @After
    public void tearDown() throws Exception {
        SharingTestSupport.tearDown();
    }

    private static List<String> pages(SocialSpinnerFragment spinner) {
        List<String> titles = new ArrayList<>();
        for (SocialSpinnerFragment.PageItem page : spinner.createPages()) titles.add(page.getTitle().toString());
        return titles;
    }

    /** The spinner's page of that class, once shown. */
    static Fragment child(SocialSpinnerFragment spinner, Class<?> type) {
        for (Fragment fragment : spinner.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) return fragment;
        }
        return null;
    }

    private static Fragment page(SocialSpinnerFragment spinner, String title, Class<?> type) throws Exception {
        for (SocialSpinnerFragment.PageItem page : spinner.createPages()) {
            if (page.getTitle().toString().equals(title)) spinner.selectPage(page);
        }
        final Fragment[] shown = new Fragment[1];
        SharingTestSupport.await(() -> (shown[0] = child(spinner, type)) != null);
        return shown[0];
    }

    @Test
    public void facebookPageShowsConnectFirstThenThePageWithoutALogin() throws Exception {
        NewsAndSocialTabActivity tabs = NewsAndSocialTest.open("onClickNews", NewsAndSocialTabActivity.class, null);
        NewsFragment news = (NewsFragment) tabs.pagerAdapter.getItem(1);
        assertEquals(java.util.Arrays.asList("Official News", "Facebook"), pages(news));

        FacebookNewsFragment facebook = (FacebookNewsFragment) page(news, "Facebook", FacebookNewsFragment.class);
        View connect = facebook.getView().findViewById(R.id.connect_Button);
        assertNotNull(connect);
        connect.performClick();
        assertEquals("com.facebook.FacebookActivity", shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

        tabs = NewsAndSocialTest.open("onClickNews", NewsAndSocialTabActivity.class, null);
        PrefsRegistry.getConfig().markSplashSeen();
        facebook = (FacebookNewsFragment) page((NewsFragment) tabs.pagerAdapter.getItem(1), "Facebook", FacebookNewsFragment.class);
        WebView web = facebook.getView().findViewById(R.id.webview);
        assertEquals("http://www.facebook.com/lakesidefest", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void instagramPageShowsTheConfiguredPage() throws Exception {
        PrefsRegistry.getSocialPrefs().setInstagramNewsUrl("http://localhost:18080/instagram/lakeside");
        NewsAndSocialTabActivity tabs = NewsAndSocialTest.open("onClickNews", NewsAndSocialTabActivity.class, null);
        NewsFragment news = (NewsFragment) tabs.pagerAdapter.getItem(1);
        assertEquals(java.util.Arrays.asList("Official News", "Facebook", "Instagram"), pages(news));
        Fragment instagram = page(news, "Instagram", com.bridania.master.social.instagram.InstagramNewsWebFragment.class);
        WebView web = instagram.getView().findViewById(R.id.webview);
        assertEquals("http://localhost:18080/instagram/lakeside", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void curatedTweetsComeFromTheFeedAndAnEmptyFeedSaysSo() throws Exception {
        SharingTestSupport.setAccountPref("AP_SHOW_MASS_RELEVANCE_IN_SOCIAL", true);
        for (boolean withTweets : new boolean[]{false, true}) {
            if (withTweets) {
                routes.tweets.add(JsonParser.parseString("{\"text\":\"Main stage is live\",\"id\":11,\"id_str\":\"11\","
                        + "\"created_at\":\"Sat Jun 05 20:00:00 +0000 2027\",\"truncated\":false,\"source\":\"web\",\"entities\":{},"
                        + "\"user\":{\"id\":5,\"id_str\":\"5\",\"name\":\"Lakeside\",\"screen_name\":\"lakeside\",\"location\":\"\","
                        + "\"url\":\"\",\"profile_use_background_image\":false,\"profile_image_url\":\"\"}}"));
            }
            NewsAndSocialTabActivity tabs = NewsAndSocialTest.open("onClickSocial", NewsAndSocialTabActivity.class, null);
            SocialFragment social = (SocialFragment) tabs.pagerAdapter.getItem(2);
            assertEquals(java.util.Arrays.asList("Tweets"), pages(social));
            MassRelevanceFragment tweets = (MassRelevanceFragment) page(social, "Tweets", MassRelevanceFragment.class);
            View noTweets = tweets.getView().findViewById(R.id.no_tweets);
            SharingTestSupport.await(() -> tweets.getListAdapter() != null || noTweets.getVisibility() == View.VISIBLE);
            if (withTweets) {
                ListView list = tweets.getListView();
                assertEquals(1, tweets.getListAdapter().getCount());
                assertEquals("Main stage is live", ((android.widget.TextView) tweets.getListAdapter().getView(0, null, list)
                        .findViewById(android.R.id.text2)).getText().toString());
            } else {
                assertEquals(View.VISIBLE, noTweets.getVisibility());
            }
        }
    }

    @Test
    public void aRotationKeepsOneFragmentPerPage() throws Exception {
        SharingTestSupport.setAccountPref("AP_SHOW_MASS_RELEVANCE_IN_SOCIAL", true);
        Intent intent = AppStart.clickMenu(SharingTestSupport.firstScreen(), "onClickSocial", null);
        ActivityController<NewsAndSocialTabActivity> controller = Robolectric.buildActivity(NewsAndSocialTabActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int shown = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof SocialFragment)) continue;
            for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                if (page instanceof MassRelevanceFragment) shown++;
            }
        }
        assertEquals(1, shown);
    }

    @Test
    public void postDialogTweetsTheFestivalHandleAndHashtag() throws Exception {
        NewsAndSocialTabActivity tabs = NewsAndSocialTest.open("onClickSocial", NewsAndSocialTabActivity.class, null);
        SocialFragment social = (SocialFragment) tabs.pagerAdapter.getItem(2);
        social.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(com.bridania.master.R.id.menu_post));
        shadowOf(Looper.getMainLooper()).idle();
        PostDialogFragment post = (PostDialogFragment) social.getFragmentManager().findFragmentByTag(SocialSpinnerFragment.TAG);
        post.getView().findViewById(R.id.post_dialog_twitter_btn).performClick();
        Intent tweet = shadowOf(tabs).getNextStartedActivity();
        assertEquals("https://twitter.com/intent/tweet?text=%40lakeside%20%23lakeside%20", tweet.getDataString());
    }
}
