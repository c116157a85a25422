package com.android.camera.image;

import android.graphics.Bitmap;

/**
 * An item of an image list: title, bitmaps at two sizes, date taken and bucket ID.
 */
public interface ImageItem {
	/**
	 * Returns the title of this item.
	 */
	public String getTitle();

	/**
	 * Returns a small bitmap suitable for showing as a thumbnail.
	 */
	public Bitmap getThumbnail();

	/**
	 * Returns a larger bitmap of this item.
	 */
	public Bitmap getFullSizeBitmap();

	/**
	 * Returns the date the item was taken.
	 */
	public long getDateTaken();

	/**
	 * Returns the bucket ID of the item.
	 */
	public String getBucketId();
}
