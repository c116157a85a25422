/*
 * Lists Discover sections, each drawn as a DiscoverGroupView with a title and a horizontally paged
 * DiscoverPagerAdapter over that section's items. Sections are sorted once, in the constructor, by
 * ascending sortOrder. viewAllClickListener is copied into each group view and pager adapter as
 * getView builds them, so views built before it is set keep the earlier value.
 */
package com.bridania.master.discover.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bridania.master.discover.DiscoverItem;
import com.bridania.master.discover.DiscoverViewAllFragment;
import com.bridania.master.discover.view.DiscoverGroupView;

import java.util.Collections;
import java.util.List;

public class DiscoverViewAllAdapter extends BaseAdapter {

    /**
     * Describes one section for getView; defaultIndex is fixed at -1 and passed to each new
     * DiscoverGroupView.
     */
    public final static class DiscoverSection implements Comparable {
        final DiscoverViewAllFragment.DiscoverType type;
        final CharSequence title;
        final int defaultIndex;
        final List<? extends DiscoverItem> items;
        final int pageSize;
        final boolean showRanks;
        private final int sortOrder;
        private final boolean showViewAll;

        public DiscoverSection(DiscoverViewAllFragment.DiscoverType type, CharSequence title, int pageSize, boolean showRanks, List<? extends DiscoverItem> items, int sort, boolean showViewAll) {
            this.type = type;
            this.title = title;
            this.defaultIndex = -1;
            this.items = items;
            this.pageSize = pageSize;
            this.showRanks = showRanks;
            this.sortOrder = sort;
            this.showViewAll = showViewAll;
        }

        @Override
        public final int compareTo(Object o) {
            // Orders by ascending sortOrder through subtraction: sort 1 comes before sort 3, and
            // equal values keep their list order because Collections.sort is stable.
            return this.sortOrder - ((DiscoverSection)o).sortOrder;
        }
    }

    @SuppressWarnings("unused")
    private static final String TAG = DiscoverViewAllAdapter.class.getSimpleName();

    private List<DiscoverSection> sections;

    public DiscoverGroupView.DiscoverViewAllListener viewAllClickListener;

    public DiscoverViewAllAdapter(List<DiscoverSection> sections) {
        this.sections = sections;
        if (this.sections != null) {
            // The stored reference is the caller's list, so the caller's list itself is reordered;
            // a null list is left as is.
            Collections.sort(this.sections);
        }
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Object getItem(int arg0) {
        return getSection(arg0);
    }

    private DiscoverSection getSection(int arg0) {
        return sections.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The row position doubles as the id.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DiscoverSection section = getSection(position);

        // This adapter has a single view type, so any convertView was produced by this method and
        // the cast holds.
        DiscoverGroupView retval = (DiscoverGroupView) convertView;

        // A new group view gets the listener and its type here; a reused one keeps its listener
        // and is only retyped below.
        if (retval == null) {
            retval = new DiscoverGroupView(parent.getContext(), section.type, section.defaultIndex);
            retval.setOnDiscoverViewAllClickListener(viewAllClickListener);
            DiscoverPagerAdapter pagerAdapter = new DiscoverPagerAdapter(
                    section.items, section.pageSize, section.showRanks);
            pagerAdapter.clickListener = viewAllClickListener;
            retval.setPagerAdapter(pagerAdapter);
        } else {
            // A reused view gets a new pager adapter with this section's items, pageSize and showRanks.
            DiscoverPagerAdapter pagerAdapter = new DiscoverPagerAdapter(
                    section.items, section.pageSize, section.showRanks);
            pagerAdapter.clickListener = viewAllClickListener;
            retval.setPagerAdapter(pagerAdapter);
            retval.setDiscoverType(section.type);
        }

        // The title is set on both paths, so a reused view never shows the previous section's
        // heading.
        retval.setTitle(section.title);

        return retval;
    }
}
