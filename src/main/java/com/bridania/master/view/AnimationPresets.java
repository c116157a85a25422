/*
 * Builds a new fade-in from fully transparent to opaque over 400 ms that keeps its end state.
 */
package com.bridania.master.view;

import android.view.animation.AlphaAnimation;

public final class AnimationPresets {
    public static AlphaAnimation createFadeIn(){
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f );
        fadeIn.setDuration(400);
        fadeIn.setStartOffset(0);
        fadeIn.setFillAfter(true);
        return fadeIn;
    }
}
