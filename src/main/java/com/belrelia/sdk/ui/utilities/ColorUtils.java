package com.belrelia.sdk.ui.utilities;

import android.content.res.Resources;
import android.graphics.Color;

public class ColorUtils {

    public static int getColor(Resources resources, int colorRes) {
        return resources.getColor(colorRes, null);
    }

    /** The colour with the given alpha (0 to 1). */
    public static int setColorAlpha(Resources resources, int colorRes, float alpha) {
        int color = getColor(resources, colorRes);
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }
}
