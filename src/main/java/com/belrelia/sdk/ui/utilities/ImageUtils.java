package com.belrelia.sdk.ui.utilities;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.belrelia.sdk.ui.R;
import com.squareup.picasso.Picasso;

public class ImageUtils {

    /** Shows the drawable tinted with the SDK's primary colour. */
    public static void applyColorTheme(ImageView imageView, int drawableRes, Resources resources) {
        Drawable drawable = DrawableUtils.getDrawable(resources, drawableRes).mutate();
        drawable.setColorFilter(ColorUtils.getColor(resources, R.color.axsSdkPrimaryColor), PorterDuff.Mode.SRC_IN);
        imageView.setImageDrawable(drawable);
    }

    public static void setImage(ImageView imageView, String url) {
        Picasso.with(imageView.getContext()).load(url).into(imageView);
    }
}
