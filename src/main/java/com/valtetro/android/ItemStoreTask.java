/*
 * Preloads item images on a background thread by passing each item's first image URL and mixer
 * icon URL to ImageLoaderUtils.
 */
package com.valtetro.android;

import android.content.Context;
import android.os.AsyncTask;

import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.data.Item;

public final class ItemStoreTask extends AsyncTask {
	private Context context;

	@Override
	protected Object doInBackground(Object... params) {
		// The cast succeeds only when execute receives an Item[] as its single varargs array.
		// Separate Item arguments arrive in an Object[] and throw ClassCastException.
		final Item[] itemParams = (Item[]) params;
		for (Item item : itemParams) {
		    // Missing lists and empty strings are skipped; only the first image of each item is
		    // loaded.
		    if (item.images != null && item.images.size() > 0 && item.images.get(0).image.length() > 0) {
		        ImageLoaderUtils.loadImage(context, item.images.get(0).image);
		    }
		    if (item.mixerIconUrl != null && item.mixerIconUrl.length() > 0) {
		        ImageLoaderUtils.loadImage(context, item.mixerIconUrl);
		    }
		}
		return null;
	}

	public ItemStoreTask(Context context) {
		this.context = context;
	}
}
