/*
 * Stand-in for Twitter Kit's TweetComposer (see com.twitter.sdk.android.Twitter): show() hands the text to the Twitter
 * app when it is installed, else to the web composer in the browser.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TweetComposer {

    public static class Builder {
        private final Context context;
        private String text = "";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        private Intent createIntent() {
            Intent app = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                    .setPackage("com.twitter.android");
            if (context.getPackageManager().resolveActivity(app, 0) != null) {
                return app;
            }
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text)));
        }

        public void show() {
            context.startActivity(createIntent());
        }
    }
}
