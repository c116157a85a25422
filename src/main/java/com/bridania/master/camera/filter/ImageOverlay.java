/*
 * Holds one overlay that draws a picture over the whole image, at the opacity in column A. The
 * picture is either a bitmap fetched from ImageOverlayUrl or, when IsUseSource is 1, the source
 * photo itself.
 */
package com.bridania.master.camera.filter;

import android.database.Cursor;

public class ImageOverlay extends Overlay {

	private static final String TAG = ImageOverlay.class.getSimpleName();
	final String imageUrl;
	final int alpha;
	final boolean useSource;

	@Override
	public String toString() {
		return "{Image " + alpha + ", " + blendModeId + ", " + imageUrl + "}";
	}

	protected ImageOverlay(Cursor cursor) {
		super(cursor);

		alpha = (int) (cursor.getDouble(cursor.getColumnIndexOrThrow("A")) * 255);
		imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("ImageOverlayUrl"));
		useSource = (cursor.getInt(cursor.getColumnIndexOrThrow("IsUseSource")) == 1);
	}
}
