/*
 * Lineup fragment that takes its settings from the host activity's launch intent rather than from
 * its own arguments. On creation it reads the exclude-schedule and hide-spinner flags, builds a
 * one-tab pager adapter around a plain LineupFragment labelled "Entries Opening", and resets the
 * account session count. Resume and pause pair ScheduleSharing.register with unregister, so
 * registration lasts only while the fragment is in the foreground.
 */
package com.zalrevel.access.Lineup;

import android.os.Bundle;

import com.bridania.master.adapter.TabPagerAdapter;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleUtils;
import com.zalrevel.access.R;

import java.util.ArrayList;
import java.util.List;

public class CustomLineup extends LineupFragment {
    private AppPreferences config = PrefsRegistry.getAccountPrefs();

    protected TabPagerAdapter adapter;
    protected boolean excludeMySchedule;
    protected boolean hideFilterSpinner2;

    /**
     * Returns the "lineup_filter_id" long from the host activity's intent extras, or -3 when the
     * key is absent; it needs the fragment to be attached so that getActivity() is not null.
     */
    private long addSponsorBanner() {
        Bundle extras = getActivity().getIntent().getExtras();

        return BundleUtils.getOrDefault(
                "lineup_filter_id",
                -3L,
                extras);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.events_title));
        new StringBuilder("LineupTabActivity - onCreate - event type: ").append(addSponsorBanner());

        final Bundle extras = getActivity().getIntent().getExtras();

        // Both flags default to false when the intent carries no such extras.
        excludeMySchedule = BundleUtils.getOrDefault("exclude_my_schedule", false, extras);
        hideFilterSpinner2 = BundleUtils.getOrDefault("hide_filter_spinner", false, extras);

        List<TabPagerAdapter.TabInfo> adapterTabData = new ArrayList<>();

        Class<LineupFragment> fragmentClass;
        Bundle fragmentBundle;

        fragmentClass = LineupFragment.class;
        fragmentBundle = new Bundle();

        adapterTabData.add(new TabPagerAdapter.TabInfo(
                fragmentClass,
                "Entries Opening",
                "Entries Opening",
                fragmentBundle
        ));

        adapter = new TabPagerAdapter(getActivity(), adapterTabData);
        PrefsRegistry.getAccountPrefs().resetSessionCount();
        BundleUtils.getOrDefault("LineupOpenTabRequest", null, new Bundle[]{getActivity().getIntent().getExtras()});

    }

    @Override
    public void onResume() {
        super.onResume();

        AppUtils.handleNotificationIntent(getActivity().getIntent(), getActivity());
        AppUtils.handleSpecialLaunch(getActivity().getIntent(), getActivity());

        // The extra is removed once seen, so a later resume of the same intent does not act on it
        // again.
        if (getActivity().getIntent().getBooleanExtra("show_slide_menu", false)) {
            getActivity().getIntent().removeExtra("show_slide_menu");
        }

        ScheduleSharing.register();
    }


    @Override
    public void onPause() {
        super.onPause();

        // Matches the register call in onResume; removing either side leaves registration
        // unbalanced.
        ScheduleSharing.unregister();
    }

}
