/*
 * Shows one artist's profile: a header with image, title and like count, an about tab with the bio
 * or the requested event's show info plus link buttons, and a schedule tab with one row per event
 * of the artist. onViewCreated reads the arguments, builds the event type filter and hands this
 * fragment to ModelCore.loadAsync as its ModelNodeLink; getParent builds an ArtistLineupData
 * (artist, stage map, filtered events sorted by start time) and detachChild stores it in
 * artistData and binds every view from it. Most click handlers, the alarm helpers and
 * populateEvents read artistData or artist, so they need detachChild to have run first. Clicks are
 * routed through onClick to the host's ArtistDetailListener, while event alerts go straight to
 * AlarmManager with one PendingIntent per event id.
 */
package com.bridania.master.lineup.artist;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.FragmentHelper;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.lineup.EventTypeFilter;
import com.bridania.master.model.Artist;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Event;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.model.Tag;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.profile.ProfileWebView;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.saves.ArtistLike;
import com.bridania.master.saves.ScheduledEvent;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.LocaleUtils;
import com.bridania.master.util.NotificationReceiver;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.FestImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ArtistDetailFragment extends ProfileFragment implements ModelNode.ModelNodeLink {

    /**
     * Views and state for the bio "read more" toggle; they are looked up in detachChild after the
     * about layout has been added, and stay null until then.
     */
    protected View readMoreContainer;
    protected TextView readMoreText;
    protected ProfileWebView summaryWebView;
    protected ProfileWebView fullWebView;
    /**
     * Built lazily on the first read-more tap when bioExpandedEnabled is set, then reused for
     * every later tap; animationsReady records that they exist.
     */
    protected HeightAnimation expandAnimation;
    protected HeightAnimation collapseAnimation;
    /**
     * Read from config in detachChild; when false the toggle swaps between the two web views, when
     * true it animates the height of the summary web view.
     */
    public boolean bioExpandedEnabled;
    protected boolean animationsReady;
    protected boolean bioExpanded;
    /**
     * Rendered heights of the two bio pages: -1 means not yet drawn. The DrawCallback in
     * detachChild fills each once, and pageHeightsMeasured makes the show/hide decision run a
     * single time per resume.
     */
    protected int summaryPageHeight;
    protected int fullPageHeight;
    protected boolean pageHeightsMeasured;

    /**
     * Built in onViewCreated from the arguments and consulted in getParent; events whose type is
     * not in it are dropped from the schedule when it has ids.
     */
    private EventTypeFilter eventFilter;

    private static final String logTag = ArtistDetailFragment.class.getSimpleName();

    /**
     * Packs the four arguments under the keys onViewCreated reads back. Pass placeholderId (-1) as
     * eventId to open the full event list rather than single event mode.
     */
    public static ArtistDetailFragment newInstance(long artistId, long eventId, long[] eventTypeFilterIds, String eventFilterType) {
        ArtistDetailFragment fragment = new ArtistDetailFragment();

        Bundle args = new Bundle();
        args.putLong("OPEN_ARTIST_BY_ID", artistId);
        args.putLong("SHOW_SPECIFIC_EVENT", eventId);
        args.putLongArray("event_type_filter_ids", eventTypeFilterIds);
        args.putString("event_filter_type", eventFilterType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final String getAnalyticsLabel() {
        return "Artist";
    }

    /**
     * Host callback set in onAttach; every outbound click on a link, stage, event type, review,
     * ticket, multi-artist or register row goes through it.
     */
    protected ArtistDetailListener listener;

    /**
     * True only when the requested event loaded in onViewCreated; populateEvents flips it from the
     * "view more" and "view less" bars.
     */
    protected boolean singleEventMode;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        listener = getActivityAs(ArtistDetailListener.class);
    }

    /**
     * Null until detachChild receives the loaded data; onLikeClicked checks for that, while the
     * alarm and schedule paths dereference it directly.
     */
    protected ArtistLineupData artistData;

    protected Artist artist;
    protected Event showEvent;

    protected LinearLayout aboutLayout;

    /**
     * -1 marks an absent artist or event id, both in the arguments and in the fields below.
     */
    final protected long placeholderId = -1;
    protected long artistId = placeholderId;
    protected long eventId = placeholderId;

    /**
     * Starts true and is cleared by detachChild when the bio, show info or a link is present;
     * while true the read-more tap does nothing and the empty placeholder is shown.
     */
    protected boolean hasNoAboutText = true;

    public ArtistDetailFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resetting the page heights lets the DrawCallback measure again after the fragment comes
        // back, so the read-more decision is redone on fresh drawings.
        summaryPageHeight = -1;
        fullPageHeight = -1;
        pageHeightsMeasured = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The filter must exist before loadAsync is started below, because getParent reads it
        // while building the event list.
        long[] eventTypeFilters = getArguments().getLongArray("event_type_filter_ids");
        String eventTypeFilterType = getArguments().getString("event_filter_type");
        eventFilter = new EventTypeFilter(eventTypeFilters, eventTypeFilterType);

        // The artist id is mandatory; the placeholder value closes the host activity.
        artistId = (Long) BundleUtils.getRequired("OPEN_ARTIST_BY_ID", getArguments());
        if (artistId == placeholderId) {
            getActivity().finish();
        }
        // The load key joins a fixed prefix with the id, e.g. artist 42 gives "ArtistDetail42";
        // this fragment is passed as the link that builds and receives the data.
        ModelCore.getInstance().loadAsync("ArtistDetail" + artistId, this);

        // A specific event id switches the screen into single event mode. If that event fails to
        // load, the id falls back to the placeholder and the full list is shown.
        eventId = BundleUtils.getOrDefault("SHOW_SPECIFIC_EVENT", placeholderId, getArguments());
        if (eventId != placeholderId) {
            //Load the requested event directly
            try {
                // A failure here is caught below and resets eventId, so the screen falls back to
                // the full list rather than crashing.
                showEvent = (Event) ModelCore.getInstance().getModel(Model.ModelType.EVENT, eventId, true);
                singleEventMode = true;
            } catch (Exception e) {
                e.printStackTrace();
                eventId = placeholderId;
            }
        }

        com.b.a.a_2.a("ArtistId: " + artistId);
        com.b.a.a_2.a("EventId: " + eventId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The sponsor menu is inflated before the superclass adds its own items, and only when the
        // account preference enables it.
        if(PrefsRegistry.getAccountPrefs().isShowSponsorActionbarMenu()){
            inflater.inflate(R.menu.sponsor_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; the payload of each click is the view tag that bindEventItem or
        // detachChild stored earlier (a URL, handle or Long id).
        int id = view.getId();

        if (id == R.id.artist_detail_about_read_container) {
            // Without any bio, show info or links there is nothing to expand, so the tap is
            // ignored.
            if(hasNoAboutText) {
                return;
            }

            // Plain mode: the two web views are shown one at a time and the label flips between
            // "read more" and "read less" with bioExpanded.
            if(!bioExpandedEnabled) {
                if(bioExpanded) {
                    summaryWebView.setVisibility(View.VISIBLE);
                    fullWebView.setVisibility(View.GONE);
                    readMoreText.setText(getString(R.string.artist_read_more));
                    bioExpanded = false;
                } else {
                    fullWebView.setVisibility(View.VISIBLE);
                    summaryWebView.setVisibility(View.GONE);
                    readMoreText.setText(getString(R.string.artist_read_less));
                    bioExpanded = true;
                }
            } else {
                // measure(0, 0) passes unspecified measure specs, so the summary web view reports
                // its natural content height, which becomes the first animation's height argument;
                // the second uses a fixed 300.
                if (!animationsReady) {

                    //Measure the summary webview to get the height to expand to
                    summaryWebView.measure(0, 0);
                    int startHeight = summaryWebView.getMeasuredHeight();

                    expandAnimation = new HeightAnimation(summaryWebView, startHeight, true);
                    collapseAnimation = new HeightAnimation(summaryWebView, 300, false);

                    expandAnimation.setDuration(500);
                    collapseAnimation.setDuration(500);

                    expandAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                    collapseAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

                    animationsReady = true;
                }
                // Each tap flips bioExpanded and the label; which of the two animations runs
                // depends on the state before the flip.
                if (bioExpanded) {
                    summaryWebView.startAnimation(expandAnimation);
                    readMoreText.setText(getString(R.string.artist_read_more));
                    bioExpanded = false;
                } else {
                    summaryWebView.startAnimation(collapseAnimation);
                    readMoreText.setText(getString(R.string.artist_read_less));
                    bioExpanded = true;
                }
            }
        } else if (id == R.id.artist_detail_about_soundcloud_container) {
            // Each link click logs an analytics event with the artist label and the link type,
            // then passes the tag string set in detachChild to the listener; artist must already
            // be bound.
            AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_artist_social), artist.getLabel(), "Soundcloud");
            listener.onSoundcloudClick((String) view.getTag());

        } else if (id == R.id.artist_detail_about_spotify_container) {
            AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_artist_social), artist.getLabel(), "Spotify");
            listener.onSpotifyClick((String) view.getTag());

        } else if (id == R.id.artist_detail_about_instagram_container) {
            AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_artist_social), artist.getLabel(), "Instagram");
            listener.onInstagramClick((String) view.getTag());

        } else if (id == R.id.artist_detail_about_video_container) {
            AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_artist_social), artist.getLabel(), "Video");
            listener.onClickVideo((String) view.getTag());

        } else if (id == R.id.artist_detail_about_twitter_container) {
            AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_artist_social), artist.getLabel(), "Twitter");
            listener.onTwitterClick((String) view.getTag());

        } else if (id == R.id.artist_detail_about_website_container) {
            AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_artist_social), artist.getLabel(), "Website");
            listener.onWebsiteClick((String) view.getTag());

        } else if (id == R.id.artist_detail_about_facebook_container) {
            AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_artist_social), artist.getLabel(), "Facebook");
            listener.onClickFacebook((String) view.getTag());

        } else if (id == R.id.artist_detail_schedule_add_btn) {
            // The add button's tag is the event item id set in bindEventItem; the ScheduledEvent
            // built from it supplies the current isScheduled state.
            long eventId = (Long) view.getTag();

            ScheduledEvent event = new ScheduledEvent(eventId);

            // With the config flag on, the button toggles both ways and logs 1 for added or 0 for
            // removed; with it off, only an already scheduled event can be removed and an
            // unscheduled one stays as it is.
            if (PrefsRegistry.getConfig().getResBoolean(R.bool.GP_ADD_TO_SCHEDULE_IN_ARTIST)){
                event.toggleSchedule();
                styleScheduleButton(view, event);

                if (event.isScheduled) {
                    AnalyticsTracker.trackEventWithLabelAndValue(getActivity().getApplicationContext(),
                            getString(R.string.analytics_category_artist_schedule),
                            getString(R.string.analytics_action_artist_schedule),
                            artist.getLabel(),
                            1);
                } else {
                    AnalyticsTracker.trackEventWithLabelAndValue(getActivity().getApplicationContext(),
                            getString(R.string.analytics_category_artist_schedule),
                            getString(R.string.analytics_action_artist_schedule),
                            artist.getLabel(),
                            0);
                }

                // The view here is the add button itself, so its icon and label are looked up
                // under it and refreshed to match the new state.
                FestImageView addImageView = (FestImageView) view.findViewById(R.id.artist_detail_schedule_add_img);
                addImageView.setImageResource(event.isScheduled ? R.drawable.event_detail_check_ic : R.drawable.event_detail_plus_ic);

                TextView addTextView = (TextView) view.findViewById(R.id.artist_detail_schedule_add_txt);
                addTextView.setText(event.isScheduled ? R.string.my_schedule_added : R.string.my_schedule_add);

            }else if (event.isScheduled){
                event.toggleSchedule();
                styleScheduleButton(view, event);

                artist.getItemId();

                ImageView addImageView = (ImageView) view.findViewById(R.id.artist_detail_schedule_add_img);
                addImageView.setImageResource(event.isScheduled ? R.drawable.event_detail_check_ic : R.drawable.event_detail_plus_ic);

                TextView addTextView = (TextView) view.findViewById(R.id.artist_detail_schedule_add_txt);
                addTextView.setText(event.isScheduled ? R.string.my_schedule_added : R.string.my_schedule_add);
            }else{
                artist.getItemId();
            }

            Integer weight = PrefsRegistry.getConfig().getResInteger(R.integer.GP_APP_RATING_ADD_EVENT_EVENT_WEIGHT);

            org.a.a.a_2.a(getActivity(), weight);
        } else if (id == R.id.artist_detail_schedule_stage_container) {
            // Stage and event type rows carry Long ids as tags, set in bindEventItem.
            listener.onStageClick((Long) view.getTag());
        } else if (id == R.id.artist_detail_schedule_event_type_container) {
            listener.onEventTypeClick((Long) view.getTag());
        } else if (id == R.id.artist_detail_schedule_multi_container) {
            // The multi-artist row only gets a tag when the event has linked artists; with no tag,
            // unboxing the null Long throws, the catch keeps -1 and the toast is shown instead.
            long eventId = -1;
            try {
                eventId = (Long) view.getTag();
            } catch (Exception e) {
            }

            if (eventId != -1) {
                listener.onMultiEventClick(eventId);
            } else {
                Toast.makeText(getActivity(), "There are no artists associated with this event", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.artist_detail_schedule_reviews_container) {
            listener.onReviewsClick((Long) view.getTag());
        } else if (id == R.id.artist_detail_schedule_tickets_container){

            // Without the deeplink flag the ticket URL goes to the listener. With it,
            // AP_TICKET_DEEPLINK names an app package: if that package is installed the ticket URL
            // is opened with ACTION_VIEW, otherwise the app store listing for that package is
            // opened.
            if(!PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_HAS_TICKET_DEEPLINK)){
                listener.onClickTickets((String) view.getTag());

            }else{
                String ticketDeepLink = PrefsRegistry.getAccountPrefs().getResString(R.string.AP_TICKET_DEEPLINK);
                String urlStr = (String) view.getTag();

                boolean installed = isPackageInstalled(ticketDeepLink,AppContext.context);
                if(installed){
                    Intent whatever = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
                    view.getContext().startActivity(whatever);
                }else{
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+ticketDeepLink)));
                }

            }

        } else if(id == R.id.artist_detail_schedule_write_review_container) {
            listener.onClickWriteReview((Long)view.getTag());

        } else {
            super.onClick(view);
        }
    }
    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot see, which is turned
     * into false.
     */
    private static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public final boolean isLikeEnabled() {
        return PrefsRegistry.getAccountPrefs().isArtistLikesEnabled();
    }

    @Override
    public final boolean canShare() {
        return PrefsRegistry.getAccountPrefs().isArtistSharingEnabled();
    }

    /**
     * Null-safe check used in two places: show info beats the bio in the about text, and it alone
     * is enough to add the about tab.
     */
    private static boolean hasShowInfo(Event e) {
        return e != null && e.showInfo != null && !e.showInfo.equals("");
    }

    /**
     * Does nothing until detachChild has stored the data. Otherwise it flips the stored like,
     * marks it dirty and stamps it in seconds (12,345,678 ms becomes 12,345), then writes the row.
     */
    @Override
    public final void onLikeClicked() {
        if (artistData == null) return;
        if (artist == null) return;

        Integer weight = PrefsRegistry.getConfig().getResInteger(R.integer.GP_APP_RATING_LIKE_ARTIST_EVENT_WEIGHT);

        org.a.a.a_2.a(getActivity(), weight);

        long itemId = artistData.artist.getItemId();
        ArtistLike artistLikeObject = new ArtistLike(itemId);
        artistLikeObject.isLiked = !artistLikeObject.isLiked;

        // Every toggle leaves the like to be uploaded, so it is marked dirty.
        artistLikeObject.isDirty = true;
        artistLikeObject.lastModified = System.currentTimeMillis() / 1000;

        // Booleans are stored as 1 or 0 in the ArtistLikes table.
        ContentValues values = new ContentValues();
        values.put("IsLiked", artistLikeObject.isLiked ? 1 : 0);
        values.put("IsDirty", artistLikeObject.isDirty ? 1 : 0);
        values.put("LikedTime", artistLikeObject.lastModified);

        //Update the existing like row for this artist, or insert a new one
        if (ArtistLike.getAllArtistIds(artistLikeObject.database).contains(artistLikeObject.artistId)) {
            String whereClause = "ArtistId=" + artistLikeObject.artistId;
            artistLikeObject.database.updateRows("ArtistLikes", values, whereClause);
        } else {
            values.put("ArtistId", artistLikeObject.artistId);
            artistLikeObject.database.insertRow("ArtistLikes", values);
        }

        artist.isScheduled();
        long num = artist.getLikeScore();
        boolean liked = artistLikeObject.isLiked;

        // The header is re-read from the layout each time; the count shown is the artist's like
        // score.
        View header = getView().findViewById(R.id.profile_display_container);
        HeaderHolder headerHolder = new HeaderHolder(header);
        headerHolder.likesText.setText(String.valueOf(num));
        // liked feeds the inherited like button state, and invalidating the menu redraws the
        // action bar icon.
        this.liked = liked;
        getActivity().supportInvalidateOptionsMenu();
        // The count stays visible only when likes are enabled and it is not already invisible, so
        // once hidden it stays hidden.
        if (PrefsRegistry.getAccountPrefs().isArtistLikesEnabled() && headerHolder.likesText.getVisibility() != View.INVISIBLE) {
            headerHolder.likesText.setVisibility(View.VISIBLE);
        } else {
            headerHolder.likesText.setVisibility(View.INVISIBLE);
        }
        updateLikeButton();
    }

    /**
     * Inflates one schedule row, routes its clickable parts to onClick and stores an
     * EventItemHolder in the row's tag, which populateEvents reads back; the alert and register
     * rows get their own listeners in bindEventItem.
     */
    private View createScheduleItemView() {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View item = inflater.inflate(R.layout.artist_detail_schedule, null);

        FragmentHelper.setOnClickListenersById(this, item,
                new int[]{
                        R.id.artist_detail_schedule_add_btn,
                        R.id.artist_detail_schedule_stage_container,
                        R.id.artist_detail_schedule_multi_container,
                        R.id.artist_detail_schedule_reviews_container,
                        R.id.artist_detail_schedule_tickets_container,
                        R.id.artist_detail_schedule_write_review_container,
                        R.id.artist_detail_schedule_event_type_container
                });

        EventItemHolder holder = new EventItemHolder(item);
        item.setTag(holder);

        return item;
    }

    /**
     * Fills the schedule container from artistData.events, so detachChild must have run. Single
     * mode shows only showEvent plus a bar to reveal the rest; list mode shows every event plus,
     * when a specific event was requested, a bar to return to it.
     */
    protected final void populateEvents() {

        List<Event> events = artistData.events;

        if(singleEventMode) { //Show chosen eventId and optionally a button to show other events
            scheduleContainer.removeAllViews();

            View view = createScheduleItemView();
            EventItemHolder holder = new EventItemHolder(view);
            bindEventItem(showEvent, holder);
            addScheduleView(view);

            // The bar counts the other events as size minus one: 2 events give "1 other event", 4
            // events give "3 other events".
            if(events.size() > 1) {
                View moreBar = LayoutInflater.from(getActivity()).inflate(R.layout.artist_detail_view_more, null);
                moreBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        scheduleContainer.removeAllViews();
                        singleEventMode = false;
                        populateEvents();
                    }

                });

                String str = getString(R.string.artist_detail_view);
                if(events.size() == 2) {
                    str += " 1 "+getString(R.string.artist_detail_other_event);
                } else {
                    str += " "+(events.size() -1)+" "+getString(R.string.artist_detail_other_events);
                }
                TextView moreTextView = (TextView) moreBar.findViewById(R.id.artist_detail_view_more_text);
                moreTextView.setText(str);
                addScheduleView(moreBar);
            }

        } else {
            // The empty placeholder is added only to an empty container, so a repeat call does not
            // stack a second one.
            if (events.size() == 0) {
                if(scheduleContainer.getChildCount() == 0) {
                    addScheduleView(LayoutInflater.from(getActivity()).inflate(R.layout.profile_detail_empty, null));
                }

            } else { //we have a list with at least one item
                //First create all of the view objects
                for (int i = 0; i < events.size(); i++) {
                    addScheduleView(createScheduleItemView());
                }
                //Then bind each event to its view
                for (int i = 0; i < events.size(); i++) {
                    View view = scheduleContainer.getChildAt(i);
                    EventItemHolder holder = (EventItemHolder) view.getTag();
                    // Events with stage id 0 are bound too; bindEventItem hides their stage.
                    bindEventItem(events.get(i), holder);
                }

                //If a specific event was requested, offer to reduce the list back down to it.
                if(showEvent != null && events.size() > 1) {
                    if (events.size() > 1) {
                        View moreBar = LayoutInflater.from(getActivity()).inflate(R.layout.artist_detail_view_more, null);
                        moreBar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                scheduleContainer.removeAllViews();
                                singleEventMode = true;
                                populateEvents();
                            }
                        });

                        TextView moreTextView = (TextView) moreBar.findViewById(R.id.artist_detail_view_more_text);
                        moreTextView.setText(getString(R.string.artist_detail_view_less));

                        addScheduleView(moreBar);
                    }
                }
            }
        }
    }

    /**
     * Shared across rows: each bindEventItem call overwrites it, and styleScheduleButton reads
     * whatever value the last bound event left.
     */
    protected String eventTypeColor;
    /**
     * Binds one event to one schedule row: type color and name, tags, alert, time, day and date,
     * participants, tickets, alert message, register, stage, reviews and the add button; null
     * arguments raise NullPointerException.
     */
    private void bindEventItem(final Event event, final EventItemHolder holder) {

        if (holder == null || event == null) {
            throw new NullPointerException("Null item holder not allowed");
        }

        final long itemId = event.getItemId();
        final Database database = DatabaseManager.getActiveAppDatabase();

        // The stored color string goes through Color.parseColor, so it must be in a form that
        // method accepts such as #RRGGBB. The left compound drawable is tinted with it and the
        // type id becomes the container tag read by onClick.
        eventTypeColor = DatabaseQueries.getEventTypeColor(database, event.getEventTypeId());
        if(eventTypeColor != null && !eventTypeColor.isEmpty() && !PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_HIDE_EVENT_TYPE_COLORING)) {
            holder.typeText.setTextColor(Color.parseColor(eventTypeColor));
            String name = DatabaseQueries.getEventTypeName(database, event.getEventTypeId());
            holder.typeText.setText(name);

            Drawable d = holder.typeText.getCompoundDrawables()[0];
            d.setColorFilter(Color.parseColor(eventTypeColor), PorterDuff.Mode.SRC_ATOP);
            holder.typeText.setCompoundDrawables(d, null, null, null);

            holder.sideColorView.setBackgroundColor(Color.parseColor(eventTypeColor));
            holder.typeContainer.setTag(event.getEventTypeId());
        } else {
            //Hide it if it is empty
            if(holder.typeContainer != null) {
                holder.typeContainer.setVisibility(View.GONE);
            }
            if(holder.sideColorView != null) {
                holder.sideColorView.setVisibility(View.INVISIBLE);
            }
        }

        ScheduledEvent schedEvent = new ScheduledEvent(itemId);

        // When my-schedule is removed from the app the add button is hidden; otherwise its tag
        // carries the id onClick needs.
        if(PrefsRegistry.getAccountPrefs().isRemoveMySchedule()){
            holder.addButton.setVisibility(View.GONE);
        }else{
            holder.addButton.setTag(event.getItemId());
        }

        List<Tag> tags = DatabaseQueries.getTagsForEvent(Long.valueOf(itemId));

        // At most two tags are shown; with exactly one, only the first text is set and the second
        // keeps its layout text.
        if (tags.size() <= 0) {
            holder.tag1Text.setVisibility(View.GONE);
            holder.tag2Text.setVisibility(View.GONE);
        } else {
            holder.tag1Text.setText(tags.get(0).displayName);
            if(tags.size() >1){
                holder.tag2Text.setText(tags.get(1).displayName);
            }
        }

        // when you click on the alarm you launch a time picker dialog which on click sets the alarm
        holder.alertContainer.setTag(itemId);
        holder.alertContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped id is kept in the eventId field, which the OK handler reads back
                // through getEventId; any existing alarm and mark for the event are cleared before
                // asking again.
                eventId = (Long) v.getTag();

                cancelAlarm(itemId);

                // Once festival time has reached the start time no alert can be set, so a message
                // is shown and the picker never opens.
                if (TimeUtils.getFestivalTime() >= event.getStartTime()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.artist_detail_already_played, artist.getLabel()))
                            .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                    return;
                }

                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.time_picker_dialog);

                final TextView title = (TextView) dialog.findViewById(R.id.title);
                Button okay = (Button) dialog.findViewById(R.id.ok);
                final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);
                // The picker is used as a lead time (hours and minutes before the show), starting
                // at 0:00 in 24 hour view.
                timePicker.setIs24HourView(true);
                timePicker.setCurrentHour(0);
                timePicker.setCurrentMinute(0);

                title.setText(getString(R.string.duration_title1) + " "
                        + timePicker.getCurrentHour() + " " +
                        getString(R.string.duration_title2) + " "
                        + timePicker.getCurrentMinute() + " " +
                        getString(R.string.duration_title3));

                timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                        // Only the minute is padded: 1 hour 5 minutes reads "1 ... 05 ...".
                        title.setText(getString(R.string.duration_title1) + " "
                                + hourOfDay + " " +
                                getString(R.string.duration_title2) + " "
                                + padTwoDigits(minute) + " " +
                                getString(R.string.duration_title3));
                    }
                });

                okay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Alert time is the absolute start time (seconds, times 1000) minus the
                        // chosen lead time: a show at 20:00 with 1:30 chosen gives an alarm at
                        // 18:30.
                        int hours = timePicker.getCurrentHour();
                        int minutes = timePicker.getCurrentMinute();
                        Event event = artistData.eventsById.get(getEventId());
                        Calendar showTime = Calendar.getInstance();
                        long showTimeMillis = event.getAbsoluteStartTime() * 1000;
                        showTime.setTimeInMillis(showTimeMillis);

                        showTime.add(Calendar.HOUR, -hours);
                        showTime.add(Calendar.MINUTE, -minutes);

                        Calendar dateTimeCal = Calendar.getInstance();
                        dateTimeCal.setTimeInMillis(showTimeMillis);
                        scheduleAlarm(getEventId(), showTime);

                        // With 0:00 chosen, the alarm just set is cancelled and the mark cleared;
                        // any other value is logged and saved as an EventSlot in user prefs.
                        if (hours == 0 && minutes == 0) {
                            cancelAlarm(event.getItemId());
                        } else {
                            Context context = view.getContext();
                            String appendix =  artist.getLabel();
                            AnalyticsTracker.trackEventWithLabel(context,
                                    getString(R.string.analytics_category_event_details) + " " + appendix,
                                    getString(R.string.analytics_action_event_schedule),
                                    getString(R.string.analytics_label_alert_set)
                            );

                            Event.EventSlot eventSlot = new Event.EventSlot(event.getItemId(), hours, minutes);
                            PrefsRegistry.getUserPrefs().saveEventState(eventSlot);
                        }

                        // The whole list is rebuilt so every row's alert label reflects the new
                        // state.
                        scheduleContainer.removeAllViews();
                        populateEvents();
                        dialog.dismiss();
                    }
                });

                dialog.show();
                // Runs right after cancelAlarm cleared the mark, so the label reads as unset until
                // OK rebuilds the list.
                updateAlertButton(holder.alertText, itemId);
            }
        });

        updateAlertButton(holder.alertText, event.getItemId());

        // The config picks 12 or 24 hour formatting; when the account has notifications snoozed
        // the time is shown as "TBD" in both.
        if (!PrefsRegistry.getConfig().getResBoolean(R.bool.GP_24_HOUR_TIME_ENABLED)) {
            if (PrefsRegistry.getAccountPrefs().isNotificationsSnoozed()) {
                holder.timeText.setText("TBD");
            } else {
                holder.timeText.setText(AppUtils.formatTimeAmPm(event.getStartTime()) + " - " + AppUtils.formatTimeAmPm(event.getEndTime()));
            }
        } else {
            if (PrefsRegistry.getAccountPrefs().isNotificationsSnoozed()) {
                holder.timeText.setText("TBD");
            } else {
                holder.timeText.setText(AppUtils.formatTime24h(event.getStartTime()) + " - " + AppUtils.formatTime24h(event.getEndTime()));
            }
        }

        // A named schedule day whose range holds the start time replaces the weekday and hides the
        // date; otherwise the uppercase weekday is shown with a date pattern chosen by the device
        // language, and English and unlisted languages get "MMM dd".
        List<ScheduleDay> daysList = ScheduleDay.getAllDays();
        ScheduleDay scheduleDay = findScheduleDay(event.getStartTime(), daysList);

        if (scheduleDay != null && scheduleDay.title != null && scheduleDay.title.isEmpty() == false) {
            holder.dayText.setText(scheduleDay.title);
            holder.dateText.setVisibility(View.GONE);
        } else {
            holder.dayText.setText(AppUtils.formatWeekdayFull(event.getStartTime()).toUpperCase(Locale.US));
            if (LocaleUtils.detectLanguage() != LocaleUtils.Iso3Language.ENGLISH) {
                if (LocaleUtils.detectLanguage() == LocaleUtils.Iso3Language.SPANISH) {
                    holder.dateText.setText(AppUtils.formatDate(event.getStartTime(), "',' dd  'de' MMM"));
                }
                else if (LocaleUtils.detectLanguage() == LocaleUtils.Iso3Language.PORTUGUESE) {
                    holder.dateText.setText(AppUtils.formatDate(event.getStartTime(), "',' dd MMM"));
                }
                else if (LocaleUtils.detectLanguage() == LocaleUtils.Iso3Language.FRENCH) {
                    holder.dateText.setText(AppUtils.formatDate(event.getStartTime(), " dd MMM"));
                }
                else if (LocaleUtils.detectLanguage() == LocaleUtils.Iso3Language.GERMAN) {
                    holder.dateText.setText(AppUtils.formatDate(event.getStartTime(), "',' dd. MMM"));
                }
                else if (LocaleUtils.detectLanguage() == LocaleUtils.Iso3Language.FINNISH) {
                    holder.dateText.setText(AppUtils.formatDate(event.getStartTime(), " dd. MMM"));
                }
                else if (LocaleUtils.detectLanguage() == LocaleUtils.Iso3Language.CROATIAN) {
                    holder.dateText.setText(AppUtils.formatDate(event.getStartTime(), " dd. MMM"));
                }

                else {
                    holder.dateText.setText(AppUtils.formatDate(event.getStartTime(), "MMM dd"));
                }
            }
            else{
                holder.dateText.setText(AppUtils.formatDate(event.getStartTime(), "MMM dd"));
            }
        }

        // The participants row appears only when the event has linked artists. In list mode,
        // unless names are always shown, it holds either a default text or the event title;
        // otherwise the joined artist names.
        if (event.isMultiArtist) {
            List<Artist> artists = Event.EventTable.getArtistsForEvent(
                    DatabaseManager.getActiveAppDatabase(), event);
            if (artists.size() <= 0) {
                holder.multiContainer.setVisibility(View.GONE);
            } else {
                holder.multiContainer.setVisibility(View.VISIBLE);
                holder.multiContainer.setTag(itemId);
                if(!singleEventMode && !PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_ALWAYS_SHOW_PARTICIPANT_NAMES)) {
                    if (PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_USE_MULTI_ARTIST_DEFAULT_TXT)) {
                        String statusStr = getString(R.string.artist_detail_multi_artist_default_text);
                        holder.participantsText.setText(statusStr);
                    } else {
                        holder.participantsText.setText(event.getEventTitle());
                    }
                } else {
                    String participants = joinArtistNames(event);
                    holder.participantsText.setText(participants);
                }
            }
        } else {
            holder.multiContainer.setVisibility(View.GONE);
        }

        // The literal string "null" counts as no ticket URL, the same as a null reference.
        if (event.ticketingUrl != null && !event.ticketingUrl.equals("null")) {
            holder.ticketsContainer.setVisibility(View.VISIBLE);
            holder.ticketsContainer.setTag(event.ticketingUrl);
        } else {
            holder.ticketsContainer.setVisibility(View.GONE);
        }

        if (event.alertMessage != null && !event.alertMessage.equals("")) {
            holder.alertMessageContainer.setVisibility(View.VISIBLE);
            holder.alertMessageText.setText(event.alertMessage);
        } else {
            holder.alertMessageContainer.setVisibility(View.GONE);
        }

        if(event.registrationUrl != null && !TextUtils.isEmpty(event.registrationUrl)){
            holder.registerContainer.setVisibility(View.VISIBLE);
        }

        // The register row's visibility is set here in both cases, and its listener is attached
        // only when there is a URL.
        boolean hasUrl = event.registrationUrl != null && !TextUtils.isEmpty(event.registrationUrl);
        holder.registerContainer.setVisibility(hasUrl ? View.VISIBLE : View.GONE);

        if (hasUrl) {
            holder.registerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onRegisterClick(event.registrationUrl);
                }
            });
        }

        // A stage id missing from stagesById (such as 0) makes the lookup return null; the
        // resulting NullPointerException is caught and the stage row is hidden.
        holder.stageContainer.setTag(event.getStageId());
        try {
            holder.stageText.setText(artistData.stagesById.get(event.getStageId()).name);
        } catch (NullPointerException e) {
            Log.e(logTag, "NPE when setting stage text. EventId: "+event.getItemId());
            holder.stageContainer.setVisibility(View.GONE);
        }

        // Reviews appear only when the map is enabled. The rating is rounded half up: 3.5 becomes
        // 4 and 3.49 becomes 3. The plural label is used for every count except exactly 1, so 0
        // reads as plural.
        if(PrefsRegistry.getAccountPrefs().isMapEnabled()) {
            String reviewSingle = getString(R.string.review_label);
            String reviewMulti = getString(R.string.reviews_label);
            String reviewText;
            if(event.numberOfReviews != 1) {
                reviewText = reviewMulti;
            } else {
                reviewText = reviewSingle;
            }

            if(eventTypeColor != null && !eventTypeColor.isEmpty() && !PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_HIDE_EVENT_TYPE_COLORING)) {
                holder.ratingView.setRatingWithColor((int)(event.averageRating + 0.5), eventTypeColor, (ViewGroup) holder.ratingView.getChildAt(0));
            } else {
                holder.ratingView.setRating((int)(event.averageRating + 0.5));
            }
            holder.reviewsText.setText(event.numberOfReviews+" "+reviewText);

            holder.reviewsContainer.setTag(itemId);
            holder.writeReviewContainer.setTag(itemId);
        } else {
            holder.reviewsContainer.setVisibility(View.GONE);
        }

        holder.ticketsRemainingText.setVisibility(View.GONE);

        // The add button's text, icon and background all follow the schedule state read at bind
        // time.
        holder.addText.setText(schedEvent.isScheduled ? R.string.my_schedule_added : R.string.my_schedule_add);
        holder.addImage.setImageResource(schedEvent.isScheduled ? R.drawable.event_detail_check_ic : R.drawable.event_detail_plus_ic);
        styleScheduleButton(holder.addButton, schedEvent);
    }

    /**
     * Returns the first day whose begin..end range holds the start time, both ends inclusive; null
     * when no day matches or the list is empty.
     */
    private static ScheduleDay findScheduleDay(long startTime, List<ScheduleDay> daysList) {
        ScheduleDay scheduleDay = null;
        Iterator<ScheduleDay> it = daysList.iterator();

        while(it.hasNext()){
            scheduleDay = it.next();

            if (scheduleDay.begin <= startTime && startTime <= scheduleDay.end) return scheduleDay;

        }
        return null;
    }

    /**
     * Queries the artists again and joins their labels with " | " between them, not after the
     * last: A, B and C give "A | B | C"; no artists give "".
     */
    private static String joinArtistNames(Event event) {
        List<Artist> artists = Event.EventTable.getArtistsForEvent(
                DatabaseManager.getActiveAppDatabase(), event);
        String str = "";
        String sep = " | ";
        for (int i = 0; i < artists.size(); i++) {
            str += artists.get(i).getLabel();
            if (i < artists.size() - 1) {
                str += sep;
            }
        }
        return str;
    }

    /**
     * Caches the views of one schedule row so binding does not repeat findViewById; the type
     * container and side color view are null-checked before use in bindEventItem.
     */
    protected static final class EventItemHolder {
        public TextView timeText;
        public TextView stageText;
        public TextView participantsText;
        public ImageView addImage;
        public TextView addText;
        public ViewGroup multiContainer;
        public ViewGroup alertContainer;
        public ViewGroup ticketsContainer;
        public TextView alertText;
        public TextView dayText;
        public TextView dateText;
        public View addButton;
        public ViewGroup alertMessageContainer;
        public TextView alertMessageText;
        public ViewGroup reviewsContainer;
        public ViewGroup writeReviewContainer;
        public RatingHolder ratingView;
        public TextView reviewsText;
        public TextView ticketsRemainingText;
        public TextView tag1Text;
        public TextView tag2Text;
        public View itemView;
        public View sideColorView;
        public TextView typeText;
        public RelativeLayout typeContainer;
        public RelativeLayout stageContainer;
        public RelativeLayout registerContainer;

        public EventItemHolder(View v) {
            itemView = v;
            addButton = v.findViewById(R.id.artist_detail_schedule_add_btn);
            addImage = (ImageView) v.findViewById(R.id.artist_detail_schedule_add_img);
            addText = (TextView) v.findViewById(R.id.artist_detail_schedule_add_txt);

            timeText = (TextView) v.findViewById(R.id.artist_detail_schedule_time);
            stageText = (TextView) v.findViewById(R.id.artist_detail_schedule_event_stage);
            stageContainer = (RelativeLayout) v.findViewById(R.id.artist_detail_schedule_stage_container);
            participantsText = (TextView) v.findViewById(R.id.artist_detail_schedule_multi_participants);
            multiContainer = (ViewGroup) v.findViewById(R.id.artist_detail_schedule_multi_container);
            alertContainer = (ViewGroup) v.findViewById(R.id.artist_detail_schedule_alert_container);
            alertText = (TextView) v.findViewById(R.id.artist_detail_schedule_alert_text);
            ticketsContainer = (ViewGroup) v.findViewById(R.id.artist_detail_schedule_tickets_container);
            dayText = (TextView) v.findViewById(R.id.artist_detail_schedule_day);
            dateText = (TextView) v.findViewById(R.id.artist_detail_schedule_date);
            alertMessageContainer = (ViewGroup) v.findViewById(R.id.artist_detail_schedule_alert_message_container);
            alertMessageText = (TextView) v.findViewById(R.id.artist_detail_schedule_alert_message_txt);
            reviewsContainer = (ViewGroup) v.findViewById(R.id.artist_detail_schedule_reviews_container);
            writeReviewContainer = (ViewGroup) v.findViewById(R.id.artist_detail_schedule_write_review_container);
            ratingView = (RatingHolder) v.findViewById(R.id.artist_detail_rating);
            reviewsText = (TextView) v.findViewById(R.id.artist_detail_reviews);
            ticketsRemainingText = (TextView) v.findViewById(R.id.artist_detail_schedule_tickets_remaining);
            tag1Text = (TextView) v.findViewById(R.id.artist_detail_schedule_tag1);
            tag2Text = (TextView) v.findViewById(R.id.artist_detail_schedule_tag2);
            sideColorView = v.findViewById(R.id.event_type_side_color);
            typeText = (TextView) v.findViewById(R.id.event_list_item_type);
            typeContainer = (RelativeLayout) v.findViewById(R.id.artist_detail_schedule_event_type_container);

            registerContainer = (RelativeLayout) v.findViewById(R.id.artist_detail_schedule_register_container);
        }
    }

    /**
     * Returns the child unchanged; no child state is kept here.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final ModelNode attachChild(ModelNode child) {
        return child;
    }

    //Binds the loaded artist data to the views
    @SuppressWarnings("unchecked")
    @Override
    public final void detachChild(ModelNode child) {
        // Ignored once detached or when nothing loaded. The data is stored even while the fragment
        // is being removed, but views are bound only when it is not.
        if (getActivity() != null && child != null) {
            artistData = (ArtistLineupData) child;

            if(!isRemoving()) {
                artist = artistData.artist;

                ImageLoader.loadImageWithFallback(getActivity(), artist.bigImage, headerImage, R.drawable.profile_default_header_bg);

                AnalyticsTracker.trackScreenDetail(getActivity(),
                        getString(R.string.analytics_screen_artist_detail),
                        artist.getLabel());

                String likesRaw = artist.getLikeScore()!=1 ? getString(R.string.likes_label) : getString(R.string.like_label);

                ArtistLike likeObject = new ArtistLike(artist.getItemId());

                // The schedule tab is always added and the about tab only when there is content
                // for it; both carry sort indices from preferences, and the opening tab is named
                // by a string resource.
                List<TabItem> tabList = new ArrayList<TabItem>();
                tabList.add(new TabItem(scheduleLabel, (sortIndexFor(AppPreferences.TabIndex.TAB_TWO))));

                // Show info, a non-empty bio or any website, social, audio or video link is enough
                // for the about tab.
                boolean hasAboutSection = hasShowInfo(showEvent) ||
                        (artist.artistBio != null && artist.artistBio.equals("") == false)
                        || artist.hasWebsite()
                        || artist.hasTwitter()
                        || artist.hasFacebook()
                        || artist.hasSoundCloud()
                        || artist.hasSpotify()
                        || artist.hasVideo();

                if (hasAboutSection) {
                    tabList.add(new TabItem(aboutLabel, (sortIndexFor(AppPreferences.TabIndex.TAB_ONE))));
                }

                sortTabItems(tabList);

                ArrayList<String> tabNames = new ArrayList<String>();
                for (TabItem item : tabList) {
                    tabNames.add(item.label);
                }

                setTabs(tabNames);
                selectTab(getString(R.string.artist_detail_opening_tab));

                String title = artist.getLabel();
                artist.isScheduled();
                long num = artist.getLikeScore();
                boolean isLiked2 = likeObject.isLiked;

                String likesText = String.valueOf(num);
                String extraText = "";

                String imageUrl = artist.bigImage;

                View header = getView().findViewById(R.id.profile_display_container);
                HeaderHolder headerHolder = new HeaderHolder(header);
                setTitle(title);
                headerHolder.details.setText(extraText);
                headerHolder.likesText.setText(likesText);
                liked = isLiked2;
                getActivity().supportInvalidateOptionsMenu();
                if (PrefsRegistry.getAccountPrefs().isArtistLikesEnabled() && headerHolder.likesText.getVisibility() != View.INVISIBLE) {
                    headerHolder.likesText.setVisibility(View.VISIBLE);
                } else {
                    headerHolder.likesText.setVisibility(View.INVISIBLE);
                }

                updateLikeButton();

                // A fresh about layout is inflated for each load and its link rows are routed to
                // onClick.
                aboutLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.profile_detail_about, null);

                FragmentHelper.setOnClickListenersById(this, aboutLayout, new int[]{
                        R.id.artist_detail_about_read_container,
                        R.id.artist_detail_about_soundcloud_container,
                        R.id.artist_detail_about_instagram_container,
                        R.id.artist_detail_about_spotify_container,
                        R.id.artist_detail_about_video_container,
                        R.id.artist_detail_about_twitter_container,
                        R.id.artist_detail_about_website_container,
                        R.id.artist_detail_about_facebook_container,
                });

                final AboutHolder holder = new AboutHolder(aboutLayout);

                holder.readContainer.setOnClickListener(this);

                String text2  = artist.artistBio;

                // Show info of the requested event takes precedence over the bio and needs more
                // than one character. White font tags are turned black, the text is HTML-entity
                // encoded, an XML declaration is prepended and a closing div appended; both web
                // views load the same document.
                if (hasShowInfo(showEvent)) {
                    String longText = showEvent.showInfo;
                    if(longText != null && longText.length() > 1) {
                        longText = AppUtils.toHtmlEntities(longText.replace("<font color=\"white\">", "<font color=\"black\">"));
                        StringBuilder html = new StringBuilder();
                        html.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
                        html.append(longText);
                        html.append("</div>");
                        longText = html.toString();
                        holder.webviewS.loadDataWithBaseURL(null,longText,"text/html","UTF-8", null);
                        holder.webviewU.loadDataWithBaseURL(null,longText,"text/html","UTF-8", null);
                        hasNoAboutText = false;
                    } else {
                        holder.webviewS.loadData(getString(R.string.profile_no_description), "text/html", null);
                        holder.webviewU.loadData(getString(R.string.profile_no_description), "text/html", null);
                        hasNoAboutText = true;
                    }

                } else {
                    // A bio that is null, empty or a single space counts as missing, and then the
                    // web views and the read-more row are hidden.
                    if (text2 != null && !text2.equals("") && !text2.equals(" ")) {
                        text2 = AppUtils.toHtmlEntities(text2.replace("<font color=\"white\">", "<font color=\"black\">"));
                        StringBuilder html = new StringBuilder();
                        html.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
                        html.append(text2);
                        html.append("</div>");
                        text2 = html.toString();
                        holder.webviewS.loadDataWithBaseURL(null,text2,"text/html","UTF-8", null);
                        holder.webviewU.loadDataWithBaseURL(null,text2,"text/html","UTF-8", null);
                        hasNoAboutText = false;
                    } else {
                        holder.webviewContainer.setVisibility(View.GONE);
                        holder.readContainer.setVisibility(View.GONE);
                    }
                }

                // Each link stores its handle or URL in the row tag for onClick and hides the row
                // when absent; the twitter handle is shown with a leading "@" and the video row's
                // tag is a watch URL built from the video id.
                if (artist.hasTwitter()) {
                    holder.twitterContainer.setTag(artist.twitter);
                    holder.twitterText.setText("@" + artist.twitter);
                    hasNoAboutText = false;
                } else {
                    holder.twitterContainer.setVisibility(View.GONE);
                }

                if (artist.hasSoundCloud()) {
                    holder.soundcloudContainer.setTag(artist.soundCloud);
                    holder.soundcloudText.setText(R.string.artist_profile_about_play_soundcloud_button);
                    hasNoAboutText = false;
                } else {
                    holder.soundcloudContainer.setVisibility(View.GONE);
                }

                if (artist.hasSpotify()) {
                    holder.spotifyContainer.setTag(artist.spotifyUri);
                    hasNoAboutText = false;
                    holder.spotifyContainer.setVisibility(View.VISIBLE);
                } else {
                    holder.spotifyContainer.setVisibility(View.GONE);
                }

                if (artist.instagram != null && !TextUtils.isEmpty(artist.instagram)) {
                    holder.instagramContainer.setTag(artist.instagram);
                    hasNoAboutText = false;
                } else {
                    holder.instagramContainer.setVisibility(View.GONE);
                }

                if (artist.hasVideo()) {
                    holder.videoContainer.setTag("http://www.youtube.com/watch?v=" + artist.video);
                    hasNoAboutText = false;
                } else {
                    holder.videoContainer.setVisibility(View.GONE);
                }

                if (artist.hasFacebook()) {
                    holder.facebookContainer.setTag(artist.facebook);
                    holder.facebookText.setText("Facebook");
                } else {
                    holder.facebookContainer.setVisibility(View.GONE);
                }

                if (artist.hasWebsite()) {
                    holder.websiteContainer.setTag(artist.website);
                    hasNoAboutText = false;
                } else {
                    holder.websiteContainer.setVisibility(View.GONE);
                }

                if(hasNoAboutText) {
                    holder.emptyContainer.setVisibility(View.VISIBLE);
                }

                // The about layout must be attached before the lookups below, because they search
                // the fragment's root view rather than aboutLayout; populateEvents needs
                // artistData, which is set above.
                addAboutView(aboutLayout);
                aboutLayout.invalidate();
                populateEvents();

                //Read/close bio logic
                String readMore = getString(R.string.artist_read_more);
                String readLess = getString(R.string.artist_read_less);

                bioExpandedEnabled = PrefsRegistry.getConfig().getResBoolean(R.bool.GP_PROFILE_BIO_EXPANDED_ENABLED);
                summaryWebView = (ProfileWebView)getView().findViewById(R.id.artist_detail_about_webview_s);
                fullWebView = (ProfileWebView)getView().findViewById(R.id.artist_detail_about_webview_u);
                readMoreText = (TextView)getView().findViewById(R.id.artist_detail_about_read_more);
                readMoreContainer = getView().findViewById(R.id.artist_detail_about_read_container);

                // Records each web view's height the first time it draws. Once both are known: if
                // the summary is no taller than the full page, the summary is shown and the
                // read-more row is disabled; otherwise the starting page follows
                // bioExpandedEnabled. E.g. summary 400 and full 300 keep the toggle.
                ProfileWebView.DrawCallback callback = new ProfileWebView.DrawCallback() {
                    @Override
                    public void onDrawn(View sender, int height) {
                        //Grab the page heights the first time they are drawn
                        if(sender == summaryWebView && summaryPageHeight == -1) {
                            summaryPageHeight = height;
                        }

                        if(sender == fullWebView && fullPageHeight == -1) {
                            fullPageHeight = height;
                        }

                        //Once both heights are known, hide the "read more" box if the summary page
                        //is no taller than the full page
                        if(summaryPageHeight != -1 && fullPageHeight != -1 && !pageHeightsMeasured) {
                            pageHeightsMeasured = true;
                            if(summaryPageHeight <= fullPageHeight) {
                                summaryWebView.setVisibility(View.VISIBLE);
                                fullWebView.setVisibility(View.GONE);
                                readMoreText.setVisibility(View.GONE);

                                readMoreContainer.setClickable(false);
                            } else {
                                if(bioExpandedEnabled) {
                                    bioExpanded = false;
                                    summaryWebView.setVisibility(View.VISIBLE);
                                    fullWebView.setVisibility(View.GONE);
                                } else {
                                    summaryWebView.setVisibility(View.GONE);
                                    fullWebView.setVisibility(View.VISIBLE);
                                    bioExpanded = true;
                                }
                            }
                        }
                    }
                };
                summaryWebView.setCallback(callback);
                fullWebView.setCallback(callback);

                // Initial toggle state: animated mode starts collapsed with "read more"; plain
                // mode starts expanded with both views visible and "read less".
                if(bioExpandedEnabled) {
                    bioExpanded = false;
                    readMoreText.setText(readMore);
                } else {
                    summaryWebView.setVisibility(View.VISIBLE);
                    fullWebView.setVisibility(View.VISIBLE);
                    readMoreText.setText(readLess);
                    bioExpanded = true;
                }

                updateInfoMinHeight();
            }
        }
    }

    /**
     * Builds the data detachChild binds. It returns null when the artist cannot be loaded; an
     * event that fails to load is skipped alone, and with filter ids only events of those types
     * are kept.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final ModelNode getParent() {

        ArtistLineupData data = new ArtistLineupData();
        try {
            data.artist = (Artist) ModelCore.getInstance().getModel(Model.ModelType.ARTIST, artistId, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        data.stagesById = Stage.getStageMap();

        data.events = new ArrayList<Event>();
        data.eventsById = new HashMap<Long, Event>();
        List<Long> artistEventIds = DatabaseQueries.getEventIdsForArtist(DatabaseManager.getActiveAppDatabase(), artistId);

        for(long eventId : artistEventIds) {
            try {
                Event event = (Event) ModelCore.getInstance().getModel(Model.ModelType.EVENT, eventId, true);
                if(eventFilter.hasIds()) {
                    long eventTypeId = event.getEventTypeId();
                    if(!eventFilter.contains(eventTypeId)) {
                        continue;
                    }
                }
                data.eventsById.put(eventId, event);
                data.events.add(event);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        // Ascending by start time; e.g. starts 3600 and 7200 compare as -3600, so the earlier one
        // comes first.
        Collections.sort(data.events, new Comparator<Event>() {
            @Override
            public int compare(Event lhs, Event rhs) {
                return (int) (lhs.getStartTime() - rhs.getStartTime());
            }
        });

        return data;
    }

    /**
     * Marked events show the theme color and "alert set"; others show a fixed gray and "set
     * alert".
     */
    protected final void updateAlertButton(TextView alertText, long itemId) {
        if(PrefsRegistry.getUserPrefs().isEventMarked(itemId)) {
            alertText.setTextColor(getResources().getColor(R.color.profile_main_gradient_start));
            alertText.setText(getString(R.string.artist_alert_is_set));
        } else {
            alertText.setTextColor(Color.parseColor("#4f4f4f"));
            alertText.setText(getString(R.string.artist_set_alert));
        }
    }

    /**
     * Left-pads values below 10 with a zero: 7 gives "07", 12 gives "12".
     */
    protected static String padTwoDigits(int number) {

        String ans = "";

        if (number < 10) {
            ans += "" + 0;
        }

        ans += "" + number;

        return ans;
    }

    /**
     * Implemented by the host activity; ids and URLs come from the view tags set in bindEventItem
     * and detachChild.
     */
    public interface ArtistDetailListener {

        void onReviewsClick(long eventId);
        void onClickWriteReview(long eventId);
        void onClickFacebook(String url);
        void onClickTickets(String url);
        void onClickVideo(String url);
        void onTwitterClick(String url);
        void onInstagramClick(String url);
        void onSpotifyClick(String url);
        void onSoundcloudClick(String url);
        void onWebsiteClick(String url);

        void onStageClick(long stageId);

        void onMultiEventClick(long eventId);

        void onEventTypeClick(long eventTypeId);

        void onRegisterClick(final String url);
    }
    /**
     * Holds the id of the last tapped alert row, or the requested event id until a row is tapped.
     */
    public final long getEventId() {
        return eventId;
    }

    /**
     * The countdown text is built now, from the event start and TimeUtils.getUserTime, using the
     * absolute gap: 90,061 s gives 1 day, (90,061 - 86,400) / 3600 = 1 hour and 61 / 60 = 1
     * minute. The signed gap in millis is sent as well.
     */
    protected final void scheduleAlarm(long eventId, Calendar showTime) {
        AlarmManager alarmMgr = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(getActivity(), NotificationReceiver.class);

        Event event = artistData.eventsById.get(eventId);

        long eventStartTimeMillis = event.getAbsoluteStartTime() * 1000;
        long timeToEvent = eventStartTimeMillis - TimeUtils.getUserTime() * 1000;

        String timeAmount = "";

        long absoluteTime = Math.abs(timeToEvent) / 1000;

        long days = absoluteTime / 60 / 60 / 24;
        long hours = (absoluteTime - 60 * days * 60 * 24) / 60 / 60;
        long minutes = (absoluteTime - 60 * days * 60 * 24 - 60 * hours * 60) / 60;

        String countdown1 = getString(R.string.artist_countdown1);
        String countdown2 = (hours == 1) ? getString(R.string.artist_countdown2_single) : getString(R.string.artist_countdown2);
        String countdown3 = (minutes == 1) ? getString(R.string.artist_countdown3_single) : getString(R.string.artist_countdown3);

        if (days >= 1) {
            timeAmount = "" + days + " " + countdown1 + " " + hours + " " + countdown2 + " " + minutes + " " + countdown3;
        } else {
            timeAmount = "" + hours + " " + countdown2 + " " + minutes + " " + countdown3;
        }

        intent.putExtra("alert_artist_name", artistData.artist.getLabel());
        intent.putExtra("alert_time_until_show", timeAmount);
        intent.putExtra("alert_millis_until_show", timeToEvent);
        intent.putExtra("alert_event_id", event.getItemId());

        // A stage missing from the map becomes an empty stage name in the notification extras.
        Stage stage = artistData.stagesById.get(event.getStageId());
        if (stage != null) {
            intent.putExtra("alert_stage_name", artistData.stagesById.get(event.getStageId()).name);

        } else {
            intent.putExtra("alert_stage_name", "");
        }

        // The request code is the event id cast to int, giving one broadcast slot per event;
        // cancelAlarm rebuilds the same key. RTC_WAKEUP uses wall-clock time and may wake the
        // device.
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(this.getActivity(), (int)event.getItemId(), intent, PendingIntent.FLAG_IMMUTABLE);

        // Schedule the alarm!
        alarmMgr.set(AlarmManager.RTC_WAKEUP, showTime.getTimeInMillis(), mAlarmSender);

    }

    /**
     * Needs the id in artistData.eventsById. The PendingIntent is rebuilt with the same receiver
     * and request code, which matches the one scheduleAlarm created since extras are not part of
     * the match; the user's mark is cleared too.
     */
    protected final void cancelAlarm(long itemId) {
        Intent intent = new Intent(getActivity(), NotificationReceiver.class);
        long eventId = artistData.eventsById.get(itemId).getItemId();

        PendingIntent sender = PendingIntent.getBroadcast(getActivity(), (int)eventId,
                intent, PendingIntent.FLAG_IMMUTABLE);

        sender.cancel();

        PrefsRegistry.getUserPrefs().clearEventMarked(itemId);
    }


    /**
     * Scheduled events get a gray multiply tint; unscheduled ones get the event type color, or the
     * account's main color when no type color is set or coloring is off.
     */
    private void styleScheduleButton(View button, ScheduledEvent event) {
        Drawable addBackground;
        if (event.isScheduled) {
            addBackground = getResources().getDrawable(R.drawable.prim_btn_blank);
            addBackground.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

        } else {
            addBackground = getResources().getDrawable(R.drawable.prim_btn_blank);

            if(eventTypeColor == null ||PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_HIDE_EVENT_TYPE_COLORING)) {
                addBackground.setColorFilter(PrefsRegistry.getAccountPrefs().getMainColor(), PorterDuff.Mode.MULTIPLY);
            } else {
                addBackground.setColorFilter(Color.parseColor(eventTypeColor), PorterDuff.Mode.SRC_ATOP);
            }
        }

        AppUtils.setViewBackground(button, addBackground);
    }

    /**
     * Builds key:value pairs joined by "$,$", skipping empty values, then encodes for a URL. E.g.
     * app 7, title Band, id 42 and no other data give
     * "AppId:7$,$type:artist$,$title:Band$,$ArtistId:42" before encoding; website, image and
     * description follow in that order.
     */
    @Override
    public final String getShareUrl() {

        Artist artistItem = artist;
        String appId = String.valueOf(PrefsRegistry.getConfig().getAppId());
        String type = "artist";
        String title = artistItem.getLabel();
        String id = String.valueOf(artistItem.getItemId());
        String imageURL = artistItem.smallImage;
        String website = artistItem.website;
        String description = stripHtml(artistItem.artistBio);
        String shareData = "";

        if(appId != null && ("".equalsIgnoreCase(appId) == false)) {
            shareData += "AppId:" + appId + "$,$";
        }

        if(type != null && ("".equalsIgnoreCase(type) == false)) {
            shareData += "type:" + type + "$,$";
        }

        if(title != null && ("".equalsIgnoreCase(title) == false)) {
            shareData += "title:" + title + "$,$";
        }

        if(id != null && ("".equalsIgnoreCase(id) == false)) {
            shareData += "ArtistId:" + id;
        }

        if(website != null && ("".equalsIgnoreCase(website) == false)) {
            shareData += "$,$"+"website:" + website;
        }

        if(imageURL != null && ("".equalsIgnoreCase(imageURL) == false)) {
            shareData += "$,$"+"image:" + imageURL;
        }
        if(description != null && ("".equalsIgnoreCase(description) == false)) {
            shareData += "$,$"+"description:" + description;
        }

        shareData = encodeForUrl(shareData);
        return shareData;
    }

    @Override
    public final String getShareText(int length) {
        return buildShareMessage(artist, length);
    }

    public final boolean isShareDisabled() {
        return false;
    }

    /**
     * The share itself is handled by the superclass; the analytics event is logged afterwards with
     * the artist label.
     */
    @Override
    public void onClickShare() {
        super.onClickShare();
        AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_artist_sharing), getString(R.string.analytics_action_native_share), artist.getLabel());
    }
}
