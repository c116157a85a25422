/*
 * Hosts the user's schedule in the content frame, choosing the sharing-enabled schedule fragment
 * or the plain one by a boolean config resource. It opens the lineup screen when the fragment
 * reports a lineup click.
 */
package com.zalrevel.access.Lineup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.lineup.schedule.LineupClickable;
import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.lineup.schedule.v2.ScheduleSharingFragment;
import com.zalrevel.access.R;

public class MyScheduleActivity extends BaseActivity implements LineupClickable {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.AP_LINEUP_TITLE_MY_SCHEDULE);
        setDrawersEnabled(true);

        Fragment fragment;

        // Read on each creation, so a config change takes effect the next time this screen is
        // newly created (a restored screen keeps its existing fragment).
        boolean scheduleSharingEnabled = PrefsRegistry.getConfig().getResBoolean(R.bool.GP_SHARING_SCHEDULE_ENABLED);

        // The fragment is added only on a first creation, because on recreation the fragment
        // manager restores the earlier one and adding another would stack a second fragment in the
        // frame.
        if (savedInstanceState == null) {
            fragment = scheduleSharingEnabled ? ScheduleSharingFragment.newInstance() : MyScheduleFragment.newInstance();
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.add(R.id.content_frame, fragment);
            fm.commit();
        }
    }

    @Override
    public void onClickLineup() {
        // Goes through LineupEventActivity.newIntent, so the class started is the one
        // ActivityLauncher resolves.
        startActivity(LineupEventActivity.newIntent(this));
    }
}
