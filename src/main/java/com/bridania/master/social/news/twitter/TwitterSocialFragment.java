/*
 * Supplies the shared tweet list with a search timeline for the stored Twitter handle, used as a
 * hashtag.
 */
package com.bridania.master.social.news.twitter;

import com.bridania.master.config.PrefsRegistry;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.SearchTimeline;
import com.twitter.sdk.android.tweetui.Timeline;

public class TwitterSocialFragment extends BaseTwitterFragment {

    @Override
    protected final Timeline<Tweet> createTimeline() {
        // For a stored handle abc, the query becomes #abc.
        String handle = "#" + PrefsRegistry.getSocialPrefs().getTwitterHandle();
        return new SearchTimeline.Builder().query(handle).build();
    }

}
