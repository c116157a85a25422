package com.bridania.master.retail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridania.master.R;

/**
 * A row of stars showing a rating from 0 to the number of stars; the first n stars are lit. The stars sit in the
 * holder's first child, a row of its own; a holder laid out without children gets a row of five.
 */
public class RatingHolder extends LinearLayout {

    private static final int STARS = 5;

    public RatingHolder(Context context) {
        super(context);
        addStars();
    }

    public RatingHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() == 0) {
            addStars();
        }
    }

    private void addStars() {
        LinearLayout row = new LinearLayout(getContext());
        for (int i = 0; i < STARS; i++) {
            ImageView star = new ImageView(getContext());
            star.setImageResource(R.drawable.rating_star);
            row.addView(star);
        }
        addView(row);
    }

    private ViewGroup stars() {
        return getChildAt(0) instanceof ViewGroup ? (ViewGroup) getChildAt(0) : this;
    }

    public void setRating(int rating) {
        ViewGroup row = stars();
        for (int i = 0; i < row.getChildCount(); i++) {
            View star = row.getChildAt(i);
            star.setActivated(i < rating);
            star.setAlpha(i < rating ? 1f : 0.3f);
        }
    }

    /**
     * Lights the first stars in the given colour ("#RRGGBB"); the colour is applied to the stars of the given group,
     * or of this holder when it is null.
     */
    public void setRatingWithColor(int rating, String colorHex, ViewGroup stars) {
        setRating(rating);
        ViewGroup group = stars != null ? stars : stars();
        for (int i = 0; i < group.getChildCount() && i < rating; i++) {
            if (group.getChildAt(i) instanceof ImageView) {
                ((ImageView) group.getChildAt(i)).setColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
