/*
 * A WebView that reports its current height to an optional callback after every draw, so callers
 * can react as the rendered content changes size.
 */
package com.bridania.master.profile;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class ProfileWebView extends WebView {
	
	
	private DrawCallback callback;
	
	
	public ProfileWebView(Context context) {
		super(context);
	}

	public ProfileWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProfileWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (callback != null) {
			DrawCallback current = callback;
			getWidth();
			current.onDrawn(this, getHeight());
		}
	}

	/**
	 * Only one callback is kept: a new one replaces the old, and null stops the notifications.
	 */
	public void setCallback(DrawCallback callback) {
		this.callback = callback;
	}

	public static interface DrawCallback {
		public void onDrawn(View view, int height);
	}
	
	
}
