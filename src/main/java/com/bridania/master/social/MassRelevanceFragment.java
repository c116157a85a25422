/*
 * Shows tweets fetched from a URL kept in the social preferences, using the Twitter kit's timeline
 * adapter, with pull-to-refresh. onViewCreated starts the first load at once and keeps the
 * progress bar up until the callback arrives. It then shows either the empty-state text or a fixed
 * timeline adapter. Refreshes use the same loadTweets path, but an empty refresh result only shows
 * a toast and keeps the adapter already set. The scroll listener lets the refresh gesture start
 * only when the list sits at its very top, and every tweet action reports to one shared callback.
 */
package com.bridania.master.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.settings.SettingsActivity;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.FixedTweetTimeline;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;

import java.util.List;

public class MassRelevanceFragment extends BaseListFragment {
    private static final String TAG = MassRelevanceFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. The layout must contain the progress bar, the no_tweets text,
        // android.R.id.list and the swipe refresh layout, or the setVisibility and listener calls
        // in onViewCreated fail on null.
        return inflater.inflate(R.layout.social_twitter_timeline, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        final TextView noTweets = (TextView) view.findViewById(R.id.no_tweets);
        final ListView listView = (ListView) view.findViewById(android.R.id.list);
        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        // Loading state until the first callback: progress bar visible, empty-state text hidden.
        noTweets.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        loadTweets(new MassRelevanceFetcher.MassRelevanceCallback() {
            @Override
            public void onTweetsLoaded(List<Tweet> tweets) {
                // The result arrives through a callback; if the fragment has been detached by
                // then, getActivity() is null and the adapter builder needs a Context, so the
                // result is dropped.
                if (getActivity() == null) return;

                progressBar.setVisibility(View.GONE);
                // Null and empty lists are treated alike, and the adapter is only replaced when at
                // least one tweet arrived.
                if (tweets == null || tweets.size() == 0) {
                    noTweets.setVisibility(View.VISIBLE);
                } else {
                    // FixedTweetTimeline serves exactly the tweets given, and each load builds a
                    // new adapter instead of updating the old one.
                    FixedTweetTimeline.Builder builder = new FixedTweetTimeline.Builder();
                    builder.setTweets(tweets);

                    TweetTimelineListAdapter adapter = new TweetTimelineListAdapter.Builder(getActivity()).setTimeline(builder.build())
                            .setViewStyle(R.style.tw__TweetLightWithActionsStyle)
                            .setOnActionCallback(tweetCallback).build();


                    setListAdapter(adapter);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Refresh stays off unless the list has laid-out children and the first row is
                // flush with the top. Example: first visible position 0 and first child top 0
                // gives true; after scrolling 12 pixels the child top is -12 and refresh turns
                // off. This runs only on scroll state changes, not on every scroll frame.
                boolean enable = false;
                if (listView != null && listView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }

                swipeRefresh.setEnabled(enable);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned on here for the length of the fetch and turned off in the
                // callback once the fetch returns.
                swipeRefresh.setRefreshing(true);
                loadTweets(new MassRelevanceFetcher.MassRelevanceCallback() {
                    @Override
                    public void onTweetsLoaded(List<Tweet> tweets) {
                        if (getActivity() == null) return;

                        swipeRefresh.setRefreshing(false);
                        // Unlike the first load, an empty refresh leaves the current list in place
                        // and only shows a short toast.
                        if (tweets == null || tweets.size() == 0){
                            Toast.makeText(getActivity(), R.string.social_refresh_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            FixedTweetTimeline.Builder builder = new FixedTweetTimeline.Builder();
                            builder.setTweets(tweets);

                            TweetTimelineListAdapter adapter = new TweetTimelineListAdapter.Builder(getActivity()).setTimeline(builder.build())
                                    .setViewStyle(R.style.tw__TweetLightWithActionsStyle)
                                    .setOnActionCallback(tweetCallback).build();

                            setListAdapter(adapter);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the URL on every call, so a changed preference is used on the next refresh. The task
     * is an inner class of MassRelevanceFetcher, so it is created through the fetcher instance
     * before execute() is called. The callbacks passed in handle both a null and an empty list.
     */
    private void loadTweets(final MassRelevanceFetcher.MassRelevanceCallback massRelevanceCallback) {
        String url = PrefsRegistry.getSocialPrefs().getResString(R.string.SP_MASS_RELEVANCE_URL);
        MassRelevanceFetcher fetcher = new MassRelevanceFetcher(url);


        // Send tweets to callback
        MassRelevanceFetcher.MassRelevanceCallback callback = new MassRelevanceFetcher.MassRelevanceCallback() {
            @Override
            public void onTweetsLoaded(List<Tweet> tweets) {
                // Forwards the list unchanged, with no filtering or thread change here.
                massRelevanceCallback.onTweetsLoaded(tweets);
            }
        };

        fetcher.new MassRelevanceTask(callback).execute();
    }



    /**
     * A TwitterAuthException from a tweet action sends the user to the Twitter login screen;
     * successful results are ignored.
     */
    final Callback<Tweet> tweetCallback = new Callback<Tweet>() {
        @Override
        public void success(Result<Tweet> result) {
        }

        @Override
        public void failure(TwitterException exception) {
            // Failures of any other type fall through with no handling.
            if (exception instanceof TwitterAuthException) {
                Intent loginIntent = SettingsActivity.createTwitterLoginIntent(getActivity());
                startActivity(loginIntent);
            }
        }
    };
}
