/*
 * Offers three choices for a stored venue and seat: keep the saved seat, pick another seat, or
 * change venue. When started with neither a venue nor an event and a positive settingsId, it first
 * shows a placeholder layout and fetches that venue. It then saves the venue with
 * AppUtils.saveVenue and only afterwards builds the real layout; otherwise it builds the layout at
 * once. Both seat buttons read from AppUtils.loadVenue off the main thread before launching the
 * next screen. The change-seat path waits for request code 200, and onActivityResult passes the
 * returned seat and counter, with the venue from AppUtils.loadVenue, to DummyGetItemsActivity.
 */
package com.valtetro.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtetro.android.adapters.LoadingDialog;
import com.valtetro.android.card.DialogUtils;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Event;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.ApiClient;
import com.valtetro.android.rest.ErrorMessageCallback;

import retrofit.client.Response;

public class StoredVenueVendorSeatActivity extends BaseActivity {

    /**
     * Taken from the "seat_info" extra; setUpLayout reads its level, section, row and seat names,
     * so the launching intent is expected to carry it.
     */
    private SeatInfo seatInfo = null;
    Venue venue = null;
    Event event = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A placeholder shown while loadVenue runs; setUpLayout replaces it with the real layout.
        setContentView(R.layout.empty_layout);
        this.venue = (Venue) getIntent().getParcelableExtra("stadium");
        this.event = (Event) getIntent().getParcelableExtra("event");

        seatInfo = getIntent().getParcelableExtra("seat_info");

