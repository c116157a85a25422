/*
 * Groups a sorted list of POIs into sections for SectionedAdapter by primary category name.
 * isSectionStart says whether a header belongs between two neighbouring items, and createView
 * builds or reuses that header, showing the category name of the POI it is given.
 */
package com.bridania.master.retail.poi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.model.POI;

public final class SeparatorViewBinder implements SectionedAdapter.SectionFactory {

    private final LayoutInflater inflater;

    @Override
    public final View createView(Object model, View retainedView) {
        POI poi = (POI) model;

        final View view;

        // A retained separator view is reused; a new one is inflated only when none is passed.
        if (retainedView == null) {
        	view = inflater.inflate(R.layout.list_separator_default, null);
        } else {
        	view = retainedView;
        }

        // The header text is set only when the POI has a primary category.
        if (poi.primaryCategory != null) {
	        TextView text = (TextView) view.findViewById(R.id.text);
	        text.setText(poi.primaryCategory.name + "");
        }
        
        return view;
    }

	@Override
	public final boolean isSectionStart(Object a, Object b) {
        POI aPoi = (POI) a;
        POI bPoi = (POI) b;

        // When either item is null, a section starts, for example before the first row. If both
        // exist but either lacks a category, no section starts. Otherwise names are compared
        // ignoring case, so "Food" and "food" stay in one section.
        boolean diff = true;
    	if (aPoi != null && bPoi != null) {
    		if (aPoi.primaryCategory != null && bPoi.primaryCategory != null) {
    			diff = !aPoi.primaryCategory.name.equalsIgnoreCase(bPoi.primaryCategory.name);
    		} else {
    			diff = false;
    		}
    	}
        return diff;
	}
	
    public SeparatorViewBinder(Context context) {
        inflater = LayoutInflater.from(context);
    }
}
