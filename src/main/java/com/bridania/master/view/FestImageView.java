package com.bridania.master.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.util.AppUtils;

/**
 * The FestImageView class is an extension of ImageView that allows us to tint
 * the view's background or image programmatically.
 * 
 */

public class FestImageView extends ImageView implements TitledView {

	/**
	 * 	If {@link #isSelector} is true, this value is used when the view
	 * 	is in a "selected" state
	 */
	private int                  selectedColor;
	
	/**
	 * 	Color to use when applying a tint to the view
	 */
	private int                  tintColor;

	/**
	 * 	String representation of the the {@link #tintColor} value
	 */
	private String               tintColorString      = null;
	
	/**
	 * 	String representation of the the {@link #selectedColor} value
	 */
	private String               selectedColorString  = null;
	
	/**
	 * 	Whether or not the view is a selector
	 */
	private boolean isSelector = false;
	
	/**
	 * 	Whether or not the tint should be applied to the image
	 */
	private boolean applyColorToImage = false;
	
	/**
	 * 	Whether or not the tint should be applied to the background
	 */
	private boolean applyColorToBackground = false;

	/**
	 * 	Using SRC_ATOP as the default, can be configured in XML
	 */
	private Mode				tintMode  =  Mode.SRC_ATOP;
	
	/**
	 * 	Image configured in XML as the selected image
	 */
	private Drawable selectedImage;
	
	/**
	 * 	Image configured in XML as the normal image
	 */
	private Drawable image;
	
	/**
	 * 	The title for this view that is retrieved with {@link #getTitle()}
	 */
	private String title = null;
	
	public FestImageView(Context context) {
		super(context);
	}

	/**
	 * Only XML constructors apply attributes; edit mode skips them so the layout preview does not
	 * read preferences.
	 */
	public FestImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (!isInEditMode()) {
			applyAttributes(context, attrs);
		}
	}

	public FestImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if (!isInEditMode()) {
			applyAttributes(context, attrs);
		}
	}

	/**
	 * 	Configure the view using attributes set in the view's XML source
	 */
	private void applyAttributes(Context context, AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.FestView);
		
		int attributeCount = ta.getIndexCount();
		
		for (int i = 0; i < attributeCount; i++) {
			
			int attr = ta.getIndex(i);
			
			if (attr == R.styleable.FestView_tintColor) {
				// Unset colors stay 0, and the preference and resource defaults are used only when
				// the attribute is present but cannot be read.
				tintColor = ta.getColor(R.styleable.FestView_tintColor, PrefsRegistry.getAccountPrefs().getMainColor());
			} else if (attr == R.styleable.FestView_selectedColor) {
				selectedColor = ta.getColor(R.styleable.FestView_selectedColor, getResources().getColor(R.color.main_selected_color));
			} else if (attr == R.styleable.FestView_image) {
				image = ta.getDrawable(R.styleable.FestView_image);
			} else if (attr == R.styleable.FestView_selectedImage) {
				selectedImage = ta.getDrawable(R.styleable.FestView_selectedImage);
			} else if (attr == R.styleable.FestView_applyColorToBackground) {
				applyColorToBackground = ta.getBoolean(R.styleable.FestView_applyColorToBackground, false);
			} else if (attr == R.styleable.FestView_applyColorToImage) {
				applyColorToImage = ta.getBoolean(R.styleable.FestView_applyColorToImage, false);
			} else if (attr == R.styleable.FestView_isSelector) {
				isSelector = ta.getBoolean(R.styleable.FestView_isSelector, false);
			} else if (attr == R.styleable.FestView_tintMode) {
				// Any mode text without the multiply string selects SRC_ATOP.
				String mode = ta.getString(R.styleable.FestView_tintMode);
				
				if (mode.contains(context.getResources().getString(R.string.mode_multiply))) {
					tintMode = Mode.MULTIPLY;
				} else {
					tintMode = Mode.SRC_ATOP;
				}
			} else if (attr == R.styleable.FestView_title) {
				setTitle(ta.getString(R.styleable.FestView_title));
			}

		}
		
		ta.recycle();

		// Tints are applied once, after all attributes are read.
		refreshTint();
	}
	
	/**
	 * Call after changing the tint setters; the setters only store values and do not repaint.
	 */
	public final void refreshTint() {
		applyBackgroundTint();
		applyImageTint();
	}
	
	private void applyBackgroundTint() {
		if (isSelector && applyColorToBackground) {
			if (getBackground() != null) {
				// Each call wraps the current background again, so a repeated call nests
				// TintedDrawables.
				TintedDrawable d = new TintedDrawable(new Drawable[]{getBackground()}, selectedColor, tintColor, tintMode);
				AppUtils.setViewBackground(this, d);
			}
		}
		else if (applyColorToBackground) {
			if (getBackground() != null) {
				getBackground().setColorFilter(tintColor, tintMode);
			}
		}
	}
	
	private void applyImageTint() {
		if (isSelector && applyColorToImage) {
			if (getDrawable() != null) {
				// mutate keeps this view's filter from changing other views that share the same
				// drawable state.
				Drawable d = getDrawable().mutate();
				TintedDrawable tinted = new TintedDrawable(new Drawable[]{d}, selectedColor, tintColor, tintMode);
				
				// super is used so the override does not call applyImageTint again and loop.
				super.setImageDrawable(tinted);
			}
		}

		// Also runs for selectors, putting a color filter on the TintedDrawable just set.
		if (applyColorToImage) {
			if (getDrawable() != null) {
				getDrawable().setColorFilter(tintColor, tintMode);
			}
		}
	}
	
	public void setTintColor(int tintColor) {
		this.tintColor = tintColor;
	}
	
	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
	}
	
	public void setSelectedColorString(String selectedColorString) {
		this.selectedColorString = selectedColorString;
	}
	
	public void setIsSelector(boolean isSelector) {
		this.isSelector = isSelector;
	}
	
	public void setApplyColorToImage(boolean applyColorToImage) {
		this.applyColorToImage = applyColorToImage;
	}
	
	public void setApplyColorToBackground(boolean applyColorToBackground) {
		this.applyColorToBackground = applyColorToBackground;
	}
	
	
	/**
	 * Each background setter applies the tint again so a new background keeps the configured tint.
	 */
	@Override
	@TargetApi(16)
	public void setBackground(Drawable background) {
		super.setBackground(background);
		applyBackgroundTint();
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		applyBackgroundTint();
	}

	@Override
	@Deprecated
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background);
		applyBackgroundTint();
	}

	@Override
	public void setBackgroundResource(int resId) {
		super.setBackgroundResource(resId);
		applyBackgroundTint();
	}

	/**
	 * Each image setter tints the new image straight away.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		applyImageTint();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		applyImageTint();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		applyImageTint();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		applyImageTint();
	}
	
	/**
	 * When selected, the selected image is shown; when not selected, the normal image is shown. If
	 * selected with no selected image, the normal image is shown too.
	 */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);

		if (selected && selectedImage != null) {
			setImageDrawable(selectedImage);
		} else if (image != null) {
			setImageDrawable(image);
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
