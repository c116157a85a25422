/*
 * Shows the user's orders in two tabs, current and past, by swapping a fragment into the
 * simple_fragment container. onCreate inflates the layout, colors the tab buttons and separators
 * from the session settings, wires the tab clicks and opens on current orders. The list fragments
 * call back through the two listener interfaces. Those callbacks either store the latest order
 * lists or, when a past order is picked, stack a detail fragment over the list so that Back
 * returns to it. The venue from the launching intent is passed to each list fragment under
 * "stadium".
 */
package com.valtetro.android;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Order;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;
import com.valtetro.android.fragments.CurrentOrdersFragment;
import com.valtetro.android.fragments.PastOrdersFragment;
import com.valtetro.android.fragments.ShowPastOrderDetailFragment;

import java.util.ArrayList;

public class RecentOrdersActivity extends MenuBaseActivity implements CurrentOrdersFragment.OrderListener, PastOrdersFragment.PastOrdersListener {
    /**
     * Latest list reported by CurrentOrdersFragment through onOrdersChanged; null until that first
     * call.
     */
    private ArrayList<Order> currentOrders;
    private ArrayList<Order> pastOrders;
    Venue venue2;
    /**
     * Set by the single-argument onOrderSelected; starts at 0, matching the current-orders tab
     * that is shown first.
     */
    private int selectedTab = 0;
    private boolean dirty = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout is inflated in every case. The
        // findViewById calls below depend on it being set.
        if (!AppUtils.isAppetizeApp(this)) {
            if (beaconsHelper != null) {
                // the content view is set in this case as well
                setContentView(R.layout.recent_orders_screen);
            } else {
                setContentView(R.layout.recent_orders_screen);
            }
        } else {
            setContentView(R.layout.recent_orders_screen);
        }
        // Read once here and forwarded unchanged to every list fragment, so a missing extra leaves
        // it null and each fragment receives null.
        venue2 = getIntent().getParcelableExtra("stadium");
        setSupportActionBar((Toolbar) findViewById(R.id.actionBar));
        getSupportActionBar().show();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().isShowing();
        // When isAppetizeApp holds, these two settings are replaced just below, so each case ends
        // with exactly one mode and touch mode applied.
        menuHolder.slidingMenu.setMode(1);
        menuHolder.slidingMenu.setTouchModeAbove(2);
        if (AppUtils.isAppetizeApp(this)) {
            menuHolder.slidingMenu.setMode(0);
            menuHolder.slidingMenu.setTouchModeAbove(1);
        }
        int foreground = SessionManager.getInstance(this).settingsLoader.tabColors.foreground;
        int background = SessionManager.getInstance(this).settingsLoader.tabColors.background;

        AppUtils.setButtonTextColors((Button)findViewById(R.id.btn_first), foreground, background);
        AppUtils.setButtonTextColors((Button)findViewById(R.id.btn_second), foreground, background);

        foreground = SessionManager.getInstance(this).settingsLoader.tabColors.foreground;
        background = SessionManager.getInstance(this).settingsLoader.tabColors.background;

        // The separators under the tabs get the same tab color pair as the buttons, so their
        // selected state matches the button above each one.
        AppUtils.setViewBackgroundColors(findViewById(R.id.sep01), foreground, background);
        AppUtils.setViewBackgroundColors(findViewById(R.id.sep02), foreground, background);
        findViewById(R.id.main_root).setBackgroundColor(SessionManager.getInstance(this).settingsLoader.mainColors.background);

