package com.bridania.master.social;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.sharing.SharingTestSupport;
import com.bridania.master.social.base.SocialSpinnerFragment;
import com.bridania.master.social.news.NewsFragment;
import com.bridania.master.social.news.twitter.TwitterNewsFragment;
import com.bridania.master.social.news.twitter.TwitterSocialFragment;
import com.bridania.master.web.WebFragment;
import com.bridania.master.facebook.FacebookAccount;
import com.bridania.master.lineup.schedule.v2.MyScheduleSharingFriendActivity;
import com.bridania.master.settings.SettingsFragment;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.social.news.facebook.FacebookNewsFragment;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphRequestBatch;
import com.facebook.internal.ServerProtocol;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.SocialRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Twitter timelines and the social spinner as News & social opens them; Facebook login and its Graph calls. */
@RunWith(RobolectricTestRunner.class)
public class TwitterFacebookTest {

    private SocialRoutes routes;

    @Before
    public void setUp() throws Exception {
        routes = SharingTestSupport.setUp();
    }

    @After
    public void tearDown() throws Exception {
        SharingTestSupport.tearDown();
    }

    /**
     * The Facebook SDK reads the Graph API at https://graph.facebook.com and puts each connection in chunked streaming
     * mode, which the JVM's HttpURLConnection (unlike Android's) refuses for a GET before sending it. So the SDK's own
     * executor hook takes each Graph task and runs it again through the SDK's GraphRequestAsyncTask, on a connection to
     * the same path and query of the stand-in server's Graph host; every other task runs as usual.
     */
    private void serveGraph() {
        routes.userIdByToken.put(SharingTestSupport.TOKEN, SharingTestSupport.ME);
        FacebookSdk.setExecutor(task -> {
            try {
                java.lang.reflect.Field outer = task.getClass().getDeclaredField("this$0");
                outer.setAccessible(true);
                if (outer.get(task) instanceof GraphRequestAsyncTask) {
                    Method requests = GraphRequestAsyncTask.class.getDeclaredMethod("getRequests");
                    requests.setAccessible(true);
                    GraphRequestBatch batch = (GraphRequestBatch) requests.invoke(outer.get(task));
                    String url = GraphRequest.toHttpConnection(batch).getURL().toString()
                            .replace(ServerProtocol.getGraphUrlBase(), StandInServer.BASE_URL + "/graph");
                    new GraphRequestAsyncTask((HttpURLConnection) new URL(url).openConnection(), batch)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return;
                }
            } catch (ReflectiveOperationException | IOException notAGraphTask) {
                // runs as usual below
            }
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
    }

    private void tweet(long id, String screenName, String text) {
        routes.statuses.add(JsonParser.parseString("{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"text\":\"" + text
                + "\",\"user\":{\"id\":9,\"name\":\"" + screenName + "\",\"screen_name\":\"" + screenName + "\"}}"));
    }

    /** The spinner's page of that title once shown, and the titles of all its pages. */
    private static Fragment page(SocialSpinnerFragment spinner, String title, Class<?> type, List<String> titles) throws Exception {
        for (SocialSpinnerFragment.PageItem page : spinner.createPages()) {
            titles.add(page.getTitle().toString());
            if (page.getTitle().toString().equals(title)) spinner.selectPage(page);
        }
        final Fragment[] shown = new Fragment[1];
        SharingTestSupport.await(() -> (shown[0] = SocialFeedsTest.child(spinner, type)) != null);
        return shown[0];
    }

    /** The texts of the timeline's rows once it has loaded that many. */
    private static List<String> rows(android.support.v4.app.ListFragment timeline, int count) throws Exception {
        SharingTestSupport.await(() -> timeline.getListAdapter().getCount() == count);
        ListAdapter adapter = timeline.getListAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            texts.add(((TextView) adapter.getView(i, null, timeline.getListView()).findViewById(android.R.id.text2)).getText().toString());
        }
        return texts;
    }

    @Test
    public void newsTwitterPageListsTheScreenNamesTweetsAndALikeWithoutSignInOpensTwitterLogin() throws Exception {
        PrefsRegistry.getSocialPrefs().setPref003("lakeside");
        tweet(2, "lakeside", "Gates open at noon");
        tweet(3, "otherfest", "Not ours");
        NewsAndSocialTabActivity tabs = NewsAndSocialTest.open("onClickNews", NewsAndSocialTabActivity.class, null);
        List<String> titles = new ArrayList<>();
        TwitterNewsFragment twitter = (TwitterNewsFragment) page((NewsFragment) tabs.pagerAdapter.getItem(1), "Twitter", TwitterNewsFragment.class, titles);
        assertEquals(Arrays.asList("Official News", "Twitter"), titles);
        assertEquals(Arrays.asList("Gates open at noon"), rows(twitter, 1));

        twitter.getListAdapter().getView(0, null, twitter.getListView()).performLongClick();
        Intent login = shadowOf(tabs).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(2, login.getIntExtra(SettingsActivity.EXTRA_AUTO_LOGIN_TYPE, 0));
    }

    @Test
    public void socialTwitterPageSearchesTheHashtagAndAFailedRefreshSaysSo() throws Exception {
        SharingTestSupport.setAccountPref("AP_SHOW_TWITTER_IN_SOCIAL", true);
        tweet(4, "fan", "Sunset set #Lakeside");
        tweet(5, "fan", "Lunch");
        NewsAndSocialTabActivity tabs = NewsAndSocialTest.open("onClickSocial", NewsAndSocialTabActivity.class, null);
        TwitterSocialFragment twitter = (TwitterSocialFragment) page((SocialFragment) tabs.pagerAdapter.getItem(2), "Twitter",
                TwitterSocialFragment.class, new ArrayList<>());
        assertEquals(Arrays.asList("Sunset set #Lakeside"), rows(twitter, 1));

        StandInServer.removeRoute(routes);
        SwipeRefreshLayout refresh = twitter.getView().findViewById(R.id.swipe_refresh_layout);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        SharingTestSupport.await(() -> !refresh.isRefreshing());
        assertEquals("Could not refresh the feed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void socialSpinnerOrdersItsPagesAndTheTwitterWebPageWinsOverTheTimeline() throws Exception {
        SharingTestSupport.setAccountPref("AP_SHOW_TWITTER_IN_SOCIAL", true);
        SharingTestSupport.setAccountPref("AP_SHOW_MASS_RELEVANCE_IN_SOCIAL", true);
        PrefsRegistry.getSocialPrefs().setTwitterSocialUrl("http://localhost:18080/twitter/web/lakeside");
        PrefsRegistry.getSocialPrefs().setInstagramSocialUrl("http://localhost:18080/instagram/lakeside");
        NewsAndSocialTabActivity tabs = NewsAndSocialTest.open("onClickSocial", NewsAndSocialTabActivity.class, null);
        List<String> titles = new ArrayList<>();
        Fragment twitter = page((SocialFragment) tabs.pagerAdapter.getItem(2), "Twitter", WebFragment.class, titles);
        assertEquals(Arrays.asList("Instagram", "Twitter", "Tweets"), titles);
        WebView web = twitter.getView().findViewById(R.id.default_webview);
        assertEquals("http://localhost:18080/twitter/web/lakeside", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void facebookLoginResultStoresTheProfileIdAndFetchesItsEmail() throws Exception {
        serveGraph();
        routes.graphObjects.put(SharingTestSupport.ME, JsonParser.parseString(
                "{\"name\":\"Ann Lee\",\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"email\":\"ann@example.org\"}").getAsJsonObject());
        PrefsRegistry.getSocialPrefs().setFacebookPageId("lakesidefest");
        NewsAndSocialTabActivity tabs = NewsAndSocialTest.open("onClickNews", NewsAndSocialTabActivity.class, null);
        Fragment facebook = page((NewsFragment) tabs.pagerAdapter.getItem(1), "Facebook", FacebookNewsFragment.class, new ArrayList<>());
        facebook.getView().findViewById(R.id.connect_Button).performClick();
        ShadowActivity.IntentForResult login = shadowOf(tabs).getNextStartedActivityForResult();

        // The SDK's login screen answers as its LoginFragment does: the request it was given, with the token it got.
        Parcelable request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        AccessToken token = new AccessToken(SharingTestSupport.TOKEN, FacebookSdk.getApplicationId(), SharingTestSupport.ME,
                Arrays.asList("public_profile", "user_friends", "email"), null, null, null, null);
        shadowOf(tabs).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));

        java.lang.reflect.Field email = SettingsFragment.class.getDeclaredField("facebookEmail");
        email.setAccessible(true);
        SharingTestSupport.await(() -> "ann@example.org".equals(email.get(null)));
        assertEquals(SharingTestSupport.ME, PrefsRegistry.getAppPrefs().getFacebookUserId());
    }

    @Test
    public void facebookPageWithASessionListsThePagesPostsFromTheGraphAndLoadsOlderOnesOnLoadMore() throws Exception {
        serveGraph();
        SharingTestSupport.logIn();
        PrefsRegistry.getSocialPrefs().setFacebookPageId("lakesidefest");
        List<com.google.gson.JsonObject> posts = new ArrayList<>();
        for (int i = 1; i <= 26; i++) {
            posts.add(JsonParser.parseString("{\"id\":\"lakesidefest_" + i + "\",\"message\":\"" + (i == 1 ? "Gates open at noon" : "Post " + i) + "\","
                    + "\"from\":{\"name\":\"Lakeside Festival\"},\"created_time\":\"2027-06-05T12:00:00+0000\"}").getAsJsonObject());
        }
        routes.postsByPage.put("lakesidefest", posts);
        NewsAndSocialTabActivity tabs = NewsAndSocialTest.open("onClickNews", NewsAndSocialTabActivity.class, null);
        Fragment facebook = page((NewsFragment) tabs.pagerAdapter.getItem(1), "Facebook", FacebookNewsFragment.class, new ArrayList<>());
        ListView list = facebook.getView().findViewById(android.R.id.list);
        // 25 posts (the Graph's page) and the load-more footer.
        SharingTestSupport.await(() -> list.getAdapter() != null && list.getFooterViewsCount() == 1 && list.getAdapter().getCount() == 26);
        assertEquals("Gates open at noon", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.media_status)).getText().toString());
        list.getAdapter().getView(25, null, list).performClick();
        // the last page has no next link, so the footer goes
        SharingTestSupport.await(() -> list.getFooterViewsCount() == 0 && list.getAdapter().getCount() == 26);
        assertEquals("Post 26", ((TextView) list.getAdapter().getView(25, null, list).findViewById(R.id.media_status)).getText().toString());
    }

    @Test
    public void friendScheduleShowsTheFriendsCoverFromTheGraph() throws Exception {
        serveGraph();
        SharingTestSupport.logIn();
        routes.graphObjects.put("2002", JsonParser.parseString("{\"cover\":{\"source\":\"http://localhost:18080/graph/covers/2002.png\"}}").getAsJsonObject());
        Intent friend = new Intent(RuntimeEnvironment.getApplication(), MyScheduleSharingFriendActivity.class)
                .putExtra("Schedule", new Schedule("2002", new ArrayList<Long>()))
                .putExtra("FacebookAccount", new FacebookAccount("2002", "Bo"));
        Robolectric.buildActivity(MyScheduleSharingFriendActivity.class, friend).setup();
        SharingTestSupport.await(() -> SharingTestSupport.served("/graph/covers/2002.png") == 1);
    }
}
