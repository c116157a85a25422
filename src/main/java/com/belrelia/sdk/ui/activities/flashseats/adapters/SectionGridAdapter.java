/*
 * A grid adapter for picking sections: each cell shows a section's title and a checkbox image that
 * reflects the section's getIsSelected() flag. getAdapterItemList wraps each Section in an
 * EventAdapterItem, getView reads the Section back from that item, and setAdapterItemList replaces
 * the list and redraws. Selection state lives in the Section objects, so toggling a section shows
 * up only after the grid is redrawn.
 */
package com.belrelia.sdk.ui.activities.flashseats.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelia.sdk.core.models.flashseats.Section;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.utilities.ColorUtils;
import com.belrelia.sdk.ui.utilities.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

public class SectionGridAdapter extends BaseAdapter {
    private static final int SECTION_VIEW = 1;
    private Context context;

    private List<EventAdapterItem> adapterItemList;

    public SectionGridAdapter(List<EventAdapterItem> adapterItemList, Context context) {
        this.context = context;
        this.adapterItemList = adapterItemList;
    }

    @Override
    public int getCount() {
        return adapterItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new cell instead of using convertView, so no checkbox state carries
        // over from another section.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.findticket_section_row, null);
        TextView sectionTitle= (TextView) v.findViewById(R.id.section_name);
        ImageView checkBox =(ImageView) v.findViewById(R.id.checkBox);
        // Every item is assumed to hold a Section, which getAdapterItemList guarantees for lists
        // it builds.
        Section section = (Section) adapterItemList.get(position).getContent();
        sectionTitle.setText(section.getSectionTitle());
        // A selected section gets the checked drawable tinted with the primary color; an
        // unselected one gets the unchecked drawable with no tint.
        if(section.getIsSelected()){
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                checkBox.setBackground(DrawableUtils.getDrawable(context.getResources(), R.drawable.ic_checkbox_selected));
            } else {
                // Below API 16, setBackground is unavailable, so the drawable is loaded through
                // Resources.getDrawable and set with setBackgroundDrawable.
                checkBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_checkbox_selected));
            }
            checkBox.getBackground().setColorFilter(
                    ColorUtils.getColor(context.getResources(),R.color.axsSdkPrimaryColor), PorterDuff.Mode.SRC_ATOP);
        }else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                checkBox.setBackground(DrawableUtils.getDrawable(context.getResources(), R.drawable.ic_checkbox_unselected));
            } else {
                checkBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_checkbox_unselected));
            }

        }

        return v;
    }
    public void setAdapterItemList(List<EventAdapterItem> adapterItemList){
        this.adapterItemList=adapterItemList;
        notifyDataSetChanged();

    }

    /**
     * One item per section, in the given order and with no filtering; an empty list gives an empty
     * grid.
     */
    public static List<EventAdapterItem> getAdapterItemList(List<Section> sections){
        List<EventAdapterItem> adapterItems = new ArrayList<>();
        for(Section section:sections){
            adapterItems.add(new EventAdapterItem(SECTION_VIEW,section));
        }
        return adapterItems;
    }
}
