/*
 * Drives an expandable list of filter rows for quantity, price range and sections. Each group
 * header is built from the FindTicketOptions singleton through a format string resource and
 * rendered as HTML. Each group has exactly one child, and asking for that child view replaces the
 * R.id.expandedContent container with a new fragment for the group. The context must be a
 * FlashSeatsActivity, because getChildView casts it to reach the fragment manager. setNumberOfRows
 * changes how many groups show; positions past 2 get an empty header and no fragment.
 */
package com.belrelia.sdk.ui.activities.flashseats.adapters;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelia.sdk.core.models.flashseats.FindTicketOptions;
import com.belrelia.sdk.core.models.flashseats.Section;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.FlashSeatsActivity;
import com.belrelia.sdk.ui.fragments.marketplace.FindTicketsPriceRangeFragment;
import com.belrelia.sdk.ui.fragments.marketplace.FindTicketsQuantityFragment;
import com.belrelia.sdk.ui.fragments.marketplace.FindTicketsSectionsSelectionFragment;

import java.util.List;

public class ChangeTicketFilterOptionsAdapter extends BaseExpandableListAdapter {
    
    private Context context;
    /**
     * Defaults to 3, matching the three cases in getGroup and getChildView.
     */
    private int numberOfRows = 3;

    public ChangeTicketFilterOptionsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child data is never read; the child's content comes entirely from the fragment placed in
        // the container.
        return new Object();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Each group has one child, so this id is 0; with hasStableIds true it stays the same
        // across refreshes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled row skips inflation only; the fragment below is still replaced on every call.
        if (convertView == null) {
            LayoutInflater infalInflater = LayoutInflater.from(context);
            convertView = infalInflater.inflate(R.layout.fs_ticket_options_expanded_row, null);
        }

        // Throws ClassCastException if the adapter was built with any context that is not a
        // FlashSeatsActivity.
        FragmentTransaction fragmentTransaction = ((FlashSeatsActivity) context).getSupportFragmentManager().beginTransaction();
        // Swapping the filter fragment is not recorded, so Back does not undo it; calling
        // addToBackStack on this transaction would throw IllegalStateException.
        fragmentTransaction.disallowAddToBackStack();

        // Group 0 maps to quantity, 1 to price range and 2 to sections; other positions commit an
        // empty transaction.
        switch (groupPosition) {
            case 0:
                FindTicketsQuantityFragment quantityFragment = new FindTicketsQuantityFragment();
                fragmentTransaction.replace(R.id.expandedContent, quantityFragment);
                break;
            case 1:
                FindTicketsPriceRangeFragment priceFragment = new FindTicketsPriceRangeFragment();
                fragmentTransaction.replace(R.id.expandedContent, priceFragment);
                break;
            case 2:
                FindTicketsSectionsSelectionFragment sectionsSelectionFragment = new FindTicketsSectionsSelectionFragment();
                fragmentTransaction.replace(R.id.expandedContent, sectionsSelectionFragment);
                break;
            default:
                break;
        }

        // commit() is asynchronous, so the replacement runs on a later main-thread pass after this
        // view is returned; committing after the activity saved its state throws
        // IllegalStateException.
        fragmentTransaction.commit();
        return convertView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Stays empty for positions outside 0 to 2, which yields an empty header.
        CharSequence groupInfo = "";
        FindTicketOptions options = FindTicketOptions.getInstance();
        switch (groupPosition) {
            case 0:
                groupInfo = String.format(context.getString(R.string.ticket_quantity), options.getSelectedQuantity());
                break;
            case 1:
                // The minimum price and the selected price fill the two placeholders, so the
                // selected price is shown as the range's upper end.
                groupInfo = String.format(context.getString(R.string.price_range), options.getMinPrice(), options.getSelectedPrice());
                break;
            case 2:
                String sectionName = "";
                List<Section> selectedSections = options.getSelectedSections();
                // Joins titles with commas and no spaces: "A", "B", "C" gives "A,B,C", and no
                // selection gives "". A leading empty title is dropped without a comma: "", "B"
                // gives "B".
                if (selectedSections.size() == 1) {
                    sectionName = selectedSections.get(0).getSectionTitle();
                } else if (selectedSections.size() > 1) {
                    for (Section section : selectedSections) {
                        if (sectionName.length() > 0) {
                            sectionName += "," + section.getSectionTitle();
                        } else {
                            sectionName = section.getSectionTitle();
                        }
                    }
                }

                groupInfo = String.format(context.getString(R.string.section_selected), sectionName);
                break;
        }

        // Parsed as HTML so the string resources can carry markup; getGroupView relies on the
        // result being a Spanned.
        return Html.fromHtml(groupInfo.toString());

    }

    @Override
    public int getGroupCount() {
        return numberOfRows;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.fs_ticket_options_row, null);
        }

        TextView txtGroupInfo = (TextView) convertView.findViewById(R.id.txtGroupInfo);
        // The cast holds because getGroup returns the Spanned from Html.fromHtml.
        txtGroupInfo.setText((Spanned) getGroup(groupPosition));
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image_expandable);
        // The expand indicator is tinted with the primary color on every bind, including on
        // recycled rows.
        imageView.setColorFilter(ContextCompat.getColor(context,R.color.axsSdkPrimaryColor));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Group ids are positions and the groups are never reordered, so reporting stable ids
        // holds.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public int getNumberOfRows() {
        return numberOfRows;
    }

    /**
     * Raising the count above 3 adds groups with empty headers; lowering it hides trailing groups.
     * The list redraws at once either way.
     */
    public void setNumberOfRows(int numberOfRows) {
        this.numberOfRows = numberOfRows;
        this.notifyDataSetChanged();
    }
}
