/*
 * Fills a list with notification news items. getParent builds a NewsData holding the notification
 * News models, sorted newest first, plus a label for each feed keyed by the feed's item id.
 * detachChild takes such a NewsData and installs a fresh NotificationAdapter, while attachChild
 * ignores its argument and rebuilds the data. The fragment hands itself to ModelCore.loadAsync as
 * the ModelNodeLink when its view is created.
 */
package com.bridania.master.social.news;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Feed;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.modelcore.cache.ModelNode.ModelNodeLink;
import com.bridania.master.social.news.NewsAdapter.NewsData;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationsFragment extends BaseListFragment implements ModelNodeLink {
    public static final String TAG = NotificationsFragment.class.getSimpleName();

    private NotificationAdapter newsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notifications_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ModelCore.getInstance().loadAsync(TAG, this);
    }


    @Override
    public final ModelNode getParent() {

        ModelCore core = ModelCore.getInstance();
        NewsData newsData = new NewsData();

        List<Long> newsIds = DatabaseQueries.getNotificationIds();
        List<Long> feedIds = DatabaseQueries.getFeedIds();

        for (long newsId : newsIds) {
            try {
                // A failed lookup is logged and skipped, so one bad id does not stop the other
                // items from loading.
                News news = (News) core.getModel(Model.ModelType.NEWS, newsId, true);
                newsData.items.add(news);
            } catch (Exception ex) {
                Log.e(TAG, "Null News model returned from id " + newsId, ex);
            }
        }

        Collections.sort(newsData.items, new Comparator<News>() {
            @Override
            public int compare(News leftside, News rightside) {
                // Sorts newest first: created dates of 5000 and 3000 give 3000 - 5000 = -2000, so
                // the 5000 item comes first.
                return (int) (rightside.createdDate - leftside.createdDate);
            }
        });

        for (long feedId : feedIds) {
            Feed feed;
            try {
                feed = (Feed) core.getModel(Model.ModelType.FEED, feedId, true);
            } catch (Exception ex) {
                Log.e(TAG, "Null Feed model returned from id " + feedId, ex);
                continue;
            }
            // "News" is also the default, so only a feed named "Push" gets a different label,
            // "BREAKING NEWS".
            String tag = "News";
            String feedName = feed.feedName;
            if (feedName.equals("News")) {
                tag = "News";
            } else if (feedName.equals("Push")) {
                tag = "BREAKING NEWS";
            }
            // A later feed with the same item id replaces the earlier label.
            newsData.textById.put(feed.getItemId(), tag);
        }

        return newsData;
    }

    @Override
    public final ModelNode attachChild(ModelNode data) {
        return getParent();
    }

    @Override
    public final void detachChild(ModelNode data) {
        Activity activity = getActivity();
        // The adapter is installed only while the fragment is attached to an activity; otherwise
        // the data is dropped.
        if (activity != null) {
            NewsData newsData = (NewsData) data;

            // Each load brings a new NewsData object, so each gets a new adapter.
            newsAdapter = new NotificationAdapter(activity, newsData);
            setListAdapter(newsAdapter);
            newsAdapter.notifyDataSetChanged();
        }
    }
}
