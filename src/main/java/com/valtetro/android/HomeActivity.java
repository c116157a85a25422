/*
 * Runs a home screen with two tabs that swap an event list and a venue list in and out of one
 * fragment container. Each tab click updates the selected state of its button and separator, then
 * builds a new fragment from the list last stored in this activity. The fragments report loaded
 * data back through the listener callbacks, which fill eventList and venueList for the next swap.
 * A permission result with code 43 restarts loading in whichever fragment is present. What the
 * toolbar shows depends on isAppetizeApp and on which of beaconsHelper and promoHelper is set.
 */
package com.valtetro.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Event;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;
import com.valtetro.android.fragments.EventFragment;
import com.valtetro.android.fragments.VenueFragment;

import java.util.ArrayList;

public class HomeActivity extends MenuBaseActivity implements EventFragment.EventsListener, VenueFragment.VenueListener {

    /**
     * Starts from the intent's "event" extra, which may be null if the extra is absent.
     * onEventsChanged replaces it, and showEventFragment passes it on.
     */
    private ArrayList<Event> eventList;
    /**
     * Stays null until onVenuesLoaded runs, so the first VenueFragment receives a null
     * "venue_list" argument.
     */
    private ArrayList<Venue> venueList;

    @Override
    public void onCreate(Bundle restoreState) {
        super.onCreate(restoreState);
        if (!AppUtils.isAppetizeApp(this) && beaconsHelper != null) {
            setContentView(R.layout.home_screen);
        } else
            setContentView(R.layout.home_screen);

        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        setSupportActionBar(toolbar);

        // This returns the toolbar installed on the line above, so setSupportActionBar must run
        // first or ab would not be that toolbar.
        final ActionBar ab = getSupportActionBar();
        ab.show();
        ab.setDisplayShowTitleEnabled(false);

        ab.isShowing();

        // These are the default sliding menu settings; the next block overwrites them when
        // isAppetizeApp is true.
        menuHolder.slidingMenu.setMode(1);
        menuHolder.slidingMenu.setTouchModeAbove(2);

        if (AppUtils.isAppetizeApp(this)) {
            menuHolder.slidingMenu.setMode(0);
            menuHolder.slidingMenu.setTouchModeAbove(1);
            findViewById(R.id.actionbar_tabs_layout).setVisibility(View.GONE);
        }
        // Both colours come from theme attributes, so the tab text follows the active theme; the
        // pair gives the selected and the deselected colour.
        int selectedTextColor = AppUtils.resolveThemeColor(this, R.attr.pastOrderDetailsTextColorSelected);
        int deselectedTxtcolor = AppUtils.resolveThemeColor(this, R.attr.pastOrderDetailsTextColorDeSelected);

        AppUtils.setButtonTextColors((Button) findViewById(R.id.btn_first), selectedTextColor, deselectedTxtcolor);
        AppUtils.setButtonTextColors((Button) findViewById(R.id.btn_second), selectedTextColor, deselectedTxtcolor);

        // The separators keep the same selected colour but take their deselected colour from the
        // divider attribute instead of the text one.
        selectedTextColor = AppUtils.resolveThemeColor(this, R.attr.pastOrderDetailsTextColorSelected);
        deselectedTxtcolor = AppUtils.resolveThemeColor(this, R.attr.pastOrderDetailsDividerColorDeSelected);
        AppUtils.setViewBackgroundColors(findViewById(R.id.sep01), selectedTextColor, deselectedTxtcolor);
        AppUtils.setViewBackgroundColors(findViewById(R.id.sep02), selectedTextColor, deselectedTxtcolor);

        // The root background comes from the session's loaded theme settings rather than from the
        // layout.
        findViewById(R.id.main_root).setBackgroundColor(SessionManager.getInstance(this).settingsLoader.theme.backgroundColor);
        findViewById(R.id.btn_actionbar_menu_gray).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_actionbar_cart).setVisibility(View.GONE);
        findViewById(R.id.btn_actionbar_login).setVisibility(View.GONE);

