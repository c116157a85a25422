/*
 * Base class for spinner adapters: subclasses supply the text, and this class inflates the layouts
 * and fills them. Collapsed rows use either the app's spinner_item or a platform layout styled
 * from the theme. Drop-down rows fill text1 and show text2 only when there is subtext. The
 * drop-down layout comes from getDropDownLayoutId.
 */
package com.bridania.master.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.util.FontResource;

public abstract class TextSpinnerAdapter extends BaseAdapter {

    /**
     * This is read only when a collapsed view is inflated, so changing it affects only new views.
     */
    protected boolean customLayout;

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(getDropDownLayoutId(), parent, false);
        }

        // Drop-down rows use the app's R.id.text1 and text2, while collapsed rows use android.R.id
        // ones, so each layout must define its own ids.
        TextView text1 = (TextView)convertView.findViewById(R.id.text1);
        text1.setText(getDropDownText(position));

        TextView text2 = (TextView)convertView.findViewById(R.id.text2);
        CharSequence subtext = getDropDownSubtext(position);
        // Visibility is set on both branches because a recycled view may have been hidden for an
        // earlier row.
        if (subtext == null)
            text2.setVisibility(View.GONE);
        else {
            text2.setText(subtext);
            text2.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            if (customLayout)
                convertView = inflater.inflate(R.layout.spinner_item, parent, false);
            else {
                convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
                TextView text1 = (TextView)convertView.findViewById(android.R.id.text1);

                // Reads the theme's actionBarTextColor, falling back to white, and recycles the
                // TypedArray after reading it.
                TypedArray textColor = context.obtainStyledAttributes(new int[] { R.attr.actionBarTextColor });
                text1.setTextColor(textColor.getColor(0, Color.WHITE));
                textColor.recycle();

                // This styling is applied only at inflation; recycled views keep it.
                text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                text1.setTypeface(FontResource.ROBOTO_CONDENSED.getTypeface(context));
            }
        }

        TextView text1 = (TextView)convertView.findViewById(android.R.id.text1);
        text1.setText(getText(position));

        // In landscape the title is hidden, and nothing in this method makes it visible again.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            text1.setVisibility(View.GONE);
        }

        TextView text2 = (TextView)convertView.findViewById(android.R.id.text2);
        // The null check lets collapsed layouts without a second line work.
        if (text2 != null) {
            text2.setText(getSubtext(position));
        }

        return convertView;
    }

    public abstract CharSequence getDropDownText(int position);

    public abstract CharSequence getDropDownSubtext(int position);

    public abstract CharSequence getText(int position);

    public CharSequence getSubtext(int position) {
        return null;
    }

    /**
     * Package-private, so only adapters in this package can change the drop-down layout, as
     * CheckableSpinnerAdapter does.
     */
    int getDropDownLayoutId() {
        return R.layout.spinner_dropdown_item;
    }
}
