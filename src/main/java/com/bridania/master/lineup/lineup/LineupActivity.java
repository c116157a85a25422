package com.bridania.master.lineup.lineup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.util.BundleUtils;

public class LineupActivity extends BaseActivity {

    private static final String TAG = LineupActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle fragmentArguments = new Bundle();

        //check default extra. If it is a known event type id, pass the filter on to the lineup fragment
        final String defaultExtra = BundleUtils.getOrDefault("default_extra", null, getIntent().getExtras());
        // fragmentArguments was created empty just above, so ids and mode start null (unfiltered). A
        // matching default extra sets them to include just that event type.
        long[] ids = fragmentArguments.getLongArray("event_type_filter_ids");
        String mode = fragmentArguments.getString("event_filter_type");

        if(!TextUtils.isEmpty(defaultExtra)) {

            try {
                // Long.valueOf throws NumberFormatException for non-numeric text; the catch below
                // absorbs it and the fragment starts unfiltered.
                long eventId = Long.valueOf(defaultExtra);

                if(DatabaseQueries.getEventTypeIds(DatabaseManager.getActiveAppDatabase()).contains(eventId)) {
                    ids = new long[] {eventId};
                    mode = EventTypeFilter.FilterMode.INCLUDE.name();
                    fragmentArguments.putLongArray("event_type_filter_ids", ids);
                    fragmentArguments.putString("event_filter_type", mode);
                }
                else {
                    // The warning string is built but never logged, so an unknown type id is
                    // silently ignored.
                    String warning = String.format("A default value existed but a matching eventType was not found:%s", defaultExtra);
                }

            }
            catch(Exception e) {
                String exceptionMsg = String.format("A default value existed but it was not what was expected:%s", defaultExtra);
            }
        }

        // The fragment is added only on a fresh start; after a configuration change the fragment
        // manager restores the existing one.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = Fragment.instantiate(LineupActivity.this,
                    LineupFragment.class.getName(), fragmentArguments);
            transaction.add(R.id.content_frame, fragment);
            transaction.commit();
        }
    }
}
