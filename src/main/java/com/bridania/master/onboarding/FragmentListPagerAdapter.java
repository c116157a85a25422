/*
 * Serves a fixed list of fragments to a view pager, one page per list element, in list order.
 */
package com.bridania.master.onboarding;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public final class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public FragmentListPagerAdapter(List<Fragment> fragments, FragmentManager fragmentManager) {
        super(fragmentManager);

        this.fragments = fragments;
    }

    @Override
    public final Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public final int getCount() {
        // A null list yields zero pages, so the pager shows nothing instead of failing on size().
        return (fragments == null) ? 0 : fragments.size();
    }

}
