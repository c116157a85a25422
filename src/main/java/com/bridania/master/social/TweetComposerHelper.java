/*
 * Opens the Twitter SDK tweet composer with a message filled in, using the given fragment's
 * activity, so it should be called while the fragment is attached.
 */
package com.bridania.master.social;

import android.support.v4.app.Fragment;

import com.twitter.sdk.android.tweetcomposer.TweetComposer;

public class TweetComposerHelper {

    private static final String TAG = TweetComposerHelper.class.getSimpleName();

    public static void composeTweet(Fragment fragment, String message) {
        new TweetComposer.Builder(fragment.getActivity()).text(message).show();
    }
}
