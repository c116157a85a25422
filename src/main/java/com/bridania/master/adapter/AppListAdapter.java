/*
 * Binds a list of AppConfiguration entries to rows inflated from app_list_view. Each row shows the
 * display name in upper case and the details text in that entry's own colour. Its background is
 * built from a drawable looked up by name, and its logo is another drawable looked up by name. Row
 * views are recycled through convertView, and every resource is resolved by name each time a row
 * is bound.
 */
package com.bridania.master.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.database.globalconfig.AppConfiguration;
import com.bridania.master.util.AppUtils;

import java.util.List;
import java.util.Locale;

public final class AppListAdapter extends ListBaseAdapter {

    /**
     * Holds the caller's list by reference, so count and items follow any later changes to that
     * list.
     */
    private List<AppConfiguration> apps;

    private AppConfiguration getApp(int position) {
        return apps.get(position);
    }

    public AppListAdapter(List<AppConfiguration> apps) {
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return getApp(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AppConfiguration appConfig = getApp(position);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.app_list_view, parent, false);
        }

        // The null checks let layouts without text1 or text2 still bind, for example "Mail" shows
        // as "MAIL".
        TextView t1 = (TextView) convertView.findViewById(android.R.id.text1);
        if (t1 != null) {
            t1.setText(appConfig.displayName.toUpperCase(Locale.ENGLISH));
        }

        TextView t2 = (TextView) convertView.findViewById(android.R.id.text2);
        if (t2 != null) {
            t2.setText(appConfig.details);
            // Color.parseColor throws IllegalArgumentException for an unparseable string, and this
            // runs outside the try blocks, so the exception leaves getView.
            int textColor = Color.parseColor(appConfig.textColor);
            t2.setTextColor(textColor);
        }

        try {
            StateListDrawable backgroundDrawable = new StateListDrawable();

            // getIdentifier returns 0 when no drawable has that name; the getDrawable call or the
            // id check then leaves the background unset, so a recycled row keeps its previous
            // background.
            int id = parent.getContext().getResources().getIdentifier(
                    appConfig.backgroundDrawableName, "drawable",
                    parent.getContext().getApplicationInfo().packageName);
            Drawable selected = parent.getContext().getResources().getDrawable(id);
            // When not pressed the plain drawable shows; when pressed the same drawable shows
            // under a black layer with alpha 0x50 (80 of 255), which darkens it.
            backgroundDrawable.addState(new int[] { -android.R.attr.state_pressed }, selected);

            Drawable unselected = new LayerDrawable(new Drawable[] {
                    selected, new ColorDrawable(Color.parseColor("#50000000")) });
            backgroundDrawable.addState(new int[] { android.R.attr.state_pressed }, unselected);

            if (id != 0) {
                AppUtils.setViewBackground(convertView, backgroundDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Any failure here, such as a missing logo ImageView, is swallowed, so the row is
            // still returned with whatever image it had.
            int logoDrawableId = parent.getContext().getResources().getIdentifier(
                    appConfig.logoDrawableName, "drawable",
                    parent.getContext().getApplicationInfo().packageName);
            ImageView iv = (ImageView) convertView.findViewById(R.id.app_list_logo);
            iv.setImageResource(logoDrawableId);
        } catch (Exception e) {}

        convertView.invalidate();
        return convertView;
    }
}
