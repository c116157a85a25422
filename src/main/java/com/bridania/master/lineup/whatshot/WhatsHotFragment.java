/*
 * Shows a ranked list in one of three tabs picked from an action-bar spinner. Each tab is backed
 * by a data node that loads artists or events through ModelCore, filters them by the event-type
 * filter from the fragment arguments, and sorts them. Each show method sets currentTab and calls
 * reloadData, which hands this fragment to ModelCore.loadAsync as the link. getParent and
 * attachChild build the node for currentTab, and detachChild takes a node, updates the progress
 * and empty views, and puts the node into the single WhatsHotAdapter. The static data classes read
 * the shared static lineupFilter, so onViewCreated sets it before the first load.
 */
package com.bridania.master.lineup.whatshot;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.ValuedArrayAdapter;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventListAdapter;
import com.bridania.master.lineup.event.EventListAdapter.EventViewHolder;
import com.bridania.master.lineup.lineup.EventTypeFilter;
import com.bridania.master.lineup.sponsor.SponsorBanner;
import com.bridania.master.model.Artist;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model.ModelType;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.saves.ArtistLike;
import com.bridania.master.saves.ScheduledEvent;
import com.bridania.master.theme.ThemeColors;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.SpinnerStyler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ModelNodeLink so it can be passed to ModelCore.loadAsync; the three link methods at
 * the bottom supply the tab's node and consume the loaded one.
 */
public class WhatsHotFragment extends BaseListFragment implements ModelNode.ModelNodeLink {
	private static final String TAG = WhatsHotFragment.class.getSimpleName();

	/**
	 * Values stored in currentTab; its default of 0 matches none of them and means no tab has been
	 * shown yet.
	 */
	public static final class TabType {
		protected TabType() {}
		public static final int MOST_LIKED = 1;
		public static final int MY_LIKES = 2;
		public static final int MOST_SCHEDULED = 3;
	}

	/**
	 * Null until the first detachChild creates it. After that it is reused with its data swapped,
	 * and onResume uses the null check to skip reloading before the first load.
	 */
	private WhatsHotAdapter adapter;
	
