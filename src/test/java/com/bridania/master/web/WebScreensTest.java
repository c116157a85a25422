package com.bridania.master.web;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.general.NothingHereYetActivity;
import com.zalrevel.access.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser the menu's web and ticket items open, and what its web view does with the links it is handed. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private BaseActivity menu;

    @Before
    public void setUp() throws Exception {
        AppStart.resetProcess();
        AppStart.host();
        menu = (BaseActivity) AppStart.toFirstScreen();
    }

    private static WebActivity open(Intent intent) {
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static WebView webView(WebActivity web) {
        return (WebView) web.findViewById(R.id.default_webview);
    }

    @Test
    public void webItemOpensItsPageWithZoomAndBackLeavesIt() {
        WebActivity web = open(AppStart.clickMenu(menu, "onClickWeb", null));

        assertEquals("Rules", web.getTitle());
        assertEquals("file:///android_asset/TabActivities/1001/rules.html", shadowOf(webView(web)).getLastLoadedUrl());
        assertTrue(webView(web).getSettings().getBuiltInZoomControls());
        web.onBackPressed();
        assertTrue(web.isFinishing());

        // An item without a link shows the empty-content screen.
        View item = AppStart.menuItem(menu, "onClickWeb", null);
        item.setTag("");
        item.performClick();
        assertEquals(NothingHereYetActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ticketsOpenTheTicketPageUnderItsOwnTitle() {
        WebActivity web = open(AppStart.clickMenu(menu, "onClickTickets", null));

        assertEquals("http://localhost:18080/tickets", shadowOf(webView(web)).getLastLoadedUrl());
        assertFalse(webView(web).getSettings().getBuiltInZoomControls());
        // The page's own title replaces only an empty one.
        shadowOf(webView(web)).getWebChromeClient().onReceivedTitle(webView(web), "Box office");
        assertEquals("Tickets", web.getTitle());
        WebActivity untitled = open(WebActivity.createIntent(menu, "http://localhost:18080/tickets", ""));
        shadowOf(webView(untitled)).getWebChromeClient().onReceivedTitle(webView(untitled), "Box office");
        assertEquals("Box office", untitled.getTitle());
    }

    @Test
    public void storeAndAppLinksGoToTheSystemAndOtherLinksStayInTheView() {
        WebActivity web = open(WebActivity.createIntent(menu, "http://localhost:18080/info", "Info"));
        WebView view = webView(web);
        WebViewClient client = shadowOf(view).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=com.example.app"));
        Intent store = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.app", store.getDataString());

        // An intent: link goes to an app that handles it, chosen by the system; with none, its fallback page loads.
        ComponentName scanner = new ComponentName("com.example.scanner", "com.example.scanner.ScanActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("zxing");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(scanner, filter);
        String fallback = ";S.browser_fallback_url=http%3A%2F%2Flocalhost%3A18080%2Fget-the-app;end";
        assertTrue(client.shouldOverrideUrlLoading(view, "intent://scan/#Intent;scheme=zxing;action=android.intent.action.VIEW" + fallback));
        Intent app = shadowOf(web).getNextStartedActivity();
        assertEquals("zxing://scan/", app.getDataString());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(app.getComponent());
        assertTrue(client.shouldOverrideUrlLoading(view, "intent://scan/#Intent;scheme=unknownapp;action=android.intent.action.VIEW" + fallback));
        assertNull(shadowOf(web).getNextStartedActivity());
        assertEquals("http://localhost:18080/get-the-app", shadowOf(view).getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:info@festival.example"));
        assertEquals("mailto:info@festival.example", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void storeLinkWithoutAStoreAppStaysOnThePage() {
        WebActivity web = open(WebActivity.createIntent(menu, "http://localhost:18080/info", "Info"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(webView(web)).getWebViewClient().shouldOverrideUrlLoading(webView(web), "market://details?id=com.example.app"));
    }

    @Test
    public void backFirstClosesAFullScreenVideo() {
        WebActivity web = open(WebActivity.createIntent(menu, "http://localhost:18080/media", "Media"));
        shadowOf(webView(web)).getWebChromeClient().onShowCustomView(new View(web), () -> { });
        assertEquals(View.GONE, webView(web).getVisibility());
        web.onBackPressed();
        assertFalse(web.isFinishing());
        assertEquals(View.VISIBLE, webView(web).getVisibility());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void videoPagesOpenTheVideoAppAndFailedOrUntrustedLoadsStop() {
        WebActivity web = open(WebActivity.createIntent(menu, "http://localhost:18080/media", "Media"));
        WebView view = webView(web);
        WebViewClient client = shadowOf(view).getWebViewClient();

        client.onLoadResource(view, "https://m.youtube.com/watch?t=5&v=abc123");
        Intent video = shadowOf(web).getNextStartedActivity();
        assertEquals("vnd.youtube:abc123", video.getDataString());
        assertEquals("abc123", video.getStringExtra("VIDEO_ID"));
        client.onLoadResource(view, "https://m.youtube.com/results?v=abc123");
        assertNull(shadowOf(web).getNextStartedActivity());

        client.onReceivedError(view, -2, "host lookup", "http://localhost:18080/media");
        assertEquals("The page could not be loaded.", ShadowToast.getTextOfLatestToast());

        final boolean[] cancelled = {false};
        client.onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }
}
