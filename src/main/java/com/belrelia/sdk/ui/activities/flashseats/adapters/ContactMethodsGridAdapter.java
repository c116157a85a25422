/*
 * Fills a grid with contact methods, each cell showing a name and a selected or unselected icon.
 * The static getAdapterItemList wraps ContactMethod objects in EventAdapterItems, and getView
 * casts the content back. The selected state is read from each ContactMethod at draw time and
 * never changed here. A caller that changes it must call setAdapterItemList or
 * notifyDataSetChanged before the icons update.
 */
package com.belrelia.sdk.ui.activities.flashseats.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.models.flashseats.ContactMethod;
import com.belrelia.sdk.ui.utilities.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactMethodsGridAdapter extends BaseAdapter {

    private List<EventAdapterItem> adapterItemList;
    /**
     * Only tags wrapped items; the adapter does not report view types, so every cell uses one
     * layout.
     */
    private static final int CONTACT_METHOD_VIEW = 1;
    private Context context;

    public ContactMethodsGridAdapter(List<EventAdapterItem> eventAdapterItems, Context context) {
        this.context = context;
        this.adapterItemList = eventAdapterItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused: every call inflates a fresh cell.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.findticket_section_row, null);
        TextView txtSectionName = (TextView) view.findViewById(R.id.section_name);
        ImageView checkBox = (ImageView) view.findViewById(R.id.checkBox);
        // Content must be a ContactMethod, which getAdapterItemList guarantees for the lists it
        // builds.
        ContactMethod contactMethod = (ContactMethod) adapterItemList.get(position).getContent();
        txtSectionName.setText(contactMethod.getName());
        if (contactMethod.isSelected()) {
            // setBackground exists only from API 16; older devices go through the deprecated
            // setBackgroundDrawable for the same effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                checkBox.setBackground(DrawableUtils.getDrawable(context.getResources(),R.drawable.ic_contact_selected));
            } else {
                checkBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_contact_selected));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                checkBox.setBackground(DrawableUtils.getDrawable(context.getResources(),R.drawable.ic_contact_unselected));
            } else {
                checkBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_contact_unselected));
            }
        }

        return view;
    }

    @Override
    public int getCount() {
        return adapterItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Neither item lookup nor ids carry data, so click handlers must map the position to their
        // own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Swaps in the caller's list by reference and redraws all cells.
     */
    public void setAdapterItemList(List<EventAdapterItem> adapterItemList) {
        this.adapterItemList = adapterItemList;
        this.notifyDataSetChanged();
    }

    /**
     * Keeps the input order, one cell per contact method.
     */
    public static List<EventAdapterItem> getAdapterItemList(List<ContactMethod> contactMethods) {
        List<EventAdapterItem> items = new ArrayList<EventAdapterItem>();

        for (ContactMethod contactMethod : contactMethods) {
            items.add(new EventAdapterItem(CONTACT_METHOD_VIEW, contactMethod));
        }

        return items;

    }


}
