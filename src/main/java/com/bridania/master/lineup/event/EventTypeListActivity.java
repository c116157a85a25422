/*
 * Opens a screen that shows a WhenFragment for one event type, with the navigation drawers
 * disabled. newIntent packs the event type id, and a when-spinner flag set to false, into the
 * extras. onCreate reads the id back to create the fragment on first launch.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.lineup.whenwhere.WhenFragment;

public class EventTypeListActivity extends BaseActivity {

    public static Intent newIntent(Context c, long eventTypeId) {
        Intent i = new Intent(c, EventTypeListActivity.class);
        Bundle extras = new Bundle();
        extras.putLong("extra_event_type_id", eventTypeId);
        extras.putBoolean("extra_use_when_spinner", false);
        i.putExtras(extras);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawersEnabled(false);

        // Extras must be present, as newIntent provides; an intent without the id yields -1, which
        // is passed on to the fragment unchanged.
        long eventTypeId = getIntent().getExtras().getLong("extra_event_type_id", -1L);
        getIntent().getExtras().getBoolean("extra_use_when_spinner", false);

        // The fragment is added on first create only; after recreation the fragment manager
        // restores it.
        if (savedInstanceState != null) {
            return;
        }
        WhenFragment fragment = WhenFragment.newInstance(eventTypeId);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.add(R.id.content_frame, fragment);

        ft.commit();
    }
}
