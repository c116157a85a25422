/*
 * Builds the tabbed News and Social screen from configuration. Each section switched on in the
 * account, social or global preferences becomes a TabInfo keyed by its configured sort value, and
 * the keys are sorted to give the tab order. onCreate hands the tabs to a TabPagerAdapter, hides
 * the tab strip when only one exists, and opens the tab named by the "selected_tab" extra, with
 * News as the default. The pager later calls trackFragmentAt, which moves analytics between
 * spinner fragments, and onPageChanged, which reapplies the news spinner position reported through
 * onSpinnerSelected. The remaining public methods take a View, the shape used by layout onClick
 * attributes.
 */
package com.bridania.master.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.adapter.TabPagerAdapter;
import com.bridania.master.adapter.TabPagerAdapter.TabInfo;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.AppPreferences.MenuSection;
import com.bridania.master.config.GlobalPrefs;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.general.NothingHereYetFragment;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.News;
import com.bridania.master.social.base.SocialSpinnerFragment;
import com.bridania.master.social.faq.FaqCategoriesFragment;
import com.bridania.master.social.news.NewsAdapter;
import com.bridania.master.social.news.NewsFragment;
import com.bridania.master.social.news.NewsLetterFragment;
import com.bridania.master.social.news.NotificationsFragment;
import com.bridania.master.theme.ThemeColors;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.ReflectionUtils;
import com.bridania.master.view.TintedDrawable;
import com.bridania.master.web.WebFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NewsAndSocialTabActivity extends PagerActivity implements NewsFragment.SpinnerListener{

	protected TabPagerAdapter pagerAdapter;

	/**
	 * Read once when the class is initialised and used only by getSortOrder; onCreate looks the
	 * account preferences up again.
	 */
	private static final AppPreferences appConfig = PrefsRegistry.getAccountPrefs();

	private SocialSpinnerFragment spinnerFragment;
	/**
	 * Last position reported by the news spinner; it starts at 0, the first page.
	 */
	private int spinnerPosition = 0;

	public static Intent createIntent(Context context) {
		return new Intent(context, NewsAndSocialTabActivity.class);
	}

	/**
	 * The enum name stored here is what onCreate reads back under the same key to pick the first
	 * page.
	 */
	public static Intent createIntentForTab(Context context, MenuSection tab) {
		return createIntent(context).putExtra("selected_tab", tab.name());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
		// With the image option on, the action bar shows the social icon in place of a title; the
		// null check only matters there, since setTitle needs no action bar.
		if (PrefsRegistry.getAccountPrefs().isSocialActionbarImageEnabled()) {
			if (supportActionBar != null) {
				supportActionBar.setDisplayShowTitleEnabled(false);
				supportActionBar.setDisplayShowHomeEnabled(true);
				supportActionBar.setIcon(R.drawable.social_nav_ic);
			}
		} else {
			setTitle(R.string.news_title);
		}

		final AppPreferences config = PrefsRegistry.getAccountPrefs();

		List<TabPagerAdapter.TabInfo> tabInfoList = new ArrayList<TabPagerAdapter.TabInfo>();
		// Keyed by sort value: if two sections share a configured value, the later put replaces
		// the earlier tab and only one of them is shown.
		Map<Integer, TabPagerAdapter.TabInfo> sortedTab = new HashMap<Integer, TabPagerAdapter.TabInfo>();

		if(config.isIncludeNotifications()) {
			int sortOrderNotifications = getSortOrder(AppPreferences.MenuSection.NOTIFICATIONS);
			sortedTab.put(sortOrderNotifications, new TabInfo(NotificationsFragment.class, getResources().getString(R.string.notifications_title), AppPreferences.MenuSection.NOTIFICATIONS.name(), sortOrderNotifications));
		}

		int sortOrderNews = getSortOrder(AppPreferences.MenuSection.NEWS);
		// News is added unconditionally; its fragment class is loaded by name from a string
		// resource, so a resource override picks the fragment.
		sortedTab.put(sortOrderNews, new TabInfo(ReflectionUtils.loadClass(this, getString(R.string.launch_news_fragment)), getString(R.string.AP_SOCIAL_TITLE_NEWS), AppPreferences.MenuSection.NEWS.name(), sortOrderNews));

		if(!config.getResBoolean(R.bool.AP_SOCIAL_DISABLED_IN_SOCIAL)){
			int sortOrderSocial = getSortOrder(AppPreferences.MenuSection.SOCIAL);
			sortedTab.put(sortOrderSocial, new TabInfo(SocialFragment.class, getString(R.string.AP_SOCIAL_TITLE_SOCIAL), AppPreferences.MenuSection.SOCIAL.name(), sortOrderSocial));
		}

		// FAQ takes one of three forms: a web view of a configured URL, the database-backed
		// category list when any FAQ ids exist, or a placeholder fragment when there are none.
		if(!config.getResBoolean(R.bool.AP_FAQ_DISABLED_IN_SOCIAL)) {

			if (config.getResBoolean(R.bool.AP_FAQ_WEBVIEW_IN_SOCIAL)) {
				String faqUrl = PrefsRegistry.getAccountPrefs().getResString(R.string.AP_FAQ_WEBVIEW_URL);

				final Bundle args = new Bundle();
				args.putString("webview_url", faqUrl);
				args.putBoolean("show_progress", false);
				args.putBoolean("use_wide_view", false);
				args.putBoolean("set_init_zoom", false);
				int sortOrderFaq = getSortOrder(AppPreferences.MenuSection.FAQ);
				sortedTab.put(sortOrderFaq, new TabInfo(WebFragment.class, getString(R.string.AP_SOCIAL_TITLE_FAQ), AppPreferences.MenuSection.FAQ.name(), args, sortOrderFaq));
			} else {

				if( DatabaseQueries.getFaqIds(DatabaseManager.getActiveAppDatabase()).size() > 0 ) {
					final Bundle args = new Bundle();
					// -1 means no filter. A launching intent can pass FAQ_CAT_FILTER to narrow the
					// category list, and it is copied into the fragment arguments only when
					// present.
					long catId = getIntent().getLongExtra("FAQ_CAT_FILTER", -1);
					if (catId != -1)
						args.putLong("FAQ_CAT_FILTER", catId);
					int sortOrderFaq = getSortOrder(AppPreferences.MenuSection.FAQ);
					sortedTab.put(sortOrderFaq, new TabInfo(FaqCategoriesFragment.class, getString(R.string.AP_SOCIAL_TITLE_FAQ), AppPreferences.MenuSection.FAQ.name(),args, sortOrderFaq));
				} else {
					final Bundle args = new Bundle();
					int sortOrderFaq = getSortOrder(AppPreferences.MenuSection.FAQ);
					sortedTab.put(sortOrderFaq, new TabInfo(NothingHereYetFragment.class, getString(R.string.AP_SOCIAL_TITLE_FAQ), AppPreferences.MenuSection.FAQ.name(), args, sortOrderFaq));
				}

			}
		}

		if(PrefsRegistry.getSocialPrefs().getPref018()) {
			// Loaded by reflection; if the class cannot be loaded, the tab is skipped even with
			// the preference on.
			Class groupMeClass= ReflectionUtils.loadClass(this, ReflectionUtils.ActivityClass.GroupMeFragment);
			if(groupMeClass !=null){
				int sortOrderGroupme  = getSortOrder(AppPreferences.MenuSection.GROUPME);
				sortedTab.put(sortOrderGroupme, new TabInfo(groupMeClass, getString(R.string.AP_SOCIAL_TITLE_GROUPME), AppPreferences.MenuSection.GROUPME.name(), sortOrderGroupme));
			}
		}

		// The forum, social web view, store and photo tabs are each added only when their URL
		// string is non-empty.
		String forumUrl = PrefsRegistry.getAccountPrefs().getResString(R.string.AP_FORUM_WEBVIEW_URL);
		if (!TextUtils.isEmpty(forumUrl)) {
			final Bundle args = new Bundle();
			args.putString("webview_url", forumUrl);
			args.putBoolean("show_progress", false);
			args.putBoolean("use_wide_view", false);
			args.putBoolean("set_init_zoom", false);
			int sortOrderForum = getSortOrder(AppPreferences.MenuSection.FORUM);
			sortedTab.put(sortOrderForum, new TabInfo(WebFragment.class, getString(R.string.AP_SOCIAL_TITLE_FORUM), AppPreferences.MenuSection.FORUM.name(), args));
		}

		String socialUrl = PrefsRegistry.getAccountPrefs().getResString(R.string.AP_SOCIAL_WEBVIEW_URL);
		if (!TextUtils.isEmpty(socialUrl)) {
			final Bundle args = new Bundle();
			args.putString("webview_url", socialUrl);
			int sortOrderWebview = getSortOrder(AppPreferences.MenuSection.WEBVIEW);
			sortedTab.put(sortOrderWebview, new TabInfo(WebFragment.class, getString(R.string.AP_SOCIAL_TITLE_WEBVIEW), AppPreferences.MenuSection.WEBVIEW.name(), args, sortOrderWebview));
		}

		String retailUrl = config.getRetailUrl();
		// The store tab also needs the global store display mode to be NEWS_SOCIAL.
		if(!TextUtils.isEmpty(retailUrl) && PrefsRegistry.getConfig().getStoreDisplayMode() == GlobalPrefs.StoreDisplayMode.NEWS_SOCIAL) {
			Bundle retailBundle = new Bundle();
			retailBundle.putString("webview_url", retailUrl);
			sortedTab.put(getSortOrder(AppPreferences.MenuSection.STORE), new TabInfo(WebFragment.class, config.getResString(R.string.AP_RETAIL_STORE_TITLE), AppPreferences.MenuSection.STORE.name(), retailBundle));
		}

		if(config.isNewsletterEnabled()) {
			int sortOrderNew = getSortOrder(AppPreferences.MenuSection.NEWSLETTER);
			sortedTab.put(sortOrderNew, new TabInfo(NewsLetterFragment.class, getResources().getString(R.string.newsletter_title),getResources().getString(R.string.newsletter_title)));
		}



		// The photo tab appears only while photo spinner mode is off.
		if(!TextUtils.isEmpty(PrefsRegistry.getSocialPrefs().getResString(R.string.SP_PHOTO_URL)) && !PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_PHOTO_SPINNER_MODE_ENABLED)) {
			Bundle mPhotoUrlBundle = new Bundle();
			mPhotoUrlBundle.putString("webview_url", PrefsRegistry.getSocialPrefs().getResString(R.string.SP_PHOTO_URL));
			int sortOrderPhoto = getSortOrder(AppPreferences.MenuSection.PHOTO);
			sortedTab.put(sortOrderPhoto, new TabInfo(WebFragment.class, getResources().getString(R.string.social_photo_title),getResources().getString(R.string.social_photo_title), mPhotoUrlBundle));
		}

		if (PrefsRegistry.getSocialPrefs().getResBoolean(R.bool.SP_MASS_RELEVANCE_ENABLED)) {
			int sortOrderMassRelevance = getSortOrder(AppPreferences.MenuSection.MASSRELEVANCE);
			sortedTab.put(sortOrderMassRelevance, new TabInfo(MassRelevanceFragment.class, getString(R.string.AP_SOCIAL_TITLE_MASS_RELEVANCE),
							AppPreferences.MenuSection.MASSRELEVANCE.name(), sortOrderMassRelevance));
		}

		/* Add sorted Tabs to list */
		for(TabInfo tabInfo : new TreeMap<Integer, TabPagerAdapter.TabInfo>(sortedTab).values()) {
			// Values come from the TreeMap copy, so tabs are added in ascending sort value.
			// Example: NEWS 1, FAQ 2, SOCIAL 3 gives News, FAQ, Social. A section given
			// getSortOrder's fallback of 100 lands after any with a smaller value.
			if(tabInfo!=null) {
				tabInfoList.add(tabInfo);
			}
		}

		// A single tab needs no strip; its page still shows.
		if(tabInfoList.size() == 1) {
			tabLayout.setVisibility(View.GONE);
		}

		pagerAdapter = new TabPagerAdapter(this, tabInfoList);
		setPagerAdapter(pagerAdapter);

		// Uses the News section name when the extra is missing.
		String requestedTab = BundleUtils.getOrDefault("selected_tab", AppPreferences.MenuSection.NEWS.name(), getIntent().getExtras());
		int requestedTabIndex = pagerAdapter.findTabPosition(requestedTab);
		selectPage(requestedTabIndex);
	}


	@Override
	protected void onResume() {
		super.onResume();
		org.a.a.a_2.a(this, PrefsRegistry.getConfig().getResInteger(R.integer.GP_APP_RATING_VIEW_NEWS_EVENT_WEIGHTT));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The size is read once, which holds because the loop changes items but never the menu's
		// length.
		for (int i = 0, size = menu.size(); i < size; i++) {
			MenuItem item = menu.getItem(i);

			if (item.getItemId() != R.id.sponsor_menu_item) {
				Drawable icon = item.getIcon();
				// The instanceof check keeps an icon from being wrapped again each time the menu
				// is prepared; the sponsor item is never tinted, only disabled.
				if (icon != null && !(icon instanceof TintedDrawable)) {
					int colorResId = ThemeColors.getNavBarTextColor(this);
					Drawable[] drawables = { icon };
					TintedDrawable tintedDrawable = new TintedDrawable(drawables, colorResId, colorResId, PorterDuff.Mode.SRC_ATOP);
					item.setIcon(tintedDrawable);
				}
			} else {
				item.setEnabled(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	protected final void trackFragmentAt(int position) {
		// Spinner fragments track their own page views. At most one has analyticsEnabled set,
		// because the previous one is switched off before the new one is switched on. Any other
		// fragment goes to the base class tracking.
		Fragment fragment = pagerAdapter.getItem(position);
		if (fragment instanceof SocialSpinnerFragment) {
			if (spinnerFragment != null) {
				spinnerFragment.analyticsEnabled = false;
			}
			spinnerFragment = (SocialSpinnerFragment) fragment;
			spinnerFragment.analyticsEnabled = true;
			spinnerFragment.trackPageView();
		} else {
			super.trackFragmentAt(position);
		}
	}

	private static int getSortOrder(MenuSection section) {
		AppPreferences config = appConfig;
		// Each case reads an integer resource from the account preferences held in appConfig.
		switch(section) {
			case NEWS :
				return config.getResInteger(R.integer.AP_SOCIAL_SORT_NEWS);
			case SOCIAL :
				return config.getResInteger(R.integer.AP_SOCIAL_SORT_SOCIAL);
			case WEBVIEW :
				return config.getResInteger(R.integer.AP_SOCIAL_SORT_WEBVIEW);
			case FAQ :
				return config.getResInteger(R.integer.AP_SOCIAL_SORT_FAQ);
			case GROUPME :
				return config.getResInteger(R.integer.AP_SOCIAL_SORT_GROUPME);
			case FORUM :
				return config.getResInteger(R.integer.AP_SOCIAL_SORT_FORUM);
			case SETTINGS :
				return config.getResInteger(R.integer.AP_SOCIAL_SORT_SETTINGS);
			case NEWSLETTER :
				return config.getResInteger(R.integer.AP_SOCIAL_SORT_NEWSLETTER);
			case NOTIFICATIONS :
				return config.getResInteger(R.integer.AP_SOCIAL_SORT_NOTIFICATIONS);
			case STORE :
				return config.getResInteger(R.integer.AP_SOCIAL_SORT_STORE);
			case PHOTO :
				return config.getResInteger(R.integer.AP_SOCIAL_SORT_PHOTO);
			case MASSRELEVANCE:
				return config.getResInteger(R.integer.AP_SOCIAL_SORT_MASS_RELEVANCE);
		}

		//If we somehow get to this location, make this last in the list.
		return 100;
	}

	public void onClickTuneIn(View view) {
		AppUtils.openMusicStore(this, "TuneIn Radio");
	}

	public void onClickShare(View v) {
		// The News item is stored on the clicked view as a tag under NewsAdapter.itemTagKey; the
		// view must carry it, because item.text is read without a check.
		News item = (News) v.getTag(NewsAdapter.itemTagKey);

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/html");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		// Html.fromHtml turns the stored HTML into styled text for the share targets.
		shareIntent.putExtra(Intent.EXTRA_TEXT, android.text.Html.fromHtml(item.text)); //Set news text

		startActivity(Intent.createChooser(shareIntent, getString(R.string.share_email)));
	}

	public void onCreateGroupClick(View v) {
		Class clz = ReflectionUtils.loadClass(this, ReflectionUtils.ActivityClass.CreateGroupActivity);

		// A null class from the reflective load means the activity is unavailable, and the click
		// does nothing.
		if (clz != null) {
			Intent intent = new Intent(this, clz);
			startActivity(intent);
		}
	}

	@Override
	public final void onSpinnerSelected(int position) {
		spinnerPosition = position;
	}

	@Override
	public final void onPageChanged(int position) {
		// Only news pages reapply the spinner choice. The fragment must be added and attached
		// because createPages and selectPage work on its state, and spinnerPosition must be within
		// the size of the list createPages returns.
		if (pagerAdapter.getItem(position) instanceof NewsFragment) {
			NewsFragment pagerFragment = (NewsFragment) pagerAdapter.getItem(position);

			if (pagerFragment.isAdded() && !pagerFragment.isDetached()) {
				List<SocialSpinnerFragment.PageItem> pages = pagerFragment.createPages();

				SocialSpinnerFragment.PageItem pageItem = pages.get(spinnerPosition);
				pagerFragment.selectPage(pageItem);
			}
		}
	}
}