	/**
	 * The contract every tab node meets: a row count, binding of the row at a data index into a
	 * LineupViewHolder, and the intent opened when that row is tapped. Indices here never include
	 * the sponsor header row.
	 */
	private interface WhatsHotData extends ModelNode {
		int getCount();
		void bindView(int position, LineupViewHolder holder);
		Intent getIntent(int position);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this, onCreateOptionsMenu is not called and the tab spinner never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.whats_hot_activity, 
				container, false
		);
	}

	//region onViewCreated
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);

		// The spinner is shown only until the first load finishes, because detachChild sets
		// dataLoaded.
		if (!dataLoaded) {
			progressBar.setVisibility(View.VISIBLE);
		}

		// Add sponsor banner to the top of the list.
		if (SponsorBanner.hasSponsors() && PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_SPONSORS_BANNER_ENABLED)) {
			// Detach the list adapter while the header is added, then reattach it.
			ListAdapter listAdapter = null;
			// Older Android versions throw if addHeaderView runs after an adapter is set. Any
			// adapter is therefore removed first and restored afterwards, and the banner is added
			// as a non-selectable header with no data.
			if ( getListAdapter() != null ) {
				listAdapter = getListAdapter();
				setListAdapter(null);
			}
			getListView().addHeaderView( LayoutInflater.from(getActivity()).inflate(
					R.layout.sponsor_banner, null), null, false);
			if( listAdapter != null )
				setListAdapter(listAdapter);
		}

		// Reads the filter from the arguments, so the fragment must be created with an arguments
		// bundle.
		long[] eventFiltersIds = getArguments().getLongArray("event_type_filter_ids");
		String filterModeString = getArguments().getString("event_filter_type");
		// lineupFilter is static, so every instance of this fragment shares the filter set last.
		// It must be assigned before showMostLiked below starts the first load, because each
		// create method reads it.
		lineupFilter = new EventTypeFilter(eventFiltersIds, filterModeString);

		// Both empty-state views get an opaque white background so they fully cover the list
		// behind them.
		nothingHereView = view.findViewById(R.id.whats_hot_nothing_here);
		nothingHereView.setBackgroundResource(R.color.white);
		noLikesView = view.findViewById(R.id.whats_hot_no_likes);
		noLikesView.setBackgroundResource(R.color.white);

		// currentTab is still 0 at this point, so this first call always passes its guard and
		// starts loading.
		showMostLiked();

		sortMode = EventsAdapterData.TabConstants.MY_LIKES;
	}
	//endregion

	//region Menu Stuff
	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.spinner_menu, menu);

		// The spinner is the action view of the inflated menu item, tinted to match the action
		// bar.
		Spinner spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.menu_spinner));
		SpinnerStyler.tintSpinner(spinner, getResources());

		// Entries are the visible labels. Values are resource ids read by index from a typed
		// array, with 0 when an entry has no id.
		final String[] keys = getResources().getStringArray(R.array.whats_hot_entries);
		final TypedArray typedArray = getResources().obtainTypedArray(R.array.whats_hot_values);
		final int[] values = new int[typedArray.length()];
		for (int i = 0; i < values.length; i++) {
			values[i] = typedArray.getResourceId(i, 0);
		}
		// recycle returns the TypedArray for reuse, so it must happen after all ids are copied
		// into values.
		typedArray.recycle();
		ValuedArrayAdapter adapter = new ValuedArrayAdapter(keys,values);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// The row id l is compared with the three tab ids, so each spinner row's id is
				// expected to be its value. For example, the row whose value is
				// R.id.whats_hot_my_likes calls showMyLikes.
				if(l == R.id.whats_hot_most_liked){
					showMostLiked();
				} else if(l == R.id.whats_hot_my_likes){
					showMyLikes();
				} else if(l == R.id.whats_hot_most_scheduled) {
					showMostScheduled();
				}				
			}

			// The tab that is already showing is left as it is.
			@Override
			public final void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}
	//endregion

	public final boolean shouldUseCache() { return false; }

	@Override
	public final void onListItemClick(ListView l, View v, int position, long id) {
		// ListView reports -1 as the id of header rows, while getItemId returns 0 for every data
		// row, so taps on the sponsor banner are ignored.
		if (id != -1) {
			Intent intent;
			// Uses the same condition as onViewCreated to tell whether the banner header exists.
			// If it does, it shifts the position by one; for example, list position 3 maps to data
			// index 2.
			if(SponsorBanner.hasSponsors() && PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_SPONSORS_BANNER_ENABLED)){
				intent = adapter.getIntent(position-1);
			} else {
				intent = adapter.getIntent(position);
			}
			// getIntent can return null when the event model fails to load, and in that case
			// nothing is opened.
			if (intent != null) {
				startActivity(intent);
			}
		}
	}

	//region Creation of various fragment methods
	private boolean dataLoaded = false;
	ProgressBar progressBar;
	private int sortMode;

	/**
	 * Static so the static data classes can read it during create and getIntent.
	 */
	private static EventTypeFilter lineupFilter;

	View nothingHereView;
	View noLikesView;

	/**
	 * 0 until the first show call; getParent throws while it is still 0.
	 */
	int currentTab;

	public final void showMostLiked(){
		// Choosing the tab that is already showing does nothing, so no duplicate load or analytics
		// event happens.
		if(currentTab != TabType.MOST_LIKED){
			// Both empty views are hidden while loading, and detachChild decides which one, if
			// any, to show again.
			progressBar.setVisibility(View.VISIBLE);
			nothingHereView.setVisibility(View.GONE);
			noLikesView.setVisibility(View.GONE);

			currentTab = TabType.MOST_LIKED;
			reloadData();

			AnalyticsTracker.trackScreen(getActivity(), getResources().getString(R.string.analytics_screen_most_liked));
		}
	}

	/**
	 * Same steps as showMostLiked for the My Likes tab. currentTab must be set before reloadData
	 * because getParent reads it to pick the node.
	 */
	public void showMyLikes(){
		if(currentTab != TabType.MY_LIKES){
			progressBar.setVisibility(View.VISIBLE);
			nothingHereView.setVisibility(View.GONE);
			noLikesView.setVisibility(View.GONE);

			currentTab = TabType.MY_LIKES;
			reloadData();

			AnalyticsTracker.trackScreen(getActivity(), getResources().getString(R.string.analytics_screen_my_likes));
		}
	}

	/**
	 * currentTab is assigned before reloadData, which getParent needs in order to build the
	 * most-scheduled tab's node.
	 */
	public void showMostScheduled(){
		if(currentTab != TabType.MOST_SCHEDULED){
			progressBar.setVisibility(View.VISIBLE);
			currentTab = TabType.MOST_SCHEDULED;
			nothingHereView.setVisibility(View.GONE);
			noLikesView.setVisibility(View.GONE);

			reloadData();

			AnalyticsTracker.trackScreen(getActivity(), getResources().getString(R.string.analytics_screen_most_scheduled));
		}
	}

	final void reloadData() {
		// getParent chooses the node from currentTab, so the tab must be set before this call.
		ModelCore.getInstance().loadAsync("NameDoesn'tMattter.WeAlwaysReload", this);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Saves the first visible list position under TAG. detachChild restores it after the next
		// load, and the banner header, when present, counts as position 0.
		int scrollPos = getListView().getFirstVisiblePosition();
		PrefsRegistry.getAccountPrefs().setCheckInCount(scrollPos, TAG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clears the saved position so a new instance of this fragment starts from the top.
		PrefsRegistry.getAccountPrefs().resetCheckInCount(TAG);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Only reloads once a first load has produced the adapter. notifyDataSetChanged redraws
		// the current rows, such as like or scheduled colours, while the new node is built.
		if (adapter != null) {
			reloadData();
			adapter.notifyDataSetChanged();
		}

		// Set the sponsor banner.
		if (SponsorBanner.hasSponsors() && PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_SPONSORS_BANNER_ENABLED)) {
			// The banner view lives in the header added in onViewCreated. SponsorBanner binds a
			// sponsor image into it on every resume.
			ImageView sponsorBanner = (ImageView)getView().findViewById(R.id.sponsor_banner);
			SponsorBanner.bindNextSponsor(sponsorBanner, getActivity());
		}
	}
	//endregion

	@Override
	public final ModelNode getParent() {
		// Builds a fresh node on every call by querying the databases synchronously, and throws if
		// no tab has been chosen yet.
		ModelNode node;
		switch (currentTab) {
			case TabType.MOST_LIKED:
				node = MostScheduledData.create(getActivity());
				break;
			case TabType.MY_LIKES:
				node = MyLikesData.create(getActivity());
				break;
			case TabType.MOST_SCHEDULED:
				node = MostLikedData.create(getActivity());
				break;
			default:
				throw new IllegalStateException("current tab must be one of the above");
		}
		return node;
	}

	@Override
	public final ModelNode attachChild(ModelNode node) {
		// Ignores the given node and returns a newly built node for the current tab.
		return getParent();
	}

	@Override
	public final void detachChild(ModelNode node) {
		// With no activity the fragment is detached, so the loaded node is dropped and no views
		// are touched.
		if (getActivity() != null) {
			progressBar.setVisibility(View.GONE);
			dataLoaded = true;

			// My Likes shows its own no-likes view and the other tabs show the nothing-here view,
			// each only when the loaded node has no rows.
			if (currentTab != TabType.MY_LIKES && ((WhatsHotData) node).getCount() == 0) {
				// This view is only made visible here; the show methods hide it again before each
				// tab switch.
				nothingHereView.setVisibility(View.VISIBLE);
			} else if (currentTab == TabType.MY_LIKES) {
				noLikesView.setVisibility(((WhatsHotData) node).getCount() == 0 ? View.VISIBLE : View.GONE);
			}

			// A single adapter is kept. Later loads swap its data in place, so the list keeps both
			// its adapter and the header.
			if (this.adapter == null) {
				this.adapter = new WhatsHotAdapter((WhatsHotData) node);
				setListAdapter(this.adapter);
			} else {
				WhatsHotAdapter currentAdapter = this.adapter;
				currentAdapter.data = (WhatsHotData) node;
				currentAdapter.notifyDataSetChanged();
			}

			// Restore the saved scroll position.
			if (isInLayout() && PrefsRegistry.getAccountPrefs().hasCheckIn(TAG)) {
				// The saved value is a list position that includes the header. isInLayout is true
				// only when the fragment is declared in a layout file.
				int scrollPos = PrefsRegistry.getAccountPrefs().getCheckInCount(TAG);
				getListView().setSelectionFromTop(scrollPos, 0);
			}
		}
	}

	/**
	 * Tab node listing the artists the user has liked, ranked by like score, with each artist's
	 * events kept by artist id.
	 */
	private static final class MyLikesData implements WhatsHotData {
		
		private MyLikesData(Context context) {

			// Keeps the application context so the node does not hold on to the activity.
			this.context = context.getApplicationContext();
		}
		
		public static MyLikesData create(Context context) {
			MyLikesData data = new MyLikesData(context);
			
			Database db = DatabaseManager.getActiveAppDatabase();
			ModelCore coreInstance = ModelCore.getInstance();

			Database userDatabase = DatabaseManager.getUserDatabase();
			// Liked ids come from the user database, while artist and event models are looked up
			// from the active app database.
			List<Long> artistIds = ArtistLike.getLikedArtistIds(userDatabase);

			long artistId, eventId;
			Artist artist;
			Event artistEvent;
			for(int i = 0; i < artistIds.size(); i++){

				artistId = artistIds.get(i);

				// An artist whose model fails to load is logged and skipped entirely.
				try{
					artist = (Artist) coreInstance.getModel(ModelType.ARTIST, artistId, true);
				}catch(Exception e){
					Log.e(TAG, "Null model returned for artist id " + artistId, e);
					continue;
				}
				
				List<Event> events = new ArrayList<Event>();
				List<Long> eventIds = DatabaseQueries.getEventIdsForArtist(db, artistId);
				
				// Becomes true if any of the artist's events has a type in the filter.
				boolean show = false;
				for(int j = 0; j < eventIds.size(); j++){
					
					eventId = eventIds.get(j);
					
					// An event that fails to load is skipped, and the artist is still judged by
					// its other events.
					try {

						artistEvent = (Event) coreInstance.getModel(ModelType.EVENT, eventId, true);
						events.add(artistEvent);
						
						show |= lineupFilter.contains(artistEvent.getEventTypeId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// With no filter ids every loaded artist is kept. For example, with a filter
				// holding only type A, an artist with events of types B and A is kept, while one
				// with only B is not.
				if (!lineupFilter.hasIds() || show) {
					data.artists.add(artist);
					data.eventsByArtistId.put(artistId, events);
				}
			}

			//sort by like score
			Collections.sort(data.artists, new Comparator<Artist>(){
				@Override
				public int compare(Artist one, Artist other) {
					return (int)(other.getLikeScore() - one.getLikeScore());
				}
			
			});

			return data;
		}

		private String likesLabel;
		private String likeLabel;
		private List<Artist> artists = new ArrayList<Artist>();
		private Map<Long, List<Event>> eventsByArtistId = new HashMap<Long, List<Event>>();
		private Context context;
		
		@Override
		public int getCount() {
			return artists.size();
		}

		@Override
		public void bindView(int position, LineupViewHolder holder) {
			Artist artist = artists.get(position);

			// Rows are numbered from 1, so data index 0 shows as "1. " followed by the label.
			holder.name.setText((position + 1) + ". " + artist.getLabel());
			holder.name.setTextColor(artist.isScheduled() ?
					context.getResources().getColor(R.color.lineup_list_item_scheduled) :
					context.getResources().getColor(R.color.lineup_list_item_not_scheduled));

			// The singular label is used only for exactly 1 like; 0, 2 and every other count use
			// the plural label.
			long like_length = artist.getLikeScore();
			
			likeLabel = context.getString(R.string.like_label);
			likesLabel = context.getString(R.string.likes_label);
			String like_score_label = like_length == 1 ? likeLabel : likesLabel;
			
			// Whether the user liked this artist decides the colour of the like count.
			ArtistLike artistLike = new ArtistLike(artist.getItemId());

			holder.likes.setText(like_length + " " + like_score_label );
			holder.likes.setTextColor( artistLike.isLiked ?
					context.getResources().getColor(R.color.lineup_list_item_liked) :
					context.getResources().getColor(R.color.lineup_list_item_not_liked));

			if (PrefsRegistry.getAccountPrefs().isArtistLikesEnabled() && holder.likes.getVisibility() != View.INVISIBLE) {
				holder.likes.setVisibility(View.VISIBLE);
			}
			else {
				holder.likes.setVisibility(View.INVISIBLE);
			}
			
			holder.alertToggle.setVisibility(View.GONE);
			// The alert icon is hidden first because the row view may be recycled, then shown when
			// user prefs mark this artist's id.
			if(PrefsRegistry.getUserPrefs().isEventMarked(artist.getItemId())){
				holder.alertToggle.setVisibility(View.VISIBLE);
			}
			
			
			// The default icon is shown when the artist image cannot be loaded.
			ImageLoader.loadImageWithFallback(holder.image.getContext(), artist.listViewImage, holder.image, R.drawable.list_view_default_ic);
		}

		@Override
		public Intent getIntent(int position) {
			// Passes the filter ids and the mode name so the detail screen applies the same
			// event-type filter.
			return ArtistDetailActivity.createIntentWithFilters(
					context,
					artists.get(position).getItemId(),
					lineupFilter.ids,
					lineupFilter.mode.name());
		}

	}
	
	/**
	 * Tab node that lists single events from the whole app database, each with its artist, sorted
	 * by getScheduledTimeAdjusted.
	 */
	private static final class MostLikedData implements WhatsHotData {
		
		private String scheduledLabel;
		public List<Event> events;
		public Map<Long, Artist> artistsById;
		private Context context;
		
		private MostLikedData(Context context) {
			this.events = new ArrayList<Event>();
			this.artistsById = new HashMap<Long, Artist>();
			this.context = context.getApplicationContext();
		}
		
		public static MostLikedData create(Context context) {
			MostLikedData data = new MostLikedData(context);
			Event event;
			Artist artist;
			
			Database appDb = DatabaseManager.getActiveAppDatabase();
			ModelCore coreInstance = ModelCore.getInstance();
			// Every event id is considered, and the filter is applied per event below.
			List<Long> eventIds = DatabaseQueries.getAllEventIds(appDb);
			
			long currentEventId;
			for(int i = 0; i < eventIds.size(); i++){
				currentEventId = eventIds.get(i);
				try {
					event = (Event) coreInstance.getModel(ModelType.EVENT, currentEventId, true);
					// The artist is loaded before the filter check. If either model fails, the
					// event is logged and skipped.
					artist = (Artist) coreInstance.getModel(ModelType.ARTIST, event.getArtistId(), true);
					if (!lineupFilter.hasIds() || lineupFilter.contains(event.getEventTypeId())) {
						data.events.add(event);
						// Keyed by artist id, so several events by one artist share a single
						// entry.
						data.artistsById.put(artist.getItemId(), artist);
					}
				}
				catch (Exception e) {
					Log.e(TAG, "Null model returned for event id " + currentEventId, e);
				}
			}
			
			// Sorts in descending order: values 3 and 8 give compare(three, eight) = 5, so the
			// event with 8 comes first.
			Collections.sort(data.events, new Comparator<Event>(){
				@Override
				public int compare(Event arg0, Event arg1) {
					return (int)(arg1.getScheduledTimeAdjusted() - arg0.getScheduledTimeAdjusted());
				}
				
			});
			
			return data;
			
		}

		@Override
		public int getCount() {
			return events.size();
		}

		@Override
		public void bindView(int position, LineupViewHolder holder) {
			Event event = events.get(position);
			// Every kept event put its artist into artistsById in create, so this lookup finds it.
			Artist artist = artistsById.get(event.getArtistId());

			holder.name.setText((position+1) + ". " + artist.getLabel());
			// The name colour follows whether this particular event is scheduled, not the artist.
			ScheduledEvent scheduledEvent = new ScheduledEvent(event.getItemId());
			holder.name.setTextColor(scheduledEvent.isScheduled ?
					context.getResources().getColor(R.color.lineup_list_item_scheduled) :
					context.getResources().getColor(R.color.lineup_list_item_not_scheduled));

			// The number shown is getScheduledTimeAdjusted, labelled with the scheduled label.
			long likeScore = event.getScheduledTimeAdjusted();
			scheduledLabel = context.getString(R.string.scheduled_label);

			holder.likes.setText(likeScore + " " + scheduledLabel );
			holder.likes.setTextColor(context.getResources().getColor(R.color.lineup_list_item_not_liked));
			
			holder.alertToggle.setVisibility(View.GONE);
			if(PrefsRegistry.getUserPrefs().isEventMarked(artist.getItemId())){
				holder.alertToggle.setVisibility(View.VISIBLE);
			}
			
			ImageLoader.loadImageWithFallback(holder.image.getContext(), artist.listViewImage, holder.image, R.drawable.list_view_default_ic);
		}

		@Override
		public Intent getIntent(int position) {
			// The event is looked up again by id to get its artist id, and null is returned if
			// that fails.
			long currentEventId = events.get(position).getItemId();
			long currentArtistId;
			try {
				Event currentEvent = (Event) ModelCore.getInstance().getModel(ModelType.EVENT, currentEventId, true);
				currentArtistId = currentEvent.getArtistId();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return ArtistDetailActivity.createSpecificEventIntentWithFilters(
					context,
					currentArtistId,
					currentEventId,
					lineupFilter.ids, 
					lineupFilter.mode.name());
		}

	}
	
	/**
	 * Tab node over the artist ids from getLineupArtistIds, filtered like MyLikesData and ranked
	 * by like score. create is synchronized on the class, so concurrent builds run one at a time.
	 */
	private static final class MostScheduledData implements WhatsHotData {

		public static synchronized MostScheduledData create(Context context) {
			MostScheduledData data = new MostScheduledData(context);

			Database appDb = DatabaseManager.getActiveAppDatabase();
			ModelCore coreInstance = ModelCore.getInstance();
			List<Long> scheduledIds = DatabaseQueries.getLineupArtistIds(appDb);

			long artistId, eventId;
			Artist artist;
			Event artistEvent;
			for(int i = 0; i < scheduledIds.size(); i++){
				artistId = scheduledIds.get(i);

				// An artist whose model fails to load is skipped, and one whose events fail partly
				// is judged by the rest.
				try{
					artist = (Artist) coreInstance.getModel(ModelType.ARTIST, artistId, true);
				}catch(Exception e){
					e.printStackTrace();
					continue;
				}
				
				List<Event> events = new ArrayList<Event>();
				List<Long> eventIds = DatabaseQueries.getEventIdsForArtist(appDb, artistId);
				boolean show = false;
				for(int j = 0; j < eventIds.size(); j++){
					
					eventId = eventIds.get(j);

					try {
						
						artistEvent = (Event)coreInstance.getModel(ModelType.EVENT, eventId, true);
						events.add(artistEvent);
						
						show |= lineupFilter.contains(artistEvent.getEventTypeId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Artists are kept when the filter has no ids or at least one of their events
				// matches it.
				if (!lineupFilter.hasIds() || show) {
					data.artists.add(artist);
					data.eventsByArtistId.put(artistId, events);
				}
			}

			//sort by like score
			Collections.sort(data.artists, new Comparator<Artist>(){
				// Same descending like-score order as MyLikesData, so the highest score is row 1.
				@Override
				public int compare(Artist one, Artist other) {
					return (int)(other.getLikeScore() - one.getLikeScore());
				}
			});

			return data;
		}

		private String likesLabel;
		private String likeLabel;
		private final List<Artist> artists;
		private final Map<Long, List<Event>> eventsByArtistId;
		private final Context context;
		
		private MostScheduledData(Context context){
			this.artists = new ArrayList<Artist>();
			this.eventsByArtistId = new HashMap<Long, List<Event>>();
			
			// getActivity can return null, so a null context is stored as null here instead of
			// failing.
			if(context != null){
				this.context = context.getApplicationContext();
			}
			else{
				this.context = null;
			}
		}

		@Override
		public int getCount() {
			return artists.size();
		}

		@Override
		public void bindView(int position, LineupViewHolder holder) {
			Artist artist = artists.get(position);

			holder.name.setText((position + 1) + ". " + artist.getLabel());
			holder.name.setTextColor(artist.isScheduled() ?
					context.getResources().getColor(R.color.lineup_list_item_scheduled) :
					context.getResources().getColor(R.color.lineup_list_item_not_scheduled));

			long likeScore = artist.getLikeScore();
			
			likeLabel = context.getString(R.string.like_label);
			likesLabel = context.getString(R.string.likes_label);
			// The singular label is used only when the score is exactly 1.
			String scheduleString = (likeScore == 1) ? likeLabel : likesLabel;

			ArtistLike artistLike = new ArtistLike(artist.getItemId());

			holder.likes.setText(likeScore + " " + scheduleString);
			holder.likes.setTextColor(
					artistLike.isLiked ?
					context.getResources().getColor(R.color.lineup_list_item_liked) :
					context.getResources().getColor(R.color.lineup_list_item_not_liked)
			);

			if(PrefsRegistry.getAccountPrefs().isArtistLikesEnabled() && holder.likes.getVisibility() != View.INVISIBLE){
				holder.likes.setVisibility(View.VISIBLE);
			}
			else{
				holder.likes.setVisibility(View.INVISIBLE);
			}
			
			// Reset before the check because the row view may be recycled from another artist.
			holder.alertToggle.setVisibility(View.GONE);
			if(PrefsRegistry.getUserPrefs().isEventMarked(artist.getItemId())){
				holder.alertToggle.setVisibility(View.VISIBLE);
			}
			
			ImageLoader.loadImageWithFallback(holder.image.getContext(), artist.listViewImage, holder.image, R.drawable.list_view_default_ic);
		}

		@Override
		public Intent getIntent(int position) {
			return ArtistDetailActivity.createIntentWithFilters(
					context,
					artists.get(position).getItemId(),
					lineupFilter.ids,
					lineupFilter.mode.name());
		}

	}
	
	/**
	 * When a WhatsHotAdapter holds one of these, getView inflates event_list_item and binds rows
	 * through EventListAdapter.bindView using the static instance, not the bindView below.
	 */
	private static final class EventsAdapterData implements WhatsHotData {
		
		private static final class TabConstants {
			public static final int MOST_LIKED = 1;
			public static final int MY_LIKES = 2;

			protected TabConstants() {}
		}
		
		/**
		 * Static reference that getView reads events and artists from.
		 */
		static EventsAdapterData instance;

		Context context;
		public List<Event> events;
		public Map<Long, Artist> artistsById;

		@Override
		public int getCount() {
			return events.size();
		}

		@Override
		public void bindView(int position, LineupViewHolder holder) {
			Event event = events.get(position);
			Artist artist = artistsById.get(event.getArtistId());

			holder.name.setText((position + 1) + ". " + artist.getLabel());
			ScheduledEvent scheduledEvent = new ScheduledEvent(event.getItemId());
			// A scheduled event's name uses the theme's action-bar colour instead of a fixed list
			// colour.
			holder.name.setTextColor(scheduledEvent.isScheduled ?
					ThemeColors.getActionBarColor(context) :
					context.getResources().getColor(R.color.lineup_list_item_not_scheduled));

			String seatsLeftLabel = context.getString(R.string.seats_remaining_label);

			// The available ticket count is cast to int before display, so 12.0 shows as 12
			// followed by the label.
			holder.likes.setText((int) event.ticketsAvailable + " " + seatsLeftLabel );
			holder.likes.setTextColor(context.getResources().getColor(R.color.lineup_list_item_not_liked));
			
			holder.alertToggle.setVisibility(View.GONE);
			if(PrefsRegistry.getUserPrefs().isEventMarked(artist.getItemId())){
				holder.alertToggle.setVisibility(View.VISIBLE);
			}

			ImageLoader.loadImageWithFallback(holder.image.getContext(), artist.listViewImage, holder.image, R.drawable.list_view_default_ic);
		}

		@Override
		public Intent getIntent(int position) {
			long currentEventId = events.get(position).getItemId();
			long currentArtistId;
			try {
				Event currentEvent = (Event) ModelCore.getInstance().getModel(ModelType.EVENT, currentEventId, true);
				currentArtistId = currentEvent.getArtistId();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return ArtistDetailActivity.createSpecificEventIntentWithFilters(
					context,
					currentArtistId, 
					currentEventId,
					lineupFilter.ids, 
					lineupFilter.mode.name());
		}

	}

	/**
	 * Caches the four view lookups of a lineup row once per inflated view, and getView stores it
	 * as the view's tag.
	 */
	private static final class LineupViewHolder {
		public final TextView name;
		public final TextView likes;
		public final ImageView image;
		public final ImageView alertToggle;
		
		public LineupViewHolder(View v){
			image = (ImageView) v.findViewById(R.id.lineup_list_item_image);
			name = (TextView) v.findViewById(R.id.lineup_list_item_name);
			likes = (TextView) v.findViewById(R.id.lineup_list_item_likes);
			alertToggle = (ImageView) v.findViewById(R.id.lineup_list_item_alert_toggle);
		}
	}

	/**
	 * ListView adapter that delegates counts, binding and intents to whichever tab node
	 * detachChild last set in data.
	 */
	private static final class WhatsHotAdapter extends BaseAdapter {
		WhatsHotData data;
		
		public WhatsHotAdapter(WhatsHotData data){
			this.data = data;
		}

		@Override
		public Object getItem(int position) {
			// The item is the intent for the row, built on demand.
			return getIntent(position);
		}
		
		public Intent getIntent(int position) {
			return data.getIntent(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, which onListItemClick relies on to tell data rows from the
			// header's -1.
			return 0;
		}

		@Override
		public int getCount() {
			// A null node counts as an empty list.
			return data == null ? 0 : data.getCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// All three tab nodes use lineup_list_item, so a recycled row keeps a LineupViewHolder
			// tag after the tab node is swapped.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				if (data instanceof EventsAdapterData) {
					convertView = inflater.inflate(R.layout.event_list_item, null);
					convertView.setTag(new EventViewHolder(convertView));	
				} else {
					convertView = inflater.inflate(R.layout.lineup_list_item, null);
					convertView.setTag(new LineupViewHolder(convertView));
				}
				
			}

			// Event data is bound through the shared EventListAdapter helper with the active app
			// database.
			if (data instanceof EventsAdapterData) {
				EventsAdapterData adapterData = (EventsAdapterData) data;
				EventViewHolder viewHolder = (EventViewHolder) convertView.getTag();

				Event event = EventsAdapterData.instance.events.get(position);

				Artist artist = EventsAdapterData.instance.artistsById.get(event.getArtistId());

				Database db = DatabaseManager.getActiveAppDatabase();

				EventListAdapter.bindView(viewHolder, event, artist, db, adapterData.context, false);
			} else {
				// The node fills the holder for its own item at this data index.
				data.bindView(position, (LineupViewHolder)convertView.getTag());
			}
			return convertView;
		}
	}
}
