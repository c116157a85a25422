package com.belrelia.sdk.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrelia.sdk.core.utils.DateUtils;
import com.belrelia.sdk.ui.R;

import java.util.Date;

/**
 * The event a Flash Seats screen is about: name, venue, local date and time, and whether the
 * tickets shown were received from someone.
 */
public class EventDetailsFragment extends Fragment {

    private TextView eventName;
    private TextView eventVenue;
    private TextView eventDate;
    private TextView transferReceived;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_details, container, false);
        eventName = (TextView) view.findViewById(R.id.event_name);
        eventVenue = (TextView) view.findViewById(R.id.event_venue);
        eventDate = (TextView) view.findViewById(R.id.event_date);
        transferReceived = (TextView) view.findViewById(R.id.event_transfer_received);
        return view;
    }

    public void setEventData(String name, String venueName, Date localStartDateTime, String timeZoneAbbr, boolean isTransferReceived) {
        eventName.setText(name);
        eventVenue.setText(venueName);
        String date = localStartDateTime == null ? ""
                : DateUtils.dateFormat("EEE, MMM d, yyyy h:mm a").format(localStartDateTime);
        eventDate.setText(timeZoneAbbr == null ? date : date + " " + timeZoneAbbr);
        transferReceived.setVisibility(isTransferReceived ? View.VISIBLE : View.GONE);
    }
}
