/*
 * Splits a sorted list of discover entries into alphabetical sections for the sectioned adapter,
 * ignoring a leading "the ". isSectionStart compares the first letters of neighbouring sort names
 * to decide where a header goes. createView fills a reused or newly inflated separator view with
 * the upper-cased first letter of the entry that opens the section.
 */
package com.bridania.master.discover.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SectionedAdapter;

import java.util.Locale;

public final class SectionHeaderRenderer implements SectionedAdapter.SectionFactory {
    private final LayoutInflater inflater;

    public SectionHeaderRenderer(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final View createView(Object obj, View view) {
        DiscoverEntry discoverEntry = (DiscoverEntry) obj;
        if (view == null) {
            view = this.inflater.inflate(R.layout.list_separator_default, null);
        }
        // An empty name, or a name of exactly "the ", gets a blank header.
        String lowerCase = discoverEntry.getSortName().toLowerCase(Locale.getDefault());
        if (lowerCase.startsWith("the ")) {
            lowerCase = lowerCase.substring("the ".length());
        }
        ((TextView) view.findViewById(R.id.text)).setText(String.valueOf(lowerCase.isEmpty() ? ' ' : Character.toUpperCase(lowerCase.charAt(0))));
        return view;
    }

    @Override
    public final boolean isSectionStart(Object prevItem, Object thisItem) {
        boolean startsSection;
        DiscoverEntry previous = (DiscoverEntry) prevItem;
        DiscoverEntry current = (DiscoverEntry) thisItem;
        // The first item has no predecessor, so it always opens a section.
        if (previous == null) {
            return true;
        }
        String previousName = previous.getSortName();
        String currentName = current.getSortName();
        // If either name is null no header is placed, so that entry stays under the previous
        // section.
        if (previousName == null || currentName == null) {
            startsSection = false;
        } else {
            String previousLower = previousName.toLowerCase(Locale.US);
            String currentLower = currentName.toLowerCase(Locale.US);
            if (previousLower.startsWith("the ")) {
                previousLower = previousLower.substring("the ".length());
            }
            if (currentLower.startsWith("the ")) {
                currentLower = currentLower.substring("the ".length());
            }
            // For example, "The Avalanches" and "Arcade Fire" both reduce to a leading 'a', so no
            // header goes between them; an empty remainder compares as a space.
            startsSection = (previousLower.isEmpty() ? ' ' : previousLower.charAt(0)) != (currentLower.isEmpty() ? ' ' : currentLower.charAt(0));
        }
        return startsSection;
    }
}