        findViewById(R.id.btn_actionbar_menu_gray).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuHolder.slidingMenu.a();
            }
        });

        // The first tab starts selected to match the event fragment that onCreate shows at its
        // end.
        findViewById(R.id.btn_first).setSelected(true);
        findViewById(R.id.sep01).setSelected(true);

        findViewById(R.id.btn_first_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both buttons and both separators are set on each click, so exactly one tab ever
                // looks selected.
                findViewById(R.id.btn_first).setSelected(true);
                findViewById(R.id.btn_second).setSelected(false);

                findViewById(R.id.sep01).setSelected(true);
                findViewById(R.id.sep02).setSelected(false);

                showEventFragment();
            }
        });

        findViewById(R.id.btn_second_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                findViewById(R.id.btn_first).setSelected(false);
                findViewById(R.id.btn_second).setSelected(true);

                findViewById(R.id.sep01).setSelected(false);
                findViewById(R.id.sep02).setSelected(true);

                showVenueFragment();
            }
        });
        // Here beaconsHelper takes precedence over promoHelper, and if neither is set the whole
        // toolbar is hidden. The beacon branch replaces the menu button listener set earlier with
        // an empty one.
        if (!AppUtils.isAppetizeApp(this)) {
            if (beaconsHelper != null) {
                findViewById(R.id.btn_actionbar_menu_gray).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_custom_close).setVisibility(View.GONE);

                findViewById(R.id.btn_actionbar_menu_gray).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            } else if (promoHelper != null) {
                findViewById(R.id.btn_actionbar_menu_gray).setVisibility(View.GONE);
                findViewById(R.id.btn_custom_close).setVisibility(View.VISIBLE);

                findViewById(R.id.btn_custom_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }
        // This is read before any fragment is shown, so the first EventFragment gets the intent's
        // events.
        eventList = getIntent().getParcelableArrayListExtra("event");
        // The default event fragment is shown only when this instance is neither a VenuesActivity
        // nor an EventsActivity.
        if(!(HomeActivity.this instanceof VenuesActivity) && !(HomeActivity.this instanceof EventsActivity))
        {
            showEventFragment();
        }
        applyActionBarTheme();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.disableFlag(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 43 is handled, and grantResults is not inspected. Since each tab
        // replaces the same container, normally only one tagged fragment exists. The venue
        // fragment is looked up first and the event fragment only if it is absent.
        switch (requestCode) {
            case 43: {

                Fragment testFragment = getSupportFragmentManager().findFragmentByTag(VenueFragment.class.getSimpleName());
                if (testFragment != null) {
                    ((VenueFragment) testFragment).loadVenues();
                } else {
                    testFragment = getSupportFragmentManager().findFragmentByTag(EventFragment.class.getSimpleName());
                    if (testFragment != null) {
                        ((EventFragment) testFragment).startLocationLookup();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected final void onMenuClosed() {

    }

    @Override
    protected final void onTouchStart() {

    }

    @Override
    protected final void exitActivity() {
        // Stops advertising and resets the "first_time" and "is_beacon_advertising" preferences.
        BeaconAdvertiser.getInstance(this).stopAdvertising();
        Prefs.putBoolean(this, "first_time", true);
        Prefs.putBoolean(this, "is_beacon_advertising", false);
    }

    protected final void showEventFragment() {

        // A new fragment is built on every call. Its tag, the class's simple name, is what
        // onRequestPermissionsResult uses to find it.
        EventFragment eventFragment = new EventFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("event", eventList);
        eventFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.simple_fragment, eventFragment, EventFragment.class.getSimpleName());
        // The commit runs asynchronously, so the fragment is not yet attached when this method
        // returns.
        transaction.commit();
    }

    protected final void showVenueFragment() {

        VenueFragment venueFragment = new VenueFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("venue_list", venueList);
        venueFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.simple_fragment, venueFragment, VenueFragment.class.getSimpleName());
        transaction.commit();
    }

    @Override
    public final void onEventsChanged(ArrayList<Event> eventList) {
        this.eventList = eventList;
    }

    @Override
    public final void onVenuesLoaded(ArrayList<Venue> venueList) {
        this.venueList = venueList;
    }

    @Override
    protected final void setCartInfo(CartInfo cartInfo) {

    }

    @Override
    public final void onCartInfoChanged(CartInfo cartInfo) {

    }

    @Override
    protected final void setSeatInfo(SeatInfo seatInfo) {

    }

    @Override
    public final void closeCart() {
        // a() is called only when c() returns true.
        if (menuHolder.slidingMenu.c())
            menuHolder.slidingMenu.a();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Zero resource ids turn off the transition animation after the back press finishes.
        overridePendingTransition(0,0);
    }
}
