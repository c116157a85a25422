package com.bridania.master.retail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.model.POI;

import java.util.Locale;

/**
 * Adds A-Z section headers between POIs sorted by name; a leading "The " is ignored, as in the name sort, and names
 * that do not start with a letter share the "#" section.
 */
public final class AlphaSectionBinder implements SectionedAdapter.SectionFactory {

    private final LayoutInflater inflater;

    public AlphaSectionBinder(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final View createView(Object model, View retainedView) {
        View view = retainedView != null ? retainedView : inflater.inflate(R.layout.list_separator_default, null);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(sectionOf((POI) model));
        return view;
    }

    @Override
    public final boolean isSectionStart(Object a, Object b) {
        if (a == null || b == null) {
            return true;
        }
        return !sectionOf((POI) a).equals(sectionOf((POI) b));
    }

    static String sectionOf(POI poi) {
        String name = poi.getLabel() == null ? "" : poi.getLabel().trim();
        if (name.toLowerCase(Locale.US).startsWith("the ")) {
            name = name.substring(4).trim();
        }
        if (name.length() == 0 || !Character.isLetter(name.charAt(0))) {
            return "#";
        }
        return name.substring(0, 1).toUpperCase(Locale.getDefault());
    }
}
