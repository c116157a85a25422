/*
 * Shows a scrollable list of tweets from a timeline that each subclass supplies through
 * createTimeline, inside a pull-to-refresh layout. The timeline is wrapped in a
 * TweetTimelineListAdapter, which becomes the list adapter once the view exists. A swipe reloads
 * the list through that adapter, and the spinner is hidden when the load ends, whether it succeeds
 * or fails. A scroll listener allows the swipe gesture only while the list sits at its very top,
 * so dragging down inside a scrolled list is not taken as a refresh. Tweet actions that fail
 * because of a missing or invalid login open the Twitter login screen.
 */
package com.bridania.master.social.news.twitter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.settings.SettingsActivity;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.Timeline;
import com.twitter.sdk.android.tweetui.TimelineResult;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;

public abstract class BaseTwitterFragment extends BaseListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.social_twitter_timeline, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Called on every view creation, so each recreated view gets the timeline the subclass
        // builds at that moment.
        Timeline<Tweet> timeline = createTimeline();
        // loginCallback is a field initialised with the instance, so it is already set when the
        // adapter receives it here.
        final TweetTimelineListAdapter timelineView = new TweetTimelineListAdapter.Builder(getActivity())
                .setTimeline(timeline)
                .setViewStyle(R.style.tw__TweetLightWithActionsStyle)
                .setOnActionCallback(loginCallback)
                .build();

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // Both callbacks below turn the spinner off, so it never stays on after a refresh
                // ends; a failure also shows a short toast.
                timelineView.refresh(new Callback<TimelineResult<Tweet>>() {
                    @Override
                    public void success(Result<TimelineResult<Tweet>> result) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), R.string.social_refresh_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        final ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starts as false, so while the list has no child views (nothing loaded yet) swipe
                // refresh is turned off at each scroll state change.
                boolean enable = false;
                if (listView != null && listView.getChildCount() > 0) {
                    // check if the first list item is at the top of the list
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // Both checks are needed: if position 0 is first but its top is at -12 pixels,
                    // the list is partly scrolled, enable stays false, and a downward drag scrolls
                    // the list instead of refreshing it.
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;

                    // enable refreshing if the top of the list is visible
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

        // Set last, after the refresh and scroll listeners are in place.
        setListAdapter(timelineView);
    }

    /**
     * Create and return a Twitter timeline to show in this fragment.
     *
     * @return Twitter timeline.
     */
    protected abstract Timeline<Tweet> createTimeline();

    /**
     * Success needs no action; only a TwitterAuthException opens the Twitter login screen, and any
     * other failure is ignored.
     */
    final Callback<Tweet> loginCallback = new Callback<Tweet>() {
        @Override
        public final void success(Result<Tweet> result) {
        }

        @Override
        public final void failure(TwitterException exception) {
            if (exception instanceof TwitterAuthException) {
                Intent intent = SettingsActivity.createTwitterLoginIntent(getActivity());
                startActivity(intent);
            }
        }
    };
}