        // With no "stadium" or "event" extra and settingsId 42, the venue is fetched first. With
        // settingsId 0, the layout is built at once with both venue and event null.
        if(venue ==null && event ==null && SessionManager.getInstance(StoredVenueVendorSeatActivity.this).instance.settingsId > 0){
           loadVenue();
        }else{
            setUpLayout();
        }


    }


    private void setUpLayout(){
        // Replaces the placeholder; every findViewById call below depends on this layout being in
        // place.
        setContentView(R.layout.suggested_seat_chooser_screen);
        setSupportActionBar((Toolbar) findViewById(R.id.actionBar));
        getSupportActionBar().show();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().isShowing();
        findViewById(R.id.btn_actionbar_login).setVisibility(View.GONE);
        findViewById(R.id.btn_back_action_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.main_root).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        findViewById(R.id.btn_back_action_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        applyActionBarTheme();

        AppUtils.setViewThemeBackground((Button) findViewById(R.id.btn_use_seat), StoredVenueVendorSeatActivity.this);
        ((Button) findViewById(R.id.btn_use_seat)).setTextColor(SessionManager.getInstance(StoredVenueVendorSeatActivity.this).settingsLoader.theme.buttonTextColor);

        AppUtils.setViewThemeBackground((Button) findViewById(R.id.btn_change_seat), StoredVenueVendorSeatActivity.this);
        ((Button) findViewById(R.id.btn_change_seat)).setTextColor(SessionManager.getInstance(StoredVenueVendorSeatActivity.this).settingsLoader.theme.buttonTextColor);

        AppUtils.setViewThemeBackground((Button) findViewById(R.id.btn_change_venue), StoredVenueVendorSeatActivity.this);
        ((Button) findViewById(R.id.btn_change_venue)).setTextColor(SessionManager.getInstance(StoredVenueVendorSeatActivity.this).settingsLoader.theme.buttonTextColor);

        ((RelativeLayout)findViewById(R.id.main_layout)).setBackgroundColor(SessionManager.getInstance(StoredVenueVendorSeatActivity.this).settingsLoader.theme.mainBackgroundColor);

        ((TextView) findViewById(R.id.you_are_at_label)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.venue_info_label)).setVisibility(View.GONE);
        findViewById(R.id.main_layout).setBackgroundColor(SessionManager.getInstance(StoredVenueVendorSeatActivity.this).settingsLoader.theme.mainBackgroundColor);


        // Skips seat choice when the venue needs no seat and is the configured venue. For example,
        // settingsId 42, venue.id 42 and seatRequired 0 go straight to CountersActivity. finish()
        // does not return early, so the rest of this method still runs.
        if(venue !=null && venue.seatRequired == 0 && SessionManager.getInstance(this).instance.settingsId > 0 && venue.id ==SessionManager.getInstance(this).instance.settingsId){
            Intent intent = new Intent(StoredVenueVendorSeatActivity.this, CountersActivity.class);
            intent.putExtra("stadium", venue);
            startActivity(intent);
            finish();
        }


        ((TextView) findViewById(R.id.btn_use_seat)).setText("Use Seat:" +
                        seatInfo.levelName + " " +
                        seatInfo.sectionName + "/" +
                        seatInfo.rowName + "/" +
                        seatInfo.seatName
        );

        if(venue !=null){
            ((TextView) findViewById(R.id.venue_info_label)).setText(venue.name);
        }else if(event !=null){
            ((TextView) findViewById(R.id.venue_info_label)).setText(event.eventName + " in " + event.venueName);
        }


        // A positive settingsId fixes the venue, so the change-venue button is hidden.
        if(SessionManager.getInstance(this).instance.settingsId > 0)
            findViewById(R.id.btn_change_venue).setVisibility(View.GONE);
        else
            findViewById(R.id.btn_change_venue).setVisibility(View.VISIBLE);

        // Only a loaded venue with seatRequired 0 hides the seat buttons; an event alone, or a
        // venue that needs a seat, shows them.
        if(venue !=null && venue.seatRequired ==0){
            findViewById(R.id.btn_use_seat).setVisibility(View.GONE);
            findViewById(R.id.btn_change_seat).setVisibility(View.GONE);
        }else{
            findViewById(R.id.btn_use_seat).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_change_seat).setVisibility(View.VISIBLE);
        }


        findViewById(R.id.btn_use_seat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dlg = LoadingDialog.show(StoredVenueVendorSeatActivity.this, "Please wait");
                // The venue and seat are read in doInBackground, off the main thread. The Intent
                // field carries them to onPostExecute, which runs on the main thread and is the
                // only place that touches the dialog and starts the activity.
                new AsyncTask() {
                    Intent intent = null;

                    @Override
                    protected Object doInBackground(Object[] params) {
                         intent = new Intent(StoredVenueVendorSeatActivity.this, CountersActivity.class);
                        intent.putExtra("stadium", AppUtils.loadVenue(StoredVenueVendorSeatActivity.this));
                        intent.putExtra("seat_info", AppUtils.loadSeat(StoredVenueVendorSeatActivity.this));
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        if (dlg != null && dlg.isShowing())
                            dlg.dismiss();
                        // Finishing after the start means Back from the counters screen does not
                        // return here.
                        startActivity(intent);
                        finish();
                    }
                }.execute();


            }
        });

        findViewById(R.id.btn_change_seat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dlg = LoadingDialog.show(StoredVenueVendorSeatActivity.this, "Please wait");
                new AsyncTask() {
                    Intent intent = null;

                    @Override
                    protected Object doInBackground(Object[] params) {
                         // Sends the venue from AppUtils.loadVenue with checkout true; the request
                         // code 200 below is the one onActivityResult matches.
                         intent = new Intent(StoredVenueVendorSeatActivity.this, LevelActivity.class);
                        intent.putExtra("stadium", AppUtils.loadVenue(StoredVenueVendorSeatActivity.this));
                        intent.putExtra("checkout", true);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        if (dlg != null && dlg.isShowing())
                            dlg.dismiss();
                        // This activity stays open so it can receive the chosen seat and counter
                        // in onActivityResult.
                        StoredVenueVendorSeatActivity.this.startActivityForResult(intent, 200);
                    }
                }.execute();



            }
        });

        findViewById(R.id.btn_change_venue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A venue takes priority over an event when both are set; with neither set, the
                // click does nothing.
                if(venue !=null) {
                    Intent intent = new Intent(StoredVenueVendorSeatActivity.this, VenuesActivity.class);
                    intent.putExtra("block_using_first_venue_on_the_list", true);
                    startActivity(intent);
                    finish();
                }else if(event !=null){
                    Intent intent = new Intent(StoredVenueVendorSeatActivity.this, EventsActivity.class);
                    intent.putExtra("block_using_first_venue_on_the_list", true);
                    startActivity(intent);
                    finish();
                }
            }
        });

    }

    private void loadVenue(){
        final Dialog dialog = LoadingDialog.show(this, "Please wait");
        // The configured settingsId is sent as a string together with the session's apiToken.
        ApiClient.getVenueApi(this).getVenue(String.valueOf(SessionManager.getInstance(this).instance.settingsId), SessionManager.getInstance(this).instance.apiToken, new ErrorMessageCallback<Venue>() {
            @Override
            public void success(Venue venue, Response response) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                // The callback parameter shadows the field, so the qualified name is needed to
                // store the result.
                StoredVenueVendorSeatActivity.this.venue =venue;
                // Saving here lets the button handlers' AppUtils.loadVenue calls find this venue
                // later.
                AppUtils.saveVenue(StoredVenueVendorSeatActivity.this, StoredVenueVendorSeatActivity.this.venue);
                setUpLayout();
            }

            @Override
            public void onApiError(String error) {
                if(dialog !=null && dialog.isShowing())
                    dialog.dismiss();
                // Retry calls loadVenue again, which opens a new loading dialog; cancelling the
                // retry dialog closes this screen.
                DialogUtils.showRetryDialog(StoredVenueVendorSeatActivity.this, error, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        loadVenue();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                    }
                });
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes or results such as RESULT_CANCELED leave this screen as it is; on a
        // match, data is expected to carry both extras.
        if ((requestCode == 200) && (resultCode == RESULT_OK)) {
            SeatInfo seatInfo = data.getParcelableExtra("seat_info");
            Counter counter =data.getParcelableExtra("counter");
            // The venue is read back from storage rather than taken from the field, matching what
            // the seat screen was given.
            Venue venue =AppUtils.loadVenue(this);
            Intent intent = new Intent(this, DummyGetItemsActivity.class);
            intent.putExtra("seat_info",seatInfo);
            intent.putExtra("counter",counter);
            intent.putExtra("stadium",venue);
            startActivity(intent);
            finish();
        }
    }



}
