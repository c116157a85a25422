package com.valtetro.android.widgets;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/**
 * Second half of a flip: swaps which view is visible, then rotates the new view from -90 to 0
 * degrees.
 */
public final class FlipSwapRunnable implements Runnable
{    
    private boolean showBack;
    ImageView frontView, backView;


    public FlipSwapRunnable(boolean showBack, ImageView frontView, ImageView backView)
    {
        this.showBack = showBack;
        this.frontView = frontView;
        this.backView = backView;
    }

    @Override
    public void run()
    {
        // Find the center of image
        final float centerX = frontView.getWidth() / 2.0f;
        final float centerY = frontView.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        Flip3DAnimation rotation;

        // showBack is the side the flip turns to, the opposite of the layout's flag when the flip
        // started.
        if (showBack)
        {
			//hide the front, show the back
            frontView.setVisibility(View.GONE);
            backView.setVisibility(View.VISIBLE);
            backView.requestFocus();
            rotation = new Flip3DAnimation(-90, 0, centerX, centerY);
        }
        else
        {
			//hide the back, show the front
            backView.setVisibility(View.GONE);
            frontView.setVisibility(View.VISIBLE);
            frontView.requestFocus();
            rotation = new Flip3DAnimation(-90, 0, centerX, centerY);
        }

        rotation.setDuration(250);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new DecelerateInterpolator());

        if (showBack) { backView.startAnimation(rotation); }
        else { frontView.startAnimation(rotation); }
    }

}
