/*
 * Image view that loads an SVG asset, named by the svg attribute or passed to setImageAsset, and
 * shows it as a bitmap. The constructors look up View.setLayerType by reflection into a static
 * field, then read tint, selection, image and mode attributes into fields. Loading runs in
 * SvgLoadTask: doInBackground parses the asset into a Picture, and onPostExecute, on the main
 * thread, switches the view to a software layer, draws the Picture into a bitmap, installs it and
 * calls refreshTint.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;

public class FestSVGImageView extends FestImageView {

    private Drawable image;
    private Drawable selectedImage;

    private String assetName = null;
    private String pendingAsset = null;

    private int selectedColor;
    private int tintColor;
    private boolean isSelector = false;
    private boolean applyColorToImage = false;
    private boolean applyColorToBackground = false;

    /**
     * Shared by every instance and reassigned by each constructor; it stays null where the lookup
     * fails, and onPostExecute then skips the layer change.
     */
    private static Method setLayerTypeMethod = null;

    /**
     * Default kept when no tintMode attribute is given.
     */
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_ATOP;

    public FestSVGImageView(Context context) {
        super(context);

        try {
            setLayerTypeMethod = View.class.getMethod("setLayerType", int.class, Paint.class);
        } catch (NoSuchMethodException e) {
            //noop;
        }
    }

    public FestSVGImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        try {
            setLayerTypeMethod = View.class.getMethod("setLayerType", int.class, Paint.class);
        } catch (NoSuchMethodException e) {
            //noop;
        }
        // Attributes are skipped in the layout editor, so the editor preview never starts an asset
        // load.
        if(!isInEditMode()) {
            applyAttributes(context, attrs);
        }
    }

    public FestSVGImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        try {
            setLayerTypeMethod = View.class.getMethod("setLayerType", int.class, Paint.class);
        } catch (NoSuchMethodException e) {
            //noop;
        }
        if(!isInEditMode()) {
            applyAttributes(context, attrs);
        }
    }

    /**
     * Only attributes actually present are visited, so fields for absent ones keep their defaults:
     * tintColor and selectedColor then stay 0, not the preference or resource colors given as
     * getColor fallbacks.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FestView);

        final int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.FestView_tintColor) {
                tintColor = a.getColor(R.styleable.FestView_tintColor, PrefsRegistry.getAccountPrefs().getMainColor());
            } else if (attr == R.styleable.FestView_selectedColor) {
                selectedColor = (a.getColor(R.styleable.FestView_selectedColor, getResources().getColor(R.color.main_selected_color)));
            } else if (attr == R.styleable.FestView_image) {
                image = a.getDrawable(R.styleable.FestView_image);
            } else if (attr == R.styleable.FestView_selectedImage) {
                selectedImage = a.getDrawable(R.styleable.FestView_selectedImage);
            } else if (attr == R.styleable.FestView_applyColorToBackground) {
                applyColorToBackground = a.getBoolean(R.styleable.FestView_applyColorToBackground, false);
            } else if (attr == R.styleable.FestView_applyColorToImage) {
                applyColorToImage = a.getBoolean(R.styleable.FestView_applyColorToImage, false);
            } else if (attr == R.styleable.FestView_isSelector) {
                isSelector = a.getBoolean(R.styleable.FestView_isSelector, false);
            } else if (attr == R.styleable.FestView_tintMode) {
                String mode = a.getString(R.styleable.FestView_tintMode);

                // Example: a tintMode value containing the mode_multiply text picks MULTIPLY; any
                // other value falls back to SRC_ATOP.
                if (mode.contains(context.getResources().getString(R.string.mode_multiply))) {
                    tintMode = PorterDuff.Mode.MULTIPLY;
                } else {
                    tintMode = PorterDuff.Mode.SRC_ATOP;
                }
            }
        }

        // The svg attribute is read after the loop, and the finally clause recycles the array even
        // if starting the load throws.
        try {
            String imageName = a.getString(R.styleable.FestView_svg);
            if (imageName != null) {
                setImageAsset(imageName);
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Each call starts a new task, so it must run on the main thread as AsyncTask requires; the
     * image is replaced only when that load succeeds.
     */
    public void setImageAsset(String asset) {
        new SvgLoadTask().execute(asset);
    }

    private final class SvgLoadTask extends AsyncTask<String, Void, Picture> {

        @Override
        protected final Picture doInBackground(final String... assetNames) {
            return loadPicture(assetNames);
        }

        @Override
        protected final void onPostExecute(final Picture picture) {
            // A null picture means loading failed and was logged, so the current drawable is left
            // unchanged.
            if (picture != null) {
                if (setLayerTypeMethod != null) {
                    // use 'setLayerType'
                    try {
                        // The constant is read reflectively, and any failure here is swallowed,
                        // leaving the layer type unchanged while the bitmap is still drawn.
                        final int LAYER_TYPE_SOFTWARE = View.class.getField("LAYER_TYPE_SOFTWARE").getInt(new View(getContext()));
                        setLayerTypeMethod.invoke(FestSVGImageView.this, LAYER_TYPE_SOFTWARE, null);
                    } catch (final Exception e) {
                        //noop
                    }
                }

                PictureDrawable pictureDrawable = new PictureDrawable(picture);

                // The bitmap takes the Picture's intrinsic size, e.g. an SVG rendered at 48 by 48
                // gives a 48 by 48 bitmap; a zero width or height makes createBitmap throw.
                Bitmap b = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(), pictureDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                c.drawPicture(pictureDrawable.getPicture());
                BitmapDrawable bD = new BitmapDrawable(getResources(), b);

                FestSVGImageView.this.setImageDrawable(bD);
                FestSVGImageView.this.refreshTint();
            }
        }

        /**
         * Only the first asset name is used; parse, missing-file and I/O errors are logged and
         * turn into a null result.
         */
        private Picture loadPicture(String... imageRes) {
            try {
                return SVG.getFromAsset(getContext().getAssets(), imageRes[0]).renderToPicture();
            } catch (final SVGParseException svgException) {
                Log.e("SVGImageView", "Error loading file " + imageRes + ": " + svgException.getMessage());
            } catch (final FileNotFoundException e) {
                Log.e("SVGImageView", "File not found: " + imageRes);
            } catch (final IOException e) {
                Log.e("SVGImageView", "Unable to load asset file: " + imageRes, e);
            }
            return null;
        }

    }
}
