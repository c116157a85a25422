/*
 * Image-based on/off switch that flips its checked state on each click and shows an on or off
 * drawable to match. Construction loads both drawables, tints only the on drawable with the
 * account's toggle color or a tintColor attribute, and reads an initial state from the isEnabled
 * attribute. checked drives the image only through setChecked, onClick and updateImage.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;

public class FestToggle extends ImageView implements View.OnClickListener {
    /**
     * Public and writable, but a direct write does not refresh the image until the next setChecked
     * or click.
     */
    public boolean checked;
    private Drawable onDrawable;
    private Drawable offDrawable;
    private int tintColor;
    PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_ATOP;

    public FestToggle(Context context) {
        super(context);

        if(!isInEditMode()) {
            applyAttributes(context, null);
        }
    }

    public FestToggle(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(!isInEditMode()) {
            applyAttributes(context, attrs);
        }
    }

    public FestToggle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if(!isInEditMode()) {
            applyAttributes(context, attrs);
        }
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        tintColor = PrefsRegistry.getAccountPrefs().getToggleSelectColor();

        onDrawable = context.getResources().getDrawable(R.drawable.toggle_btn_on);
        onDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        offDrawable = context.getResources().getDrawable(R.drawable.toggle_btn_off);

        this.setBackgroundDrawable(null);
        // The view is its own click listener; a listener set later replaces it and stops the
        // toggling.
        this.setOnClickListener(this);

        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FestView);
            String tintColorHex = null;
            final int N = a.getIndexCount();
            for (int i = 0; i < N; i++) {
                int attr = a.getIndex(i);
                if (attr == R.styleable.FestView_isEnabled) {
                    // This may run before the tint attribute is parsed; the filter set afterwards
                    // acts on the same onDrawable object, and updateImage runs again at the end.
                    this.setChecked(a.getBoolean(R.styleable.FestView_isEnabled, false));
                } else if (attr == R.styleable.FestView_tintColor) {
                    tintColorHex = a.getString(R.styleable.FestView_tintColor);
                }
            }
            a.recycle();

            if (tintColorHex != null) {
                // Example: "#FF0000" turns the on state red; the off drawable stays untinted.
                tintColor = Color.parseColor(tintColorHex);
                onDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }
        }

        updateImage();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateImage();
    }

    @Override
    public void onClick(View view) {
        this.checked = !checked;
        updateImage();
    }

    private void updateImage() {
        if(checked) {
            this.setImageDrawable(onDrawable);
        } else {
            this.setImageDrawable(offDrawable);
        }
    }

    /**
     * Sets the toggle background
     * @param state True for On, False for off
     */
    public void setToggleBackground(boolean state) {
        // Shows a drawable without changing checked, so the next click toggles from the stored
        // state and may show the same image again.
        if(state) {
            this.setImageDrawable(onDrawable);
        } else {
            this.setImageDrawable(offDrawable);
        }
    }
}
