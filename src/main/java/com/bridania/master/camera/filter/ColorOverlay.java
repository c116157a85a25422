/*
 * Holds one overlay that paints a single colour over the whole picture, read from the R, G, B and
 * A columns of the cursor's current row.
 */
package com.bridania.master.camera.filter;

import android.database.Cursor;

public final class ColorOverlay extends Overlay {
	final int red, green, blue, alpha;

	protected ColorOverlay(Cursor cursor) {
		super(cursor);

		red = cursor.getInt(cursor.getColumnIndexOrThrow("R"));
		green = cursor.getInt(cursor.getColumnIndexOrThrow("G"));
		blue = cursor.getInt(cursor.getColumnIndexOrThrow("B"));
		// A is scaled by 255 and truncated, so 0.5 gives 127.
		alpha = (int) (cursor.getDouble(cursor.getColumnIndexOrThrow("A")) * 255);
	}

	@Override
	public final String toString() {
		return "{Color " + alpha + ", " + red + ", " + green + ", " + blue + ", " + blendModeId + "}";
	}
}
