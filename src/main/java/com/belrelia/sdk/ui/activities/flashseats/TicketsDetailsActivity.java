/*
 * Shows an order's mobile ID barcode with seat details and actions for transfer, sale, brightness,
 * info and gate location. onCreate looks the order up in UserManager by the id from the intent. It
 * starts a background barcode load and a once-a-second timer thread that reloads the barcode every
 * minute, then builds the seat summary. setupEventDetails must run before setUpMenuActions,
 * because it sets gateInfo, which decides whether the location button appears. The brightness
 * toggle switches the window between full brightness and the system level read at the end of
 * onCreate.
 */
package com.belrelia.sdk.ui.activities.flashseats;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.analytics.AnalyticsUtils;
import com.belrelia.sdk.core.enums.flashseats.TicketState;
import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.flashseats.Event;
import com.belrelia.sdk.core.models.flashseats.Order;
import com.belrelia.sdk.core.models.flashseats.Ticket;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.TicketSellActivity;
import com.belrelia.sdk.ui.fragments.EventDetailsFragment;

public class TicketsDetailsActivity extends FlashSeatsActivity {
    private ImageView barcodeImage;
    private TextView barcodeTimer;
    private LinearLayout seatsContainer;
    private RelativeLayout quantityContainer;
    private TextView quantity;
    private TextView section;
    private TextView row;
    private TextView seat;
    /**
     * Looked up once in onCreate and read by the seat summary, the navigation helpers and
     * analytics.
     */
    private Order order;
    private CountDownTimer barcodeCountDownTimer;
    /**
     * Taken from the first available ticket with non-empty external seat info. It stays null when
     * there is none.
     */
    private String gateInfo;

