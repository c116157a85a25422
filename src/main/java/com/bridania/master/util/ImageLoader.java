package com.bridania.master.util;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads images into a target ImageView.
 */
public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();

    /**
     * Loads an image asynchronously into a given ImageView view.
     * 
     * @param context
     *            The interacting context
     * @param url
     *            The Url that is used to load the image
     * @param view
     *            The imageView that the image is being loaded into
     */
    public static void loadImage(final Context context, final String url, final ImageView view) {
        // A null or empty URL is ignored, leaving the view unchanged.
        if(url != null && ! url.isEmpty()) {
            final Picasso picasso = Picasso.with(context);
            picasso.load(url).into(view, null);
        }
    }
    
    /**
     * Loads an image asynchronously into a given ImageView view.
     * 
     * @param context
     *            The interacting context
     * @param url
     *            The Url that is used to load the image
     * @param view
     *            The imageView that the image is being loaded into
     * @param errorResId
     *            The resource shown when the load fails or no Url is given.
     */
    public static void loadImageWithFallback(final Context context, final String url, final ImageView view, final int errorResId) {
        // A URL of a single space counts as absent, like null or empty, and shows the fallback.
        if(url != null && ! url.isEmpty() && ! url.equalsIgnoreCase(" ")) {
            final Picasso picasso = Picasso.with(context);
            picasso.load(url).error(errorResId).into(view, null);
        } else {
            final Picasso picasso = Picasso.with(context);
            // Without a URL the fallback resource is the only thing to show, so zero is rejected.
            if (errorResId == 0) {
                throw new IllegalArgumentException("Resource ID must not be zero.");
            }
            picasso.load(errorResId).into(view, null);
        }
    }
}
