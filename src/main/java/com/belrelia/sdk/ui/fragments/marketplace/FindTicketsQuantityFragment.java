/*
 * Lets the user step the wanted ticket quantity up or down with two buttons, between 1 and the
 * options' maximum quantity. onCreateView finds and wires the buttons. onResume picks the
 * FindTicketOptions from ChangeTicketFilterOptionsActivity when it hosts the fragment, or from the
 * singleton otherwise, and updateUI shows the current and maximum quantities. Both click listeners
 * read and write the selected quantity in that shared options object and set the quantity label
 * directly.
 */
package com.belrelia.sdk.ui.fragments.marketplace;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrelia.sdk.core.models.flashseats.FindTicketOptions;
import com.belrelia.sdk.core.models.flashseats.Offer;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard.ChangeTicketFilterOptionsActivity;

public class FindTicketsQuantityFragment extends Fragment
{
    //region Data Members

    private FindTicketOptions ticketOptions;

    private View view;

    private ImageButton btnRemoveTickets;
    private ImageButton btnAddTickets;

    private TextView txtQuantity;
    private TextView txtMaxQuantity;

    private Offer offer;
    //endregion

    //region Static Constructor

    /**
     * Create a new instance of the fragment
     *
     * @return new FindTicketsQuantityFragment instance
     */
    public static FindTicketsQuantityFragment newInstance()
    {
        return new FindTicketsQuantityFragment();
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
        view = inflater.inflate(R.layout.fragment_find_tickets_quantity, container, false);

        setUpUI(view);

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


        updateUI();
    }


    private void setUpUI(View view)
    {
        btnRemoveTickets = (ImageButton) view.findViewById(R.id.remove_tickets);
        if (btnRemoveTickets != null)
        {
            btnRemoveTickets.setOnClickListener(btnRemoveTicketsOnClickListener);
        }
        btnAddTickets = (ImageButton) view.findViewById(R.id.add_tickets);
        if (btnAddTickets != null)
        {
            btnAddTickets.setOnClickListener(btnAddTicketsOnClickListener);
        }
    }

    private void updateUI()
    {
        // The labels are looked up on every update rather than in setUpUI. This also assigns
        // txtQuantity, which the click listeners write to, so updateUI must run before a button
        // press; onResume does that.
        txtQuantity = (TextView) view.findViewById(R.id.fs_fq_quantity);
        if (txtQuantity != null)
        {
            txtQuantity.setText(String.format("%d", ticketOptions.getSelectedQuantity()));
        }
        txtMaxQuantity = (TextView) view.findViewById(R.id.max_quantity);
        if (txtMaxQuantity != null)
        {
            // The maximum quantity is passed as a Float into the max_tickets format string.
            txtMaxQuantity.setText(String.format(getString(R.string.max_tickets), Float.valueOf(ticketOptions.getMaxQuantity())));
        }
    }

    //region Listeners

    /**
     * Listener when the remove tickets button is clicked.
     */
    final View.OnClickListener btnRemoveTicketsOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            int currentMin = ticketOptions.getSelectedQuantity();

            // Decrements only when the quantity isn't 1, so a press at 1 changes nothing; at 3 it
            // stores and shows 2.
            if (currentMin != 1)
            {
                currentMin--;
                ticketOptions.setSelectedQuantity(currentMin);
                txtQuantity.setText(String.format("%d", currentMin));
            }
        }
    };

    /**
     * Listener when the add ticket button is clicked.
     */
    final View.OnClickListener btnAddTicketsOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            int currentMin = ticketOptions.getSelectedQuantity();

            // Increments only while the quantity differs from the maximum; with a maximum of 4, a
            // quantity of 3 becomes 4 and a further press does nothing.
            if (currentMin != ticketOptions.getMaxQuantity())
            {
                currentMin++;
                ticketOptions.setSelectedQuantity(currentMin);
                txtQuantity.setText(String.format("%d", currentMin));
            }

        }
    };


    //endregion

}
