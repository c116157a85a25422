/*
 * Lets the user pick a single price with a seek bar spanning the minimum to the maximum price in a
 * FindTicketOptions. onCreateView only finds the widgets. onResume takes the options from
 * ChangeTicketFilterOptionsActivity when that is the host, or from the FindTicketOptions singleton
 * otherwise, and then updateUI sizes the bar and fills the labels. While attached, the seek bar
 * listener writes each progress change back into that options object as the selected price.
 */
package com.belrelia.sdk.ui.fragments.marketplace;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrelia.sdk.core.models.flashseats.FindTicketOptions;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard.ChangeTicketFilterOptionsActivity;

/**
 * Fragment to select a ticket price within a range.
 */
public class FindTicketsPriceRangeFragment extends Fragment {

    //region Data Members

    private FindTicketOptions ticketOptions;

    private View view;

    private SeekBar priceSeekBar;
    private TextView txtMinValue, txtMaxValue, txtSelectedValue;

    //endregion

    //region Static Constructor

    /**
     * Create a new instance of the fragment
     *
     * @return new FindTicketsPriceRangeFragment instance
     */
    public static FindTicketsPriceRangeFragment newInstance()
    {
        return new FindTicketsPriceRangeFragment();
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
        view = inflater.inflate(R.layout.fragment_find_tickets_price_range, container, false);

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

    /**
     * Sets up the UI of the fragment
     *
     * @param view View that contains all the components of the UI
     */
    private void setUpUI(View view)
    {
        priceSeekBar = (SeekBar) view.findViewById(R.id.priceRange);
        txtMinValue = (TextView) view.findViewById(R.id.txtMinValue);
        txtMaxValue = (TextView) view.findViewById(R.id.txtMaxValue);
        txtSelectedValue = (TextView) view.findViewById(R.id.txtSelectedValue);

    }


    /**
     * Listener when the progress of a seek bar changes
     */
    final SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {

            // Progress is an offset from the minimum, which is truncated to whole dollars; with a
            // minimum of 20.75 and progress 25 the new price is 45.
            int newValue = (int)ticketOptions.getMinPrice() + progress;

            // The price is stored only when the label exists, so the label and the stored value
            // change together.
            if (txtSelectedValue != null)
            {
                txtSelectedValue.setText(String.format("$%d", newValue));
                ticketOptions.setSelectedPrice(newValue);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            //Do nothing.
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            //Do nothing.
        }
    };

    //region UI Functions

    /**
     * Updates the components of the UI
     */
    private void updateUI()
    {
        // The listener is detached while range and progress are set in code, so those changes
        // don't overwrite the stored selected price; it is reattached at the end.
        priceSeekBar.setOnSeekBarChangeListener(null);

        if (priceSeekBar != null)
        {

            // Setting the maximum to 0 first clamps any old progress to 0 before the new range
            // applies; with a minimum of 20 and a maximum of 150 the bar then runs from 0 to 130.
            priceSeekBar.setMax(0);
            priceSeekBar.setMax((int) (ticketOptions.getMaxPrice() - ticketOptions.getMinPrice()));

            // A selected price below the maximum becomes its offset, so 45 gives progress 25; a
            // price at or above the maximum is pinned to the maximum and the bar to its end.
            if  (ticketOptions.getSelectedPrice() < ticketOptions.getMaxPrice())

            {
                priceSeekBar.setProgress((int) (ticketOptions.getSelectedPrice() - ticketOptions.getMinPrice()));
            }
            else
            {
                ticketOptions.setSelectedPrice(ticketOptions.getMaxPrice());
                priceSeekBar.setProgress(priceSeekBar.getMax());
            }
            priceSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        }
        if  ( txtMinValue != null )
        {
            txtMinValue.setText(String.format("$%.2f", ticketOptions.getMinPrice()));
        }

        if  ( txtMaxValue != null )
        {
            txtMaxValue.setText(String.format("$%.2f", ticketOptions.getMaxPrice()));
        }

        if  ( txtSelectedValue != null )
        {
            // A selected price at or below the minimum is shown as the minimum.
            if  (ticketOptions.getSelectedPrice() > ticketOptions.getMinPrice())
            {
                txtSelectedValue.setText(String.format("$%.2f", ticketOptions.getSelectedPrice()));
            }
            else
            {
                txtSelectedValue.setText(String.format("$%.2f", ticketOptions.getMinPrice()));
            }
        }

    }

    //endregion
}
