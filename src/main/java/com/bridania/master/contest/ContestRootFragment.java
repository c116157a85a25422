/*
 * Hosts the contest registration flow in its own child frame and picks the first child from a
 * stored flag. Unless the sign-up preferences hold a true is_registered, it shows the sign-up
 * fragment whose class name comes from a string resource; otherwise it shows the completed screen.
 * When sign-up reports success through onSuccess, it logs an analytics event, stores is_registered
 * as true and swaps in the completed screen. Each resume records a screen view.
 */
package com.bridania.master.contest;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.ReflectionUtils;

public class ContestRootFragment extends BaseFragment implements ContestCompletedFragment.ContestCompletedCallback, ContestSignUpFragment.SignUpCallback {

    private ContestRootCallback callback;

    public static ContestRootFragment newInstance() {
        return new ContestRootFragment();
    }

    public interface ContestRootCallback {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = getActivityAs(ContestRootCallback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contest_root_layout, container, false);

        // A missing key reads as false, so without stored preferences the flow starts at sign-up.
        if (!SignUpPrefs.Instance.getInstance().prefs.getBoolean("is_registered", false)) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            {
                // The class name is resolved at runtime from
                // R.string.launch_contest_signup_fragment. The loaded class must be a Fragment
                // with a public no-argument constructor for Fragment.instantiate to build it.
                Fragment f = Fragment.instantiate(getActivity(), ReflectionUtils.loadClass(AppContext.context, AppContext.context.getString(R.string.launch_contest_signup_fragment)).getName());
                // replace clears whatever root_frame already holds, so running onCreateView again
                // does not stack a second child there.
                ft.replace(R.id.root_frame, f);
            }
            ft.commit();
        } else {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            {
                ContestCompletedFragment f = new ContestCompletedFragment();
                ft.replace(R.id.root_frame, f);
            }
            ft.commit();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.trackScreen(getActivity(), getResources().getString(R.string.analytics_screen_native_registration));
    }

    @Override
    public final void onSuccess() {
        AnalyticsTracker.trackEventWithLabel(getActivity(),
                getResources().getString(R.string.analytics_category_native_registration),
                getResources().getString(R.string.analytics_action_native_registration),
                getResources().getString(R.string.analytics_label_native_registration));

        // commit writes synchronously, so the flag is stored before the completed screen is shown
        // and later onCreateView calls start at the completed screen.
        SignUpPrefs.Instance.getInstance().prefs.edit().putBoolean("is_registered", true).commit();

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        {
            ContestCompletedFragment f = ContestCompletedFragment.newInstance();
            ft.replace(R.id.root_frame, f);
            // Added to the child back stack, so popping it brings back the sign-up fragment that
            // was replaced.
            ft.addToBackStack(null);
        }
        ft.commit();
    }
}
