/*
 * Waits for the first half of a card flip to end, then posts a FlipSwapRunnable that swaps which
 * view is visible and runs the second half. showBack, the side to turn to, is passed through
 * unchanged.
 */
package com.valtetro.android.widgets;

import android.view.animation.Animation;
import android.widget.ImageView;

public final class FlipEndListener implements Animation.AnimationListener
{
    private boolean showBack;
    ImageView frontView,backView;

    public FlipEndListener(boolean showBack,ImageView frontView, ImageView backView)
    {
        this.showBack = showBack;
		this.frontView = frontView;
		this.backView = backView;
    }
    
    @Override
    public final void onAnimationStart(Animation paramAnimation) {}
    @Override
    public final void onAnimationEnd(Animation paramAnimation) {
    	//run the second half of the flip on the view's message queue
    	frontView.post(new FlipSwapRunnable(showBack, frontView, backView));
    }
    @Override
    public final void onAnimationRepeat(Animation paramAnimation) {}

}
