/*
 * Sets up a swipe layout with a ViewPager and TabLayout, tracks a screen view for the page shown,
 * and restores the selected page after recreation. Subclasses call setPagerAdapter after onCreate.
 * The first page is tracked there; later pages are tracked by the page-change listener, which then
 * calls the onPageChanged hook.
 */
package com.bridania.master.base;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.util.BundleUtils;

/**
 * Base activity class that supports using a swipe view
 */
public abstract class PagerActivity extends BaseActivity {

	protected ViewPager pager;

	protected TabLayout tabLayout;

	protected boolean tabsEnabled = true;

	private boolean adapterSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.swipe_activity);
		pager = (ViewPager) findViewById(R.id.pager);
		tabLayout = (TabLayout) findViewById(R.id.tabs);

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				trackFragmentAt(index);
				
				onPageChanged(index);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// -1 marks that no page was saved; the key matches the one written in onSaveInstanceState.
		int selectedPage = BundleUtils.getOrDefault("selected_item", -1, savedInstanceState);
		if (selectedPage != -1) pager.setCurrentItem(selectedPage);
	}

	public void onPageChanged(int newPageIndex) { }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("selected_item", pager.getCurrentItem());
	}

	/**
	 * Must be called in order to associate your fragments with the swipe view,
	 * and setup the tab layout if tabsEnabled
	 */
	public final void setPagerAdapter(PagerAdapter adapter) {
		pager.setAdapter(adapter);

		// Tabs appear only when enabled and the adapter has pages. Because the listener reports
		// only selection changes, page 0 is tracked here by hand.
		if (tabsEnabled && pager.getAdapter().getCount() > 0) {
			tabLayout.setupWithViewPager(pager);

			adapterSet = true;

			trackFragmentAt(0);
		} else {
			// Hidden for an empty adapter or when tabs are off.
			tabLayout.setVisibility(View.GONE);

			adapterSet = true;
		}
	}

	protected void trackFragmentAt(int position) {
		PagerAdapter adapter = pager.getAdapter();
		if (adapter != null) {
			// Only a FragmentPagerAdapter exposes getItem, so other adapters are never tracked.
			// The fragment's own flag decides, and fragments outside the three base types count as
			// not tracked.
			if (adapter instanceof FragmentPagerAdapter) {
				Fragment fragment = ((FragmentPagerAdapter) adapter).getItem(position);
				if (fragment != null) {
					boolean isShowing = false;
					if (fragment instanceof BaseFragment) {
						isShowing = ((BaseFragment) fragment).isTrackingEnabled();
					} else if (fragment instanceof BaseListFragment) {
						isShowing = ((BaseListFragment) fragment).isTrackingEnabled();
					} else if (fragment instanceof BaseDialogFragment) {
						isShowing = ((BaseDialogFragment) fragment).isTrackingEnabled();
					}
					if (isShowing) {
						// Throws if no screen-name string exists for the fragment's class.
						AnalyticsTracker.trackScreenByClass(this, fragment.getClass());
					}
				}
			}
		}
	}

	/**
	 * Sets offscreen loading of pager adapters
	 */
	public final void setOffscreenLimit() {
		// Keeps four pages on each side of the current one in memory.
		pager.setOffscreenPageLimit(4);
	}

	/**
	 * Selects a page within the adapter
	 *
	 * @param position index of page to select
	 */
	public final void selectPage(int position) {
		pager.setCurrentItem(position);
	}
}
