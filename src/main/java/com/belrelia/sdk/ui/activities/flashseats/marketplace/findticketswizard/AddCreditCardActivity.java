/*
 * Collects a buyer's card number, expiry and billing address during a ticket purchase, sends them
 * to UserManager as a CreditCard, and on success opens ConfirmPhoneNumberActivity. onCreate reads
 * the chosen offer from the intent as JSON, fills the event header and order summary fragments,
 * attaches a watcher that formats the card number, and builds the spinners. Spinner listeners and
 * the card number watcher write the user's choices into the selected* fields. The Next button
 * validates those fields, builds the model from them, submits it and logs analytics. Tracking data
 * is prepared at the end of onCreate because it reads the offer loaded earlier in that method.
 */
package com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belrelia.sdk.core.analytics.AnalyticsManager;
import com.belrelia.sdk.core.analytics.AnalyticsUtils;
import com.belrelia.sdk.core.enums.flashseats.CardType;
import com.belrelia.sdk.core.events.flashseats.OnAddCrediCardListener;
import com.belrelia.sdk.core.managers.flashseats.MarketPlaceManager;
import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.flashseats.BaseResonseModel;
import com.belrelia.sdk.core.models.flashseats.Country;
import com.belrelia.sdk.core.models.flashseats.CreditCard;
import com.belrelia.sdk.core.models.flashseats.Event;
import com.belrelia.sdk.core.models.flashseats.FindTicketOptions;
import com.belrelia.sdk.core.models.flashseats.Offer;
import com.belrelia.sdk.core.models.flashseats.OfferList;
import com.belrelia.sdk.core.models.flashseats.State;
import com.belrelia.sdk.core.models.flashseats.User;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.FlashSeatsActivity;
import com.belrelia.sdk.ui.fragments.EventDetailsFragment;
import com.belrelia.sdk.ui.fragments.marketplace.PurchaseOrderSummaryFragment;
import com.belrelia.sdk.ui.listeners.PurchaseOrderSummayListener;
import com.belrelia.sdk.ui.utilities.DrawableUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * AddCreditCardActivity: allow user to add his credit card info
 *
 */
public class AddCreditCardActivity extends FlashSeatsActivity {

    private TextView txtTopBanner;
    private EditText txtNameOnTheCard;
    private EditText txtCardNumber;
    private Spinner monthSpinner;
    private Spinner yearSpinner;
    private Spinner stateSpinner;
    private Spinner countrySpinner;
    private EditText txtAddressLineOne;
    private EditText txtAddressLineTwo;
    private EditText txtCity;
    private EditText txtZipCode;
    private Button btnNext;

