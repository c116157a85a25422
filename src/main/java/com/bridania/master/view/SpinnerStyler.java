/*
 * Static helpers that tint a spinner's background by API level and test whether a view carries the
 * removed-marker tag.
 */
package com.bridania.master.view;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.Spinner;

public class SpinnerStyler {
    private static final String TAG = SpinnerStyler.class.getSimpleName();

    public static void tintSpinner(Spinner spinner, Resources resources) {

        // API 21 and up take a color state list; older versions tint the current background, which
        // must be non-null.
        if (Build.VERSION.SDK_INT >= 21) {
            spinner.setBackgroundTintList(resources.getColorStateList(com.bridania.master.R.color.spinner_arrow));

        } else {
            Drawable d = spinner.getBackground();
            d.setColorFilter(resources.getColor(com.bridania.master.R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
            spinner.setBackgroundDrawable(d);
        }
    }

    public static boolean isViewRemoved(View view) {
        String tag = null;
        try {
            // A tag of another type throws ClassCastException, which is caught and treated as not
            // removed.
            tag = (String) view.getTag();
        } catch (ClassCastException e) {

        }

        return (tag != null && tag.equals(view.getContext().getString(com.bridania.master.R.string.view_removed)));
    }

}
