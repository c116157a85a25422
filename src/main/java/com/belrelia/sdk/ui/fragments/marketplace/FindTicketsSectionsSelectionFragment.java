/*
 * Shows the sections of a FindTicketOptions in a grid where the user chooses either all sections
 * or any set of single sections. onCreateView only inflates the layout. Each onResume fetches the
 * options, from ChangeTicketFilterOptionsActivity when that is the host or from the singleton
 * otherwise, and then builds or refreshes the grid. A click changes the selection flags on the
 * Section objects, writes the list back into the options and rebuilds the adapter items from it.
 */
package com.belrelia.sdk.ui.fragments.marketplace;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belrelia.sdk.core.models.flashseats.FindTicketOptions;
import com.belrelia.sdk.core.models.flashseats.Section;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.adapters.SectionGridAdapter;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard.ChangeTicketFilterOptionsActivity;

import java.util.List;

public class FindTicketsSectionsSelectionFragment extends Fragment
{
    //region Data Members

    private FindTicketOptions ticketOptions;

    private View view;

    private GridView sectionGrid;

    private SectionGridAdapter sectionGridAdapter;

    //endregion

    //region Static Constructor

    /**
     * Create a new instance of the fragment
     *
     * @return new FindTicketsSectionsSelectionFragment instance
     */
    public static FindTicketsSectionsSelectionFragment newInstance()
    {
        return new FindTicketsSectionsSelectionFragment();
    }

    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_find_tickets_sections_selection, container, false);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (getActivity() instanceof ChangeTicketFilterOptionsActivity)
        {
            ticketOptions = ((ChangeTicketFilterOptionsActivity) getActivity()).getTicketOptions();
        }
        else
        {
            ticketOptions = FindTicketOptions.getInstance();
        }



        // The grid is built here rather than in onCreateView because it needs ticketOptions, which
        // is only fetched in onResume.
        setUpSectionsGrid(view);
    }

    /**
     * Sets up the sections grid view
     *
     * @param view View where the section items will be used
     */
    private void setUpSectionsGrid(View view)
    {
        // The first resume creates the adapter and click listener; later resumes only reload the
        // items, so changes made to the options elsewhere show up.
        if (sectionGridAdapter == null)
        {
            sectionGrid = (GridView) view.findViewById(R.id.gridview);

            sectionGridAdapter = new SectionGridAdapter(SectionGridAdapter.getAdapterItemList(ticketOptions.getSections()), getActivity());
            sectionGrid.setAdapter(sectionGridAdapter);

            sectionGrid.setOnItemClickListener(sectionGridOnItemClickListener);
        }
        else
        {
            if (sectionGrid != null)
                sectionGridAdapter.setAdapterItemList(SectionGridAdapter.getAdapterItemList(ticketOptions.getSections()));
        }
    }


    //region Listeners

    final AdapterView.OnItemClickListener sectionGridOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {

            // The clicked position indexes getSections() directly, so index 0 is the all-sections
            // entry and the grid items must follow the same order.
            List<Section> allSections = ticketOptions.getSections();

            // Choosing all sections clears every other one: with All, A and B, tapping All leaves
            // only All selected.
            if (position == 0) //all sections option
            {
                allSections.get(0).setIsSelected(true);
                for (int i = 1; i < allSections.size(); i++)
                {
                    allSections.get(i).setIsSelected(false);
                }
            }
            else
            {
                // A single section turns the all-sections entry off and toggles itself, so tapping
                // A then B selects both, and tapping A again drops A.
                allSections.get(0).setIsSelected(false);// all sections
                Section section = allSections.get(position);
                section.setIsSelected(!section.getIsSelected());
            }

            ticketOptions.setSections(allSections);
            // The items are rebuilt from the options so the grid shows the new flags.
            sectionGridAdapter.setAdapterItemList(SectionGridAdapter.getAdapterItemList(ticketOptions.getSections()));
        }
    };


    //endregion

}