    /**
     * The level restored when the toggle turns full brightness off.
     */
    float currentBrightnessValue = 0.0f;
    /**
     * True while the window is forced to full brightness.
     */
    boolean isScreenBrightnessToggled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_seats_tickets_details);
        // A missing extra yields 0. getOrder must return an order for this id, since
        // setupEventDetails and prepareForTracking read it directly.
        Long projectionId = getIntent().getLongExtra("selectedOrder", 0);
        order = UserManager.getInstance().getOrder(projectionId);

        barcodeImage = (ImageView) findViewById(R.id.barcodeImage);
        barcodeTimer = (TextView) findViewById(R.id.barcodeTimer);

        quantityContainer = (RelativeLayout) findViewById(R.id.quantity_Container);
        quantity = (TextView) findViewById(R.id.quantity);
        section = (TextView) findViewById(R.id.section);
        row = (TextView) findViewById(R.id.row);
        seat = (TextView) findViewById(R.id.seats);
        seatsContainer = (LinearLayout) findViewById(R.id.seatsContainer);

        // The barcode methods write to the views bound above, so these calls must come after the
        // findViewById lookups.
        loadBarcodeImage();
        setupBarcodeTimer();

        TextView userEmail = (TextView) findViewById(R.id.user_email);
        if (userEmail != null) {
            userEmail.setText(UserManager.getInstance().getUser().getEmail());
        }

        Button transferBtn = (Button) findViewById(R.id.btnTransfer);
        if (transferBtn != null) {
            transferBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoShareTicketsActivity();
                }
            });
        }

        Button sellBtn = (Button) findViewById(R.id.btnSell);
        if (sellBtn != null) {
            // With the marketplace disabled in Settings, the sell button is hidden instead of
            // being wired.
            if (Settings.getInstance().getEnableFlashSeatsMarketPlace()) {
                sellBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoSellTicketsActivity();
                    }
                });
            } else {
                sellBtn.setVisibility(View.GONE);
            }
        }

        // Event details fill in gateInfo, which the menu actions rely on
        setupEventDetails();

        setUpMenuActions();

        try {
            // Records the system brightness so the toggle can restore it, on the window field's 0–1
            // scale (the system value is 0–255); it stays 0 if the setting is missing.
            currentBrightnessValue = android.provider.Settings.System.getFloat(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS) / 255f;
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        prepareForTracking();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tickets_page, menu);
        return true;
    }

    /**
     * Summarises the available tickets into section, row and seat text in one pass. The previous
     * section and row carry over between iterations, and after the loop they hold the last
     * ticket's values, which are shown when no difference was found.
     */
    private void setupEventDetails() {
        Event event = order.getEvent();

        EventDetailsFragment eventDetailsFragment = (EventDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.event_details_fragment);

        if (eventDetailsFragment != null) {
            eventDetailsFragment.setEventData(event.getName(), event.getVenueName(), event.getLocalStartDateTime(), event.getTimeZoneAbbr(), false);
        }

        // The count decides between the seat view (two tickets or fewer) and the quantity view
        // (more than two).
        int totalTickets = order.getTickets(TicketState.Available).size();
        String seatsBundleTemp = "";
        Boolean multipleSections = false;
        Boolean multipleRows = false;
        String previousSection = "";
        String previousRow = "";

        for (Ticket t: order.getTickets(TicketState.Available)) {

            // String.valueOf turns a null section or row into the text null rather than throwing.
            String s = String.valueOf(t.getSection());
            String r = String.valueOf(t.getRow());
            // An empty previous value marks the first ticket, so comparisons start from the second
            // ticket. A ticket whose section or row is itself empty also skips the comparison for
            // the ticket after it.
            if ((!previousSection.isEmpty()) && (!previousSection.equals(s))) {
                multipleSections = true;
            }

            if ((!previousRow.isEmpty()) && (!previousRow.equals(r))) {
                multipleRows = true;
            }

            // Seats are listed only for one or two tickets, e.g. seats 7 and 8 give "7,8", and
            // with two tickets the header switches to the shared-seats title. With more than two,
            // the seat text stays empty.
            if (totalTickets <= 2) {
                if (seatsBundleTemp.length() == 0) {
                    seatsBundleTemp = String.valueOf(t.getSeat());
                } else {
                    seatsBundleTemp = seatsBundleTemp + "," + t.getSeat();
                }
                if (totalTickets > 1) {
                    TextView title = (TextView)findViewById(R.id.seats_header);
                    if (title != null) {
                        title.setText(getResources().getString(R.string.title_ticket_sharing_seats));
                    }
                }
            }

            // Only the first non-empty value is kept; later tickets cannot replace it.
            if ((gateInfo == null) && (t.getExternalSeatInfo()!= null) && (!t.getExternalSeatInfo().equals(""))) {
                gateInfo = t.getExternalSeatInfo();
            }

            previousSection = s;
            previousRow = r;
        }

        // The text size drops from 25 to 20 when the label shows a word instead of a single value.
        if (multipleSections) {
            section.setText(R.string.split_sections);
            section.setTextSize(20);
        } else {
            section.setText(previousSection);
            section.setTextSize(25);
        }

        if (multipleRows) {
            row.setText(R.string.multiple);
            row.setTextSize(20);
        } else {
            row.setText(previousRow);
            row.setTextSize(25);
        }

        seat.setText(seatsBundleTemp);

        // With more than two tickets, the seats block is hidden and tapping the quantity opens
        // TicketListActivity. With no available tickets, the section, row and seat show empty text
        // and the seats block stays visible.
        if (totalTickets > 2) {
            quantityContainer.setVisibility(View.VISIBLE);
            seatsContainer.setVisibility(View.GONE);

            quantityContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoTicketListActivity();
                }
            });
            quantity.setText(Integer.toString(totalTickets));
        } else {
            seatsContainer.setVisibility(View.VISIBLE);
            quantityContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Each menu view is optional in the layout and wired only if found. The location button is
     * also made visible only when gateInfo was found.
     */
    private void setUpMenuActions() {
        ImageView brightnessToggle = (ImageView) findViewById(R.id.btnBrightnessToggle);
        if (brightnessToggle != null) {
            brightnessToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleBrightnessLevel();
                }
            });
        }

        ImageView infoButton = (ImageView) findViewById(R.id.btnInfo);
        if (infoButton != null) {
            final TicketsDetailsActivity ticketsDetailsActivity = this;
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The info note is HTML from resources, so it is rendered into a TextView
                    // passed as the dialog's custom view rather than as a plain message.
                    TextView msg = new TextView(ticketsDetailsActivity);
                    msg.setText(Html.fromHtml(getResources().getString(R.string.note_Info)));
                    msg.setPadding(30,30,30,30);

                    AlertDialog.Builder infoDialog = new AlertDialog.Builder(TicketsDetailsActivity.this);
                    infoDialog.setTitle("");
                    infoDialog.setCancelable(false);
                    infoDialog.setView(msg);
                    infoDialog.setPositiveButton(getResources().getString(com.belrelia.sdk.ui.R.string.title_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) { }
                    });
                    infoDialog.show();
                }
            });
        }

        // Depends on gateInfo from setupEventDetails. When it is null, the location button keeps
        // its layout visibility and gets no listener.
        if (gateInfo != null) {
            ImageView locationButton = (ImageView) findViewById(R.id.btnLocation);
            if (locationButton != null) {
                locationButton.setVisibility(View.VISIBLE);
                locationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder gateDialog = new AlertDialog.Builder(TicketsDetailsActivity.this);
                        gateDialog.setTitle("");
                        gateDialog.setCancelable(false);
                        gateDialog.setMessage(gateInfo);
                        gateDialog.setPositiveButton(getResources().getString(com.belrelia.sdk.ui.R.string.title_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) { }
                        });
                        gateDialog.show();
                    }
                });
            }
        }
    }

    /**
     * Fetches the barcode bitmap at size 400 on a new thread, off the UI thread, and posts it to
     * the ImageView on the UI thread. Any failure is only printed, leaving the previous image in
     * place. Each call starts its own thread.
     */
    void loadBarcodeImage() {
        new Thread(new Runnable(){
            public void run(){
                try {
                    final Bitmap bcBitmap = UserManager.getInstance().getMobileIdImage(400);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            barcodeImage.setImageBitmap(bcBitmap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Alternates between setting the window to 1.0 and restoring currentBrightnessValue. It
     * changes only this window's layout brightness, not the system setting.
     */
    void toggleBrightnessLevel() {
        float targetBrightness;
        if (isScreenBrightnessToggled) {
            targetBrightness = currentBrightnessValue;
            isScreenBrightnessToggled = false;
        } else {
            targetBrightness = 1.0f;
            isScreenBrightnessToggled = true;
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = targetBrightness;
        getWindow().setAttributes(lp);
    }

    private void setupBarcodeTimer() {
        // The loop ticks once a second and reloads the barcode every 60 ticks, until the activity
        // is destroyed.
        Thread t = new Thread() {

            // Decremented before each display, so the first text shows 59. On the 60th pass, about
            // 59 seconds after start, it reaches 0, is reset to 60 and triggers a reload.
            int ticks = 60;

            @Override
            public void run() {
                try {
                    // The loop checks isDestroyed at most once a second, so the thread can outlive
                    // the activity by up to one sleep.
                    while (!isInterrupted() && !isDestroyed()) {
                        ticks--;

                        if (ticks <= 0) {
                            ticks = 60;
                            loadBarcodeImage();
                        }
                        // The posted runnable reads ticks when it runs on the UI thread, not when
                        // it is posted, so it shows whatever value the field holds at that moment.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                barcodeTimer.setText(String.format("Mobile Id will refresh in %s seconds", ticks));
                            }
                        });

                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                }
            }
        };

        t.start();
    }

    /**
     * The navigation helpers pass the order id under the same selectedOrder key name this screen
     * reads its own id from.
     */
    private void gotoTicketListActivity() {
        Intent intent = new Intent(this, TicketListActivity.class);
        intent.putExtra("selectedOrder", order.getOrderId());
        startActivity(intent);
    }

    private void gotoShareTicketsActivity() {
        Intent intent = new Intent(this, ShareTicketsActivity.class);
        intent.putExtra("selectedOrder", order.getOrderId());
        startActivity(intent);
    }

    private void gotoSellTicketsActivity() {
        Intent intent = new Intent(this, TicketSellActivity.class);
        intent.putExtra("selectedOrder", order.getOrderId());
        startActivity(intent);
    }

    /**
     * Only page names and event context data are tracked here, with no ticket ids.
     */
    private void prepareForTracking() {
        setTrackPageName("fs mobile id");
        setTrackPageType("fs scan");
        getTrackContextDataOnLoad().putAll(AnalyticsUtils.contextDataForEvent(order.getEvent()));
    }
}
