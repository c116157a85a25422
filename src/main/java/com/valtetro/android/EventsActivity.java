/*
 * Home screen variant that opens on the events list. After HomeActivity's setup it hides the title
 * when beaconsHelper is set, shows it with the events text and the theme title color when only
 * promoHelper is set, and otherwise leaves it as is.
 */
package com.valtetro.android;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class EventsActivity extends HomeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if(beaconsHelper != null) {
            findViewById(R.id.label_title).setVisibility(View.GONE);
        } else if(promoHelper != null) {
            findViewById(R.id.label_title).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.label_title)).setText(getString(R.string.events));
            ((TextView) findViewById(R.id.label_title)).setTextColor(SessionManager.getInstance(this).settingsLoader.titleStyle.titleColor);
        }
        
        showEventFragment();
       
    }
}
