/*
 * Main menu with three buttons. My events and seat upgrades open their screens only when the user
 * is logged in and otherwise go to sign-in, while settings always opens. Login state is checked on
 * each click, so a sign-in or logout between taps takes effect on the next tap.
 */
package com.belrelia.sdk.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.belrelia.sdk.core.analytics.AnalyticsManager;
import com.belrelia.sdk.core.models.UserPreference;
import com.belrelia.sdk.ui.R;

public class MainMenuActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsManager.getInstance().trackPageView("menu page");

        setContentView(R.layout.activity_main_menu);
        setUpButtonListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_menu, menu);
        return true;
    }

    private void setUpButtonListeners() {
        addMyEventsListener();
        addSettingsListener();
        addSeatUpgradesListener();
    }

    private void addMyEventsListener() {
        Button addMyEvents = (Button) findViewById(R.id.my_events);
        addMyEvents.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (UserPreference.getInstance().isUserLoggedIn()) {
                    showMyEventsActivity();
                } else {
                    // The flag false means no redirect extra is attached, unlike the seat upgrades
                    // path.
                    showSignInActivity(false);
                }
            }
        });
    }

    private void addSeatUpgradesListener() {
        Button addSeatUpgradesButton = (Button) findViewById(R.id.seat_upgrades);
        addSeatUpgradesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (UserPreference.getInstance().isUserLoggedIn()) {
                    showSeatUpgradesActivity();
                } else {
                    showSignInActivity(true);
                }
            }
        });
    }


    private void addSettingsListener() {
        Button addSettings = (Button) findViewById(R.id.settings);
        addSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSettingsActivity();
            }
        });
    }

    /**
     * FLAG_ACTIVITY_NO_HISTORY keeps sign-in off the back stack. In the seat upgrades flow, a
     * ready-made intent for SeatUpgradesActivity is attached under "loginRedirectType".
     */
    private void showSignInActivity(Boolean isSeatUpgradesFlow){
        Intent intent = new Intent(getApplicationContext(), SignInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        if(isSeatUpgradesFlow) {
            intent.putExtra("loginRedirectType", new Intent(getApplicationContext(), SeatUpgradesActivity.class));
        }
        startActivity(intent);
    }

    private void showMyEventsActivity() {
        AnalyticsManager.getInstance().trackAction("menu page", "tapped", "menu_my_events");
        startActivity(new Intent(getApplicationContext(), MyEventsActivity.class));
    }

    private void showSettingsActivity() {
        AnalyticsManager.getInstance().trackAction("menu page", "tapped", "menu_settings");
        startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
    }

    /**
     * Unlike the other two screens, opening seat upgrades records no analytics action.
     */
    private void showSeatUpgradesActivity() {startActivity(new Intent(getApplicationContext(), SeatUpgradesActivity.class));}
}
