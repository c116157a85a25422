/*
 * Lets the user pick tickets from the first product of an order and forward them to one recipient,
 * given by name and email. onCreate reads the order from the intent extra "selectedOrder", then
 * fills a RecyclerView with that product's tickets through a TicketSharingAdapter. The recipient
 * fields can be typed or filled from a contact chosen in the system picker, whose result arrives
 * in onActivityResult. The share button runs the checks in a fixed order and shows the first
 * failing message in a dialog. If every check passes, it sends one shareTicket request per
 * selected ticket and records the forward on each success.
 */
package com.belrelia.sdk.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.belrelia.sdk.core.Callback;
import com.belrelia.sdk.core.analytics.AnalyticsManager;
import com.belrelia.sdk.core.enums.BarcodeStatus;
import com.belrelia.sdk.core.managers.CacheManager;
import com.belrelia.sdk.core.models.Order;
import com.belrelia.sdk.core.models.Product;
import com.belrelia.sdk.core.models.Ticket;
import com.belrelia.sdk.core.ticket_api.TicketAPI;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.adapters.TicketSharingAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class TicketSharingActivity extends BaseActivity {


    /**
     * Request code that links the contact picker started from the address-book button to its
     * branch in onActivityResult.
     */
    private final int PICK = 1;

    /**
     * Set once in onCreate; getProduct and getTicketAPI both read it, so the list and share paths
     * need it to be non-null.
     */
    private Order selectedOrder;

    /**
     * Replaced on every setUpTicketList call; the share button always reads the selection of the
     * current adapter.
     */
    private TicketSharingAdapter ticketSharingAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTrackPageName("share tickets page");
        setContentView(R.layout.activity_ticket_sharing);

        // The order must arrive as a Serializable extra under this key, because setting up the
        // ticket list right below already dereferences it.
        selectedOrder = (Order) getIntent().getSerializableExtra("selectedOrder");

        setUpTicketList();
        setUpButtonListeners();
    }

    private void setUpTicketList() {
        // The layout has to give the RecyclerView the platform id android.R.id.list.
        RecyclerView ticketsListView = ((RecyclerView) findViewById(android.R.id.list));
        // The raw cast expects getTickets to return an ArrayList; any other List type throws
        // ClassCastException here.
        ArrayList<Ticket> tickets = ((ArrayList) getProduct().getTickets());
        // A new adapter is built on each call, so calling this again after a share redraws the
        // list from the tickets' current state.
        ticketSharingAdapter = new TicketSharingAdapter(this, tickets);
        ticketsListView.setAdapter(ticketSharingAdapter);
        RecyclerView.LayoutManager mLayoutManager =  new LinearLayoutManager(this);
        ticketsListView.setLayoutManager(mLayoutManager);
    }

    private void setUpButtonListeners() {
        ((FloatingActionButton) findViewById(R.id.share_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTickets(ticketSharingAdapter.getSelectedTickets());
            }
        });
        ((ImageButton) findViewById(R.id.addressbook)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on the contacts URI hands back the chosen contact's URI as the
                // result intent's data.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, PICK);
            }
        });
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only PICK is handled; any other request code gets nothing beyond the super call.
        switch (reqCode) {
            case (PICK):
                // A cancelled pick leaves both fields as they were.
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // A null projection returns every column of the contact row, so both the
                    // display name and _ID can be read from it.
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        // getColumnIndexOrThrow throws IllegalArgumentException if the row has no
                        // such column.
                        String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        // An empty display name keeps whatever the user already typed.
                        if (name != null && name.length() > 0) {
                            ((EditText) findViewById(R.id.recipient_name)).setText(name);
                        }

                        // The contact's _ID is the key for the second query, which runs on the
                        // email data table.
                        String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                        // Selects email rows whose CONTACT_ID equals the picked contact; only the
                        // first row is read, so a contact with several addresses fills in
                        // whichever comes back first.
                        Cursor email = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                        if (email.moveToFirst()) {
                            String strEmail = email.getString(email.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA));
                            if (strEmail != null && strEmail.length() > 0) {
                                ((EditText) findViewById(R.id.recipient_email)).setText(strEmail);
                            }
                        }
                    }
                }
                break;
        }
    }

    private void shareTickets(final ArrayList<Ticket> tickets) {
        // Tracked before validation, so rejected attempts are counted too.
        AnalyticsManager.getInstance().trackAction("share tickets page", "tapped", "ticket_share");

        // An empty message means every check passed; each branch below sets only the first failing
        // reason.
        String message = "";
        // Order of checks: selection, name present, email valid, first-name length, last-name
        // length. For example, name "Ann" with email "x" gives the email message, because the name
        // checks before it pass.
        if (tickets.size() == 0) {
            message = getResources().getString(R.string.dialog_selected_tickets_message);
        } else if (!isValidName()) {
            message = getResources().getString(R.string.dialog_invalid_details_name);
        } else if (!isValidEmail()) {
            message = getResources().getString(R.string.dialog_invalid_details_email);
        } else if(!isValidNameLength(getFirstName())) {
            message = getResources().getString(R.string.dialog_invalid_details_firstname_length);
        } else if(!isValidNameLength(getLastName())) {
            message = getResources().getString(R.string.dialog_invalid_details_lastname_length);
        }
        if (message.length() > 0) {
            new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.title_ok), new DialogInterface.OnClickListener() {
                        // Left empty because the dialog dismisses itself when the button is
                        // tapped.
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .setIcon(R.drawable.axs_default)
                    .show();
        } else if (!isNetworkAvailable()) {
            // Connectivity is checked only after all fields are valid.
            handleOfflineScenario();
        } else {
            showProgressDialogWithTitle("Sharing Tickets...");
            // Read once into finals, so every callback records the same recipient even after
            // clearFields empties the inputs.
            final String firstName = getFirstName();
            final String lastName = getLastName();
            final String email = getEmail();
            // One request per ticket. Each reply, success or failure, calls hideProgressDialog on
            // its own, and each success also calls setUpTicketList, so with several tickets these
            // run once per reply.
            for (final Ticket ticket : tickets) {
                TicketAPI ticketAPI = getTicketAPI(ticket);
                ticketAPI.shareTicket(email, firstName, lastName, new Callback() {
                    @Override
                    public void onSuccess(Object obj) {
                        // Save forwarded barcode information
                        ticket.setBarcodeForwardedFirstName(firstName);
                        // These values come from the captured finals, not from the fields, which
                        // clearFields may already have emptied.
                        ticket.setBarcodeForwardedLastName(lastName);
                        ticket.setBarcodeForwardedEmail(email);

                        // Update cache
                        CacheManager cacheManager = CacheManager.getInstance();
                        // Marks the ticket's barcode as Forwarded in the shared cache, so other
                        // screens reading the cache see the new status.
                        cacheManager.setTicketBarcodeStatus(ticket, BarcodeStatus.Forwarded);

                        // Rebuilds the adapter so the list reflects the updated ticket.
                        setUpTicketList();
                        hideProgressDialog();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        hideProgressDialog();
                        showSnackbar(e.getLocalizedMessage(), Snackbar.LENGTH_LONG);
                    }
                });
                // Runs as soon as each request is issued, not when its reply comes; the captured
                // finals keep the requests themselves unaffected.
                clearFields();
            }
        }
    }

    private TicketAPI getTicketAPI(Ticket ticket) {
        // Combines the code of the order's first product, the ticket's item number, name and
        // fulfillment id, and the order's number and ticketing system.
        return new TicketAPI(getProduct().getProductCode(), ticket.getItemNumber(), ticket.getName(), ticket.getFulfillmentId(), selectedOrder.getOrderNumber(), selectedOrder.getTicketingSystem());
    }

    private Product getProduct() {
        // Always the first product; an order with no products throws IndexOutOfBoundsException.
        return selectedOrder.getProducts().get(0);
    }

    private String getEmail() {
        // Trimmed first; input that fails the platform EMAIL_ADDRESS pattern returns "", which is
        // the value isValidEmail treats as invalid.
        String strEmail = ((EditText) findViewById(R.id.recipient_email)).getText().toString().trim();
        if (strEmail.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(strEmail).matches()) {
            return strEmail;
        } else {
            return "";
        }
    }

    private String getFirstName() {
        // Split on single spaces: "Mary Ann Lee" gives "Mary", and an empty field gives [""], so
        // "". An all-space field such as "   " splits to an empty array, which is the case the
        // else branch covers.
        String[] data = ((EditText) findViewById(R.id.recipient_name)).getText().toString().split(" ");
        if (data.length > 0) {
            return data[0];
        } else {
            return "";
        }
    }

    private String getLastName() {
        String[] data = ((EditText) findViewById(R.id.recipient_name)).getText().toString().split(" ");
        if (data.length > 1) {
            // Everything after the first word, joined with spaces: "Mary Ann Lee" gives "Ann Lee".
            // A single word such as "Cher" gives "", which still passes isValidNameLength, so a
            // last name is optional.
            return TextUtils.join(" ", Arrays.asList(data).subList(1, data.length));
        } else {
            return "";
        }
    }

    private boolean isValidEmail() {
        String strEmail = getEmail();
        // Relies on getEmail returning "" for anything that does not match the pattern.
        return strEmail.length() > 0;
    }

    private boolean isValidName() {
        return getFirstName().length() > 0;
    }

    private boolean isValidNameLength(String name) {
        // Inclusive limit: a 20-character name passes and 21 fails. It is applied separately to
        // the first word and to the joined rest.
        return name.length() <= 20;
    }

    private void clearFields(){
        ((EditText) findViewById(R.id.recipient_name)).setText("");
        ((EditText) findViewById(R.id.recipient_email)).setText("");
    }
}
