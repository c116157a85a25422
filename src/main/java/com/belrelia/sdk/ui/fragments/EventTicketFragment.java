package com.belrelia.sdk.ui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelia.sdk.core.enums.BarcodeStatus;
import com.belrelia.sdk.core.models.Order;
import com.belrelia.sdk.core.models.Ticket;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.EventTicketsActivity;

/**
 * One AXS ticket of an order: its mobile barcode and seat, and for a ticket shared with someone
 * else, who has it and a button to revoke the share.
 */
public class EventTicketFragment extends Fragment {

    private static final String TICKET = "ticket";
    private static final String POSITION = "position";
    private static final String ORDER = "order";

    public static Fragment create(Ticket ticket, int position, Order order) {
        EventTicketFragment fragment = new EventTicketFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(TICKET, ticket);
        arguments.putInt(POSITION, position);
        arguments.putSerializable(ORDER, order);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_ticket, container, false);
        final Ticket ticket = (Ticket) getArguments().getSerializable(TICKET);
        ImageView barcode = (ImageView) view.findViewById(R.id.barcodeImage);
        Bitmap image = ticket.getTicketImage();
        if (image != null) barcode.setImageBitmap(image);
        ((TextView) view.findViewById(R.id.section)).setText(ticket.getSeatSection());
        ((TextView) view.findViewById(R.id.row)).setText(ticket.getSeatRow());
        ((TextView) view.findViewById(R.id.seat)).setText(ticket.getSeatNumber());
        TextView status = (TextView) view.findViewById(R.id.status);
        Button revoke = (Button) view.findViewById(R.id.btnRevoke);
        boolean forwarded = ticket.getBarcodeStatusId() == BarcodeStatus.Forwarded.ordinal();
        status.setText(forwarded ? getString(R.string.note_ticket_sent_to, ticket.getBarcodeForwardedFirstName(),
                ticket.getBarcodeForwardedLastName(), ticket.getBarcodeForwardedEmail()) : ticket.getBarcodeStatus());
        revoke.setVisibility(forwarded ? View.VISIBLE : View.GONE);
        revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EventTicketsActivity) getActivity()).revokeTicket(ticket);
            }
        });
        return view;
    }
}
