package com.belrelia.sdk.ui.utilities;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class DrawableUtils {

    public static Drawable getDrawable(Resources resources, int drawableRes) {
        return resources.getDrawable(drawableRes, null);
    }
}
