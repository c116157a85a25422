/*
 * Builds a two-page spinner, "me" and "friends". Each page's fragment class is loaded by a class
 * name held in a string resource, and both pages receive one bundle holding this fragment's
 * event-type filter arguments. The page list is built on the first createPages call and cached in
 * spinnerItems. onResume refreshes the options menu.
 */
package com.bridania.master.lineup.schedule.v2;

import android.app.Activity;
import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.social.base.SocialSpinnerFragment;
import com.bridania.master.util.ReflectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ScheduleSharingFragment extends SocialSpinnerFragment {

    protected List<PageItem> spinnerItems;

    public static ScheduleSharingFragment newInstance() {

        return new ScheduleSharingFragment();
    }

    @Override
    public final List<PageItem> createPages() {
        // Built once; later calls return the cached list.
        if (spinnerItems == null) {

            spinnerItems = new ArrayList<PageItem>();

            Bundle myScheduleBundle = new Bundle();

            // If the fragment has no arguments, the exception is swallowed and the bundle stays
            // empty, so the pages get no filter.
            try {
                long[] eventTypeIds = getArguments().getLongArray("event_type_filter_ids");
                String filterTypeString = getArguments().getString("event_filter_type");
                myScheduleBundle.putLongArray("event_type_filter_ids", eventTypeIds);
                myScheduleBundle.putString("event_filter_type", filterTypeString);
            } catch (Exception e) {
                // do nothing
            }

            // Page 0 loads the class named by the my-schedule sharing resource.
            spinnerItems.add(new SimplePageItem(getString(R.string.schedule_share_spinner_me),
                    ReflectionUtils.loadClass(getActivity(), getActivity().getString(R.string.launch_myschedule_sharing_fragment)),
                    myScheduleBundle,
                    0));

            // Page 1 receives the same bundle instance as page 0.
            spinnerItems.add(new SimplePageItem(getString(R.string.schedule_share_spinner_friends),
                    ReflectionUtils.loadClass(getActivity(), getActivity().getString(R.string.launch_friends_schedule_sharing_fragment)),
                    myScheduleBundle,
                    1));

        }
        return spinnerItems;
    }

    @Override
    public final void onPageChanged() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onResume() {
        super.onResume();

        // The options menu is rebuilt on every resume.
        getActivity().supportInvalidateOptionsMenu();

        // The second argument is an integer weight read from the app config resources.
        org.a.a.a_2.a(getActivity(), PrefsRegistry.getConfig().getResInteger(R.integer.GP_APP_RATING_VIEW_MY_SCHEDULE_EVENT_WEIGHT));
    }



}
