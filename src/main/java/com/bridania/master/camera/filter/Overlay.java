/*
 * Base for overlay rows. It reads the OrderNum and BlendModeId columns that both overlay tables
 * share, so subclasses must call it while the cursor sits on that row. compareTo orders overlays
 * by ascending OrderNum.
 */
package com.bridania.master.camera.filter;

import android.database.Cursor;

public abstract class Overlay implements Comparable {

	private final int orderNum;

	protected final int blendModeId;

	@Override
	public int compareTo(Object o) {
		Overlay that = (Overlay) o;
		return this.orderNum - that.orderNum;
	}

	protected Overlay(Cursor cursor) {
		orderNum = cursor.getInt(cursor.getColumnIndexOrThrow("OrderNum"));
		blendModeId = cursor.getInt(cursor.getColumnIndexOrThrow("BlendModeId"));
	}

	/**
	 * True when fromValue finds a constant for the id, the same test Filter.hasUnknownBlendMode
	 * applies.
	 */
	public final boolean isBlendModeValid() {
		boolean valid = false;
		{
			BlendMode blendMode = BlendMode.fromValue(blendModeId);
			if (blendMode != null) {
				valid = true;
			}
		}
		return valid;
	}
}
