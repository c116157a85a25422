/*
 * Stand-in for Twitter Kit's TweetTimelineListAdapter (see com.twitter.sdk.android.Twitter): lists the tweets of a
 * timeline, one row each with the author and the text; refresh() loads the timeline again. A long press on a row is
 * the like action: without an active session it reports a TwitterAuthException to the action callback (liking itself
 * is not rebuilt).
 */
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;

public class TweetTimelineListAdapter extends BaseAdapter {

    private final Context context;
    private final Timeline<Tweet> timeline;
    final Callback<Tweet> actionCallback;
    private List<Tweet> tweets = new ArrayList<>();

    TweetTimelineListAdapter(Context context, Timeline<Tweet> timeline, Callback<Tweet> actionCallback) {
        this.context = context;
        this.timeline = timeline;
        this.actionCallback = actionCallback;
        refresh(null);
    }

    public void refresh(final Callback<TimelineResult<Tweet>> callback) {
        timeline.next(null, new Callback<TimelineResult<Tweet>>() {
            @Override
            public void success(Result<TimelineResult<Tweet>> result) {
                tweets = result.data.items;
                notifyDataSetChanged();
                if (callback != null) {
                    callback.success(result);
                }
            }

            @Override
            public void failure(TwitterException exception) {
                if (callback != null) {
                    callback.failure(exception);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return tweets.size();
    }

    @Override
    public Tweet getItem(int position) {
        return tweets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return tweets.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        Tweet tweet = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(
                tweet.user != null ? tweet.user.name + " @" + tweet.user.screenName : "");
        ((TextView) view.findViewById(android.R.id.text2)).setText(tweet.text);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View row) {
                if (actionCallback != null && Twitter.getSessionManager().getActiveSession() == null) {
                    actionCallback.failure(new TwitterAuthException("Liking a tweet needs a signed-in user"));
                }
                return true;
            }
        });
        return view;
    }

    public static class Builder {
        private final Context context;
        private Timeline<Tweet> timeline;
        private Callback<Tweet> actionCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTimeline(Timeline<Tweet> timeline) {
            this.timeline = timeline;
            return this;
        }

        public Builder setViewStyle(int styleResId) {
            return this;
        }

        public Builder setOnActionCallback(Callback<Tweet> actionCallback) {
            this.actionCallback = actionCallback;
            return this;
        }

        public TweetTimelineListAdapter build() {
            return new TweetTimelineListAdapter(context, timeline, actionCallback);
        }
    }
}
