/*
 * Hosts the user's schedule screen, choosing by config between the sharing fragment and the plain
 * schedule fragment. When asked through LineupClickable, it opens the lineup tab screen.
 */
package com.bridania.master.lineup.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.lineup.schedule.v2.ScheduleSharingFragment;

public class MyScheduleActivity extends BaseActivity implements LineupClickable {

    public static Intent newIntent(Context context) {
        return new Intent(context, MyScheduleActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.AP_LINEUP_TITLE_MY_SCHEDULE);
        setDrawersEnabled(true);

        Fragment fragment;

        // The sharing flag decides which fragment type is built. A fragment is created on every
        // create, but it is only added on the first one.
        if (PrefsRegistry.getConfig().getResBoolean(R.bool.GP_SHARING_SCHEDULE_ENABLED)) {

            fragment = ScheduleSharingFragment.newInstance();

        } else {
            fragment = MyScheduleFragment.newInstance();
        }

        // The fragment is added on first create only; after recreation the fragment
        // manager restores it.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_frame, fragment);

            transaction.commit();
        }
    }

    @Override
    public void onClickLineup() {
        // Starts a new lineup tab activity titled with the lineup title string.
        startActivity(LineupTabActivity.createLineupIntent(this, getString(R.string.lineup_title)));
    }
}
