/*
 * Cycles through a list of items, showing each item's first image in one of two stacked image
 * views inside a progress ring, and flips between those views with a two-stage 3D rotation. The
 * first call to advance loads the front image and starts a Timer that keeps invalidating the ring.
 * When the ring reports halfway (STATE_FRONT), onStateChanged loads the next image into the hidden
 * view. When it reports nearly done (STATE_BACK), advance flips the card and the ring's progress
 * fields are reset. showingBack picks both the view to rotate and the view to preload, so the two
 * views alternate.
 */
package com.valtetro.android.widgets;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.valtetro.android.R;
import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.data.Item;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**Layout container for swapping two ImageViews within a ring-style progress indicator.
 */
public final class FlipCardLayout extends RelativeLayout implements FlipListener {
	
	private CircleProgressView ringView;
	private FlipImageView frontView;
	private FlipImageView backView;
	private static double scaleRatio = 0.5;
	private static double animationSpeed = 3;
	public List<Item> items;
	private Item currentItem;
	/**
	 * True while backView is the face being shown; toggled once per flip.
	 */
	boolean showingBack;
	
	public final Item getCurrentItem() { return this.currentItem; }

	/**
	 * A null or empty URL is passed on as null, so both cases reach ImageLoaderUtils the same way,
	 * with R.drawable.event_stub.
	 */
	private void loadImage(String url, FlipImageView imageView) {
		if (url != null && url.length() > 0) {
			ImageLoaderUtils.displayImage(getContext(), url, imageView, R.drawable.event_stub);
		} else {
			ImageLoaderUtils.displayImage(getContext(), null, imageView, R.drawable.event_stub);
		}
	}

	/**
	 * Runs only the first half, 0 to 90 degrees over 250 ms, on the visible view; FlipEndListener
	 * starts the second half when it ends. The center uses integer division before widening, e.g.
	 * width 301 gives 150.
	 */
	private void flipCard() {
		// Find the center of image
		final float centerX = frontView.getWidth() / 2;
		final float centerY = frontView.getHeight() / 2;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Flip3DAnimation rotation = new Flip3DAnimation(0, 90, centerX, centerY);
		rotation.setDuration(250);
		// Keeps the view edge-on at 90 degrees until the second half takes over.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// showingBack still holds the old side here, so !showingBack is the side to turn to;
		// advance toggles the flag after this returns.
		rotation.setAnimationListener(new FlipEndListener(!showingBack,frontView,backView));

		if (showingBack) { backView.startAnimation(rotation); }
		else { frontView.startAnimation(rotation); }
	}

	protected FlipCardLayout() { 
		super(null);
	}
	
	/**
	 * Wraps around: with items [A, B, C], no current item gives A, and current C gives A again.
	 * Returns null for a null or empty list. indexOf finds the first equal element, so duplicates
	 * resolve to the first match's successor.
	 */
	private Item nextItem() {
		Item nextItem = (items != null && items.size() != 0 ? currentItem == null
				? items.get(0)
						: items.indexOf(currentItem) + 1 >= items.size()
						? items.get(0)
								: items.get(items.indexOf(currentItem) + 1)
				: null);
		return nextItem;
	}
	
	public final void advance() {
		if (this.items == null || this.items.size() == 0) return;

		Item nextItem = nextItem();
		// Captured before currentItem is overwritten, because that null check is the only
		// first-run signal.
		boolean firstRun = this.currentItem == null;
		this.currentItem = nextItem;

		if (firstRun) {
			if (this.currentItem.images != null && this.currentItem.images.size() > 0) {
				loadImage(this.currentItem.images.get(0).image, this.frontView);
			} else {
				loadImage(null, this.frontView);
			}
			
			//on our first run, need to instantiate and schedule the ring animation loop
			final FlipCardLayout self = this;
			// The Timer is created once, with a period of stepSeconds times 1000 ms, e.g. 0.05
			// gives 50 ms; a period of zero or less makes Timer.schedule throw
			// IllegalArgumentException.
			if (self.ringView.animationTimer == null) {
				self.ringView.animationTimer = new Timer();
				self.ringView.animationTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The TimerTask runs on the Timer's own thread, hence
						// postInvalidateDelayed rather than invalidate.
						self.ringView.postInvalidateDelayed(0); 
					}
				},0,(long)(self.ringView.stepSeconds * 1000.0));
			}
		}
		else {
			// Each later call flips the visible view away and toggles showingBack.
			if (this.showingBack)
			{
				//flip the card
				flipCard();
				this.showingBack = !this.showingBack;
			}
			else
			{
				//flip the card
				flipCard();
				this.showingBack = !this.showingBack;
			}
		}
	}

	@Override
	public final boolean shouldDelayChildPressedState() {
		// Children show their pressed state at once, without the scroll-detection delay.
		return false;
	}
	
	@Override
	public final void onStateChanged(int state) {
		// Clearing halfwayReached and nearlyDone lets both notifications fire again on the next
		// lap, and the zeroed sweepAngle restarts the arc.
		if (state == FlipListener.State2.STATE_BACK) {
			//ring completed: advance and restart the ring
			advance();
			this.ringView.sweepAngle = 0.0;
			this.ringView.tickIndex = 0;
			this.ringView.halfwayReached = false;
			this.ringView.nearlyDone = false;
			this.ringView.postInvalidateDelayed(0);

		}
		else if (state == FlipListener.State2.STATE_FRONT) {
			//halfway: preload the next image into the hidden view
			Item nextItem = nextItem();
			// The hidden view stays GONE until FlipSwapRunnable shows it at the next flip.
			FlipImageView secondaryView = this.showingBack ? this.frontView : this.backView;
			if (nextItem.images != null && nextItem.images.size() > 0) {
				loadImage(nextItem.images.get(0).image, secondaryView);
			} else {
				loadImage(null, secondaryView);
			}
			secondaryView.setVisibility(View.GONE);
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);//maxWidth
		final int height = MeasureSpec.getSize(heightMeasureSpec);//maxHeight
		// Mode bits are ignored; e.g. 400 by 300 measures 300 by 300.
		int size = Math.min(width,height);
		setMeasuredDimension(size, size);
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		//lay out all our children with paddingLeft,paddingTop
		int childCount = this.getChildCount();
		Rect givenRect = new Rect(
				getPaddingLeft(),
				getPaddingTop(),
				right - left - getPaddingRight(),
				bottom - top - getPaddingBottom()
				);
		
		//the ring fills the rect, other children are inset by the ring width
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				// The ring fills the padded rect, and other children are inset by ringWidth on
				// every side, e.g. a 300-wide rect with ringWidth 10 gives a 280-wide child.
				if (child == this.ringView) { child.layout(givenRect.left, givenRect.top, givenRect.right, givenRect.bottom); }
				else { child.layout(givenRect.left + CircleProgressView.ringWidth, givenRect.top + CircleProgressView.ringWidth, givenRect.right-CircleProgressView.ringWidth, givenRect.bottom-CircleProgressView.ringWidth); }
			}  
		}
	}

}
