/*
 * Collects a phone number, a country and a contact method, then asks the verification manager to
 * send a code by text message or voice call. The country spinner puts a prompt at index 0 ahead of
 * the marketplace manager's countries, and a two-option grid picks the verification type, starting
 * with text message. Next validates both fields, then requests the code; on success the code entry
 * screen opens with the offer JSON and the type's ordinal, and on failure a toast is shown. The
 * offer arrives as JSON and feeds the event header and the tracking data.
 */
package com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belrelia.sdk.core.analytics.AnalyticsUtils;
import com.belrelia.sdk.core.enums.flashseats.PhoneVerificationType;
import com.belrelia.sdk.core.events.flashseats.OnPhoneVerificationListener;
import com.belrelia.sdk.core.managers.flashseats.MarketPlaceManager;
import com.belrelia.sdk.core.managers.flashseats.TeleSignManager;
import com.belrelia.sdk.core.models.flashseats.BaseResonseModel;
import com.belrelia.sdk.core.models.flashseats.Country;
import com.belrelia.sdk.core.models.flashseats.Event;
import com.belrelia.sdk.core.models.flashseats.Offer;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.FlashSeatsActivity;
import com.belrelia.sdk.ui.activities.flashseats.adapters.ContactMethodsGridAdapter;
import com.belrelia.sdk.ui.fragments.EventDetailsFragment;
import com.belrelia.sdk.ui.models.flashseats.ContactMethod;
import com.belrelia.sdk.ui.utilities.FormValidator;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/*
* ConfirmPhoneNumberActivity
*
* Validates the phone number and country, then requests a verification code by text message or voice call
*
* */


public class ConfirmPhoneNumberActivity extends FlashSeatsActivity {

    private Spinner countrySpinner;

    private EditText txtPhoneNumber;

    private GridView contactMethodsGrid;
    private List<ContactMethod> contactMethodOptions;

    private Offer offer;

