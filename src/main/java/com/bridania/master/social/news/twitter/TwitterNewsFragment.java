/*
 * Supplies the shared tweet list with the user timeline of the screen name stored in the social
 * prefs under getPref003, read each time a timeline is built.
 */
package com.bridania.master.social.news.twitter;

import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.config.SocialPrefs;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.Timeline;
import com.twitter.sdk.android.tweetui.UserTimeline;

public class TwitterNewsFragment extends BaseTwitterFragment {

    @Override
    protected final Timeline<Tweet> createTimeline() {
        SocialPrefs socialPrefs = PrefsRegistry.getSocialPrefs();
        String twitterFeedId = socialPrefs.getPref003();
        return new UserTimeline.Builder().screenName(twitterFeedId).build();
    }
}
