/*
 * Pages a list of DiscoverItems for a ViewPager, pageSize items per page, with each page a
 * DiscoverItemRow of DiscoverItemViews ranked by their overall list position. Views removed in
 * destroyItem are kept in a three-slot pool and taken back in instantiateItem. There a pooled row
 * is rebound in place when its item-view count matches pageSize, and rebuilt otherwise. Taps on an
 * item view go to clickListener, which is read at tap time and so may be assigned after
 * construction.
 */
package com.bridania.master.discover.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.discover.DiscoverItem;
import com.bridania.master.discover.view.DiscoverGroupView;
import com.bridania.master.discover.view.DiscoverItemRow;
import com.bridania.master.discover.view.DiscoverItemView;

import java.util.List;

public class DiscoverPagerAdapter extends PagerAdapter {
    @SuppressWarnings("unused")
    private static final String TAG = DiscoverPagerAdapter.class.getSimpleName();

    private final int pageSize;
    private final boolean showRanks;

    List<? extends DiscoverItem> items;
    DiscoverGroupView.DiscoverViewAllListener clickListener;


    /**
     * Pool of at most three detached page views; destroyItem fills the first empty slot and drops
     * the view if all three are taken.
     */
    private View recycledViews[] = new View[3];

    public DiscoverPagerAdapter(List<? extends DiscoverItem> items, int pageSize, boolean showRanks) {
        this.items = items;
        this.pageSize = pageSize;
        this.showRanks = showRanks;
    }

    @Override
    public int getCount() {
        // Rounds up so a partial last page counts: 7 items with pageSize 5 give 2 pages, and an
        // empty list gives 0.
        return (int) Math.ceil(((double) items.size()) / pageSize);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the row view itself as the page key, so an identity comparison
        // is enough.
        return arg1 == arg0;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt on every change, so a reused row shows its new section's items.
        return POSITION_NONE;
    }

    @Override
    public float getPageWidth(int position) {
        // A lone page fills the pager; with several pages, each takes 93% of the width so the edge
        // of the neighbouring page shows.
        return (getCount() == 1) ? 1.00f : 0.93f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View recycledView = null;
        for (int j = 0; j < recycledViews.length; ++j) {
            if (recycledViews[j] != null) {
                recycledView = recycledViews[j];
                recycledViews[j] = null;
                break;
            }
        }

        Context context = container.getContext();

        // Always pageSize long, and on the last page the slots past the end stay null. Example:
        // with 7 items and pageSize 5, page 1 holds items 5 and 6 followed by three nulls.
        DiscoverItem[] subset = new DiscoverItem[pageSize];
        int pos = pageSize * position;
        for (int i = 0; i < pageSize; ++i) {
            if (pos + i < items.size()) {
                subset[i] = items.get(pos + i);
            }
        }

        DiscoverItemRow row = (DiscoverItemRow) recycledView;
        if (row == null) {
            row = new DiscoverItemRow(context);
            populatePage(context, row, position, subset);
        } else {
            List<DiscoverItemView> subViews = row.getDiscoverItemViews();
            // Rebinding in place needs one view per slot. Rank is the 1-based overall position:
            // pageSize 5, page 2, slot 0 gives 11.
            if (subViews.size() == subset.length) {
                for (int j = 0; j < subViews.size(); ++j) {
                    DiscoverItemView view = subViews.get(j);
                    int rank = (pageSize * position) + j + 1;
                    view.bind(subset[j], rank, showRanks);
                }
            } else {
                // Both the child views and the row's item list are cleared before repopulating, so
                // nothing from the row's previous layout remains.
                row.removeAllViews();
                row.items.clear();
                populatePage(context, row, position, subset);
            }
        }

        container.addView(row);
        return row;
    }

    /**
     * Creates one DiscoverItemView per slot, null slots included, wires its tap to clickListener
     * with the view's model and rank, and lays the views into the row.
     */
    private void populatePage(Context context, DiscoverItemRow row, int position, DiscoverItem[] subset) {
        DiscoverItemView[] items = new DiscoverItemView[subset.length];

        for (int i = 0; i < subset.length; ++i) {
            int rank = (pageSize * position) + i + 1;
            DiscoverItemView view = DiscoverItemView.create(context, subset[i], rank, showRanks);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DiscoverItemView diview = (DiscoverItemView) view;
                    clickListener.onItemClicked(diview.getModel(), diview.getRank());
                }
            });
            items[i] = view;
        }

        // An odd count puts the first view alone and pairs the rest, so 5 views give [0], [1,2],
        // [3,4]. Exactly two views are stacked one per line. Other even counts are paired, so 4
        // give [0,1], [2,3].
        if (items.length % 2 == 1) {
            row.addItems(items[0]);
            for (int i = 1; i < items.length; i += 2) {
                row.addItems(items[i], items[i + 1]);
            }
        } else if (items.length == 2) {
            row.addItems(items[0]);
            row.addItems(items[1]);
        } else {
            for (int i = 0; i < items.length; i += 2) {
                row.addItems(items[i], items[i + 1]);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The removed view goes into the pool for instantiateItem to reuse.
        View view = (View) object;
        container.removeView(view);

        for (int j = 0; j < recycledViews.length; ++j) {
            if (recycledViews[j] == null) {
                recycledViews[j] = view;
                break;
            }
        }
    }
}
