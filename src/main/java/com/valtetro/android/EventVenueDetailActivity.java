/*
 * Shows the detail screen for one event or venue and sends the user on to seat or counter
 * ordering. onCreate reads an event or a venue from the launching intent. For an event it fetches
 * the detail from the venue API, stores it in eventDetail and fills the header; a venue is shown
 * from its own fields. Either path keeps the screen open only when beacon counter payment is
 * enabled in the session and the device supports Bluetooth LE; otherwise it jumps to
 * openSeatLayout and finishes. setupClickHandlers copies the event's venue into the inherited
 * venue field, which openSeatLayout reads to pick LevelActivity or CountersActivity.
 */
package com.valtetro.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.adapters.LoadingDialog;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Event;
import com.valtetro.android.data.EventDetail;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.ApiClient;
import com.valtetro.android.rest.ErrorMessageCallback;

import retrofit.client.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implements SwipeListener so that SwipeGestureListener can report swipes through onSwipe. The
 * venue, user, beaconsHelper, promoHelper and menuHolder fields used here are inherited, not
 * declared in this class.
 */
public class EventVenueDetailActivity extends MenuBaseActivity implements SwipeGestureListener.SwipeListener{
    /**
     * Loading dialog for the event detail request; both callbacks dismiss it only if it is still
     * showing.
     */
    Dialog progressDialog;
    /**
     * Set only by a successful detail request. It stays null while the request is pending, after
     * an error, and whenever the screen was opened for a venue.
     */
    EventDetail eventDetail;
    private Event event;
    /**
     * Created at the end of onCreate; dispatchTouchEvent reads it without a null check.
     */
    private SwipeGestureListener touchInterceptor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!AppUtils.isAppetizeApp(this) && beaconsHelper != null) {
            int layoutId = R.layout.event_detail;
            setContentView(layoutId);
        } else {
            setContentView(R.layout.event_detail);
        }
        // Extras are read by key. An intent carrying both event_selected and stadium takes the
        // event path, and one carrying neither shows the closed toast and finishes.
        event = getIntent().getParcelableExtra("event_selected");
        venue = getIntent().getParcelableExtra("stadium");

        ((TextView) findViewById(R.id.date)).setTextColor(SessionManager.getInstance(this).settingsLoader.headerStyle.primaryColor);
        ((TextView) findViewById(R.id.event_name)).setTextColor(SessionManager.getInstance(this).settingsLoader.headerStyle.primaryColor);
        ((TextView) findViewById(R.id.stadium_name)).setTextColor(SessionManager.getInstance(this).settingsLoader.headerStyle.primaryColor);
        if(event != null) {
            progressDialog = LoadingDialog.show(this, getString(R.string.please_wait));
            // The request is asynchronous, so the header labels keep their layout text, with the
            // colors set above, until success fills them.
            ApiClient.getVenueApi(EventVenueDetailActivity.this).getEventDetail(event.eventId, SessionManager.getInstance(this).instance.apiToken, new ErrorMessageCallback<EventDetail>() {
                @Override
                public void success(EventDetail eventDetail, Response response) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Stored before setupClickHandlers or openSeatLayout run, because both read
                    // the venue from eventDetail.
                    EventVenueDetailActivity.this.eventDetail = eventDetail;
                    // The root is made visible even when the check below fails and the screen is
                    // about to finish.
                    findViewById(R.id.root).setVisibility(View.VISIBLE);
                    // Same condition as updateCounterVisibility; when it holds, the screen stays
                    // open so the user can choose counter or seat ordering.
                    if(SessionManager.getInstance(EventVenueDetailActivity.this).instance.beaconPaymentAtCounterEnabled && BeaconAdvertiser.getInstance(EventVenueDetailActivity.this).isBluetoothLeSupported()) {
                        setupClickHandlers();
                        // Only the first entry of imageUrls is shown. A null or empty list passes
                        // null, and the loader is given event_stub as the placeholder.
                        if (EventVenueDetailActivity.this.eventDetail.imageUrls != null && EventVenueDetailActivity.this.eventDetail.imageUrls.size() > 0) {
                            ImageLoaderUtils.displayImage(EventVenueDetailActivity.this, EventVenueDetailActivity.this.eventDetail.imageUrls.get(0).image, (ImageView) findViewById(R.id.event_image), R.drawable.event_stub);
                        } else {
                            ImageLoaderUtils.displayImage(EventVenueDetailActivity.this, null, (ImageView) findViewById(R.id.event_image), R.drawable.event_stub);
                        }
                        ((TextView) findViewById(R.id.event_name)).setText(EventVenueDetailActivity.this.eventDetail.name);
                        ((TextView) findViewById(R.id.stadium_name)).setText(EventVenueDetailActivity.this.eventDetail.venue.name);
                        // The server's time is on a 24-hour clock. If parsing fails,
                        // the date label is left as an empty string.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        Date eventDate = null;
                        String formattedDate = "";
                        try {
                            // As an example, a datetime in the input pattern with hour 18 and
                            // minute 30 comes out as 06:30 PM, followed by the month abbreviation,
                            // the day and the year.
                            eventDate = dateFormat.parse(EventVenueDetailActivity.this.eventDetail.datetime);
                            // The parser variable is reused for the output pattern; hh with aa
                            // gives a 12-hour clock with an AM or PM marker.
                            dateFormat = new SimpleDateFormat("hh:mm aa, MMM dd, yyyy", Locale.ENGLISH);
                            formattedDate = dateFormat.format(eventDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        ((TextView) findViewById(R.id.date)).setText(formattedDate);
                    } else {
                        // Without beacon counter payment there is nothing to choose here. The seat
                        // or counter flow opens directly from the venue of the eventDetail stored
                        // above, and this screen finishes even when openSeatLayout only shows a
                        // toast.
                        openSeatLayout();
                        finish();
                    }
                }

                @Override
                public void onApiError(String message) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    AppUtils.showErrorDialog(message, EventVenueDetailActivity.this);
                }
            });
        } else if(venue != null) {
            // Same check as the event path, but the venue branch needs no request and shows the
            // root at once.
            if(SessionManager.getInstance(this).instance.beaconPaymentAtCounterEnabled && BeaconAdvertiser.getInstance(this).isBluetoothLeSupported()) {
                findViewById(R.id.root).setVisibility(View.VISIBLE);
                setupClickHandlers();
                // Both a null and an empty imageUrl fall back to the event_stub placeholder.
                if (venue.imageUrl != null && venue.imageUrl.length() > 0) {
                    ImageLoaderUtils.displayImage(this, venue.imageUrl, (ImageView) findViewById(R.id.event_image), R.drawable.event_stub);
                } else {
                    ImageLoaderUtils.displayImage(this, null, (ImageView) findViewById(R.id.event_image), R.drawable.event_stub);
                }
                if (venue != null && venue.getEventDetail() != null && venue.getEventDetail().length() > 0) {
                    String[] eventDetails = null;
                    if (venue.getEventDetail() != null && venue.getEventDetail().length() > 0) {
                        // Split on hyphens: a value such as Final-Saturday gives two parts, so the
                        // name label shows Final and the date label shows Saturday. A value with
                        // no hyphen gives one part and the date label is hidden. With three or
                        // more parts, only the first two are used. Trailing empty strings are
                        // dropped by split, so Final- gives one part.
                        eventDetails = venue.getEventDetail().split("-");
                    }
                    if (eventDetails != null) {
                        if (eventDetails.length > 1) {
                            ((TextView) findViewById(R.id.event_name)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.event_name)).setText(eventDetails[0]);
                            ((TextView) findViewById(R.id.date)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.date)).setText(eventDetails[1]);
                        } else if (eventDetails.length > 0) {
                            ((TextView) findViewById(R.id.event_name)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.event_name)).setText(eventDetails[0]);
                            ((TextView) findViewById(R.id.date)).setVisibility(View.GONE);
                        }
                    }
                } else {
                    ((TextView) findViewById(R.id.event_name)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.date)).setVisibility(View.GONE);
                }
                ((TextView) findViewById(R.id.stadium_name)).setText(venue.name);
            } else {
                // Same redirect as the event path; openSeatLayout falls back to this.venue because
                // eventDetail is null here.
                openSeatLayout();
                finish();
            }
        } else {
            // Reached when the intent carried neither an event nor a venue.
            Toast.makeText(this, "Venue is closed. Please try again later.", Toast.LENGTH_LONG).show();
            finish();
        }
        // Created after every branch above, including those that called finish(), so the field is
        // set once onCreate returns.
        touchInterceptor = new SwipeGestureListener(this, this);
    }

    /**
     * Never consumes a touch itself: super always receives the event, possibly with its action
     * rewritten in place, so views below see the rewritten action.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        SwipeGestureListener listener = touchInterceptor;
        if (listener.swipeEnabled) {
            // the swipe detector sees every touch first; depending on its mode the action is rewritten
            boolean handled = listener.detector.onTouchEvent(event);
            // In mode 1 every touch reaches the views as a cancel, whatever the detector returned.
            if (listener.swipeMode == 1) {
                event.setAction(MotionEvent.ACTION_CANCEL);
            } else if (listener.swipeMode == 2) {
                if (event.getAction() == -13) {
                    event.setAction(MotionEvent.ACTION_UP);
                } else if (handled) {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                } else if (listener.tapped) {
                    event.setAction(MotionEvent.ACTION_DOWN);
                    listener.tapped = false;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onSwipe(int direction) {
        // Only direction 2 closes the screen; every other direction is ignored.
        switch (direction) {
            case 2:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // The action bar is rebuilt on every resume, so its buttons are recomputed from user,
        // beaconsHelper and promoHelper each time the screen returns to the front.
        super.onResume();
        setupActionBar();
    }

    /**
     * Sets button visibility in two passes: first from login state, then, when the AppUtils check
     * below is false, from the helpers. The second pass runs later, so it overrides what the first
     * one set.
     */
    private void setupActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.actionBar));
        getSupportActionBar().show();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().isShowing();

        // A user with a non-null userId counts as logged in: the login button is hidden, the menu
        // button is shown, and the sliding menu gets mode 0 and touch mode 1. Otherwise the menu
        // button is hidden and the touch mode is set to 2.
        if(user != null && user.userId != null) {
            findViewById(R.id.btn_actionbar_login).setVisibility(View.GONE);
            findViewById(R.id.btn_actionbar_menu).setVisibility(View.VISIBLE);
            menuHolder.slidingMenu.setMode(0);
            menuHolder.slidingMenu.setTouchModeAbove(1);
        } else {
            // When logged out, the login button is shown only under this check; in other cases it
            // keeps its layout visibility.
            if(AppUtils.isAppetizeApp(this)) {
                findViewById(R.id.btn_actionbar_login).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.btn_actionbar_menu).setVisibility(View.GONE);
            menuHolder.slidingMenu.setTouchModeAbove(2);
        }
        findViewById(R.id.main_root).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        findViewById(R.id.btn_actionbar_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EventVenueDetailActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_actionbar_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuHolder.slidingMenu.a();
            }
        });
        // Runs after the listeners above. With beaconsHelper set it replaces the menu button's
        // listener; with only promoHelper set it hides both buttons regardless of login and shows
        // the close button; with neither, the whole toolbar is hidden.
        if (!AppUtils.isAppetizeApp(this)) {
            if (beaconsHelper != null) {
                findViewById(R.id.btn_actionbar_menu).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_custom_close).setVisibility(View.GONE);
                findViewById(R.id.btn_actionbar_menu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else if (promoHelper != null) {
                findViewById(R.id.btn_actionbar_menu).setVisibility(View.GONE);
                findViewById(R.id.btn_actionbar_login).setVisibility(View.GONE);
                findViewById(R.id.btn_custom_close).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_custom_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                ((Toolbar) findViewById(R.id.actionBar)).setVisibility(View.GONE);
            }
        }

        applyActionBarTheme();
    }

    /**
     * Opens BeaconInfoActivity only while BeaconAdvertiser is not advertising; otherwise it shows
     * a toast instead. Called from the counter click and after a successful login result.
     */
    private void openBeaconSettings() {
        if (!BeaconAdvertiser.getInstance(EventVenueDetailActivity.this).isAdvertising()) {
            Intent myIntent = new Intent(this, BeaconInfoActivity.class);
            startActivity(myIntent);
        } else {
            Toast.makeText(EventVenueDetailActivity.this, "Beacons has been already enabled.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called only after the beacon check has passed, from the event path once eventDetail is set
     * and from the venue path. Wires the counter and seat rows, then copies eventDetail's venue
     * into the venue field, so the label below and later seat opening use the same venue.
     */
    void setupClickHandlers() {
        findViewById(R.id.counter_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is required before the beacon settings open; a logged-out user only sees a
                // toast.
                if(!User.isLoggedIn(EventVenueDetailActivity.this)) {
                    Toast.makeText(EventVenueDetailActivity.this, "No user logged in. Please log in to proceed with beacon payments.", Toast.LENGTH_LONG).show();
                    return;
                }
                if (User.isLoggedIn(EventVenueDetailActivity.this)) {
                    openBeaconSettings();
                } else {
                    Intent intent = new Intent(EventVenueDetailActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 3001);
                }
            }
        });
        findViewById(R.id.seat_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSeatLayout();
            }
        });
        if (eventDetail != null) {
            venue = eventDetail.venue;
        }
        // seatRequired 1 labels the row for ordering from a seat, and any other value, including
        // 0, labels it for a vendor. This matches the LevelActivity or CountersActivity choice in
        // openSeatLayout.
        if (venue != null) {
            if (venue.seatRequired == 1) {
                ((TextView) findViewById(R.id.seat_layout_label)).setText(R.string.from_seat);
            } else {
                ((TextView) findViewById(R.id.seat_layout_label)).setText(R.string.from_vendor);
            }
        }
        updateCounterVisibility();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 3001) {
            if(resultCode == Activity.RESULT_OK) {
                openBeaconSettings();
            }
        }
    }

    /**
     * Uses the same session flag and Bluetooth LE check that onCreate uses to keep the screen
     * open. It is re-run from setupClickHandlers, exitActivity and onMenuClosed.
     */
    private void updateCounterVisibility() {
        if(SessionManager.getInstance(this).instance.beaconPaymentAtCounterEnabled && BeaconAdvertiser.getInstance(this).isBluetoothLeSupported()) {
            findViewById(R.id.counter_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.counter_layout).setVisibility(View.GONE);
        }
    }

    void openSeatLayout() {
        // With no network nothing opens and only a toast is shown. Callers on the redirect path in
        // onCreate still call finish() afterwards.
        if (AppUtils.isNetworkConnected(EventVenueDetailActivity.this)) {
            Venue venue = null;
            // The local venue shadows the field. eventDetail's venue wins over this.venue, so an
            // event screen uses the fetched venue even when a stadium extra was also passed.
            if (eventDetail != null) {
                venue = eventDetail.venue;
            } else if (this.venue != null) {
                venue = this.venue;
            }
            // A venue is usable only when isOpen is 1 and vendorCount is above 0; for example,
            // isOpen 1 with vendorCount 0 still gives the closed toast. seatRequired 1 opens
            // LevelActivity, and any other value opens CountersActivity, each with the venue under
            // the stadium key.
            if (venue != null && venue.isOpen == 1 && venue.vendorCount > 0) {
                if (venue.seatRequired == 1) {
                    Intent seatIntent = new Intent(EventVenueDetailActivity.this, LevelActivity.class);
                    seatIntent.putExtra("stadium", venue);
                    startActivity(seatIntent);
                } else {
                    Intent intent = new Intent(EventVenueDetailActivity.this, CountersActivity.class);
                    intent.putExtra("stadium", venue);
                    startActivity(intent);
                }
            } else {
                // Without any venue, the closed message is formatted with the word Venue in place
                // of a name.
                if (venue != null) {
                    Toast.makeText(EventVenueDetailActivity.this, getString(R.string.closed, venue.name), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(EventVenueDetailActivity.this, getString(R.string.closed, "Venue"), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(EventVenueDetailActivity.this, getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onTouchStart() {
    }

    @Override
    protected void exitActivity() {
        // Same two steps as onMenuClosed: recompute the action bar buttons and the counter row.
        setupActionBar();
        updateCounterVisibility();
    }

    @Override
    protected void onMenuClosed() {
        setupActionBar();
        updateCounterVisibility();
    }

    @Override
    protected void setCartInfo(CartInfo cartInfo) {

    }

    @Override
    public void onCartInfoChanged(CartInfo cartInfo) {

    }

    @Override
    protected void setSeatInfo(SeatInfo seatInfo) {
    }

    @Override
    public void closeCart() {
        if (menuHolder.slidingMenu.c()) {
            menuHolder.slidingMenu.a();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
