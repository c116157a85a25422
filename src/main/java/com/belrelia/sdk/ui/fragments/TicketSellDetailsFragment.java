/*
 * Collects the seller's listing details: a price per ticket, an optional message, an email-alerts
 * checkbox and two spinner choices, one for how tickets may be split and one for when the listing
 * expires. onCreateView binds the widgets and fills both spinners, and each spinner's selection
 * listener turns the picked row into a numeric code kept in a field. That code is -1 while the
 * leading prompt row is selected. validateForm checks the price text and those two codes, and
 * setOnChangeListener reruns it on price focus and IME key events so a caller can react to each
 * result. The getters read the widgets, so they need the view to exist.
 */
package com.belrelia.sdk.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.TicketEditText;
import com.belrelia.sdk.ui.enums.ListExpireOption;
import com.belrelia.sdk.ui.enums.SplitTicketOption;
import com.belrelia.sdk.ui.listeners.OnFormFieldChangeListener;

import java.util.ArrayList;
import java.util.List;

public class TicketSellDetailsFragment extends Fragment
{
    //region Data Members
    private Spinner splitTicketsSelector, listExpiresSelector;
    private TicketEditText txtPricePerTicket;
    private EditText txtMessage;
    private CheckBox emailAlertsCheckBox;
    private List<String> splitTicketsOptions = new ArrayList<String>(), listExpiresOptions = new ArrayList<String>();
    /**
     * Codes sent for each real option, parallel to the option lists minus their first prompt
     * entry: option list index i maps to format index i - 1.
     */
    private List<Integer> splitTicketsFormats = new ArrayList<Integer>(), listExpiresFormats = new ArrayList<Integer>();
    /**
     * Both codes start at -1, the same value the listeners store for the prompt row, so the form
     * stays invalid until the user picks a real option in each spinner.
     */
    private int selectedExpireOption = -1,selectedSplitOption = -1;
    //endregion

    //region Static Constructor
    /**
     * Create an instance of the fragment
     * @return instance of fragment
     */
    public static TicketSellDetailsFragment newInstance()
    {
        return new TicketSellDetailsFragment();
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
        View view = inflater.inflate(R.layout.fragment_ticket_sell_details, container, false);
        splitTicketsSelector = (Spinner) view.findViewById(R.id.splitTickets_selector);
        listExpiresSelector =  (Spinner) view.findViewById(R.id.splitListingExpires_selector);
        txtPricePerTicket = (TicketEditText) view.findViewById(R.id.txtPricePerTicket);
        txtMessage = (EditText) view.findViewById(R.id.txtMessage);
        emailAlertsCheckBox = (CheckBox) view.findViewById(R.id.email_alerts_checkBox);

        // The spinners are filled after the widgets are found because setUpSpinners sets adapters
        // and listeners on them.
        setUpSpinners();
        return view;
    }


    /**
     * Function to validate the fields before
     *
     * @return valid - true if data is valid, false otherwise
     */
    public boolean validateForm()
    {
        // Every check runs even after one fails, so both spinners get their error marks in a
        // single call; an empty price only makes the result false and marks nothing.
        boolean valid = true;

        if (txtPricePerTicket.getText().toString().isEmpty())
        {
            valid = false;
        }


        if  ( selectedExpireOption == -1 )
        {
            valid = false;
            showSpinnerSelectionError(listExpiresSelector);
        }

        if  ( selectedSplitOption == -1 )
        {
            valid = false;
            showSpinnerSelectionError(splitTicketsSelector);
        }

        return valid;
    }

    /**
     * Show an error in an spinner.
     * @param spinner Spinner that will be used to show the error
     */
    private void showSpinnerSelectionError(Spinner spinner)
    {
        // The selected row view is cast to TextView so setError can mark it; if the spinner has no
        // selected view, nothing is shown.
        TextView view =  (TextView) spinner.getSelectedView();
        if  (view != null)
        {
            view.setError("");
        }
    }

