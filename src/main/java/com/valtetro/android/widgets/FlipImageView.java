package com.valtetro.android.widgets;

import android.content.Context;
import android.widget.ImageView;

/**
 * One face of the flip showcase in FlipCardLayout.
 */
public final class FlipImageView extends ImageView {

	public FlipImageView(Context context) {
		super(context);
	}
}
