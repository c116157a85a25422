/*
 * Stand-in for the image loader the playback notification uses (com.imaging.loader, not served). It hands the work
 * on to Picasso; Picasso holds targets weakly, so each pending target is kept here until it is answered.
 */
package com.imaging.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

public final class ImageLoader {
    private static final Set<Target> pending = new HashSet<>();
    private final Picasso picasso;
    private RequestCreator request;

    private ImageLoader(Context context) {
        picasso = Picasso.with(context);
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String url) {
        request = picasso.load(url);
        return this;
    }

    public ImageLoader placeholder(int drawableRes) {
        request.placeholder(drawableRes);
        return this;
    }

    public void into(final BitmapTarget target) {
        Target picassoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                pending.remove(this);
                target.onBitmapLoaded(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                pending.remove(this);
                target.onBitmapFailed();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        pending.add(picassoTarget);
        request.into(picassoTarget);
    }
}