    /**
     * Must be called after onCreateView, otherwise txtPricePerTicket is still null and no listener
     * is attached. Both focus gain and focus loss trigger validation, and because validateForm
     * marks unselected spinners, editing the price also shows spinner errors.
     */
    public void setOnChangeListener(final OnFormFieldChangeListener onFormFieldChangeListener)
    {
        View.OnFocusChangeListener focusLister = new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
               onFormFieldChangeListener.onFieldChange(validateForm());
            }
        };

        TicketEditText.KeyImeChange keyImeLister = new TicketEditText.KeyImeChange()
        {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event)
            {
                onFormFieldChangeListener.onFieldChange(validateForm());
            }
        };

        if (txtPricePerTicket != null)
        {
            txtPricePerTicket.setOnFocusChangeListener(focusLister);
            txtPricePerTicket.setKeyImeChangeListener(keyImeLister);
        }
    }


    //region Set up spinners
    /**
     * Sets the up spinners.
     */
    private void setUpSpinners()
    {
        //region Split tickets selection

        splitTicketsOptions.clear();
        splitTicketsFormats.clear();
        // The lists are cleared first so a recreated view doesn't append a second copy of the
        // options; the first entry is a prompt string, not a choice.
        splitTicketsOptions.add(getActivity().getString(R.string.txt_split_tickets));
        splitTicketsOptions.add(SplitTicketOption.SELLANYNUMBEROFTICKETS.toString());
        splitTicketsOptions.add(SplitTicketOption.SELLALLTICKETSTOGETHER.toString());
        splitTicketsOptions.add(SplitTicketOption.SELLONLYEVENNUMBEROFTICKETS.toString());

        // The order must match the three enum entries above: SELLANYNUMBEROFTICKETS gets 4,
        // SELLALLTICKETSTOGETHER 1 and SELLONLYEVENNUMBEROFTICKETS 2.
        splitTicketsFormats.add(4);
        splitTicketsFormats.add(1);
        splitTicketsFormats.add(2);

        ArrayAdapter<String> SplitTicketsSpinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, splitTicketsOptions);

        splitTicketsSelector.setAdapter(SplitTicketsSpinnerArrayAdapter);

        splitTicketsSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View selectedItemView, int position, long id)
            {
                // Position 0 is the prompt row, so it resets the code to -1; position 2
                // (SELLALLTICKETSTOGETHER) reads splitTicketsFormats.get(1), which is 1.
                if  ( position > 0 )
                    selectedSplitOption = splitTicketsFormats.get(position - 1);
                else
                    selectedSplitOption = -1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
                //Do nothing
            }
        });
        //endregion

        // region List expire option selection

        listExpiresOptions.clear();
        listExpiresFormats.clear();
        listExpiresOptions.add(getActivity().getString(R.string.txt_listing_expires));
        listExpiresOptions.add(ListExpireOption.ONEDAYFROMNOW.toString());
        listExpiresOptions.add(ListExpireOption.ONEWEEKFROMNOW.toString());
        listExpiresOptions.add(ListExpireOption.ONEDAYBEFOREEVENT.toString());
        listExpiresOptions.add(ListExpireOption.ONEHOURBEFOREEVENT.toString());
        listExpiresOptions.add(ListExpireOption.ATEVENTSTARTTIME.toString());
        listExpiresOptions.add(ListExpireOption.ONEHOURAFTEREVENTSTARTTIME.toString());

        // Six codes for the six expiry options above, in the same order, skipping the prompt
        // entry.
        listExpiresFormats.add(1);
        listExpiresFormats.add(4);
        listExpiresFormats.add(5);
        listExpiresFormats.add(6);
        listExpiresFormats.add(8);
        listExpiresFormats.add(9);

        ArrayAdapter<String> listOffersSpinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, listExpiresOptions);

        listExpiresSelector.setAdapter(listOffersSpinnerArrayAdapter);

        listExpiresSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View selectedItemView, int position, long id)
            {
                // Same mapping as the split spinner: position 3 (ONEDAYBEFOREEVENT) reads
                // listExpiresFormats.get(2), which is 5, and the prompt row gives -1.
                if  ( position > 0 )
                    selectedExpireOption = listExpiresFormats.get(position - 1);
                else
                    selectedExpireOption = -1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
                //Do nothing
            }
        });
        //endregion
    }
    //endregion

    //region Getters

    public String getPricePerTicket()
    {
        // Returns the raw field text, which can be empty; only validateForm checks for that.
        return txtPricePerTicket.getText().toString();
    }

    public String getMessage()
    {
        return txtMessage.getText().toString();
    }

    public int getListExpireOption()
    {
        // Returns -1 while the prompt row is selected, otherwise one of the codes in
        // listExpiresFormats.
        return selectedExpireOption;
    }

    public int getSplitOption()
    {
        // Returns -1 while the prompt row is selected, otherwise one of the codes in
        // splitTicketsFormats.
        return selectedSplitOption;
    }


    public boolean getEmailAlertsOption()
    {
        return emailAlertsCheckBox.isChecked();
    }
    //endregion
}
