package com.bridania.master.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Fonts shipped under assets/fonts, by the id that the typeface attributes use.
 */
public enum FontResource {
    ROBOTO_REGULAR(0, "fonts/Roboto-Regular.ttf"),
    ROBOTO_BOLD(1, "fonts/Roboto-Bold.ttf"),
    ROBOTO_CONDENSED(2, "fonts/RobotoCondensed-Regular.ttf");

    public final int id;
    public final String assetPath;
    private Typeface typeface;

    FontResource(int id, String assetPath) {
        this.id = id;
        this.assetPath = assetPath;
    }

    /** The font with that attribute id, or null for any other id. */
    public static FontResource fromId(int id) {
        for (FontResource font : values()) {
            if (font.id == id) {
                return font;
            }
        }
        return null;
    }

    /** Loaded from the assets once, then shared. */
    public synchronized Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetPath);
        }
        return typeface;
    }
}
