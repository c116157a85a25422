/*
 * Builds the letter headers of a sectioned list of Parking items. The adapter calls isSectionStart
 * for each pair of neighbours to decide where a header goes, and createView to fill that header
 * with the first letter of the current item's name, uppercased.
 */
package com.bridania.master.map.pro.parking.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.model.Parking;

public final class ParkingSectionBinder implements SectionedAdapter.SectionFactory {
    private final LayoutInflater inflater;

    public ParkingSectionBinder(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final View createView(Object item, View view) {
        Parking data = (Parking) item;

        View convertView;
        if (view == null) {
            convertView = inflater.inflate(R.layout.list_separator_small, null);
        } else {
            convertView = view;
        }

        TextView letterView = (TextView) convertView.findViewById(R.id.text);
        // The name must be non-empty, because charAt(0) throws on an empty string.
        char c = Character.toUpperCase(data.name.charAt(0));
        letterView.setText(String.valueOf(c));

        return convertView;
    }

    @Override
    public final boolean isSectionStart(Object prevItem, Object thisItem) {
        Parking previous = (Parking) prevItem;
        Parking current = (Parking) thisItem;
        // Short-circuiting keeps a null prevItem (the first row) from being dereferenced. Case is
        // ignored, so "alpha" after "Apple" stays under A.
        return prevItem == null || Character.toLowerCase(previous.name.charAt(0)) != Character
                .toLowerCase(current.name.charAt(0));
    }
}