    /**
     * Holds the month spinner position directly; because position 0 is the label, position 3 ("3")
     * means March.
     */
    private int selectedMonth = 0; // 0 represents no select
    /**
     * Holds the parsed year such as 2030, not a spinner position.
     */
    private int selectedYear = 0; // 0 represents no select
    /**
     * Holds a stateId looked up from the states list, offset by one for the label row.
     */
    private long selectedState = 0; // 0 represents no state selected
    /**
     * Set only by the country spinner listener, to the chosen Country's countryId.
     */
    private long selectedCountry = 0; // 0 represents no country selected
    /**
     * Recomputed by updateCCType on every card number edit; stays None while no card pattern
     * matches.
     */
    private CardType selectedCardType = CardType.None;
    private ImageView btnAE, btnVI, btnMC, btnDI;
    /**
     * Deserialized from the "selectedOffer" extra and re-serialized under the same key in
     * showNextActivity.
     */
    private Offer offer;
    private OfferList offerListing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_credit_card);
        Gson gson = new Gson();
        // The offer must arrive as JSON under "selectedOffer"; its event feeds the header fragment
        // and the tracking context below.
        offer = gson.fromJson(getIntent().getStringExtra("selectedOffer"),Offer.class);
        offerListing = FindTicketOptions.getInstance().getSelectedOfferList();

        Event event = offer.getEvent();
        EventDetailsFragment eventDetailsFragment = (EventDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.event_details_fragment);
        if(eventDetailsFragment != null) {
            eventDetailsFragment.setEventData(event.getName(), event.getVenueName(), event.getLocalStartDateTime(), event.getTimeZoneAbbr(), false);
        }

        // Blocks interaction until the order summary fragment reports back; the callback hides the
        // bar whether or not it succeeded.
        showProgressBarWithOutUserInteraction(R.id.progress_bar);
        PurchaseOrderSummaryFragment purchaseOrderSummaryFragment = (PurchaseOrderSummaryFragment) getSupportFragmentManager().findFragmentById(R.id.orderSummaryFragment);
        if(purchaseOrderSummaryFragment != null) {
            purchaseOrderSummaryFragment.setOrderDetails(offerListing, new PurchaseOrderSummayListener() {
                @Override
                public void onResult(boolean success) {
                    hideProgressBarWithInteraction(R.id.progress_bar);
                }
            });
        }

        txtTopBanner = (TextView) findViewById(R.id.txtTopBanner);
        if (txtTopBanner != null) {
            User user = UserManager.getInstance().getUser();
            // The first name is substituted into the txt_hi format string.
            txtTopBanner.setText(String.format(getString(R.string.txt_hi), user.getFirstName()));
        }

        btnAE = (ImageView) findViewById(R.id.btnAE);
        btnVI = (ImageView) findViewById(R.id.btnVI);
        btnMC = (ImageView) findViewById(R.id.btnMC);
        btnDI = (ImageView) findViewById(R.id.btnDI);

        txtCardNumber =(EditText) findViewById(R.id.txtCardNumber);
        // Keeps the field in the shape 0000-0000-0000-0000 and updates the card type icons as the
        // user types.
        txtCardNumber.addTextChangedListener(new TextWatcher() {
            private static final char DIVIDER = '-';
            private static final int DIVIDER_POSITION = 4;
            private static final int DIVIDER_MODULO = DIVIDER_POSITION + 1;
            private static final int TOTAL_DIGITS = 16;
            private static final int TOTAL_SYMBOLS = 19; // SIZE OF PATTERN 0000-0000-0000-0000

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the text breaks the pattern, it is rebuilt from its digits, e.g. typing
                // "12345" yields "1234-5". The replace re-enters afterTextChanged. The rebuilt
                // text passes the check, so the nested call only reruns updateCCType.
                if (!isInputCorrect(s, TOTAL_SYMBOLS, DIVIDER_MODULO, DIVIDER)) {
                    s.replace(0, s.length(), buildCorrecntString(getDigitArray(s, TOTAL_DIGITS), DIVIDER_POSITION, DIVIDER));
                }

                // Dashes are stripped so the card type patterns see digits only.
                updateCCType(s.toString().replace("-",""));
            }

            private boolean isInputCorrect(Editable s, int totalSymbols, int dividerModulo, char divider) {
                // Caps the length at 19, which is 16 digits plus three dashes.
                boolean isCorrect = s.length() <= totalSymbols; // check size of entered string
                for (int i = 0; i < s.length(); i++) { // chech that every element is right
                    // With a modulo of 5, indexes 4, 9 and 14 must hold the divider and every
                    // other index must hold a digit. "1234" passes, so no dash appears until a
                    // fifth digit is typed.
                    if (i > 0 && (i + 1) % dividerModulo == 0) {
                        isCorrect &= divider == s.charAt(i);
                    } else {
                        isCorrect &= Character.isDigit(s.charAt(i));
                    }
                }
                return isCorrect;
            }

            private String buildCorrecntString(char[] digits, int dividerPosition, char divider) {
                final StringBuilder formatted = new StringBuilder();

                for (int i = 0; i < digits.length; i++) {
                    // Unfilled slots keep the char default of 0 and are skipped; digits are packed
                    // from index 0, so this stops the output at the last real digit.
                    if (digits[i] != 0) {
                        formatted.append(digits[i]);
                        // Adds a dash after each fourth digit (indexes 3, 7, 11). The length-1
                        // bound keeps a dash from following the sixteenth digit. Four digits
                        // become "1234-".
                        if ((i > 0) && (i < (digits.length - 1)) && (((i + 1) % dividerPosition) == 0)) {
                            formatted.append(divider);
                        }
                    }
                }

                return formatted.toString();
            }

            private char[] getDigitArray(final Editable s, final int size) {
                // Letters and dashes are dropped, and the size bound discards any digits past the
                // sixteenth.
                char[] digits = new char[size];
                int index = 0;
                for (int i = 0; i < s.length() && index < size; i++) {
                    char current = s.charAt(i);
                    if (Character.isDigit(current)) {
                        digits[index] = current;
                        index++;
                    }
                }
                return digits;
            }
        });

        setUpFormUI();
        prepareForTracking();
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Uses the menu_fsmy_events menu resource; returning true shows it.
        getMenuInflater().inflate(R.menu.menu_fsmy_events, menu);

        return true;
    }

    /**
     * Set up all the views
     */
    private void setUpFormUI(){

        // Set up date spinners
        setUpDateSpinners();

        // Set up country spinner
        setUpCountrySpinner();

        // Set up text edit views
        txtNameOnTheCard = (EditText) findViewById(R.id.txtNameOnTheCard);
        txtAddressLineOne = (EditText) findViewById(R.id.txtAddressLineOne);
        txtAddressLineTwo = (EditText) findViewById(R.id.txtAddressLineTwo);
        txtCity =(EditText) findViewById(R.id.txtCity);
        txtZipCode =(EditText) findViewById(R.id.txtZipCode);

        //Set up Button
        btnNext = (Button) findViewById(R.id.btnNext);
        if (btnNext != null) {
            // The listener is a field initialized at construction, so it already exists when
            // attached here.
            btnNext.setOnClickListener(btnNextListener);
        }
    }

    /**
     * set up date spinners
     */
    private void setUpDateSpinners() {

        // Set up month spinner
        monthSpinner = (Spinner) findViewById(R.id.spinnerMonth);
        if (monthSpinner != null) {

            List<String> monthArray = new ArrayList<String>();
            monthArray.add(getString(R.string.entry_month)); // first item is month label
            // Items 1 to 12 are the month numbers, so a spinner position equals its month and
            // position 0 remains the label.
            for (int i = 1; i < 13; i++) {
                monthArray.add(String.format("%d", i));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, monthArray);
            monthSpinner.setAdapter(adapter);
            monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                    // The position is stored as is; selecting the label gives 0, which
                    // validateFormData treats as unset.
                    selectedMonth = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }

        // Set up year spinners
        yearSpinner = (Spinner) findViewById(R.id.spinnerYear);
        if (yearSpinner != null) {

            Calendar cal = Calendar.getInstance();
            int currentYear = cal.get(Calendar.YEAR);
            final List<String> yearArray = new ArrayList<String>();
            yearArray.add(getString(R.string.entry_year)); // first item is year label
            // Lists eleven years from the current one, e.g. a current year of 2025 gives 2025 to
            // 2035 after the label.
            for (int i = currentYear; i <= currentYear + 10; i++) {
                yearArray.add(String.format("%d", i));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, yearArray);
            yearSpinner.setAdapter(adapter);
            yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                    if (position == 0) {
                        selectedYear = position; // if start with the item, reset the value to "0"
                    } else {
                        // The item text is parsed back to an int, so selectedYear holds the real
                        // year, not the position.
                        selectedYear = Integer.parseInt(yearArray.get(position)); // set the year value based on the selected item
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
    }

    /**
     * Set up country spinner
     */
    private void setUpCountrySpinner() {

        countrySpinner = (Spinner) findViewById(R.id.county);
        if (countrySpinner != null) {

            // This spinner has no label row, so a spinner position indexes the countries list
            // directly.
            final List<Country> countries = MarketPlaceManager.getInstance().getCountries();
            List<String> countryName = new ArrayList<>();
            for (Country country : countries) {
                countryName.add(country.name);
            }

            //setup state spinner based on first country
            if (countries.size() > 0) {
                // Fills the state spinner for the first country so it has entries before the user
                // picks a country.
                setUpStateSpinner(countries.get(0).countryId); // setup state spinner based on first item of the countries
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, countryName);
            countrySpinner.setAdapter(adapter);
            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                    // get the country id
                    Country selectedCountryModel = countries.get(position);
                    // setup state spinner based on the selected country
                    setUpStateSpinner(selectedCountryModel.countryId);
                    // Only this listener sets selectedCountry. Picking a country also rebuilds the
                    // state spinner for that country.
                    selectedCountry = selectedCountryModel.countryId;
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
    }

    /**
     * set up state spinner
     *
     * @param countryId
     */
    private void setUpStateSpinner(final long countryId) {

        // Runs again on each country change, replacing the adapter and listener so the state list
        // matches the current country.
        stateSpinner = (Spinner) findViewById(R.id.stateOrProvince);
        if (stateSpinner != null) {

            final List<State> states = MarketPlaceManager.getInstance().getStates(countryId);
            List<String> stateName = new ArrayList<>();
            // The label sits at position 0, which shifts each state's position up by one.
            stateName.add(getString(R.string.entry_stateorprovince)); // first item is state/province label
            for (State state : states) {
                stateName.add(state.name);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, stateName);
            stateSpinner.setAdapter(adapter);
            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                    if (position == 0) {
                        selectedState = 0; // if the first item is select, reset the value to "0"
                    } else {
                        // get the state id based on position
                        selectedState = states.get(position-1).stateId;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
    }

    private boolean validateFormData(){

        // Every check runs without returning early, so all missing fields are flagged in one pass.
        // Address line two is not checked.
        boolean isAllFieldFilledIn = true;

        if (txtCardNumber == null || txtCardNumber.getText().length() == 0) {
            txtCardNumber.setError(getString(R.string.error_empty_field));
            isAllFieldFilledIn = false;
        }

        if (txtNameOnTheCard == null || txtNameOnTheCard.getText().length() == 0) {
            txtNameOnTheCard.setError(getString(R.string.error_empty_field));
            isAllFieldFilledIn = false;
        }

        if (txtAddressLineOne == null || txtAddressLineOne.getText().length() == 0) {
            txtAddressLineOne.setError(getString(R.string.error_empty_field));
            isAllFieldFilledIn = false;
        }

        if (txtCity == null || txtCity.getText().length() == 0) {
            txtCity.setError(getString(R.string.error_empty_field));
            isAllFieldFilledIn = false;
        }

        if (txtZipCode == null || txtZipCode.getText().length() == 0) {
            txtZipCode.setError(getString(R.string.error_empty_field));
            isAllFieldFilledIn = false;
        }

        // check state/province
        if (stateSpinner != null) {
            // The state check applies only when the layout has a state spinner.
            if (selectedState == 0) {
                showSpinnerSelectionError(stateSpinner);
                isAllFieldFilledIn = false;
            }
        }

        // check country
        if (selectedCountry == 0) {
            // selectedCountry stays 0 until the country listener has run once.
            showSpinnerSelectionError(countrySpinner);
            isAllFieldFilledIn = false;
        }

        // check month
        if (selectedMonth == 0) {
            showSpinnerSelectionError(monthSpinner);
            isAllFieldFilledIn = false;
        }

        // check year
        if (selectedYear == 0) {
            showSpinnerSelectionError(yearSpinner);
            isAllFieldFilledIn = false;
        }

        return isAllFieldFilledIn;
    }

    /**
     * show error
     *
     * @param selectSpinner
     */
    private void showSpinnerSelectionError(Spinner selectSpinner){
        // The error marker goes on the view the spinner currently shows, which is the TextView of
        // the selected item.
        TextView selectTextView = (TextView) selectSpinner.getSelectedView();
        if (selectTextView != null) {
            selectTextView.setError(""); // any name of the error will do
        }
    }

    /**
     * identify card type
     * @param cardNumber
     */
    private void updateCCType(final String cardNumber){
        // Reset first so a number that stops matching any pattern goes back to None.
        selectedCardType = CardType.None;

        List<String> ccTypes = new ArrayList<>();
        // Patterns are tried in this order and the first match wins. Each needs at least seven
        // digits, e.g. "4111111" matches the Visa pattern but "41111" matches none.
        ccTypes.add("^3[47][0-9]{5,}$"); // amex
        ccTypes.add("^4[0-9]{6,}$"); // visa
        ccTypes.add("^5[1-5][0-9]{5,}$"); // master card
        ccTypes.add("^6(?:011|5[0-9]{2})[0-9]{3,}$"); // discover

        for (int i = 0; i < ccTypes.size(); i++){

            if(cardNumber.matches(ccTypes.get(i))){
                // This array must stay in the same order as ccTypes, since index i selects both
                // the CardType and the switch case.
                selectedCardType = new CardType[]{CardType.Amex, CardType.Visa, CardType.MasterCard, CardType.Discover}[i];
                switch (i) {
                    case 0:
                        applyCCBtnBackground(btnAE, R.drawable.ic_ae_selected);
                        applyCCBtnBackground(btnVI, R.drawable.ic_vi_unselected);
                        applyCCBtnBackground(btnMC, R.drawable.ic_mc_unselected);
                        applyCCBtnBackground(btnDI, R.drawable.ic_di_unselected);
                        break;
                    case 1:
                        applyCCBtnBackground(btnAE, R.drawable.ic_ae_unselected);
                        applyCCBtnBackground(btnVI, R.drawable.ic_vi_selected);
                        applyCCBtnBackground(btnMC, R.drawable.ic_mc_unselected);
                        applyCCBtnBackground(btnDI, R.drawable.ic_di_unselected);
                        break;
                    case 2:
                        applyCCBtnBackground(btnAE, R.drawable.ic_ae_unselected);
                        applyCCBtnBackground(btnVI, R.drawable.ic_vi_unselected);
                        applyCCBtnBackground(btnMC, R.drawable.ic_mc_selected);
                        applyCCBtnBackground(btnDI, R.drawable.ic_di_unselected);
                        break;
                    case 3:
                        applyCCBtnBackground(btnAE, R.drawable.ic_ae_unselected);
                        applyCCBtnBackground(btnVI, R.drawable.ic_vi_unselected);
                        applyCCBtnBackground(btnMC, R.drawable.ic_mc_unselected);
                        applyCCBtnBackground(btnDI, R.drawable.ic_di_selected);
                        break;
                    default:
                        break;
                }
                break;
            } else {
                // Each failed pattern resets all four icons. A later match overwrites them in its
                // case, so with no match at all every icon ends up unselected.
                applyCCBtnBackground(btnAE, R.drawable.ic_ae_unselected);
                applyCCBtnBackground(btnVI, R.drawable.ic_vi_unselected);
                applyCCBtnBackground(btnMC, R.drawable.ic_mc_unselected);
                applyCCBtnBackground(btnDI, R.drawable.ic_di_unselected);
            }
        }
    }

    /**
     * apply background to cc button
     * @param btn
     * @param icon
     */
    private void applyCCBtnBackground(ImageView btn, int icon) {

        // setBackground exists only from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btn.setBackground(DrawableUtils.getDrawable(getResources(), icon));
        } else {
            btn.setBackgroundDrawable(getResources().getDrawable(icon));
        }
    }

    /**
     * create CreditCard object
     * @return
     */
    private CreditCard getCreditCardModel(){
        CreditCard creditCard = new CreditCard();
        // Reads the form fields directly; it is called only after validateFormData has passed.
        creditCard.setFullName(txtNameOnTheCard.getText().toString());
        creditCard.setCardType(this.selectedCardType);
        // The watcher leaves only digits and dashes, so stripping the dashes leaves digits for
        // parseLong. Sixteen digits fit in a long, whose limit has nineteen.
        creditCard.setCardNumber(Long.parseLong(txtCardNumber.getText().toString().replace("-", "")));
        creditCard.setExpMonth(this.selectedMonth);
        creditCard.setExpYear(this.selectedYear);
        creditCard.setAddressLineOne(txtAddressLineOne.getText().toString());
        creditCard.setAddressLineTwo(txtAddressLineTwo.getText().toString());
        creditCard.setCity(txtCity.getText().toString());
        creditCard.setStateId(this.selectedState);
        creditCard.setCountryId(this.selectedCountry);
        creditCard.setZipCode(txtZipCode.getText().toString());
        return creditCard;
    }

    /**************************************************
     *                 Listeners
     **************************************************/

    /**
     * Listener for btnNext
     */
    final View.OnClickListener btnNextListener = new View.OnClickListener() {
        public void onClick(final View v) {

            //validate all fields have input
            if(validateFormData()) {

                // Blocks input until one of the two callbacks below hides the bar.
                showProgressBarWithOutUserInteraction(R.id.progress_bar);

                CreditCard creditCard = getCreditCardModel();
                // The success and failure callbacks both clear the progress bar; only success
                // moves on to the next screen.
                UserManager.getInstance().addCreditCard(creditCard, new OnAddCrediCardListener() {
                    @Override
                    public void onAddCrediCardSuccess(BaseResonseModel response) {
                        hideProgressBarWithInteraction(R.id.progress_bar);
                        showNextActivity();
                    }

                    @Override
                    public void onAddCrediCardFailed(BaseResonseModel response) {
                        hideProgressBarWithInteraction(R.id.progress_bar);
                        String errorMessage = getString(R.string.error_adding_credit_card);
                        // Shows the first server message if one was returned, otherwise the
                        // generic error string.
                        if (response != null && response.errorMessages.length > 0) {
                            errorMessage = response.errorMessages[0];
                        }
                        Toast.makeText(AddCreditCardActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                });

                // Runs once addCreditCard has returned, without waiting for either callback's
                // result.
                trackCCData();
            }
        }
    };

    private void showNextActivity(){
        // Marks the user's phone as unverified before opening the phone confirmation screen.
        MarketPlaceManager.getInstance().getUser().setPhoneVerified(false);
        Intent intent = new Intent(AddCreditCardActivity.this, ConfirmPhoneNumberActivity.class);
        // NO_HISTORY keeps the confirmation screen off the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        Gson gson = new Gson();
        String selectedOfferJson = gson.toJson(offer);
        // The offer is passed on as JSON under the same key this activity read it from.
        intent.putExtra("selectedOffer", selectedOfferJson);
        startActivity(intent);
    }

    private void trackCCData() {

        // Stays empty when the card type is None.
        String ccType = "";
        switch (this.selectedCardType){
            case Visa:
                ccType = "visa";
                break;
            case MasterCard:
                ccType = "mastercard";
                break;
            case Amex:
                ccType = "amex";
                break;
            case Discover:
                ccType = "discover";
                break;
            default:
                break;
        }

        // Track page load with credit card type.
        Map<String, String> trackData = new HashMap<String, String>();
        trackData.put("eVar83", ccType);
        // Sent as a page view under the page name set in prepareForTracking, with the card type
        // string in trackData.
        AnalyticsManager.getInstance().trackPageView(this.getTrackPageName(), trackData);
    }

    private void prepareForTracking()
    {
        // This page name is reused later by trackCCData.
        this.setTrackPageName("fs payment method");
        this.setTrackPageType("fs purchase flow");
        // Reads offer.getEvent(), so offer must already be loaded, as it is at the start of
        // onCreate.
        Map<String, String> eventContextData = AnalyticsUtils.contextDataForEvent(offer.getEvent());
        this.getTrackContextDataOnLoad().putAll(eventContextData);
        this.getTrackContextDataOnLoad().put("events", "event151");
    }
}
