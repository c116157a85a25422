/*
 * Adds a checkbox to each drop-down row of a text spinner; tapping anywhere on the row toggles the
 * box. Each check change is reported with its row position to an optional listener. Subclasses
 * choose each row's checked state through isItemChecked, which is consulted every time a row is
 * bound.
 */
package com.bridania.master.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bridania.master.R;

public abstract class CheckableSpinnerAdapter extends TextSpinnerAdapter {
    
    private OnItemCheckedListener listener;

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        // This must be read before calling super, because super inflates a view when convertView
        // is null; only those fresh views get the row click listener, and recycled views already
        // have it.
        boolean newView = convertView == null;
        View view = super.getDropDownView(position, convertView, parent);

        if (newView) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkbox = (CheckBox)v.findViewById(R.id.checkBox);
                    checkbox.toggle();
                }
            });
        }

        CheckBox checkbox = (CheckBox)view.findViewById(R.id.checkBox);

        // Detaching the old listener first keeps the programmatic setChecked below from reporting
        // a change, either for this row or for the row the recycled view showed before.
        checkbox.setOnCheckedChangeListener(null);

        boolean checked = isItemChecked(checkbox, position);
        if (checked != checkbox.isChecked())
            checkbox.setChecked(checked);

        // The new listener captures this call's position and replaces the one bound to the view's
        // earlier position.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null)
                    listener.onItemChecked(position, isChecked);
            }
        });

        return view;
    }

    @Override
    final int getDropDownLayoutId() {
        return R.layout.spinner_checked_dropdown_item;
    }

    /**
     * The default keeps whatever state the box already shows, including on a recycled view, so
     * subclasses that track checks per position override this.
     */
    public boolean isItemChecked(CheckBox view, int position) {
        return view.isChecked();
    }

    public void setListener(OnItemCheckedListener listener) {
        this.listener = listener;
    }

    public interface OnItemCheckedListener {
        void onItemChecked(int position, boolean isChecked);
    }
}
