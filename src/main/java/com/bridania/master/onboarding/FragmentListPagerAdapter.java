package com.bridania.master.onboarding;

import android.support.v4.app.Fragment;
import android.support.v4.app.n;
import android.support.v4.app.q;

import java.util.List;

/**
 * Pager adapter that serves a fixed list of onboarding fragments by position.
 */
public final class FragmentListPagerAdapter extends q {

    private List<Fragment> fragments;

    public FragmentListPagerAdapter(List<Fragment> fragments, n fragmentManager) {
        super(fragmentManager);

        this.fragments = fragments;
    }

    @Override
    public final Fragment a(int position) {
        return fragments.get(position);
    }

    @Override
    public final int getCount() {
        // A null list is treated as no pages; a lookup would still throw.
        return (fragments == null) ? 0 : fragments.size();
    }

}