        findViewById(R.id.btn_actionbar_menu_gray).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_actionbar_cart).setVisibility(View.GONE);
        findViewById(R.id.btn_actionbar_login).setVisibility(View.GONE);
        findViewById(R.id.actionbar_tabs_layout).setVisibility(View.VISIBLE);

        findViewById(R.id.btn_actionbar_menu_gray).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                menuHolder.slidingMenu.a();
            }
        });
        ((Button)findViewById(R.id.btn_first)).setText(getString(R.string.current_orders));
        ((Button)findViewById(R.id.btn_second)).setText(getString(R.string.past_orders));
        // The first tab starts selected to match the showCurrentOrders call made after the
        // listeners are wired; each tab click sets its button and separator as a pair.
        findViewById(R.id.btn_first).setSelected(true);
        findViewById(R.id.sep01).setSelected(true);
        findViewById(R.id.btn_first_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                findViewById(R.id.btn_first).setSelected(true);
                findViewById(R.id.btn_second).setSelected(false);
                findViewById(R.id.sep01).setSelected(true);
                findViewById(R.id.sep02).setSelected(false);
                showCurrentOrders();
            }
        });
        // Builds the past-orders fragment inline with the same "stadium" argument and replace call
        // that showCurrentOrders uses, so whichever fragment sits in the container is swapped out.
        findViewById(R.id.btn_second_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                findViewById(R.id.btn_first).setSelected(false);
                findViewById(R.id.btn_second).setSelected(true);
                findViewById(R.id.sep01).setSelected(false);
                findViewById(R.id.sep02).setSelected(true);
                PastOrdersFragment pastOrdersFragment = new PastOrdersFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("stadium", venue2);
                pastOrdersFragment.setArguments(bundle);
                FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
                fragmentManager.replace(R.id.simple_fragment, pastOrdersFragment);
                fragmentManager.commit();
            }
        });
        // Fills the container on first creation, after the tab listeners are in place.
        showCurrentOrders();

        if (!AppUtils.isAppetizeApp(this)) {
            // In this case the menu button stays visible, but its new no-op listener replaces the
            // toggle listener set earlier, so a tap on it does nothing.
            if (beaconsHelper != null) {
                findViewById(R.id.btn_actionbar_menu_gray).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_custom_close).setVisibility(View.GONE);
                findViewById(R.id.btn_actionbar_menu_gray).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    }
                });
            } else if (promoHelper != null) {
                // With promoHelper set and no beaconsHelper, the custom close button takes the
                // menu button's place.
                findViewById(R.id.btn_actionbar_menu_gray).setVisibility(View.GONE);
                findViewById(R.id.btn_custom_close).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_custom_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    }
                });

            } else {
                ((Toolbar) findViewById(R.id.actionBar)).setVisibility(View.GONE);
            }
        }
        // Runs last, after every visibility change above.
        applyActionBarTheme();
    }

    /**
     * Each call creates a new fragment and uses replace, so any earlier fragment in the container
     * is removed instead of being stacked.
     */
    final void showCurrentOrders() {
        CurrentOrdersFragment currentOrdersFragment = new CurrentOrdersFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("stadium", venue2);
        currentOrdersFragment.setArguments(bundle);
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.replace(R.id.simple_fragment, currentOrdersFragment);
        fragmentManager.commit();
    }

    /**
     * These base-class hooks do nothing on this screen.
     */
    @Override
    protected final void onMenuClosed() {
    }

    @Override
    protected final void exitActivity() {
    }

    @Override
    protected final void onTouchStart() {
    }

    @Override
    protected final void setSeatInfo(SeatInfo seatInfo) {
    }

    @Override
    protected final void setCartInfo(CartInfo cartInfo) {
    }

    @Override
    public final void onCartInfoChanged(CartInfo cartInfo) {
        // Keeps the inherited cartInfo field in step with what the fragment reports.
        this.cartInfo = cartInfo;
    }

    @Override
    public final void onOrdersChanged(ArrayList<Order> currentOrders) {
        this.currentOrders = currentOrders;
    }

    @Override
    public final void onOrderSelected(int pos) {
        // This overload comes from CurrentOrdersFragment.OrderListener and records only the
        // position; the two-argument overload below handles past orders.
        this.selectedTab = pos;
    }

    @Override
    public final void onOrdersRefreshed(ArrayList<Order> pastOrders) {
        this.pastOrders = pastOrders;
    }

    /**
     * Uses add rather than replace, so the past-orders list stays beneath the detail view. Because
     * the transaction goes on the back stack under the class's simple name, Back pops the detail
     * view and shows the list again. commitAllowingStateLoss lets the commit go through even after
     * the activity state has been saved, but the change can then be lost if the activity is
     * restored.
     */
    @Override
    public final void onOrderSelected(ArrayList<Order> pastOrders, int pos) {
        ShowPastOrderDetailFragment showPastOrderDetailFragment = new ShowPastOrderDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("past_order_list", pastOrders);
        bundle.putInt("pos", pos);
        showPastOrderDetailFragment.setArguments(bundle);
        FragmentTransaction Fragmentmanager = getSupportFragmentManager().beginTransaction();
        Fragmentmanager.add(R.id.simple_fragment, showPastOrderDetailFragment, ShowPastOrderDetailFragment.class.getSimpleName());
        Fragmentmanager.addToBackStack(ShowPastOrderDetailFragment.class.getSimpleName());
        Fragmentmanager.commitAllowingStateLoss();
    }

    @Override
    public final void closeCart() {
        // Calls a() on the sliding menu only when c() returns true.
        if (menuHolder.slidingMenu.c()) {
            menuHolder.slidingMenu.a();
        }
    }
}
