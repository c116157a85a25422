/*
 * Supplies ViewPager fragments from a list of TabInfo entries sorted by their order field. Each
 * fragment is created lazily on first request and cached by position, unless the TabInfo already
 * carries a fragment. Page titles come from the same entries, and a tab's position can be found by
 * its tag.
 */
package com.bridania.master.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class TabPagerAdapter extends FragmentPagerAdapter {

    public static final class TabInfo {

        public Bundle args;
        public CharSequence title;
        public Class<?> clazz;
        public String tag;
        /**
         * Equal orders keep their list order, because Collections.sort is stable.
         */
        public int order = 0;
        public Fragment fragment;


        public TabInfo(Class<?> clazz, CharSequence title, String tag) {
            this(clazz, title, tag, 0);
        }

        public TabInfo(Class<?> clazz, CharSequence title, String tag, int order) {
            this(clazz, title, tag, null, order);
        }

        public TabInfo(Class<?> clazz, CharSequence title, String tag, Bundle args) {
            this(clazz, title, tag, args, 0);
        }

        public TabInfo(Class<?> clazz, CharSequence title, String tag, Bundle args, int order) {
            this.clazz = clazz;
            this.title = title;
            this.tag = tag;
            this.args = args;
            this.order = order;
        }
    }

    /**
     * Sorts in ascending order and compares directly instead of subtracting, so extreme values
     * cannot overflow. For example, orders 2, 0, 1 sort to 0, 1, 2.
     */
    private static final Comparator<TabInfo> POSITION_ORDER = new Comparator<TabInfo>() {
        @Override
        public int compare(TabInfo a, TabInfo b) {
            if (b.order < a.order) return 1;
            if (b.order > a.order) return -1;
            return 0;
        }
    };

    public List<TabInfo> tabs;
    private FragmentActivity activity;
    /**
     * Caches fragments by sorted position, separately from the fragment manager.
     */
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public TabPagerAdapter(FragmentActivity activity, List<TabInfo> tabs) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        this.tabs = tabs;
        if (this.tabs != null) {
            // The sort works in place, so the caller's list is reordered too.
            Collections.sort(this.tabs, POSITION_ORDER);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            TabInfo info = tabs.get(position);
            // A preset fragment is used as it is; otherwise the tab's class is instantiated by
            // name with its args bundle.
            fragment = info.fragment == null ?
                    Fragment.instantiate(activity, info.clazz.getName(), info.args) : info.fragment;
            fragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    /**
     * Returns the first tab whose tag matches, in sorted order; a null tag or no match gives -1.
     */
    public int findTabPosition(String tag) {
        if (tag != null) {
            for (int i = 0; i < tabs.size(); ++i) {
                String currentTag = tabs.get(i).tag;
                if (currentTag != null && currentTag.equals(tag)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
