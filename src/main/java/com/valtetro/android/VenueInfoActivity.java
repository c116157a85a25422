/*
 * Shows one venue's image, name and description, taken from the Venue passed in the "stadium"
 * extra. onCreate reads that venue and sets up the toolbar buttons based on isAppetizeApp and on
 * which of beaconsHelper or promoHelper the base class provides. It then fills the views only when
 * a venue arrived. Most cart, seat and menu hooks of the base class do nothing on this screen.
 */
package com.valtetro.android;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;

public class VenueInfoActivity extends MenuBaseActivity {

    private Venue venue3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.venue_info);
        // Null when the launching intent carries no "stadium" extra; the views then keep their
        // layout defaults.
        venue3 = getIntent().getParcelableExtra("stadium");
        Toolbar toolbar = ((Toolbar) findViewById(R.id.actionBar));
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().isShowing();
        if (AppUtils.isAppetizeApp(this)) {
            // Only when isAppetizeApp holds is the sliding menu switched to mode 0; other builds
            // keep the base-class mode.
            menuHolder.slidingMenu.setMode(0);
        }
        findViewById(R.id.btn_actionbar_menu).setVisibility(View.GONE);
        findViewById(R.id.btn_actionbar_login).setVisibility(View.GONE);
        // The root background follows the mainColor from the session's loaded settings, not a
        // fixed colour.
        findViewById(R.id.main_root).setBackgroundColor(SessionManager.getInstance(this).settingsLoader.colors.mainColor);
        findViewById(R.id.btn_back_action_bar2).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_back_action_bar2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns the user to whichever screen started this one.
                finish();
            }
        });
        if (!AppUtils.isAppetizeApp(VenueInfoActivity.this)) {
            // beaconsHelper is checked first, so it decides the layout when both helpers exist;
            // the gray menu button gets a click listener with an empty body.
            if (beaconsHelper != null) {
                findViewById(R.id.btn_actionbar_menu_gray).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_custom_close).setVisibility(View.GONE);
                findViewById(R.id.btn_actionbar_menu_gray).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else if (promoHelper != null) {
                findViewById(R.id.btn_actionbar_menu_gray).setVisibility(View.GONE);
                findViewById(R.id.btn_custom_close).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_custom_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                // With neither helper present, the whole toolbar is hidden.
                toolbar.setVisibility(View.GONE);
            }
        }
        // Runs after the button visibility changes above, so the theme is applied to the final
        // toolbar state.
        applyActionBarTheme();


        if (venue3 != null) {
            // Both branches pass the event_stub drawable; the else branch passes a null URL.
            if (venue3.imageUrl != null) {
                ImageLoaderUtils.displayImage(this, venue3.imageUrl, (ImageView) findViewById(R.id.event_image), R.drawable.event_stub);
            } else {
                ImageLoaderUtils.displayImage(this, null, (ImageView) findViewById(R.id.event_image), R.drawable.event_stub);
            }
            ((TextView) findViewById(R.id.stadium_name)).setText(venue3.name);
            ((TextView) findViewById(R.id.description)).setText(venue3.info);
        }
    }

    /**
     * These overrides have empty bodies, so menu close, exit, touch and cart-change events are
     * ignored here.
     */
    @Override
    protected final void onMenuClosed() {}

    @Override
    protected final void exitActivity() {}

    @Override
    protected final void onTouchStart() {}

    @Override
    public final void onCartInfoChanged(CartInfo cartInfo) {}

    @Override
    public final void closeCart() {
        if (menuHolder.slidingMenu.c()) {
            menuHolder.slidingMenu.a();
        }
    }

    /**
     * Cart and seat updates pushed by the base class are ignored on this screen.
     */
    @Override
    protected final void setCartInfo(CartInfo cartInfo) {
    }

    @Override
    protected final void setSeatInfo(SeatInfo seatInfo) {

    }
}
