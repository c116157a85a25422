/*
 * Wraps the shared image loader singleton. Every public method first calls initLoader, which
 * configures the loader once with an unlimited disk cache in an app cache directory named
 * "cache_folder" and hash-code file names. Each call then gets fresh display options built around
 * a caller-supplied placeholder drawable. The display methods bind an image to an ImageView,
 * optionally reporting progress to a listener. The load methods only fetch the image, passing 0 as
 * the placeholder since no view is involved.
 */
package com.valtetro.android.adapters;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public final class ImageLoaderUtils {
    /**
     * Null means initLoader has not run yet; the first call to any public method sets it, and it
     * stays set from then on.
     */
    public static ImageLoader imageLoader = null;


    /**
     * Only the first call configures the loader; later calls, even with a different Context,
     * return at once because the field is already set.
     */
    private static void initLoader(Context context) {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            File cacheDir = StorageUtils.getOwnCacheDirectory(context, "cache_folder");
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                    .discCache(new UnlimitedDiscCache(cacheDir))
                    .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                    .build();
            imageLoader.init(configuration);
        }
    }

    /**
     * One resource serves as the stub while loading, as the image for an empty URI and as the
     * image on failure. resetViewBeforeLoading clears the view first, so it does not keep its
     * previous bitmap while a new load runs, and each load starts after a 200 ms delay.
     */
    private static DisplayImageOptions buildDisplayOptions(int imageRID) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageForEmptyUri(imageRID)
                .showImageOnFail(imageRID)
                .showStubImage(imageRID)
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(200)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        return options;
    }

    public static void displayImage(Context context, String imgUrl, ImageView target, int imageRID) {
        initLoader(context);
        // Passing false tells the wrapper not to measure the view's actual size when the loader
        // picks the decode size.
        ImageViewAware viewAware = new ImageViewAware(target, false);
        imageLoader.displayImage(imgUrl, viewAware, buildDisplayOptions(imageRID));
    }

    public static void displayImageWithListener(Context context, String imgUrl, ImageView target, int imgRID, ImageLoadingListener listener) {
        initLoader(context);
        imageLoader.displayImage(imgUrl, target, buildDisplayOptions(imgRID), listener);
    }


    public static void loadImage(Context context, String imgUrl) {
        initLoader(context);
        // With a null listener the bitmap is only fetched, and it ends up in the memory and disk
        // caches that the options enable.
        imageLoader.loadImage(imgUrl, buildDisplayOptions(0), null);
    }

    public static void loadImageWithListener(Context context, String imgUrl, ImageLoadingListener listener) {
        initLoader(context);
        imageLoader.loadImage(imgUrl, buildDisplayOptions(0), listener);
    }
}
