/*
 * Shows a tabbed discover screen whose tabs are rebuilt on every resume from account preference
 * flags, ordered by configured sort integers. A ViewPager drives a TabLayout, and page swipes
 * scroll a header image and a tab background image in parallax. When the SoundCloud discover flag
 * is set, a PlayerBroadcastManager reports player state. Its callbacks keep currentUrl and
 * currentType in step, toggle the toolbar radio icon and post PlaybackEvent on the default
 * EventBus. Fragment selections arrive as DiscoverSelectedEvent and either reset the player and
 * resolve new tracks or resume play. EventBus registration spans onStart to onStop, and player
 * registration spans onResume to onPause.
 */
package com.bridania.master.discover;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.TabPagerAdapter;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.radio.PlayerBroadcastManager;
import com.bridania.master.radio.Track;
import com.bridania.master.soundcloud.SoundCloudTracks;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.FontResource;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.AspectRatioImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The player callbacks, the radio icon click handler and the EventBus subscriber all read and
 * write currentUrl and currentType, the activity's record of the current playback source.
 */
public class DiscoverMultiActivityV3 extends BaseActivity implements BaseDiscoverFragment.DiscoverHost {

    private static final String TAG = DiscoverMultiActivityV3.class.getSimpleName();

    TabLayout tabLayout;
    LinearLayout imageHeader;
    /**
     * Moved only by scrollTo from the page listener, because its touch listener swallows every
     * touch.
     */
    HorizontalScrollView tabBackgroundScroll;
    /**
     * Its width, less the screen width, is the range the tab background parallax spreads across
     * the pages.
     */
    ImageView scrollableTabImage;
    private Toolbar toolbar;
    ViewPager viewPager;

    private AspectRatioImageView headerImage;
    private ImageView radioIcon;

    /**
     * Both stay null until onResume resolves them from the discover_header style, and
     * applyTabTypefaces dereferences both, so it cannot run before that point.
     */
    private FontResource typeface,selectedTypeface;

    /**
     * The empty string and -1 are the no-playback values that onPlayerDestroyed restores.
     * onMessageEvent calls currentUrl.equals on this field.
     */
    private String currentUrl="";
    private int currentType=-1;

    private TabPagerAdapter adapter;
    /**
     * Pixel width of the display, read once in onCreate. It is the base for the header width and
     * for both parallax calculations.
     */
    int screenWidth;

    /**
     * Stays null when the SoundCloud discover flag is off, which is why onResume and onPause check
     * it before use.
     */
    private PlayerBroadcastManager audioPlayer;

    private ViewPager.OnPageChangeListener pageChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("");

        setContentView(R.layout.discover_tab_activity);

        tabBackgroundScroll = (HorizontalScrollView)findViewById(R.id.tab_background_scroll);
        scrollableTabImage = (ImageView)findViewById(R.id.scrollable_tab_image);
        toolbar = (Toolbar) findViewById(R.id.discover_toolbar);
        tabLayout = (TabLayout) findViewById(R.id.discover_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.discover_view_pager);
        radioIcon = (ImageView) findViewById(R.id.radio_toolbar_icon);

