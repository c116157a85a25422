/*
 * Builds alphabetical section headers for an artist list. isSectionStart decides whether a header
 * goes between two neighbouring artists, and createView shows that section's letter in a separator
 * row. Both drop a leading "the " after lowercasing, so both methods place an artist under the
 * same letter.
 */
package com.bridania.master.lineup.artist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.model.Artist;

import java.util.Locale;

public final class ArtistSectionHeaderAdapter implements SectionedAdapter.SectionFactory {
    private final LayoutInflater inflater;
    public ArtistSectionHeaderAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View createView(Object item, View convertView) {
        Artist artist = (Artist) item;
        if (convertView == null) {
            // A recycled separator row is reused as is; only a new one is inflated.
            convertView = inflater.inflate(R.layout.list_separator_default, null);
        }

        String title = artist.getLabel();
        if (title == null) {
            title = "";
        }

        // A leading "the " is dropped, so "The Band" goes under B. An empty label, or one that is
        // just "the ", gets a blank header.
        String lower = title.toLowerCase(Locale.getDefault());
        String normalized = lower.startsWith("the ") ? lower.substring(4) : lower;
        // For example, "the Who" becomes "who", so the header shows 'W'.
        char firstChar = normalized.isEmpty() ? ' ' : Character.toUpperCase(normalized.charAt(0));
        TextView textView = (TextView) convertView.findViewById(R.id.text);
        textView.setText(String.valueOf(firstChar));
        return convertView;
    }

    @Override
    public boolean isSectionStart(Object item1, Object item2) {
        Artist a1 = (Artist) item1;
        Artist a2 = (Artist) item2;

        // no previous item: always start a new section
        if (a1 == null) {
            return true;
        }

        String label1 = a1.getLabel();
        String label2 = a2.getLabel();

        if (label1 == null || label2 == null) {
            // A null label on either side never opens a new section.
            return false;
        }

        // Lowercasing makes the comparison case-insensitive, so "Abba" and "ABC" share a section.
        label1 = label1.toLowerCase(Locale.US);
        label2 = label2.toLowerCase(Locale.US);

        label1 = label1.startsWith("the ") ? label1.substring(4) : label1;
        label2 = label2.startsWith("the ") ? label2.substring(4) : label2;

        char firstChar1 = label1.isEmpty() ? ' ' : label1.charAt(0);
        char firstChar2 = label2.isEmpty() ? ' ' : label2.charAt(0);

        // For example, "The Cure" followed by "Coldplay" compares 'c' with 'c' and stays in one
        // section, while a following "Blur" starts a new one.
        return firstChar1 != firstChar2;
    }
}
