/*
 * Loads photo filters from the app database and applies them to bitmaps. Each Filter is built from
 * one Filters row by collecting its ColorOverlays and ImageOverlays rows by FilterId and sorting
 * them by OrderNum. apply then draws them in that order onto a mutable copy of the source, mapping
 * each overlay's blend mode to a Porter-Duff mode. loadAll builds the picker list: a no-filter
 * entry first, then filters whose overlays all have known blend modes, then the rest. Image
 * bitmaps must be fetched beforehand from getImageOverlayUrls and passed to apply keyed by URL.
 */
package com.bridania.master.camera.filter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Filter {

    private static final String TAG = Filter.class.getSimpleName();
    /**
     * Sorted by Overlay.compareTo, i.e. ascending OrderNum, once the constructor has read all
     * rows. apply relies on this order for stacking.
     */
    private final List<Overlay> overlays = new ArrayList<>();
    private final long id;
    public final String name;
    private final String description;
    public final String sampleImageUrl;

    private Context context;

    // Special filter constructor
    private Filter(Context context) {
        // Has an empty overlay list, so apply just returns an ARGB_8888 copy of the source and
        // getImageOverlayUrls returns an empty list.
        this.context = context;
        this.name = context.getString(R.string.camera_no_filter);
        this.description = null;
        this.sampleImageUrl = null;
        this.id = 0;
    }

    private Filter(Context context, Cursor cursor, Database database) {
        this.context = context;
        this.name           = cursor.getString(cursor.getColumnIndexOrThrow("FilterName"));
        this.description    = cursor.getString(cursor.getColumnIndexOrThrow("FilterDescription"));
        this.sampleImageUrl = cursor.getString(cursor.getColumnIndexOrThrow("FilterSampleImageUrl"));
        this.id             = cursor.getInt(cursor.getColumnIndexOrThrow("FilterId"));

        // One selection string is shared by both overlay queries; for example, id 7 gives
        // FilterId=7.
        final String selection = "FilterId=" + this.id;

        // add ColorOverlays
        {
            Cursor ocursor = database.queryRows("ColorOverlays", null, selection, null, null);

            // Rows are visited by position, so every row of the cursor becomes an overlay. The
            // cursor is closed before the next query opens.
            for (int i = 0; i < ocursor.getCount(); ++i) {
                ocursor.moveToPosition(i);
                ColorOverlay overlay = new ColorOverlay(ocursor);
                // Overlays whose blend mode id is not a BlendMode are kept so loadAll can place the filter last.
                this.overlays.add(overlay);
            }

            ocursor.close();
        }

        // add ImageOverlays
        {
            Cursor ocursor = database.queryRows("ImageOverlays", null, selection, null, null);

            for (int i = 0; i < ocursor.getCount(); ++i) {
                ocursor.moveToPosition(i);
                ImageOverlay overlay = new ImageOverlay(ocursor);
                this.overlays.add(overlay);
            }

            ocursor.close();
        }

        // Colour and image overlays are merged into one order here. For example, a colour overlay
        // with OrderNum 2 is drawn after an image overlay with OrderNum 1.
        Collections.sort(overlays);
    }

    public final List<String> getImageOverlayUrls() {
        List<String> overlayUrls = new ArrayList<>();

        for (Overlay overlay : this.overlays) {
            if (overlay instanceof ImageOverlay) {
                ImageOverlay imgOverlay = (ImageOverlay) overlay;
                // Null and empty URLs are left out; a URL shared by two overlays appears twice.
                if (imgOverlay.imageUrl != null && imgOverlay.imageUrl.length() != 0) {
                    overlayUrls.add(imgOverlay.imageUrl);
                }
            }
        }

        return overlayUrls;
    }

    /**
     * Draws the overlays in order over a copy of the source. images holds the image overlays by URL; an overlay
     * marked to use the source draws the source itself.
     */
    public final Bitmap apply(Bitmap source, Map<String, Bitmap> images) {
        // Copying to a mutable ARGB_8888 bitmap leaves the caller's source untouched and gives the
        // Canvas a bitmap it can draw into.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // Every overlay covers the whole result: colours fill these bounds and images are scaled
        // to them.
        Rect bounds = new Rect(0, 0, result.getWidth(), result.getHeight());
        for (Overlay overlay : overlays) {
            // FILTER_BITMAP_FLAG smooths the scaling when an overlay image's size differs from the
            // result's.
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // fromValue returns null for an unknown id, which toPorterDuff turns into SRC_OVER, so
            // such overlays draw as plain layers.
            paint.setXfermode(new PorterDuffXfermode(toPorterDuff(BlendMode.fromValue(overlay.blendModeId))));
            if (overlay instanceof ColorOverlay) {
                ColorOverlay color = (ColorOverlay) overlay;
                paint.setColor(Color.argb(color.alpha, color.red, color.green, color.blue));
                canvas.drawRect(bounds, paint);
            } else {
                ImageOverlay imageOverlay = (ImageOverlay) overlay;
                // source here is the original, not the partly drawn result. An image missing from
                // the map is skipped rather than drawn.
                Bitmap overlayImage = imageOverlay.useSource ? source : images.get(imageOverlay.imageUrl);
                if (overlayImage != null) {
                    paint.setAlpha(imageOverlay.alpha);
                    canvas.drawBitmap(overlayImage, null, bounds, paint);
                }
            }
        }
        return result;
    }

    /** Blend modes that Android has no Porter-Duff mode for, and unknown ones, draw normally. */
    private static PorterDuff.Mode toPorterDuff(BlendMode blendMode) {
        if (blendMode == null) {
            return PorterDuff.Mode.SRC_OVER;
        }
        switch (blendMode) {
            case Multiply: return PorterDuff.Mode.MULTIPLY;
            case Screen: return PorterDuff.Mode.SCREEN;
            case Overlay: return PorterDuff.Mode.OVERLAY;
            case Darken: return PorterDuff.Mode.DARKEN;
            case Lighten: return PorterDuff.Mode.LIGHTEN;
            // Normal, Divide, ColorDodge, Hue and Color all land here.
            default: return PorterDuff.Mode.SRC_OVER;
        }
    }

    public static List<Filter> loadAll(Context context) {
        // normal filters
        final List<Filter> displayable = new ArrayList<>();

        // filters with unknown blend modes
        final List<Filter> unknownBlendMode = new ArrayList<>();

        final Database appDatabase = DatabaseManager.getActiveAppDatabase();

        // Create a filter for each row
        final Cursor filters = appDatabase.queryRows("Filters", null, null, null, "JsonArrayIndexColumn");
        // Rows come ordered by JsonArrayIndexColumn, and each list below keeps that order.
        for (int i = 0; i < filters.getCount(); ++i) {
            filters.moveToPosition(i);

            // store filter
            Filter filter = new Filter(context, filters, appDatabase);
            // Filters with overlays of unknown modes are kept apart and listed last.
            if (filter.hasUnknownBlendMode()) {
                unknownBlendMode.add(filter);
            } else {
                displayable.add(filter);
            }
        }

        filters.close();

        List<Filter> allFilters = new ArrayList<>(displayable);

        // filters with unknown blend modes go after the displayable ones
        allFilters.addAll(unknownBlendMode);

        // add a "normal" filter to the very front.. a filter to remove the filters
        allFilters.add(0, new Filter(context));

        // For example, rows A (known modes), B (unknown) and C (known) give [no filter, A, C, B].
        return allFilters;
    }

    /**
     * Returns true as soon as any overlay's id has no BlendMode constant. A filter with no
     * overlays counts as known.
     */
    private boolean hasUnknownBlendMode() {
        for (Overlay overlay : overlays) {
            BlendMode blendMode = BlendMode.fromValue(overlay.blendModeId);
            if (blendMode == null) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        return "{" + this.name + " [" + overlays.size() + "]}";
    }
}
