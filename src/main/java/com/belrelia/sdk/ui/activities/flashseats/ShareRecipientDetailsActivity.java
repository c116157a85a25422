/*
 * Second step of the ticket-share flow, opened from ShareTicketsActivity when the order has more
 * than two available tickets. It reads the order id and the chosen ticket ids from the launching
 * intent and shows the event details. It keeps Next disabled until the recipient form reports that
 * it is valid. On Next it passes the order id, the ticket ids and the recipient's names, email and
 * message on to ShareTicketsConfirmationActivity. onCreate has to load the order before
 * prepareForTracking runs, because the tracking data is built from the order's event.
 */
package com.belrelia.sdk.ui.activities.flashseats;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrelia.sdk.core.analytics.AnalyticsUtils;
import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.flashseats.Event;
import com.belrelia.sdk.core.models.flashseats.Order;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.UIConstants;
import com.belrelia.sdk.ui.fragments.EventDetailsFragment;
import com.belrelia.sdk.ui.fragments.ShareRecipientDetailsFragment;
import com.belrelia.sdk.ui.listeners.OnFormFieldChangeListener;
import com.belrelia.sdk.ui.utilities.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareRecipientDetailsActivity extends FlashSeatsActivity {

    private ShareRecipientDetailsFragment shareRecipientDetailsFragment;
    private Order order;
    private List<Long> selectedTicketIds;
    /**
     * Starts false, so Next stays inert until the form's change listener reports a valid state.
     */
    private boolean isFormValid = false;

    private Button btnNext;
    /**
     * This listener is attached only while the form is valid. validateTicketAndUserData sets it or
     * removes it.
     */
    private View.OnClickListener btnNextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gotoShareConfirmationActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_seats_share_details);

        btnNext = (Button)findViewById(R.id.btnNext);
        if(btnNext != null) {
            // Dims the text to show a disabled button. No click listener is attached yet, so taps
            // do nothing.
            btnNext.setTextColor(ColorUtils.setColorAlpha(getResources(), R.color.axsSdkSecondaryColor, UIConstants.ButtonSettings.BUTTON_DISABLED_ALPHA));
        }

        // Defaults to 0 when the extra is missing. The caller must pass an id that UserManager
        // knows, because the returned order is dereferenced on the next line.
        long orderId = getIntent().getLongExtra("selectedOrder", 0);
        order = UserManager.getInstance().getOrder(orderId);
        Event event = order.getEvent();

        EventDetailsFragment fragment = (EventDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.event_details_fragment);

        if(fragment != null) {
            fragment.setEventData(event.getName(), event.getVenueName(), event.getLocalStartDateTime(), event.getTimeZoneAbbr(), false);

        }

        // This is the list that ShareTicketsActivity wrote. It is passed on unchanged to the
        // confirmation screen.
        selectedTicketIds = (List<Long>)getIntent().getSerializableExtra(UIConstants.ticket.SELECTED_TICKET_IDS);

        shareRecipientDetailsFragment = (ShareRecipientDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.share_form_fragment);

        // The form fragment must be in the layout. Each field change stores the new validity and
        // re-evaluates the button.
        shareRecipientDetailsFragment.setOnChangeListener(new OnFormFieldChangeListener() {
            @Override
            public void onFieldChange(boolean valid) {
                isFormValid = valid;
                validateTicketAndUserData();
            }
        });

        TextView shareStepTwoLabel = (TextView) findViewById(R.id.lbl_share_step_two);
        if (shareStepTwoLabel != null) {
            shareStepTwoLabel.setText(Html.fromHtml(getResources().getString(R.string.share_step_two)));
        }

        prepareForTracking();
    }

    private void gotoShareConfirmationActivity() {
        Intent intent = new Intent(ShareRecipientDetailsActivity.this, ShareTicketsConfirmationActivity.class);
        intent.putExtra("selectedOrder", order.getOrderId());
        // The cast to ArrayList selects the Serializable overload of putExtra, so the list read in
        // onCreate must be an ArrayList.
        intent.putExtra(UIConstants.ticket.SELECTED_TICKET_IDS, (ArrayList<Long>) selectedTicketIds);

        intent.putExtra(UIConstants.UserDetails.FIRST_NAME, shareRecipientDetailsFragment.getFirstName());
        intent.putExtra(UIConstants.UserDetails.LAST_NAME, shareRecipientDetailsFragment.getLastName());
        intent.putExtra(UIConstants.UserDetails.EMAIL_ADDRESS, shareRecipientDetailsFragment.getEmail());
        intent.putExtra(UIConstants.UserDetails.ADDITIONAL_INFO, shareRecipientDetailsFragment.getMessage());

        startActivity(intent);
    }

    private void validateTicketAndUserData() {
        // Colour and listener change together, so the button looks enabled only when it actually
        // responds.
        if (isFormValid) {
            btnNext.setTextColor(ColorUtils.getColor(getResources(), R.color.axsSdkSecondaryTextColor));
            btnNext.setOnClickListener(btnNextOnClickListener);
        } else {
            btnNext.setTextColor(ColorUtils.setColorAlpha(getResources(), R.color.axsSdkSecondaryColor, UIConstants.ButtonSettings.BUTTON_DISABLED_ALPHA));
            btnNext.setOnClickListener(null);
        }

    }

    private void prepareForTracking() {
        //set pageviews data
        setTrackPageName("fs transfer options");
        setTrackPageType("fs transfer flow");

        // Reads the order set in onCreate, which is why onCreate calls this last.
        getTrackContextDataOnLoad().putAll(AnalyticsUtils.contextDataForEvent(order.getEvent()));
        getTrackContextDataOnLoad().put("events", "event160");
        getTrackContextDataOnLoad().put("eVar34", "Transfer");
    }

}