    /**
     * 0 means no country is chosen; the prompt row sets it and validation rejects it.
     */
    private long selectedCountry = 0;
    /**
     * Starts as text message to match the option that onCreate creates already selected.
     */
    private PhoneVerificationType selectedVerificationType = PhoneVerificationType.TextMessage;
    private ContactMethodsGridAdapter contactMethodsGridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_phone_number);


        // Filling contact method options.
        contactMethodOptions = new ArrayList<ContactMethod>() {
            {
                add(new ContactMethod(getString(R.string.txt_text_message), true));
                add(new ContactMethod(getString(R.string.txt_voice_call), false));

            }
        };

        // Same precondition as the list screen: the intent must carry the offer JSON under
        // "selectedOffer", otherwise offer is null and the next line fails.
        offer = new Gson().fromJson(getIntent().getStringExtra("selectedOffer"), Offer.class);
        Event event = offer.getEvent();
        EventDetailsFragment eventDetailsFragment = (EventDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.event_details_fragment);
        if (eventDetailsFragment != null) {
            eventDetailsFragment.setEventData(event.getName(), event.getVenueName(), event.getLocalStartDateTime(), event.getTimeZoneAbbr(), false);
        }

        Button btnNext = (Button) findViewById(R.id.btnNext);
        if (btnNext != null) {
            btnNext.setOnClickListener(btnNextListener);
        }

        txtPhoneNumber = (EditText) findViewById(R.id.txtPhoneNumber);

        setUpCountrySpinner();

        setUpSectionsGrid();
        prepareForTracking();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fsmy_events, menu);
        return true;
    }

    private void setUpCountrySpinner() {

        countrySpinner = (Spinner) findViewById(R.id.county);

        if (countrySpinner != null) {

            final List<Country> countries = MarketPlaceManager.getInstance().getCountries();

            List<String> countryNames = new ArrayList<String>();

            // The prompt takes index 0, which shifts every country down by one row.
            countryNames.add(getString(R.string.entry_country));

            for (Country country : countries) {
                countryNames.add(country.name);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, countryNames);
            countrySpinner.setAdapter(adapter);
            countrySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Row 0 is the prompt; row n maps to countries[n-1], so row 3 gives the id of
                    // the third country.
                    if (position == 0) {
                        selectedCountry = 0;
                    } else {
                        Country country = countries.get(position - 1);
                        selectedCountry = country.countryId;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    private void setUpSectionsGrid() {

        // The first call builds the adapter and sets the click listener; a later call with the
        // grid present only refreshes the items.
        if (contactMethodsGridAdapter == null) {

            contactMethodsGrid = (GridView) findViewById(R.id.contactMethodsGridview);

            contactMethodsGridAdapter = new ContactMethodsGridAdapter(ContactMethodsGridAdapter.getAdapterItemList(contactMethodOptions), this);

            contactMethodsGrid.setAdapter(contactMethodsGridAdapter);

            contactMethodsGrid.setOnItemClickListener(sectionGridOnItemClickListener);

        } else if (contactMethodsGrid != null) {
            contactMethodsGridAdapter.setAdapterItemList(ContactMethodsGridAdapter.getAdapterItemList(contactMethodOptions));
        }
    }

    final View.OnClickListener btnNextListener = new View.OnClickListener() {
        public void onClick(View view) {

            if (validateCreateAccountForm()) {
                verifyCodeWithPhone();
            }
        }
    };

    final AdapterView.OnItemClickListener sectionGridOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Clears every option before marking the clicked one, so exactly one stays selected.
            // The adapter then gets a fresh item list to redraw.
            for (int i = 0; i < contactMethodOptions.size(); i++) {
                contactMethodOptions.get(i).setSelected(false);
            }

            contactMethodOptions.get(position).setSelected(true);

            // Position 0 gives getValue(1) and position 1 gives getValue(2).
            selectedVerificationType = PhoneVerificationType.getValue(position + 1);

            contactMethodsGridAdapter.setAdapterItemList(ContactMethodsGridAdapter.getAdapterItemList(contactMethodOptions));
        }
    };

    private boolean validateCreateAccountForm() {

        // Both checks run even when the first fails, so both errors show at once.
        boolean isValid = true;

        if (!FormValidator.isValidPhone(txtPhoneNumber.getText().toString())) {
            txtPhoneNumber.setError(getString(R.string.error_phone_number));
            isValid = false;
        }

        if (selectedCountry == 0) {
            showSpinnerSelectionError(countrySpinner);
            isValid = false;
        }

        return isValid;

    }

    private void showSpinnerSelectionError(Spinner spinner) {
        // getSelectedView may return null, and in that case no error mark is set.
        TextView selectedTextView = (TextView) spinner.getSelectedView();

        if (selectedTextView != null) {
            selectedTextView.setError("");
        }
    }

    private void verifyCodeWithPhone() {

        String phoneNumber = txtPhoneNumber.getText().toString();

        // Runs only after validation has passed. A leading 1 is added unless one is already there:
        // "5551234567" becomes "15551234567", while "15551234567" is sent unchanged.
        if (phoneNumber.charAt(0) != '1')
            phoneNumber = "1" + txtPhoneNumber.getText().toString();

        // The type chosen in the grid is sent with the number; the callbacks then either move on
        // to the code entry screen or show a toast.
        TeleSignManager.getInstance().validatePhoneVerificationCode(phoneNumber, selectedVerificationType, new OnPhoneVerificationListener() {
            @Override
            public void onPhoneVerificationSucess() {
                showPhoneCodeVerificationActivity();
            }

            @Override
            public void onPhoneVerificationFailure(BaseResonseModel baseResonseModel) {
                Toast.makeText(ConfirmPhoneNumberActivity.this, getString(R.string.error_verification_code), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showPhoneCodeVerificationActivity() {
        Intent phoneCodeVerificationActivityIntent = new Intent(this, PhoneCodeVerificationActivity.class);
        phoneCodeVerificationActivityIntent.putExtra("selectedOffer", new Gson().toJson(offer));
        // The type is sent as its ordinal; the receiving screen adds 1 for the 1-based getValue.
        phoneCodeVerificationActivityIntent.putExtra("phoneCodeVerificationType", selectedVerificationType.ordinal());
        // NO_HISTORY keeps the code entry screen out of the back stack once the user leaves it.
        phoneCodeVerificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(phoneCodeVerificationActivityIntent);
    }

    /**
     * Initializing and setting initial values for tracking event
     */
    private void prepareForTracking() {
        setTrackPageName("fs phone verify confirm");
        setTrackPageType("fs purchase flow");
        // The offer must already be parsed, which onCreate ensures by calling this method last.
        getTrackContextDataOnLoad().putAll(AnalyticsUtils.contextDataForEvent(offer.getEvent()));
    }

}
