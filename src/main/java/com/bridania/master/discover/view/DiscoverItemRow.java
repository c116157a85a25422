/*
 * Lays out discover item views as a horizontal row of equal-width columns, each column a vertical
 * stack of items that share its height equally and have fixed margins. Each call to addItems
 * builds one column, and every item added is recorded so callers can get them back.
 */
package com.bridania.master.discover.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridania.master.R;

import java.util.ArrayList;
import java.util.List;

public final class DiscoverItemRow extends LinearLayout {

    /**
     * Grows across all addItems calls and is never cleared.
     */
    public List<DiscoverItemView> items = new ArrayList<>();

    public DiscoverItemRow(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public final void addItems(DiscoverItemView... itemViews) {
        LinearLayout itemsLayout = new LinearLayout(getContext());
        // Zero width with weight 1 makes the itemsLayout fill its share of the row
        itemsLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        itemsLayout.setOrientation(VERTICAL);

        Resources res = getContext().getResources();
        // background for between item margins
        itemsLayout.setBackgroundColor(getResources().getColor(R.color.white));
        // Margins are integer dp values from resources, converted to pixels and truncated; for
        // example, 4 dp at density 2.0 becomes 8 px.
        int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, res.getInteger(R.integer.AP_DISCOVER_ITEM_MARGIN_LEFT), res.getDisplayMetrics());
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, res.getInteger(R.integer.AP_DISCOVER_ITEM_MARGIN_TOP), res.getDisplayMetrics());
        int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, res.getInteger(R.integer.AP_DISCOVER_ITEM_MARGIN_RIGHT), res.getDisplayMetrics());
        int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, res.getInteger(R.integer.AP_DISCOVER_ITEM_MARGIN_BOTTOM), res.getDisplayMetrics());

        for (DiscoverItemView itemView : itemViews) {
            // Null views are skipped, so a column may hold fewer items, or none, and is still
            // added.
            if (itemView != null) {
                // Zero height with weight 1 splits the column evenly, so two items each take half
                // its height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
                params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                itemView.setLayoutParams(params);
                itemsLayout.addView(itemView);

                items.add(itemView);
            }
        }

        addView(itemsLayout);
    }

    public final List<DiscoverItemView> getDiscoverItemViews() {
        return items;
    }
}
