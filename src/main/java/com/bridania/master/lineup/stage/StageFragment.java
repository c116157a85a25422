/*
 * Shows one stage's profile: a header with the name, address and image, an about section toggled
 * between a short and a full web view, and a schedule list grouped by day and time. onViewCreated
 * requests events asynchronously from ModelCore. getParent queries the stage's event ids, narrowed
 * by the filter built in onAttach. detachChild receives the loaded EventData and then builds the
 * adapter, tabs and about state before filling the list. A day spinner in the options menu
 * re-ranges the adapter and refills the list, and clicks reach the hosting activity through
 * StageListener.
 */
package com.bridania.master.lineup.stage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.base.FragmentHelper;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventData;
import com.bridania.master.lineup.event.EventListAdapter;
import com.bridania.master.lineup.event.TimeSeparatorFactory;
import com.bridania.master.lineup.lineup.EventTypeFilter;
import com.bridania.master.lineup.whenwhere.ScheduleDayAdapter;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Event;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.profile.ProfileWebView;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.SpinnerStyler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StageFragment extends ProfileFragment implements ModelNode.ModelNodeLink {

    static final String TAG = StageFragment.class.getSimpleName();
    /**
     * Static, so one value is shared by every instance; onResume sets it to true and onPause sets
     * it to false.
     */
    protected static boolean visible = false;

    protected Stage stage;
    protected StageAddress stageInfo;
    /**
     * Built in onAttach from the fragment arguments. It decides which event query getParent runs
     * and is passed on with adapter artist clicks.
     */
    private EventTypeFilter filter;

    protected EventListAdapter eventAdapter;
    /**
     * True while the short text is shown or the full view is collapsed; onClick flips it on each
     * tap.
     */
    protected boolean aboutCollapsed;
    public boolean expandableBio;
    protected ProfileWebView shortAboutView;
    protected ProfileWebView fullAboutView;
    protected TextView readMoreText;
    protected HeightAnimation expandAnimation;
    protected HeightAnimation collapseAnimation;
    protected String readMoreLabel;
    protected String readLessLabel;
    /**
     * Natural height of the full about view, measured once when the expand animation is first
     * created.
     */
    protected int measuredHeight;

    protected ProgressDialog progressDialog;
    protected List<ScheduleDay> scheduleDays;

    protected TextView headerDetails;

    protected StageListener listener;

    protected View readContainer;

    /**
     * Height reported by the first draw of each about view; -1 means it has not been drawn since
     * the last onResume.
     */
    protected int fullAboutHeight;
    protected int shortAboutHeight;
    /**
     * Set once both heights are known, so the draw callback chooses the about layout only once per
     * resume.
     */
    protected boolean heightsMeasured;
    /**
     * Cleared in onViewCreated only when a real description is loaded. While true, taps on the
     * read container do nothing.
     */
    protected boolean noDescription = true;
    protected boolean animationsCreated = false;

    /**
     * The stage is kept in a field, while the filter goes into the arguments, where onAttach reads
     * it back.
     */
    public static StageFragment newInstance(Stage stage, long[] eventTypeFilterIds, String eventFilterType) {
        StageFragment newFragment = new StageFragment();
        newFragment.stage = stage;

        Bundle args = new Bundle();
        args.putLongArray("event_type_filter_ids", eventTypeFilterIds);
        args.putString("event_filter_type", eventFilterType);
        newFragment.setArguments(args);

        return newFragment;
    }

    @Override
    public final String getAnalyticsLabel() {
        return "Stage";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity is obtained as a StageListener; map and artist clicks from the
        // schedule go through it.
        listener = getActivityAs(StageListener.class);

        // Address details are looked up only for a known stage. Otherwise stageInfo is null and
        // the header uses empty address strings.
        if (this.stage != null) {
            Database db = DatabaseManager.getActiveAppDatabase();
            long stageId = stage.getItemId();
            stageInfo = DatabaseQueries.getAddressForStage(db, stageId);
        } else {
            stageInfo = null;
        }

        long[] eventTypeFilterIds = this.getArguments().getLongArray("event_type_filter_ids");
        String eventFilterType = this.getArguments().getString("event_filter_type");
        filter = new EventTypeFilter(eventTypeFilterIds, eventFilterType);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The dialog cannot be cancelled and stays open until populateEvents dismisses it; after a
        // state restore it is dismissed at once.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(this.getString(R.string.stage_loading_events));
        progressDialog.show();
        if (savedInstanceState != null) {
            progressDialog.dismiss();
        }

        headerDetails = (TextView) view.findViewById(R.id.prof_hdr_details);


        String address = "";
        String cityStateZip = "";
        if (stageInfo != null) {
            address = stageInfo.getStreetAddress();
            cityStateZip = stageInfo.getCityStateZip();
        }

        if (stage != null) {
            this.showHeader(stage.name, address, cityStateZip);
            ImageLoader.loadImageWithFallback(getActivity(), stage.bigImageUrl, headerImage, R.drawable.profile_default_header_bg);
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout aboutView = (LinearLayout) inflater.inflate(R.layout.profile_detail_about, null);
        AboutHolder holder = new AboutHolder(aboutView);

        // A null, empty or single-space description counts as none, and both web views then show
        // the no-description string.
        String htmlContent = (stage != null) ? stage.description : null;

        if ((htmlContent == null) || (htmlContent.equals("")) || (htmlContent.equals(" "))) {
            holder.webviewS.loadData(getString(R.string.profile_no_description), "text/html", null);
            holder.webviewU.loadData(getString(R.string.profile_no_description), "text/html", null);
        } else {
            // White font tags are turned black and the text is converted to HTML entities. The XML
            // declaration is then prepended and a closing div appended, and both views load the
            // same markup.
            htmlContent = htmlContent.replace("<font color=\"white\">", "<font color=\"black\">");
            htmlContent = AppUtils.toHtmlEntities(htmlContent);

            final String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";

            StringBuilder data = new StringBuilder();
            data.append(xml);
            data.append(htmlContent);
            data.append("</div>");

            holder.webviewS.loadDataWithBaseURL(null, data.toString(), "text/html", "UTF-8", null);
            holder.webviewU.loadDataWithBaseURL(null, data.toString(), "text/html", "UTF-8", null);

            noDescription = false;
        }

        // Rows of the shared profile about layout that a stage does not use are hidden.
        holder.bioRow.setVisibility(View.GONE);
        holder.linksHeader.setVisibility(View.GONE);
        holder.ratingsRow.setVisibility(View.GONE);
        holder.scheduleRow.setVisibility(View.GONE);
        holder.mapRow.setVisibility(View.GONE);
        holder.shareRow.setVisibility(View.GONE);

        if (this.noDescription) {
            holder.emptyContainer.setVisibility(View.VISIBLE);
        }

        // Only the read container gets this fragment as its click listener, so its taps arrive in
        // onClick.
        int[] tapLabels = new int[1];
        tapLabels[0] = R.id.artist_detail_about_read_container;
        FragmentHelper.setOnClickListenersById(this, aboutView, tapLabels);
        addAboutView(aboutView);
        aboutView.invalidate();

        if (stage != null) {
            AnalyticsTracker.trackScreenDetail(getActivity(), getString(R.string.analytics_screen_stage_detail), stage.name);
            // When the filter has ids, the load key includes its CSV, so a filtered request uses a
            // different key from the plain "Stage" plus id.
            if (!filter.hasIds()) {
                ModelCore.getInstance().loadAsync("Stage" + stage.getItemId(), this);
            } else {
                ModelCore.getInstance().loadAsync("Stage" + stage.getItemId() + filter.toCsv(), this);
            }
        }
    }

    @Override
    public void onPause() {
        visible = false;
        super.onPause();

        // The schedule scroll offset is saved under TAG, restored at the end of populateEvents and
        // reset to 0 in onDestroy.
        int scrollY = scheduleContainer.getScrollY();
        PrefsRegistry.getAccountPrefs().setCheckInCount(scrollY, TAG);

    }

    @Override
    public void onResume() {
        super.onResume();

        visible = true;

        // Resetting to -1 makes the draw callback measure both about views again after every
        // resume.
        fullAboutHeight = -1;
        shortAboutHeight = -1;
        heightsMeasured = false;

        // headerDetails stays null until onViewCreated has run.
        if (headerDetails != null) {
            this.headerDetails.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PrefsRegistry.getAccountPrefs().setCheckInCount(0, TAG);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater ) {
        // The map item is offered only when the stage has coordinates and a ProFest map
        // configuration exists. Any exception here, such as from a null stage, is logged and the
        // spinner menu is still inflated.
        try {
            if (stage.getCoordinates(stageInfo).hasLocation()) {
                Collection<MapConfiguration> configs = MapConfiguration.TABLE.queryAll();
                for (MapConfiguration config : configs) {
                    MapConfiguration.MapTier type = MapConfiguration.MapTier.fromValue(config.typeKey);
                    if (type == MapConfiguration.MapTier.ProFest) {
                        inflater.inflate(R.menu.poi_detail_menu, menu);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "NPE at setupMapOptions", e);
        }
        
        inflater.inflate(R.menu.spinner_menu, menu);

        // Days come from the stage's schedule; with no stage, the adapter gets null.
        if (this.stage != null) {
            this.scheduleDays = ScheduleDay.getDaysForStage(this.stage.getItemId());
        } else {
            this.scheduleDays = null;
        }

        ScheduleDayAdapter adapter = new ScheduleDayAdapter(getActivity(), scheduleDays);

        // With exactly one day there is no all-days entry. With null or several days, position 0
        // stands for all days.
        if (adapter.days != null && adapter.days.size() == 1) {
            adapter.showAllDays = false;
        } else {
            adapter.showAllDays = true;
        }

        MenuItem rateItem = menu.findItem(R.id.menu_spinner);
        final Spinner spinner = (Spinner) MenuItemCompat.getActionView(rateItem);
        SpinnerStyler.tintSpinner(spinner, getResources());
        spinner.setAdapter(adapter);

        // The selection listener is attached in a posted runnable, after the adapter has been set
        // on the spinner.
        spinner.post(new Runnable() {
            @Override
            public void run() {
                spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        adapter.selectedPosition = position;

                        // For all days, a null start and end leave the range open for the whole
                        // stage. Otherwise the chosen day is both the start and the end of the
                        // range.
                        if (adapter.showAllDays && position == 0 && stage != null && eventAdapter != null) {
                            eventAdapter.setScheduleRange(stage.getItemId(), null, null);
                            populateEvents();
                        } else {
                            ScheduleDay day = (ScheduleDay) parent.getItemAtPosition(position);
                            if (eventAdapter != null && stage != null) {
                                eventAdapter.setScheduleRange(stage.getItemId(), day, day);
                                populateEvents();
                            } else {
                                Log.e(TAG, "Stage or mAdapter is null!");
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}

                });
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // The map item goes to onClickMap; any other item goes to the superclass.
        if (item.getItemId() == R.id.menu_map) {
            onClickMap();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    public final boolean hasMultipleTabs() {
        return false;
    }

    @Override
    public final boolean canShare() {
        return PrefsRegistry.getAccountPrefs().isStageSharingEnabled();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.artist_detail_about_read_container) {
            // Without a description, the tap is ignored.
            if (noDescription == true) {

            } else if (expandableBio == false) {
                // In non-animated mode the short and full web views swap visibility, and the label
                // switches between read more and read less.
                if (aboutCollapsed) {
                    fullAboutView.setVisibility(View.VISIBLE);
                    shortAboutView.setVisibility(View.GONE);

                    readMoreText.setText(this.readLessLabel);
                    aboutCollapsed = false;
                } else {
                    shortAboutView.setVisibility(View.VISIBLE);
                    fullAboutView.setVisibility(View.GONE);
                    readMoreText.setText(this.readMoreLabel);
                    aboutCollapsed = true;
                }
            } else {
                // The animations are built on the first tap only. measure(0, 0) passes unspecified
                // size specs, so the full view reports its natural height, which becomes the
                // expand target. Collapse goes to 300, and both animations run for 500 ms.
                if (animationsCreated == false) {
                    fullAboutView.measure(0, 0);
                    measuredHeight = fullAboutView.getMeasuredHeight();

                    expandAnimation = new HeightAnimation(fullAboutView, measuredHeight, true);
                    collapseAnimation = new HeightAnimation(fullAboutView, 300, false);

                    expandAnimation.setDuration(500);
                    collapseAnimation.setDuration(500);

                    expandAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                    collapseAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

                    animationsCreated = true;
                }

                if (aboutCollapsed) {
                    fullAboutView.startAnimation(expandAnimation);

                    readMoreText.setText(this.readLessLabel);

                    aboutCollapsed = false;
                } else {
                    fullAboutView.startAnimation(collapseAnimation);

                    readMoreText.setText(this.readMoreLabel);

                    aboutCollapsed = true;
                }
            }
        } else super.onClick(view);
    }

    @Override
    public void onClickMap(){
        String address = "";
        if (stageInfo != null) {
            // Street and city/state/zip are joined with a comma. Without stageInfo the address
            // stays empty, and without ProFest openMap then falls back to coordinates.
            address = stageInfo.getStreetAddress() + ", " + stageInfo.getCityStateZip();
        }

        if (stage != null) {
            listener.openMap(stage.name, address, stage.getCoordinates(stageInfo));
        }
    }

    /**
     * Chooses the event-id query by filter. With no filter ids it takes all of the stage's events.
     * When including, it takes only events in the listed types, and otherwise events not in them.
     * With no stage the id list stays null, and the ids are loaded into an EventData node.
     */
    @Override
    public final ModelNode getParent() {
        Database db = DatabaseManager.getActiveAppDatabase();

        List<Long> stageEventIds = null;
        if (stage != null) {
            if (!filter.hasIds()) {
                long stageId = stage.getItemId();
                stageEventIds = DatabaseQueries.getEventIdsByStage(db, stageId);
            } else if (filter.isIncluding()) {
                long stageId = stage.getItemId();
                stageEventIds = DatabaseQueries.getEventIdsByStageInTypes(db, stageId, filter.toCsv());
            } else {
                long stageId = stage.getItemId();
                stageEventIds = DatabaseQueries.getEventIdsByStageNotInTypes(db, stageId, filter.toCsv());
            }
        }
        return EventData.load(stageEventIds, db, true);
    }

    /**
     * A non-null child is returned as is; otherwise the event data is built fresh through
     * getParent.
     */
    @Override
    public final ModelNode attachChild(ModelNode child) {
        if (child != null) {
            return child;
        }

        return getParent();
    }

    @Override
    public final void detachChild(ModelNode node) {

        // The result is dropped once the fragment is detached, because the steps below need the
        // activity and its views.
        if (getActivity() == null) return;

        // The node is cast to the EventData produced by getParent.
        EventData e = (EventData) node;

        eventAdapter = new EventListAdapter(e);

        // Adapter artist clicks open the artist screen with this fragment's filter ids and mode
        // name.
        eventAdapter.listener = new EventListAdapter.EventClickListener() {
            @Override
            public void onEventClick(long eventId, long artistId) {
                Intent intent = ArtistDetailActivity.createSpecificEventIntentWithFilters(
                        getActivity(),
                        artistId,
                        eventId,
                        filter.ids,
                        filter.mode.name()
                );
                startActivity(intent);
            }
        };
        eventAdapter.notifyDataSetChanged();

        // The schedule tab is always added, and the about tab is added only for a non-empty
        // description. Both are ordered by their configured sort index before the titles are set.
        if (this.stage != null) {
            ArrayList<TabItem> tabs = new ArrayList<>();
            tabs.add(new TabItem(scheduleLabel, sortIndexFor(AppPreferences.TabIndex.TAB_EIGHT)));
            // The about tab is only offered when the stage has a description
            if (stage.description != null && !stage.description.equalsIgnoreCase("")) {
                String aboutTitle = getResources().getString(R.string.stage_about);
                tabs.add(new TabItem(aboutTitle, sortIndexFor(AppPreferences.TabIndex.TAB_NINE)));
            }
            sortTabItems(tabs);

            ArrayList<String> tabTitles = new ArrayList<>();
            for (TabItem tab : tabs) {
                tabTitles.add(tab.label);
            }
            setTabs(tabTitles);
        }

        // The opening tab is chosen by its title from a string resource.
        selectTab(getString(R.string.stage_detail_opening_tab));

        readMoreLabel = getString(R.string.artist_read_more);
        readLessLabel = getString(R.string.artist_read_less);
        // This config flag chooses animated expand and collapse over swapping the two views.
        expandableBio = PrefsRegistry.getConfig().getResBoolean(R.bool.GP_PROFILE_BIO_EXPANDED_ENABLED);
        fullAboutView = (ProfileWebView) getView().findViewById(R.id.artist_detail_about_webview_s);
        shortAboutView = (ProfileWebView) getView().findViewById(R.id.artist_detail_about_webview_u);
        readMoreText = (TextView) getView().findViewById(R.id.artist_detail_about_read_more);
        readContainer = getView().findViewById(R.id.artist_detail_about_read_container);

        // The first draw of each view records its height. If the full height is at most the short
        // one, the text fits, so the full view is shown and read-more is hidden and made
        // unclickable. For example, full 400 and short 200 with expandableBio false shows the
        // short view, collapsed.
        ProfileWebView.DrawCallback callback = new ProfileWebView.DrawCallback() {
            @Override
            public void onDrawn(View view, int height) {
                if(view == fullAboutView && fullAboutHeight == -1){
                    fullAboutHeight = height;
                }

                if(view == shortAboutView && shortAboutHeight == -1){
                    shortAboutHeight = height;
                }

                if(fullAboutHeight != -1 && shortAboutHeight != -1 && !heightsMeasured){
                    heightsMeasured = true;

                    if(fullAboutHeight <= shortAboutHeight){
                        fullAboutView.setVisibility(View.VISIBLE);
                        shortAboutView.setVisibility(View.GONE);
                        readMoreText.setVisibility(View.GONE);
                        readContainer.setClickable(false);
                    } else if(expandableBio){
                        aboutCollapsed = false;
                        fullAboutView.setVisibility(View.VISIBLE);
                        shortAboutView.setVisibility(View.GONE);
                    } else {
                        fullAboutView.setVisibility(View.GONE);
                        shortAboutView.setVisibility(View.VISIBLE);
                        aboutCollapsed = true;
                    }
                }
            }
        };

        fullAboutView.setCallback(callback);
        shortAboutView.setCallback(callback);

        // Initial state before any measuring: expandable mode starts expanded with the read-less
        // label. Otherwise both views are visible and marked collapsed until the draw callback
        // picks one.
        if (expandableBio) {
            aboutCollapsed = false;
            readMoreText.setText(readLessLabel);
        } else {
            fullAboutView.setVisibility(View.VISIBLE);
            shortAboutView.setVisibility(View.VISIBLE);
            readMoreText.setText(readMoreLabel);
            aboutCollapsed = true;
        }

        this.populateEvents();
    }

    /**
     * Rebuilds the schedule list from eventAdapter, which detachChild must already have set.
     */
    final void populateEvents(){
        scheduleContainer.removeAllViews();
        EventDaySeparatorFactory dayFactory = new EventDaySeparatorFactory(getActivity());
        TimeSeparatorFactory timeSeparatorFactory = new TimeSeparatorFactory(getActivity());

        final int count = eventAdapter.getEventData().events.size();

        // The container was just cleared, so an empty event list always adds the empty-state view.
        if (count == 0) {
            if (scheduleContainer.getChildCount() == 0) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View emptyView = inflater.inflate(R.layout.profile_detail_empty, null);
                addScheduleView(emptyView);
            }
        } else {
            Event previous = null;
            for (int i = 0; i < count; ++i) {
                final Event event = eventAdapter.getEvent(i);
                View view = eventAdapter.getView(i, null, scheduleContainer);
                view.setTag(eventAdapter.getItemId(i));
                // The tag holds the event's item id, and the artist id is looked up in the
                // database at click time.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long eventId = (Long) v.getTag();
                        Database db = DatabaseManager.getActiveAppDatabase();
                        long artistId = DatabaseQueries.getArtistIdForEvent(db, eventId);
                        listener.onArtistClick(artistId, eventId);
                    }
                });

                // When a new day begins, a day separator comes first, followed by a time separator
                // if the time section also changes. When only the time changes, a time separator
                // is added alone. previous is null for the first event.
                if(dayFactory.isSectionStart(previous, event)){
                    View daySeparator = dayFactory.createView(event, null);
                    addScheduleView(daySeparator);
                    if(TimeSeparatorFactory.isSectionStart(previous, event)){
                        View timeSeparator = timeSeparatorFactory.createView(event, null);
                        addScheduleView(timeSeparator);
                    }
                } else if(TimeSeparatorFactory.isSectionStart(previous, event)) {
                    View timeSeparator = timeSeparatorFactory.createView(event, null);
                    addScheduleView(timeSeparator);
                }

                addScheduleView(view);

                previous = event;
            }
        }

        // Restores the offset saved in onPause and closes the loading dialog opened in
        // onViewCreated.
        int scrollY = PrefsRegistry.getAccountPrefs().getCheckInCount(TAG);
        scheduleContainer.scrollTo(0, scrollY);
        progressDialog.dismiss();
    }

    @Override
    public final String getShareUrl() {
        String url = null;

        if (stage != null) {
            String appId = String.valueOf(PrefsRegistry.getConfig().getAppId());
            String title = stage.name;
            String stageId = String.valueOf(stage.getItemId());
            String lat = String.valueOf(stage.latitude);
            String lng = String.valueOf(stage.longitude);
            String image = stage.bigImageUrl;

            // Share data is a list of "key:value" pairs joined by "$,$"
            String data = "";
            if (appId != null && !"".equalsIgnoreCase(appId)) {
                data = "AppId:" + appId + "$,$";
            }
            if (!"".equalsIgnoreCase("stage")) {
                data = data + "type:stage$,$";
            }
            if (title != null && !"".equalsIgnoreCase(title)) {
                data = data + "title:" + title + "$,$";
            }
            if (stageId != null && !"".equalsIgnoreCase(stageId)) {
                // The StageId pair has no leading separator, while the image, Lat and Lng pairs
                // bring their own. With no image, this gives
                // AppId:12$,$type:stage$,$title:Main$,$StageId:5$,$Lat:1.0$,$Lng:2.0.
                data = data + "StageId:" + stageId;
            }
            if (image != null && !"".equalsIgnoreCase(image)) {
                data = data + "$,$image:" + image;
            }
            if (lat != null && !"".equalsIgnoreCase(lat)) {
                data = data + "$,$Lat:" + lat;
            }
            if (lng != null && !"".equalsIgnoreCase(lng)) {
                data = data + "$,$Lng:" + lng;
            }

            // The joined pairs are passed through encodeForUrl to form the share URL; with no
            // stage, null is returned.
            url = ProfileFragment.encodeForUrl(data);
        }

        return url;
    }

    @Override
    public final String getShareText(int position) {
        return (stage != null) ? buildShareMessage(stage, position) : null;
    }

    @Override
    public final boolean isLikeEnabled() {
        return false;
    }

    @Override
    public void onClickShare() {
        super.onClickShare();

        // Tracked only when a stage is set, like the other stage uses.
        if (stage != null) {
            AnalyticsTracker.trackEventWithLabel(
                    getActivity(),
                    getString(R.string.analytics_category_stage_sharing),
                    getString(R.string.analytics_action_native_share),
                    stage.name
            );
        }
    }

    /**
     * Implemented by the hosting activity and obtained in onAttach.
     */
    public interface StageListener {

        void openMap(String venue_name, String address, Stage.Coordinates location);

        void onClickTickets(String url);

        void onArtistClick(long artistId, long eventId);

    }

}
