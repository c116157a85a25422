/*
 * Builds the discover screen. On view creation it adds a header and footer to the list, then runs
 * a background task that queries up to nine content groups of events, artists, POIs and discover
 * entries, each switched on by an account preference. Back on the UI thread the resulting sections
 * feed one adapter. If exactly one section comes back and single mode is on, its view goes into a
 * separate container and a timer may advance its pager every two seconds; otherwise the adapter
 * backs the list. Item and view-all clicks are forwarded to the Listener taken from the hosting
 * activity in onAttach, and the task and timer are cancelled and dropped when the view is
 * destroyed.
 */
package com.bridania.master.discover;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.discover.adapter.DiscoverViewAllAdapter;
import com.bridania.master.discover.index.DiscoverEntry;
import com.bridania.master.discover.view.DiscoverGroupView;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.POI;
import com.bridania.master.util.AppUtils;
import com.bridania.master.view.AnimationPresets;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DiscoverMultiFragment extends BaseListFragment
		implements DiscoverLoadTask.TaskCallback {
	private final static String TAG = DiscoverMultiFragment.class.getSimpleName();

	/**
	 * Holds the single-section view in single mode. It stays null if the lookup in onViewCreated
	 * throws, and every later use checks for null, which sends onPostExecute to the list branch.
	 */
	ViewGroup discoverContainer;
	ViewGroup listContainer;

	/**
	 * Kept so onDestroyView can cancel it. That method resets it to null, so a recreated view
	 * builds a fresh task instead of executing the old one again.
	 */
	protected DiscoverLoadTask discoverTask;
	/**
	 * Set in onAttach from the hosting activity. Every item click and view-all click handled in
	 * onPostExecute is forwarded to it.
	 */
	Listener listener;
	/**
	 * Non-null only while auto-scroll runs in single mode. It is cancelled in onDestroyView so no
	 * further page changes are posted to a destroyed view.
	 */
	Timer autoScrollTimer;

	public static DiscoverMultiFragment newInstance() {
		return new DiscoverMultiFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.listener = getActivityAs(Listener.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.discover_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The lookup is wrapped so that a failure only leaves discoverContainer null, and loading
		// then continues with the list layout.
		try {
			discoverContainer = (ViewGroup) view.findViewById(R.id.discover_container);
		} catch (Exception e) {
			e.printStackTrace();
		}
		listContainer = (ViewGroup) view.findViewById(R.id.listContainer);

		// When enabled, an image view becomes the list's empty view, shown while the list has no
		// content. Its image is fetched asynchronously from the account's configured default
		// image, and tapping it opens a web page.
		if(PrefsRegistry.getAccountPrefs().isDiscoverSplashEnabled()) {
			ImageView splashView = new ImageView(getActivity());
			splashView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("webview_url", "http://shortlink.example/splashimageview");
					startActivity(intent);
				}
			});
			getListView().setEmptyView(splashView);
			AppUtils.executeAsyncTask(new AppUtils.UrlImageTask(splashView), PrefsRegistry.getAccountPrefs().getDiscoverDefaultImage());
		}

		// The header is added only when no view with its id exists yet. The id is assigned
		// afterwards so this check finds the header on a later call, and the same id is registered
		// for clicks just below.
		if (view.findViewById(R.id.discover_logos) == null) {
			final View header = getActivity().getLayoutInflater().inflate(R.layout.discover_fragment_list_header, null);
			header.setId(R.id.discover_logos);
			getListView().addHeaderView(header);
		}
		setClickListeners(new int[]{R.id.discover_logos});

		// Unlike the header, the footer is added on every call without a presence check.
		View footer = getActivity().getLayoutInflater().inflate(R.layout.discover_fragment_list_footer, null);
		getListView().addFooterView(footer);

		// A new task is created whenever none is held, and is executed here.
		if (discoverTask == null) {
			discoverTask = new DiscoverSectionsTask(this);
		}
		AppUtils.executeAsyncTask(discoverTask);

		AnalyticsTracker.trackEventWithLabel(getActivity(),
				getResources().getString(R.string.analytics_category_discover),
				getResources().getString(R.string.analytics_action_view),
				getResources().getString(R.string.analytics_label_discover_view));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume passes the activity's launching intent to the notification handler and the
		// special-launch handler.
		AppUtils.handleNotificationIntent(getActivity().getIntent(), getActivity());
		AppUtils.handleSpecialLaunch(getActivity().getIntent(), getActivity());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (discoverTask != null) {
			discoverTask.cancel(true);
			discoverTask = null;
		}
		if (autoScrollTimer != null) {
			autoScrollTimer.cancel();
			autoScrollTimer = null;
		}
	}

	public final boolean isPagerEnabled() {
		return false;
	}

	/**
	 * Callbacks the hosting activity provides. The click handler built in onPostExecute routes
	 * ARTIST, EVENT and POI items to the first three methods and view-all taps to the last.
	 */
	public interface Listener {
		void onArtistSelected(long artistId);

		void onPoiSelected(long poiId);

		void onEventSelected(long artistId, long eventId);

		void onViewAllSelected(DiscoverViewAllFragment.DiscoverType discoverType, String title);
	}

	/**
	 * Receives clicks for the ids registered with setClickListeners. The switch has only a default
	 * branch, so every click, the header's included, returns without action.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			default:
				break;
		}
	}

	/**
	 * Advances a ViewPager one page per timer tick and wraps to the first page after the last.
	 * currentPage holds the index of the next page to show. Example with 3 pages: ticks show 0, 1
	 * and 2; then currentPage equals 3, is reset to 0, and page 0 shows again.
	 */
	private final class AutoScrollTask extends TimerTask {
		int currentPage = 0;
		ViewPager pager;

		public AutoScrollTask(final ViewPager pager) {
			this.pager = pager;
			// The listener syncs currentPage with manual swipes, so the next tick continues after
			// the page the user chose.
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int i) {
					// For example, a swipe to page 1 sets currentPage to 2, so the next tick shows
					// page 2. If i + 1 equals the page count, run wraps it to 0.
					currentPage = i + 1;
				}

				@Override
				public void onPageScrollStateChanged(int i) {
				}
			});
		}

		@Override
		public void run() {
			// The Timer calls this on its own thread, so the page change is posted to the UI
			// thread. When the fragment has no activity, the tick is skipped.
			if (DiscoverMultiFragment.this.getActivity() != null) {
				DiscoverMultiFragment.this.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The wrap check and the post-increment both run on the UI thread, so they
						// see the value that onPageSelected last wrote.
						if (currentPage == pager.getAdapter().getCount()) {
							currentPage = 0;
						}
						pager.setCurrentItem(currentPage++);
					}
				});
			}
		}
	}

	/**
	 * Loads section data off the UI thread, then builds the adapter on the UI thread. Resources
	 * are captured in the constructor, so doInBackground reads strings, integers and booleans from
	 * taskResources rather than from the fragment.
	 */
	private final class DiscoverSectionsTask extends DiscoverLoadTask {
		private final Resources taskResources;

		public DiscoverSectionsTask(TaskCallback taskCallback) {
			super(taskCallback);
			taskResources = getResources();
		}

		/**
		 * Checks each group in a fixed order, so kept sections appear in that order. An enabled
		 * group is queried, shuffled if the shuffle preference is on, and kept only if it is
		 * non-empty and has at least minItems entries. Example: with minItems 3, a query returning
		 * 2 items drops that group. Each kept section takes its title, page size, rank flag, sort
		 * value and auto-scroll flag from its group's resources.
		 */
		@Override
		protected final List<DiscoverViewAllAdapter.DiscoverSection> doInBackground(Object... params) {
			AppPreferences prefs = PrefsRegistry.getAccountPrefs();
			DiscoverViewAllFragment.DiscoverType discoverType;
			String title;
			int itemsPerPage;
			boolean showRank;
			List<? extends DiscoverItem> items;
			int shouldSort;
			boolean shouldAutoScroll;

			List<DiscoverViewAllAdapter.DiscoverSection> sections = new ArrayList<>();
			// The per-category cap is passed as a string to three queries: most scheduled, most
			// liked and highest rated vendors. The other groups load without it.
			String limit = String.valueOf(PrefsRegistry.getAccountPrefs().getResInteger(R.integer.AP_DISCOVER_ITEMS_PER_CATEGORY));
			int minItems = PrefsRegistry.getAccountPrefs().getResInteger(R.integer.AP_DISCOVER_MIN_ITEMS_PER_CATEGORY);
			final Resources resources = taskResources;

			if (prefs.getResBoolean(R.bool.AP_DISCOVER_MOST_SCHEDULED_ENABLED)) {
				items = Event.TABLE.getEventsForArtist(limit, true);
				// Shuffling happens before the size check and reorders the returned list in place.
				if (prefs.getResBoolean(R.bool.AP_DISCOVER_SHUFFLE_ORDER)) {
					Collections.shuffle(items);
				}
				if (!items.isEmpty() && items.size() >= minItems) {
					discoverType = DiscoverViewAllFragment.DiscoverType.MOST_SCHEDULED_EVENTS;
					title = resources.getString(R.string.discover_most_scheduled);
					itemsPerPage = resources.getInteger(R.integer.discover_items_per_page_most_scheduled);
					showRank = resources.getBoolean(R.bool.discover_show_rank_most_scheduled);
					shouldSort = resources.getInteger(R.integer.discover_sort_order_most_scheduled);
					shouldAutoScroll = resources.getBoolean(R.bool.discover_auto_scroll_most_scheduled);
					sections.add(new DiscoverViewAllAdapter.DiscoverSection(
							discoverType, title, itemsPerPage, showRank, items, shouldSort, shouldAutoScroll));
				}
			}
			if (prefs.getResBoolean(R.bool.AP_DISCOVER_FEATURED_ENABLED)) {
				items = Event.TABLE.getFeaturedEvents();
				if (prefs.getResBoolean(R.bool.AP_DISCOVER_SHUFFLE_ORDER)) {
					Collections.shuffle(items);
				}
				if (!items.isEmpty() && items.size() >= minItems) {
					discoverType = DiscoverViewAllFragment.DiscoverType.FEATURED_EVENTS;
					title = resources.getString(R.string.discover_featured);
					itemsPerPage = resources.getInteger(R.integer.discover_items_per_page_featured_events);
					showRank = resources.getBoolean(R.bool.discover_show_rank_featured_events);
					shouldSort = resources.getInteger(R.integer.discover_sort_order_featured_events);
					shouldAutoScroll = resources.getBoolean(R.bool.discover_auto_scroll_featured_events);
					sections.add(new DiscoverViewAllAdapter.DiscoverSection(
							discoverType, title, itemsPerPage, showRank, items, shouldSort, shouldAutoScroll));

				}
			}
			if (prefs.getResBoolean(R.bool.AP_DISCOVER_FEATURED_ARTIST_ENABLED)) {
				items = Artist.TABLE.queryFeatured(true);
				if (prefs.getResBoolean(R.bool.AP_DISCOVER_SHUFFLE_ORDER)) {
					Collections.shuffle(items);
				}
				if (!items.isEmpty() && items.size() >= minItems) {
					discoverType = DiscoverViewAllFragment.DiscoverType.FEATURED_ARTISTS;
					title = resources.getString(R.string.discover_featured_artists);
					itemsPerPage = resources.getInteger(R.integer.discover_items_per_page_featured_artists);
					showRank = resources.getBoolean(R.bool.discover_show_rank_featured_artists);
					shouldSort = resources.getInteger(R.integer.discover_sort_order_featured_artists);
					shouldAutoScroll = resources.getBoolean(R.bool.discover_auto_scroll_featured_artists);
					sections.add(new DiscoverViewAllAdapter.DiscoverSection(
							discoverType, title, itemsPerPage, showRank, items, shouldSort, shouldAutoScroll));

				}
			}
			if (prefs.getResBoolean(R.bool.AP_DISCOVER_POI_CATEGORIES_ENABLED)) {
				items = POI.SCHEMA.getPoisForCategory(prefs.getDiscoverPoiCategoryId());
				if (prefs.getResBoolean(R.bool.AP_DISCOVER_SHUFFLE_ORDER)) {
					Collections.shuffle(items);
				}
				if (!items.isEmpty() && items.size() >= minItems) {
					discoverType = DiscoverViewAllFragment.DiscoverType.POI_CATEGORIES;
					title = resources.getString(R.string.discover_poi_categories);
					itemsPerPage = resources.getInteger(R.integer.discover_items_per_page_poi_categories);
					showRank = resources.getBoolean(R.bool.discover_show_rank_poi_categories);
					shouldSort = resources.getInteger(R.integer.discover_sort_order_poi_categories);
					shouldAutoScroll = resources.getBoolean(R.bool.discover_auto_scroll_poi_categories);
					sections.add(new DiscoverViewAllAdapter.DiscoverSection(
							discoverType, title, itemsPerPage, showRank, items, shouldSort, shouldAutoScroll));

				}
			}
			if (prefs.getResBoolean(R.bool.AP_DISCOVER_MOST_LIKED_ENABLED)) {
				items = Artist.TABLE.queryByLimit(limit, true);
				if (prefs.getResBoolean(R.bool.AP_DISCOVER_SHUFFLE_ORDER)) {
					Collections.shuffle(items);
				}
				if (!items.isEmpty() && items.size() >= minItems) {
					discoverType = DiscoverViewAllFragment.DiscoverType.MOST_LIKED_ARTISTS;
					title = resources.getString(R.string.discover_most_liked);
					itemsPerPage = resources.getInteger(R.integer.discover_items_per_page_most_liked);
					showRank = resources.getBoolean(R.bool.discover_show_rank_most_liked);
					shouldSort = resources.getInteger(R.integer.discover_sort_order_most_liked);
					shouldAutoScroll = resources.getBoolean(R.bool.discover_auto_scroll_most_liked);
					sections.add(new DiscoverViewAllAdapter.DiscoverSection(
							discoverType, title, itemsPerPage, showRank, items, shouldSort, shouldAutoScroll));

				}
			}
			if (prefs.getResBoolean(R.bool.AP_DISCOVER_HIGHEST_RATED_VENDORS_ENABLED)) {
				items = POI.SCHEMA.searchPois(limit, true);
				if (prefs.getResBoolean(R.bool.AP_DISCOVER_SHUFFLE_ORDER)) {
					Collections.shuffle(items);
				}
				if (!items.isEmpty() && items.size() >= minItems) {
					discoverType = DiscoverViewAllFragment.DiscoverType.HIGHEST_RATED_VENDORS;
					title = resources.getString(R.string.discover_highest_rated_vendors);
					itemsPerPage = resources.getInteger(R.integer.discover_items_per_page_highest_rated_vendors);
					showRank = resources.getBoolean(R.bool.discover_show_rank_highest_rated_vendors);
					shouldSort = resources.getInteger(R.integer.discover_sort_order_highest_rated_vendors);
					shouldAutoScroll = resources.getBoolean(R.bool.discover_auto_scroll_most_scheduled);
					sections.add(new DiscoverViewAllAdapter.DiscoverSection(
							discoverType, title, itemsPerPage, showRank, items, shouldSort, shouldAutoScroll));

				}
			}
			if (prefs.getResBoolean(R.bool.AP_DISCOVER_LINEUP_ENABLED)) {
				items = Artist.TABLE.queryArtists(null, null, null);
				if (prefs.getResBoolean(R.bool.AP_DISCOVER_SHUFFLE_ORDER)) {
					Collections.shuffle(items);
				}
				if (!items.isEmpty() && items.size() >= minItems) {
					discoverType = DiscoverViewAllFragment.DiscoverType.LINEUP;
					title = resources.getString(R.string.discover_lineup);
					itemsPerPage = resources.getInteger(R.integer.discover_items_per_page_lineup);
					showRank = resources.getBoolean(R.bool.discover_show_rank_lineup);
					shouldSort = resources.getInteger(R.integer.discover_sort_order_lineup);
					shouldAutoScroll = resources.getBoolean(R.bool.discover_auto_scroll_lineup);
					sections.add(new DiscoverViewAllAdapter.DiscoverSection(
							discoverType, title, itemsPerPage, showRank, items, shouldSort, shouldAutoScroll));

				}
			}
			if (prefs.getResBoolean(R.bool.AP_DISCOVER_FEATURED_POIS_ENABLED)) {
				items = POI.SCHEMA.getPoisForSelectedCategories(false);
				if (prefs.getResBoolean(R.bool.AP_DISCOVER_SHUFFLE_ORDER)) {
					Collections.shuffle(items);
				}
				if (!items.isEmpty() && items.size() >= minItems) {
					discoverType = DiscoverViewAllFragment.DiscoverType.FEATURED_POIS;
					title = resources.getString(R.string.discover_featured_vendors);
					itemsPerPage = resources.getInteger(R.integer.discover_items_per_page_featured_pois);
					showRank = resources.getBoolean(R.bool.discover_show_rank_featured_pois);
					shouldSort = resources.getInteger(R.integer.discover_sort_order_featured_pois);
					shouldAutoScroll = resources.getBoolean(R.bool.discover_auto_scroll_featured_pois);
					sections.add(new DiscoverViewAllAdapter.DiscoverSection(
							discoverType, title, itemsPerPage, showRank, items, shouldSort, shouldAutoScroll));

				}
			}
			if (prefs.getResBoolean(R.bool.AP_DISCOVER_FEATURED_ARTISTS_AND_POIS_ENABLED)) {
				List<DiscoverEntry> discoverEntries = DiscoverEntry.loadAll();
				if (prefs.getResBoolean(R.bool.AP_DISCOVER_SHUFFLE_ORDER)) {
					Collections.shuffle(discoverEntries);
				}
				if (!discoverEntries.isEmpty() && discoverEntries.size() >= minItems) {
					discoverType = DiscoverViewAllFragment.DiscoverType.FEATURED_ARTISTS_POIS;
					title = resources.getString(R.string.discover_featured_artist_pois);
					itemsPerPage = resources.getInteger(R.integer.discover_items_per_page_featured_artist_poi);
					showRank = resources.getBoolean(R.bool.discover_show_rank_featured_artist_poi);
					shouldSort = resources.getInteger(R.integer.discover_sort_order_featured_artist_poi);
					shouldAutoScroll = resources.getBoolean(R.bool.discover_auto_scroll_featured_artist_poi);
					sections.add(new DiscoverViewAllAdapter.DiscoverSection(
							discoverType, title, itemsPerPage, showRank, discoverEntries, shouldSort, shouldAutoScroll));
				}
			}
			// The result is empty when no group is enabled or none has enough items. onPostExecute
			// then builds its adapter from that empty list and sets it on the list.
			return sections;
		}

		@Override
		protected final void onPostExecute(List<DiscoverViewAllAdapter.DiscoverSection> result) {
			super.onPostExecute(result);

			final DiscoverMultiFragment fragment = DiscoverMultiFragment.this;
			// The click callbacks read fragment.listener at click time, not when the adapter is
			// built.
			DiscoverViewAllAdapter adapter = new DiscoverViewAllAdapter(result);
			adapter.viewAllClickListener = new DiscoverGroupView.DiscoverViewAllListener() {
				@Override
				public void onViewAllClicked(DiscoverViewAllFragment.DiscoverType discoverType, String title) {
					fragment.listener.onViewAllSelected(discoverType, title);
				}

				@Override
				public void onItemClicked(DiscoverItem discoverItem, int position) {
					Resources resources = fragment.getResources();
					AnalyticsTracker.trackEventWithLabelAndValue(fragment.getActivity(),
							resources.getString(R.string.analytics_category_discover),
							resources.getString(R.string.analytics_action_click),
							resources.getString(R.string.analytics_label_discover_item), position);

					// Only EVENT items are cast to Event, because events also need their artist
					// id. Other model types reach the default branch and are ignored.
					switch (discoverItem.getModelType()) {
						case ARTIST:
							fragment.listener.onArtistSelected(discoverItem.getItemId());
							break;
						case EVENT:
							final Event event = (Event) discoverItem;
							fragment.listener.onEventSelected(event.getArtistId(), discoverItem.getItemId());
							break;
						case POI:
							fragment.listener.onPoiSelected(discoverItem.getItemId());
							break;
						default:
							break;
					}
				}
			};

			// Single mode needs three things at once: a container found in the layout, exactly one
			// section, and the preference on. Example: two sections, or one section with the
			// preference off, take the list branch instead.
			if (discoverContainer != null && adapter.getCount() == 1 && PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_DISCOVER_SINGLE_MODE_ENABLED)) {
				// The adapter builds the only section's view directly into the container, and the
				// list is hidden in its place.
				discoverContainer.addView(adapter.getView(0, null, discoverContainer));

				listContainer.setVisibility(View.GONE);
				discoverContainer.startAnimation(AnimationPresets.createFadeIn());

				final ViewPager pager = (ViewPager) discoverContainer.findViewById(R.id.discover_viewPager);
				if (pager != null) {
					if (PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_DISCOVER_AUTO_SCROLL)) {
						// Ticks start at once, with delay 0, and repeat every 2 * 1000 = 2000 ms.
						// The timer is stored so onDestroyView can cancel it.
						final java.util.Timer timer = new java.util.Timer();
						final long DELAY = 2 * 1000;
						timer.scheduleAtFixedRate(new AutoScrollTask(pager), 0, DELAY);
						autoScrollTimer = timer;
					}
				}
			} else {
				// In the list branch the adapter backs the list, and the single-section container,
				// when present, is hidden.
				fragment.setListAdapter(adapter);

				if (discoverContainer != null) {
					discoverContainer.setVisibility(View.GONE);
				}
			}
		}
	}
}
