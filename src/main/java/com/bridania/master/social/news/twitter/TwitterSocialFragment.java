package com.bridania.master.social.news.twitter;

import com.bridania.master.config.PrefsRegistry;
import com.twitter.sdk.android.tweetui.v;
import com.twitter.sdk.android.tweetui.x;

/**
 * Shows a search timeline for the configured handle, used as a hashtag.
 */
public class TwitterSocialFragment extends BaseTwitterFragment {

    @Override
    protected final x createTimeline() {
        // A "#" is put in front, so a stored handle of "fest" becomes the search "#fest".
        String handle = "#" + PrefsRegistry.getSocialPrefs().getTwitterHandle();
        return new v.a_2().a(handle).a();
    }

}
