/*
 * Button whose look comes from the shared FestView XML attributes. It gathers tint and selected
 * colors, a tint mode, a typeface id and flags saying what to color, then tints the background,
 * sets a font and may color the text. Colors given as strings are parsed, and missing ones fall
 * back to the account's main color and the main selected color resource. Only the two-argument
 * constructor applies attributes, and not in edit mode. A title from XML is kept for TitledView
 * callers.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.FontResource;

public class FestButton extends Button implements TitledView {
	private String title = null;
	
	public FestButton(Context context) {
		super(context);
	}

	public FestButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()) {
			applyAttributes(context, attrs);
		}
	}

	/**
	 * Reads no attributes, so a button built with a style argument gets no tint, font or title.
	 */
	public FestButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
        int tintColor;
        int selectedColor;
        // Stays MULTIPLY unless the tintMode string contains the mode_src_atop resource text.
        Mode tintMode = Mode.MULTIPLY;
        boolean isSelector = false;
        boolean applyColorToImage = false;
        boolean applyColorToBackground = false;
        boolean applyColorToText = false;
        String tintColorStr = null;
        String selectedColorStr = null;

        // Also the fallback when the typeface attribute holds no integer.
        int typefaceId = 8;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FestView);

        int attributeCount = ta.getIndexCount();

        // Only attributes actually set are visited, so unset flags keep the defaults above.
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
            } else if (attr == R.styleable.FestView_applyColorToText) {
                applyColorToText = ta.getBoolean(R.styleable.FestView_applyColorToText, false);
            } else if (attr == R.styleable.FestView_typeface) {
                typefaceId = ta.getInt(R.styleable.FestView_typeface, 8);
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
        
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse; for
        // example "#FF0000" gives opaque red.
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
        
        // A selector wraps the current background in a TintedDrawable holding both colors.
        // Otherwise the existing background gets the tint as a color filter. Both are skipped when
        // there is no background.
        if (isSelector && applyColorToBackground) {
			if (getBackground() != null) {
				TintedDrawable d = new TintedDrawable(new Drawable[]{getBackground()}, selectedColor, tintColor, tintMode);
				AppUtils.setViewBackground(this, d);
			}
		} else if (applyColorToBackground) {
			if (getBackground() != null) {
				getBackground().setColorFilter(tintColor, tintMode);
			}
		}
		
		// For a button the "image" is its background. A selector wraps it in a TintedDrawable, and
		// any exception is printed and ignored. The plain tint filter below then also applies to
		// whatever background is current.
		if (isSelector && applyColorToImage) {
			try {
				TintedDrawable d = new TintedDrawable(new Drawable[]{getBackground()}, selectedColor, tintColor, tintMode);
				AppUtils.setViewBackground(this, d);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		// Skipped if the view has no background.
		if (applyColorToImage && getBackground() != null) {
			getBackground().setColorFilter(tintColor, tintMode);
		}

        // When fromId returns null for the id, Roboto regular is used instead.
        FontResource font = FontResource.fromId(typefaceId);

        if (font == null) {
            font = FontResource.ROBOTO_REGULAR;
        }

        setTypeface(font.getTypeface(context));
        
        // Text takes the tint color, never the selected color.
        if (applyColorToText) {
            setTextColor(tintColor);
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
