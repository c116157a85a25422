/*
 * Wraps another adapter and inserts section header rows in front of its items. For each item,
 * every section factory is asked whether a section starts between the previous item and this one.
 * The row list is rebuilt on construction and whenever the wrapped adapter reports a change. Item
 * rows are delegated to the wrapped adapter. Header rows are drawn by their factory from the first
 * item that follows them. View type 0 is used for items and 1..n for sections.
 */
package com.bridania.master.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SectionedAdapter<E> extends ListBaseAdapter {

    /**
     * Keys run 1..n and map to sectionTypes index key-1, which matches the view type numbers
     * returned by getItemViewType.
     */
    private final Map<Integer, SectionFactory<E>> sectionFactories;
    private final List<SectionFactory<E>> sectionTypes;
    public final ListBaseAdapter wrapped;
    public final List<Row<E>> rows;

    public SectionedAdapter(ListBaseAdapter wrapped, List<SectionFactory<E>> sectionTypes) {
        this.wrapped = wrapped;
        rows         = new ArrayList<>();

        this.sectionTypes  = sectionTypes;
        sectionFactories = new HashMap<>();
        for (int i = 0; i < sectionTypes.size(); i++) {
            sectionFactories.put(i + 1, sectionTypes.get(i));
        }

        // Rows are rebuilt before the change is forwarded, so observers of this adapter already
        // see the new counts.
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                rebuildRows();
                SectionedAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();

                rebuildRows();
                SectionedAdapter.this.notifyDataSetInvalidated();
            }
        });

        rebuildRows();
    }

    /**
     * Example with one factory true only for (null, A): items A and B give the rows [header 1,
     * item A at 0, item B at 1]. When several factories match, their headers are added in
     * section-number order.
     */
    private void rebuildRows() {
        rows.clear();

        E prev = null;
        for (int i = 0; i < wrapped.getCount(); i++) {
            // This cast is unchecked; the wrapped adapter's items must really be of type E.
            E curr = (E)wrapped.getItem(i);

            for (int section = 1; section <= sectionFactories.size(); section++) {
                if (sectionFactories.get(section).isSectionStart(prev, curr)) {
                    rows.add(new Row<E>(section));
                }
            }

            rows.add(new Row<E>(true, curr, i));

            prev = curr;
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        Row<E> row = rows.get(position);
        // Header rows have no item, so they yield null.
        return row.isItem ? wrapped.getItem(row.position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Positions past the end and header rows both give -1.
        if (rows.size() > position) {
            Row<E> row = rows.get(position);

            if (row.isItem) {
                return wrapped.getItemId(row.position);
            }
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // The extra type is 0, used for item rows.
        return sectionTypes.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        Row<E> row = rows.get(position);
        return row.isItem ? 0 : row.position; // section number (1-indexed) or 0 (item)
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row<E> row = rows.get(position);

        if (row.isItem) {
            return wrapped.getView(row.position, convertView, parent);
        }

        // A header is drawn from the first item row after it, skipping any other headers. With
        // rows [h1, h2, item 0], position 0 scans to index 2. rebuildRows always adds an item
        // after its headers, so the scan ends inside the list.
        int section = row.position;
        while (true) {
            position++;
            row = rows.get(position);
            if (row.isItem) {
                // convertView is passed through as the recyclable header; since each section has
                // its own view type, a ListView recycles only views of that same type here.
                return sectionFactories.get(section).createView(row.item, convertView);
            }
        }
    }

    public interface SectionFactory<E> {
        boolean isSectionStart(E prevItem, E thisItem);

        /**
         * Create or recycle a {@link View} to display the section header.
         *
         * @param thisItem         The item that triggered the need for this section header.
         * @param recyclableHeader A {@link View} object previously supplied for use as a section
         *                         header. This may be {@code null} if none has been supplied yet
         */
        View createView(E thisItem, View recyclableHeader);
    }

    /**
     * For item rows, position is the index in the wrapped adapter. For header rows, position is
     * the 1-based section number and item is null.
     */
    public static final class Row<E> {
        public final boolean isItem;
        public final E item;
        public final int position;

        public Row(int section) {
            this(false, null, section);
        }

        public Row(boolean isItem, E item, int position) {
            this.isItem   = isItem;
            this.item     = item;
            this.position = position;
        }
    }
}
