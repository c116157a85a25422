/*
 * Layer drawable that tints all its layers with one color while pressed and another otherwise.
 */
package com.bridania.master.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class TintedDrawable extends LayerDrawable {
    private static final String TAG = TintedDrawable.class.getSimpleName();

    private int pressedColor;
    private int normalColor;
    private PorterDuff.Mode tintMode;

    public TintedDrawable(Drawable[] drawables, int pressedColor, int normalColor, PorterDuff.Mode tintMode) {
        super(drawables);
        this.pressedColor = pressedColor;
        this.normalColor = normalColor;
        this.tintMode = tintMode;
    }

    @Override
    protected boolean onStateChange(int[] stateSet)
    {
        boolean pressed = false;
        for(int state : stateSet) {
            if (state == android.R.attr.state_pressed) {
                pressed = true;
            }
        }

        if(pressed) {
            super.setColorFilter(pressedColor, tintMode);
        } else {
            super.setColorFilter(normalColor, tintMode);
        }

        invalidateSelf();

        return true;
    }

    @Override
    public boolean isStateful(){
        // Reporting stateful makes the host view pass its state changes in.
        return true;
    }
}
