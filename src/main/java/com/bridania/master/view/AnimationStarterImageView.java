/*
 * Image view that, when inflated with XML attributes, starts any frame animation set as its
 * background, so animated backgrounds play without extra code.
 */
package com.bridania.master.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class AnimationStarterImageView extends FestImageView {

    /**
     * Starts no animation; only the two attribute constructors do.
     */
    public AnimationStarterImageView(Context context) {
        super(context);
    }

    public AnimationStarterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        startAnimation();
    }

    public AnimationStarterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        startAnimation();
    }

    /**
     * Reads the background once, so a background set later is not started. The start is posted, so
     * it runs later on the UI thread rather than during construction.
     */
    private void startAnimation() {
        Drawable background = getBackground();
        if(background instanceof AnimationDrawable) {
            final AnimationDrawable animation = (AnimationDrawable) background;
            post(new Runnable() {
                @Override
                public void run() {
                    if(animation != null) {
                        animation.start();
                    }
                }
            });
        }
    }
}
