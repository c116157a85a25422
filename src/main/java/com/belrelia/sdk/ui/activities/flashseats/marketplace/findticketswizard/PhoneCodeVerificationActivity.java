/*
 * Checks a phone verification code the user types in before ticket purchase continues. The offer
 * arrives as JSON in the "selectedOffer" extra and is forwarded the same way to whichever screen
 * comes next. Next checks that the field is not empty, then asks TeleSignManager whether the code
 * is valid. A valid code marks the shared user as phone-verified and opens
 * PurchaseTicketsActivity. The "different phone" link returns to ConfirmPhoneNumberActivity. Both
 * exits finish this activity and start the next one with no history.
 */
package com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrelia.sdk.core.analytics.AnalyticsUtils;
import com.belrelia.sdk.core.enums.flashseats.PhoneVerificationType;
import com.belrelia.sdk.core.managers.flashseats.TeleSignManager;
import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.flashseats.Event;
import com.belrelia.sdk.core.models.flashseats.Offer;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.FlashSeatsActivity;
import com.belrelia.sdk.ui.fragments.EventDetailsFragment;
import com.google.gson.Gson;

public class PhoneCodeVerificationActivity extends FlashSeatsActivity {

    private EditText txtVerificationCode;
    /**
     * Chosen in onCreate from an intent extra; it decides which banner text is shown.
     */
    private PhoneVerificationType selectedVerificationType;
    private Offer offer;

    final View.OnClickListener btnNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(validateFormData()) {
                String verificationCode = txtVerificationCode.getText().toString();

                // The text is parsed as an int; validateFormData has only checked that it is not
                // empty.
                if(TeleSignManager.getInstance().isValidCode(Integer.parseInt(verificationCode)))
                    showPurchaseTicketsActivity();
                else
                    Toast.makeText(PhoneCodeVerificationActivity.this, getString(R.string.err_invalid_error_code), Toast.LENGTH_LONG).show();
            }
        }
    };

    final View.OnClickListener txtUserDifferentPhoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PhoneCodeVerificationActivity.this, ConfirmPhoneNumberActivity.class);
            intent.putExtra("selectedOffer", new Gson().toJson(offer));
            // NO_HISTORY keeps the started screen off the back stack once the user leaves it, and
            // finish removes this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_code_verification);

        this.offer = new Gson().fromJson(getIntent().getStringExtra("selectedOffer"), Offer.class);
        // The extra is read with default 0 and shifted by one before lookup, so a missing extra
        // gives getValue(1).
        this.selectedVerificationType = PhoneVerificationType.getValue(getIntent().getIntExtra("phoneCodeVerificationType", 0) + 1);

        setUpTopBannerText();

        Event event = offer.getEvent();
        EventDetailsFragment eventDetailsFragment = (EventDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.event_details_fragment);
        if(eventDetailsFragment != null) {
            eventDetailsFragment.setEventData(event.getName(), event.getVenueName(), event.getLocalStartDateTime(), event.getTimeZoneAbbr(), false);
        }

        this.txtVerificationCode = (EditText) findViewById(R.id.txtVerificationCode);

        Button btnNext = (Button) findViewById(R.id.btnNext);
        if(btnNext != null)
            btnNext.setOnClickListener(this.btnNextClickListener);

        TextView txtUserDifferentPhone = (TextView) findViewById(R.id.txtUserDifferentPhone);
        if(txtUserDifferentPhone != null)
            txtUserDifferentPhone.setOnClickListener(this.txtUserDifferentPhoneListener);

        prepareForTracking();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fsmy_events, menu);
        return true;
    }


    private void setUpTopBannerText() {
        TextView txtTopBanner = (TextView) findViewById(R.id.txtTopBanner);

        if(txtTopBanner != null){
            // Any verification type other than these two cases leaves the banner blank.
            String bannerText = "";

            switch (this.selectedVerificationType) {
                case TextMessage:
                    bannerText = getResources().getString(R.string.txt_banner_sms);
                    break;
                case VoiceCall:
                    bannerText = getResources().getString(R.string.txt_banner_voice_call);
                    break;
            }

            txtTopBanner.setText(bannerText);
        }
    }


    /**
     * Checks only that the field is non-empty and shows an error on the field when it is.
     */
    private boolean validateFormData() {
        boolean isValid = true;

        if(this.txtVerificationCode.getText().toString().length() == 0) {
            this.txtVerificationCode.setError(getString(R.string.error_phone_number));
            isValid = false;
        }

        return isValid;
    }

    private void showPurchaseTicketsActivity() {
        // Sets the verified flag on the shared user before leaving, so later screens see it.
        UserManager.getInstance().getUser().setPhoneVerified(true);

        Intent intent = new Intent(this, PurchaseTicketsActivity.class);
        intent.putExtra("selectedOffer", new Gson().toJson(this.offer));
        // Tells the purchase screen to show its phone-verification banner.
        intent.putExtra("showPhoneNumberVerificationBanner", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }

    /**
     * Sets the page name and type, the event's context data and this screen's event value for the
     * on-load tracking call.
     */
    private void prepareForTracking() {
        setTrackPageName("fs phone verify");
        setTrackPageType("fs purchase flow");
        this.getTrackContextDataOnLoad().putAll(AnalyticsUtils.contextDataForEvent(this.offer.getEvent()));
        this.getTrackContextDataOnLoad().put("events", "event152");
    }
}
