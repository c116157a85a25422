/*
 * Linear layout that colors its background from the shared FestView XML attributes. It parses tint
 * and selected colors, falling back to the account's main color and the main selected color
 * resource. It then sets a pressed-state drawable or a solid tint color, and may wrap the
 * background in a TintedDrawable and add a tint color filter. Only the two-argument constructor
 * applies attributes, and not in edit mode. A title from XML is kept for TitledView callers.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.util.AppUtils;

/**
 * The FestLinearLayout is an extension of LinearLayout that allows us to
 * tint the linear layout's background.
 *  
 */
public class FestLinearLayout extends LinearLayout implements TitledView {

	private String title = null;
	
	/**
	 * Reads no attributes, so no tint or title is set.
	 */
	public FestLinearLayout(Context context) {
		super(context);
	}

	public FestLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()) {
			applyAttributes(context, attrs);
		}
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
        int tintColor;
        int selectedColor;
        // Stays MULTIPLY unless the tintMode string contains the mode_src_atop resource text.
        Mode tintMode = Mode.MULTIPLY;
        boolean isSelector = false;
        boolean applyColorToImage = false;
        boolean applyColorToBackground = false;
        String tintColorStr = null;
        String selectedColorStr = null;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FestView);

        int attributeCount = ta.getIndexCount();

        for (int i = 0; i < attributeCount; i++) {
            int attr = ta.getIndex(i);

            if (attr == R.styleable.FestView_tintColor) {
                tintColorStr = ta.getString(R.styleable.FestView_tintColor);
            } else if (attr == R.styleable.FestView_selectedColor) {
            	selectedColorStr = ta.getString(R.styleable.FestView_selectedColor);
            } else if (attr == R.styleable.FestView_applyColorToBackground) {
                applyColorToBackground = ta.getBoolean(R.styleable.FestView_applyColorToBackground, false);
            } else if (attr == R.styleable.FestView_applyColorToImage) {
                applyColorToImage = ta.getBoolean(R.styleable.FestView_applyColorToImage, false);
            } else if (attr == R.styleable.FestView_isSelector) {
                isSelector = ta.getBoolean(R.styleable.FestView_isSelector, false);
            } else if (attr == R.styleable.FestView_tintMode) {
                String mode = ta.getString(R.styleable.FestView_tintMode);

                if (mode.contains(context.getResources().getString(R.string.mode_src_atop))) {
                    tintMode = Mode.SRC_ATOP;
                }
            } else if (attr == R.styleable.FestView_title) {
            	setTitle(ta.getString(R.styleable.FestView_title));
            }
        }
        ta.recycle();

        // A string that Color.parseColor cannot read throws IllegalArgumentException during
        // inflation.
        if (tintColorStr != null) {
        	tintColor = Color.parseColor(tintColorStr);
        } else {
        	tintColor = PrefsRegistry.getAccountPrefs().getMainColor();
        }
        
        if (selectedColorStr != null) {
        	selectedColor = Color.parseColor(selectedColorStr);
        } else {
        	selectedColor = context.getResources().getColor(R.color.main_selected_color);
        }
        
        // With isSelector, the background is replaced by a pressed-state drawable built from the
        // selected and tint colors, and any exception is printed and ignored. Without it, the
        // background becomes the solid tint color.
        if (isSelector && applyColorToBackground) {
			try {
				setBackgroundDrawable(AppUtils.createPressedStateDrawable(selectedColor, tintColor));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (applyColorToBackground) {
			setBackgroundColor(tintColor);
		}
		
		// Runs after the background step, so with both flags set it wraps the pressed-state
		// drawable made there, or the XML background otherwise.
		if (isSelector && applyColorToImage) {
			try {
				AppUtils.setViewBackground(this, new TintedDrawable(new Drawable[]{getBackground()}, selectedColor, tintColor,
						tintMode));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		// Skipped if no background was set by XML or by the steps above.
		if (applyColorToImage && getBackground() != null) {
			getBackground().setColorFilter(tintColor, tintMode);
		}
	}

	@Override
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
}
