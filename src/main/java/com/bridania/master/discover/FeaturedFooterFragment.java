/*
 * Hosts an auto-scrolling pager of featured events and shows or hides it using DiscoverTimeUtil.
 * Visibility is rechecked when the view is created and on each resume, and auto-scroll stops on
 * pause. Hiding the pager detaches its adapter; showing it again reattaches the same adapter kept
 * in a field.
 */
package com.bridania.master.discover;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.view.AutoScrollViewPager;

public class FeaturedFooterFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = FeaturedFooterFragment.class.getSimpleName();

    private AutoScrollViewPager pager;
    /**
     * Kept so it can be reattached after being detached while hidden.
     */
    private FeaturedEventsPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.featured_footer_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new adapter per view, so the featured events are queried when the view is created.
        adapter = new FeaturedEventsPagerAdapter();
        pager = (AutoScrollViewPager) view.findViewById(R.id.featured_footer_fragment_view_pager);
        // Scrolling starts only through startAutoScroll in updatePagerVisibility, and only when
        // the footer is shown.
        pager.setShouldAutoStart(false);
        pager.setPagingInterval(getResources().getInteger(R.integer.AP_NOW_AND_NEXT_SPEED));
        // Attached here, but updatePagerVisibility may detach it at once if the footer should be
        // hidden.
        pager.setAdapter(adapter);

        updatePagerVisibility();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, because the footer becomes visible once user time reaches the
        // stored expiry.
        updatePagerVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resuming restarts scrolling through updatePagerVisibility if the footer is visible.
        pager.stopAutoScroll();
    }

    private void updatePagerVisibility() {
        if (DiscoverTimeUtil.shouldHideFooter()) {
            pager.setVisibility(View.GONE);
            // Scrolling is stopped and the adapter removed while the footer is hidden.
            pager.stopAutoScroll();
            pager.setAdapter(null);
        } else {
            pager.setVisibility(View.VISIBLE);
            pager.startAutoScroll();
            // Reattaches only when detached, so a visible pager keeps its adapter and current
            // page.
            if (pager.getAdapter() == null) {
                pager.setAdapter(adapter);
            }
        }
    }
}
