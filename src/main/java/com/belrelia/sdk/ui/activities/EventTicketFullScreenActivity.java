package com.belrelia.sdk.ui.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelia.sdk.core.models.Ticket;
import com.belrelia.sdk.ui.R;

/**
 * One ticket's barcode, full screen, for the gate scanner.
 */
public class EventTicketFullScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTrackPageName("event ticket full screen page");
        setContentView(R.layout.activity_event_ticket_full_screen);
        Ticket ticket = (Ticket) getIntent().getSerializableExtra("ticket");
        Bitmap image = ticket.getTicketImage();
        if (image != null) ((ImageView) findViewById(R.id.barcodeImage)).setImageBitmap(image);
        ((TextView) findViewById(R.id.section)).setText(ticket.getSeatSection());
        ((TextView) findViewById(R.id.row)).setText(ticket.getSeatRow());
        ((TextView) findViewById(R.id.seat)).setText(ticket.getSeatNumber());
    }
}
