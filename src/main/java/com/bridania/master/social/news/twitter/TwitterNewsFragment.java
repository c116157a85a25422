package com.bridania.master.social.news.twitter;

import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.config.SocialPrefs;
import com.twitter.sdk.android.tweetui.ap;
import com.twitter.sdk.android.tweetui.x;

/**
 * Shows the tweets of the screen name stored in the social prefs.
 */
public class TwitterNewsFragment extends BaseTwitterFragment {

    @Override
    protected final x createTimeline() {
        SocialPrefs socialPrefs = PrefsRegistry.getSocialPrefs();
        String twitterFeedId = socialPrefs.getTwitterScreenName();
        // The screen name is passed exactly as stored, with no check for empty or null.
        return new ap.a_2().a(twitterFeedId).a();
    }
}