        // The toolbar must be installed as the support action bar first, or getSupportActionBar
        // would have nothing to return here.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Consuming the event leaves programmatic scrollTo calls unaffected, so the page listener
        // can still position this view.
        tabBackgroundScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //prevent user interaction with the scrollView. Viewpager swiping is the only
                //way the group should be moved.
                return true;
            }
        });

        screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Keeps two pages on each side of the current one attached, so neighbouring discover
        // fragments are not torn down during swipes.
        viewPager.setOffscreenPageLimit(2);

        ImageView titleImage = (ImageView) findViewById(R.id.discover_logo);
        ImageLoader.loadImageWithFallback(this, PrefsRegistry.getAccountPrefs().getHomescreenImageUrl(), titleImage, R.drawable.festival_logo);

        // The same flag is read again below for the player, so the icon is only clickable, and the
        // player only created, when the flag is set.
        if(PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_SHOW_SOUNDCLOUD_DISCOVER)) {
            radioIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty string passes this check, so the player activity gets whatever
                    // currentType and currentUrl hold at that moment, -1 and "" if nothing has
                    // been reported.
                    if (null != currentUrl) {
                        Intent gotoAudioPlayer = new Intent(DiscoverMultiActivityV3.this, AudioPlayerActivity.class);
                        Bundle extras = new Bundle();
                        extras.putInt("type", currentType);
                        extras.putString("data", currentUrl);
                        gotoAudioPlayer.putExtras(extras);
                        startActivity(gotoAudioPlayer);
                    }

                }
            });
        }
        else{
            radioIcon.setVisibility(View.GONE);
        }

        if(PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_SHOW_SOUNDCLOUD_DISCOVER)) {
            audioPlayer = new PlayerBroadcastManager(this, new PlayerBroadcastManager.PlayerEventListener() {
                @Override
                public void onPositionChanged(int second) {

                }

                @Override
                public void onTrackUpdated(int trackIndex, String sourceUrl, int sourceType, String title, String creator, String permalink, long secondsDuration, int playerState, boolean showSignOutOption) {
                    // The showSignOutOption flag both controls the radio icon and becomes the
                    // playing field of the posted event, so icon and listeners stay in agreement.
                    currentUrl = sourceUrl;
                    currentType = sourceType;
                    setRadioIconVisible(showSignOutOption);
                    EventBus.getDefault().post(new PlaybackEvent(sourceUrl, showSignOutOption));
                }

                @Override
                public void onPlayerInitialized() {
                    // Starts playback and shows the notification as soon as the player reports it
                    // is ready.
                    audioPlayer.play();
                    audioPlayer.showNotification();
                }

                @Override
                public void onPlayerDestroyed() {
                    // Restores the same values the fields start with, so the next selection in
                    // onMessageEvent counts as new.
                    currentUrl = "";
                    currentType = -1;
                    setRadioIconVisible(false);
                    EventBus.getDefault().post(new PlaybackEvent("", false));
                }

                @Override
                public void onInitializationChecked(boolean initialized, int type, String url, ArrayList<Track> tracks) {
                    // Answer to sendCheckIfInitialized from onResume. A running player's source is
                    // adopted, and a view update is requested from it.
                    if(initialized) {
                        audioPlayer.showNotification();
                        currentUrl = url;
                        currentType = type;
                        audioPlayer.requestPlayerViewUpdate();
                    } else {
                        // currentUrl and currentType are left unchanged here; only the icon and
                        // the posted event report that nothing is playing.
                        setRadioIconVisible(false);
                        EventBus.getDefault().post(new PlaybackEvent("", false));
                    }

                }

                @Override
                public void onPermissionError(String s) {
                }

                @Override
                public void onLoginError() {

                }

                @Override
                public void onResetComplete() {

                }
            });
        }
    }

    /**
     * GONE rather than INVISIBLE, so the icon gives up its space in the toolbar when hidden.
     */
    public void setRadioIconVisible(boolean show){
        if(show){
            radioIcon.setVisibility(View.VISIBLE);
        }
        else{
            radioIcon.setVisibility(View.GONE);
        }
    }


    /**
     * Walks the TabLayout's own view tree: child 0 is taken as the strip, each strip child as a
     * tab holder, and each TextView inside gets its font, caps and padding. The tab whose index
     * equals position gets selectedTypeface and every other tab gets typeface. With four tabs and
     * position 2, only the third tab's text uses the selected font.
     */
    private void applyTabTypefaces(int position){

        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        int n = tabStrip.getChildCount();
        for (int i = 0; i < n; i++) {
            ViewGroup tabHolder = (ViewGroup) tabStrip.getChildAt(i);
            int n2 = tabHolder.getChildCount();

            for (int j = 0; j < n2; j++) {
                View v = tabHolder.getChildAt(j);
                if (v instanceof TextView) {

                    ((TextView)v).setTypeface(typeface.getTypeface(this));

                    // The flag can only switch font padding off; a false value leaves whatever the
                    // TextView already had.
                    if(getResources().getBoolean(R.bool.remove_tab_text_font_padding)) {
                        ((TextView)v).setIncludeFontPadding(false);
                    }
                    if(i==position){
                        ((TextView) v).setTypeface(selectedTypeface.getTypeface(tabHolder.getContext()));
                    }
                    else{
                        ((TextView) v).setTypeface(typeface.getTypeface(tabHolder.getContext()));
                    }

                    ((TextView)v).setAllCaps (getResources().getBoolean(R.bool.discover_tab_text_all_caps));

                    // The integer is applied as raw pixels to left and right only; top and bottom
                    // padding are forced to zero.
                    int padding = getResources().getInteger(R.integer.discover_tab_text_padding);
                    v.setPadding(padding, 0, padding, 0);
                }

            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The reused activity hands the new intent first to notification handling, then to special
        // launch handling.
        AppUtils.handleNotificationIntent(intent, this);
        AppUtils.handleSpecialLaunch(intent, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so onMessageEvent only receives events while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the tab set, the adapter and the page listener are all rebuilt
        // each time the screen returns.
        List<TabPagerAdapter.TabInfo> fragArray = new ArrayList<>();
        AppPreferences preferences = PrefsRegistry.getAccountPrefs();
        // Keyed by sort order, so iteration runs in ascending key order. If two enabled categories
        // share a key, the one checked later replaces the earlier one; with featured and lineup
        // both at 3, only lineup survives. Both branches of each check below store under the same
        // key, so 0 sorts like any other value.
        TreeMap<Integer,TabPagerAdapter.TabInfo> arrangedFrags = new TreeMap<Integer, TabPagerAdapter.TabInfo>();

            // Each block follows one pattern: an enabled flag, a title string used for both
            // TabInfo text arguments, and a category_code extra. Every tab uses
            // BaseDiscoverFragment and differs only in that extra.
            if(preferences.getResBoolean(R.bool.AP_DISCOVER_MOST_SCHEDULED_ENABLED)){
                String key = getString(R.string.discover_most_scheduled);
                Bundle extras = new Bundle();
                extras.putString("category_code", "MOST_SCHEDULED_EVENTS");
                if(getResources().getInteger(R.integer.discover_sort_order_most_scheduled)!= 0){
                    arrangedFrags.put(getResources().getInteger(R.integer.discover_sort_order_most_scheduled), new TabPagerAdapter.TabInfo(BaseDiscoverFragment.class, key, key, extras));
                }
                else{
                    arrangedFrags.put(getResources().getInteger(R.integer.discover_sort_order_most_scheduled), new TabPagerAdapter.TabInfo(BaseDiscoverFragment.class, key, key, extras));
                }

            }
            if(preferences.getResBoolean(R.bool.AP_DISCOVER_FEATURED_ENABLED)) {
                String key = getString(R.string.discover_featured);
                Bundle extras = new Bundle();
                extras.putString("category_code", "FEATURED_EVENTS");
                if(getResources().getInteger(R.integer.discover_sort_order_featured_events)!= 0){
                    arrangedFrags.put(getResources().getInteger(R.integer.discover_sort_order_featured_events), new TabPagerAdapter.TabInfo(BaseDiscoverFragment.class, key, key, extras));
                }
                else{
                    arrangedFrags.put(getResources().getInteger(R.integer.discover_sort_order_featured_events), new TabPagerAdapter.TabInfo(BaseDiscoverFragment.class, key, key, extras));
                }
            }

            if(preferences.getResBoolean(R.bool.AP_DISCOVER_FEATURED_ARTIST_ENABLED)) {
                String key = getString(R.string.discover_featured_artists);
                Bundle extras = new Bundle();
                extras.putString("category_code", "FEATURED_ARTISTS");
                if(getResources().getInteger(R.integer.discover_sort_order_featured_artists)!= 0){
                    arrangedFrags.put(getResources().getInteger(R.integer.discover_sort_order_featured_artists), new TabPagerAdapter.TabInfo(BaseDiscoverFragment.class, key, key, extras));
                }
                else {
                    arrangedFrags.put(getResources().getInteger(R.integer.discover_sort_order_featured_artists), new TabPagerAdapter.TabInfo(BaseDiscoverFragment.class, key, key, extras));
                }
            }

            if(preferences.getResBoolean(R.bool.AP_DISCOVER_POI_CATEGORIES_ENABLED)) {
                String key = getString(R.string.discover_poi_categories);
                Bundle extras = new Bundle();
                extras.putString("category_code", "POI_CATEGORIES");
                if(getResources().getInteger(R.integer.discover_sort_order_poi_categories)!= 0){
                    arrangedFrags.put(getResources().getInteger(R.integer.discover_sort_order_poi_categories), new TabPagerAdapter.TabInfo(BaseDiscoverFragment.class, key, key, extras));
                }
                else{
                    arrangedFrags.put(getResources().getInteger(R.integer.discover_sort_order_poi_categories), new TabPagerAdapter.TabInfo(BaseDiscoverFragment.class, key, key, extras));
                }
            }

            if(preferences.getResBoolean(R.bool.AP_DISCOVER_MOST_LIKED_ENABLED)) {
                String key = getString(R.string.discover_most_liked);
                Bundle extras = new Bundle();
                extras.putString("category_code", "MOST_LIKED_ARTISTS");
                if(getResources().getInteger(R.integer.discover_sort_order_most_liked)!= 0){
                    arrangedFrags.put(getResources().getInteger(R.integer.discover_sort_order_most_liked), new TabPagerAdapter.TabInfo(BaseDiscoverFragment.class, key, key, extras));
                }
                else{
                    arrangedFrags.put(getResources().getInteger(R.integer.discover_sort_order_most_liked), new TabPagerAdapter.TabInfo(BaseDiscoverFragment.class, key, key, extras));
                }
            }

            // Negative sort orders are accepted by the map and would place a tab before those with
            // order 0.
            if(preferences.getResBoolean(R.bool.AP_DISCOVER_HIGHEST_RATED_VENDORS_ENABLED)) {
                String key = getString(R.string.discover_highest_rated_vendors);
                Bundle extras = new Bundle();
                extras.putString("category_code", "HIGHEST_RATED_VENDORS");
                if(getResources().getInteger(R.integer.discover_sort_order_highest_rated_vendors)!= 0){
                    arrangedFrags.put(getResources().getInteger(R.integer.discover_sort_order_highest_rated_vendors), new TabPagerAdapter.TabInfo(BaseDiscoverFragment.class, key, key, extras));
                }
                else{
                    arrangedFrags.put(getResources().getInteger(R.integer.discover_sort_order_highest_rated_vendors), new TabPagerAdapter.TabInfo(BaseDiscoverFragment.class, key, key, extras));
                }
            }

            if(preferences.getResBoolean(R.bool.AP_DISCOVER_LINEUP_ENABLED)) {
                String key = getString(R.string.discover_lineup);
                Bundle extras = new Bundle();
                extras.putString("category_code", "LINEUP");
                if(getResources().getInteger(R.integer.discover_sort_order_lineup)!= 0){
                    arrangedFrags.put(getResources().getInteger(R.integer.discover_sort_order_lineup), new TabPagerAdapter.TabInfo(BaseDiscoverFragment.class, key, key, extras));
                }
                else{
                    arrangedFrags.put(getResources().getInteger(R.integer.discover_sort_order_lineup), new TabPagerAdapter.TabInfo(BaseDiscoverFragment.class, key, key, extras));
                }
            }

            if(preferences.getResBoolean(R.bool.AP_DISCOVER_FEATURED_POIS_ENABLED)) {
                String key = getString(R.string.discover_featured_vendors);
                Bundle extras = new Bundle();
                extras.putString("category_code", "FEATURED_POIS");
                if(getResources().getInteger(R.integer.discover_sort_order_featured_pois)!= 0){
                    arrangedFrags.put(getResources().getInteger(R.integer.discover_sort_order_featured_pois), new TabPagerAdapter.TabInfo(BaseDiscoverFragment.class, key, key, extras));
                }
                else{
                    arrangedFrags.put(getResources().getInteger(R.integer.discover_sort_order_featured_pois), new TabPagerAdapter.TabInfo(BaseDiscoverFragment.class, key, key, extras));
                }
            }

            if(preferences.getResBoolean(R.bool.AP_DISCOVER_FEATURED_NEWS_ENABLED)) {
                String key = getString(R.string.discover_featured_news);
                Bundle extras = new Bundle();
                extras.putString("category_code", "FEATURED_NEWS");
                if(getResources().getInteger(R.integer.discover_sort_order_featured_news)!= 0){
                    arrangedFrags.put(getResources().getInteger(R.integer.discover_sort_order_featured_news), new TabPagerAdapter.TabInfo(BaseDiscoverFragment.class, key, key, extras));
                }
                else{
                    arrangedFrags.put(getResources().getInteger(R.integer.discover_sort_order_featured_news), new TabPagerAdapter.TabInfo(BaseDiscoverFragment.class, key, key, extras));
                }
            }

        // The tabs follow their sort orders, which may leave gaps.
        fragArray.addAll(arrangedFrags.values());

        //a single tab is fixed and fills the width instead of scrolling
        if(fragArray.size() == 1){
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }
        else{
            // Two or more tabs scroll; an empty list also falls through to this mode.
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        adapter = new TabPagerAdapter(this, fragArray);
        viewPager.setAdapter(adapter);

        // Creates the tabs from the adapter's page titles; this has to follow setAdapter.
        tabLayout.setupWithViewPager(viewPager);

        imageHeader = (LinearLayout)findViewById(R.id.discover_image_header);
        headerImage = (AspectRatioImageView) findViewById(R.id.discover_image);

        // The header is made wider than the screen by 80 px for each page after the first, the
        // same distance the parallax moves per page. A 1080 px screen with 4 tabs gives a width of
        // 1080 + 3 * 80 = 1320.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(headerImage.getLayoutParams());
        params.width = screenWidth;

        if(adapter.getCount() > 1)
            params.width += (adapter.getCount() - 1) * 80;

        headerImage.setLayoutParams(params);

        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                if(!getResources().getBoolean(R.bool.discover_disable_parallax_header)) {
                    // The pager's scrollX grows by about one screen width per page, so the
                    // fraction counts pages swiped, negated. On a 1080 px screen with scrollX
                    // 2160, the fraction is -2 and the header content is scrolled to x = -160.
                    int travel_distance = 80;
                    double scroll_fraction = (double) -viewPager.getScrollX() / screenWidth;
                    int translationX_image = (int) (travel_distance * scroll_fraction);

                    imageHeader.scrollTo(translationX_image, 0);

                }

                if(!getResources().getBoolean(R.bool.discover_disable_parallax_tab_background)) {
                    //need to parallax background for tab layout to look visually better
                    int overExtension = 4;
                    float pageOffset = positionOffset * 100;
                    // Per-page step of the tab background: the spare image width divided by the
                    // tab count plus 4. The extra 4 keeps the last page short of the image's right
                    // edge. An image 2000 px wide on a 1080 px screen with 4 tabs gives 920 / 8 =
                    // 115.
                    int translationX_image = (scrollableTabImage.getWidth() - screenWidth) / (tabLayout.getTabCount() + overExtension);

                    // Adds the fraction of the step covered within the current page. At position 1
                    // with offset 0.5, x1 = 57 and x2 = 115 + 57 = 172.
                    int x1 = (int)(translationX_image * pageOffset / 100);
                    int x2 = translationX_image * (position);
                    x2 += x1;

                    // The step goes negative when the image is narrower than the screen; the clamp
                    // keeps the background at its left edge.
                    if (x2 < 0)
                        x2 = 0;

                    tabBackgroundScroll.scrollTo(x2, 0);
                }
            }

            @Override
            public void onPageSelected(int position) {
                //need to change the tab text typeface to correct selected
                applyTabTypefaces(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        viewPager.addOnPageChangeListener(pageChangeListener);

        // Reads the tab fonts from the discover_header style, defaulting both ids to 1. The
        // selected id is only read when the plain typeface attribute is present. A style that sets
        // only typeface_selected therefore leaves both ids at 1.
        TypedArray arr = obtainStyledAttributes(R.style.discover_header,R.styleable.DiscoverTabStrip);
        final int n = arr.getIndexCount();

        int typeFaceId = 1;
        int selectedTypeFaceId = 1;
        for (int i = 0; i < n; ++i) {
            int attr = arr.getIndex(i);
            if(attr == R.styleable.DiscoverTabStrip_typeface){
                typeFaceId = arr.getInt(R.styleable.DiscoverTabStrip_typeface, 1);
                selectedTypeFaceId = arr.getInt(R.styleable.DiscoverTabStrip_typeface_selected, 1);
            }
        }
        // Both fonts must be resolved before the explicit applyTabTypefaces call below.
        typeface = FontResource.fromId(typeFaceId);
        selectedTypeface = FontResource.fromId(selectedTypeFaceId);

        // Releases the TypedArray once the ids are read; it must not be used after this.
        arr.recycle();

        //call the method explicitly because viewpager listener won't get triggered
        applyTabTypefaces(0);

        // Registers for player broadcasts before asking whether the player is running, so the
        // answer can reach onInitializationChecked.
        if(null != audioPlayer) {
            audioPlayer.register();
            audioPlayer.sendCheckIfInitialized();
        }

        AnalyticsTracker.trackScreen(this, getString(R.string.analytics_screen_discover));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors the register in onResume, so player callbacks arrive only while the activity is
        // resumed.
        if(null != audioPlayer) {
            audioPlayer.unregister();
        }
    }


    /**
     * Posted on the default EventBus for other subscribers. The pair "" and false means nothing is
     * playing, and playing carries showSignOutOption from onTrackUpdated.
     */
    public static final class PlaybackEvent{
        public String url;
        public boolean playing;
        public PlaybackEvent(String url, boolean playing){
            this.url = url;
            this.playing = playing;
        }
    }

    /**
     * MAIN delivers the event on the main thread, whatever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseDiscoverFragment.DiscoverSelectedEvent event) {
        //a new selection resets the player and resolves its tracks; the same one resumes playback
        if(!currentUrl.equals(event.selection)){
            // Stored before resolving because the callback reads currentUrl when it runs. A newer
            // selection that arrives before resolution finishes replaces the URL that playback
            // starts with.
            currentUrl = event.selection;
            // The current player is reset before the new selection's tracks are looked up.
            audioPlayer.sendResetPlayer();
            getApplicationContext();
            SoundCloudTracks.resolveTracks(currentUrl, new SoundCloudTracks.TracksCallback() {
                @Override
                public void onTracks(ArrayList<Track> tracks) {
                    //nothing to play when the selection resolved to no tracks
                    if(tracks.size() == 0){
                        return;
                    }

                    // Starts playback of the resolved list with the URL held in currentUrl at this
                    // moment.
                    audioPlayer.startForegroundPlayback(false, 1, currentUrl, tracks);
                }

                @Override
                public void onFailure() {

                }
            });
        }else{
            // Same selection as the current one: the assignment changes nothing, and the player
            // just resumes.
            currentUrl = event.selection;
            audioPlayer.play();
        }
    }
}
