/*
 * Hosts the developer screens in one content frame. onCreate places the menu fragment there, and
 * each callback, fired by the menu fragment or, for the beacon logs, by the presence details
 * fragment, replaces the frame's content with a new details or logs fragment. Those callbacks add
 * their transaction to the back stack, so Back pops back to the fragment that was shown before.
 */
package com.bridania.master.developer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Activity holding the fragments to show developer and app info.
 */
public class DeveloperViewActivity extends BaseActivity implements DeveloperViewMenuFragment.GeneralDetailsCallback,
        DeveloperViewMenuFragment.PresenceDetailsCallback,
        DeveloperViewMenuFragment.SocialDetailsCallback,
        DeveloperViewPresenceDetailsFragment.BeaconLogsListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Navigation drawers are turned off so this screen is reached and left only through its
        // own navigation.
        setDrawersEnabled(false);
        setTitle(getString(R.string.developer_view_title));

        // The first menu transaction is not added to the back stack, so Back from the menu leaves
        // the activity instead of showing an empty frame.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment frag = new DeveloperViewMenuFragment();
        ft.replace(R.id.content_frame, frag);
        ft.commit();
    }

    @Override
    public final void onGeneralDetailsClicked() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Every transaction is pushed under the menu class's name; pressing Back pops only this
        // one transaction and restores whatever fragment it replaced.
        ft.addToBackStack(DeveloperViewMenuFragment.class.getSimpleName());

        Fragment frag = new DeveloperViewGeneralDetailsFragment();
        ft.replace(R.id.content_frame, frag);
        ft.commit();
    }

    @Override
    public final void onPresenceDetailsClicked() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(DeveloperViewMenuFragment.class.getSimpleName());

        Fragment frag = new DeveloperViewPresenceDetailsFragment();
        ft.replace(R.id.content_frame, frag);
        ft.commit();
    }

    @Override
    public final void onSocialDetailsClicked() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(DeveloperViewMenuFragment.class.getSimpleName());

        Fragment frag = new DeveloperViewSocialDetailsFragment();
        ft.replace(R.id.content_frame, frag);
        ft.commit();
    }

    @Override
    public final void openBeaconLogs() {
        // This callback comes from the presence details fragment, so Back from the logs returns to
        // presence details, not to the menu.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(DeveloperViewMenuFragment.class.getSimpleName());

        Fragment frag = new DeveloperViewLogsFragment();
        ft.replace(R.id.content_frame, frag);
        ft.commit();
    }
}
