/*
 * Plain onboarding page that only inflates the onboarding_fragment layout; onViewCreated adds
 * nothing beyond BaseFragment, and it holds no SetupCallback, so it never advances the pager
 * itself.
 */
package com.bridania.master.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;

public class BaseOnboardingFragment extends BaseFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboarding_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

}
