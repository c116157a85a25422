/*
 * Hosts a set of child fragments, one per page from createPages, and switches between them with an
 * action bar spinner that appears only when there is more than one page. selectPage adds a page's
 * fragment the first time it is chosen; after that it shows the cached fragment and hides the
 * current one. The page title keys the cache and also serves as the fragment tag. After a state
 * restore, onViewCreated rebuilds the cache from the child fragment manager and treats the visible
 * fragment as current. Each switch reports a screen view when analyticsEnabled is set, then calls
 * onPageChanged.
 */
package com.bridania.master.social.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.social.news.NewsTabAdapter;
import com.bridania.master.view.SpinnerStyler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SocialSpinnerFragment extends BaseFragment {

	public static final String TAG = SocialSpinnerFragment.class.getSimpleName();
	/**
	 * Defaults to false, so trackPageView reports nothing until a caller sets it.
	 */
	public boolean analyticsEnabled;

	public interface PageItem {
		public CharSequence getTitle();

		public Class<?> getFragmentClass();

		public Bundle getArguments();

		public int getId();
	}

	/**
	 * Holds the four values as given; the three-argument constructor leaves arguments null.
	 */
	public static final class SimplePageItem implements PageItem {

		private CharSequence title;
		private Class<?> fragmentClass;
		private Bundle arguments;
		private int id;

		public SimplePageItem(CharSequence title, Class<?> fragmentClass, int id) {
			this(title, fragmentClass, null, id);
		}

		public SimplePageItem(CharSequence title, Class<?> fragmentClass, Bundle arguments, int id) {
			this.title = title;
			this.fragmentClass = fragmentClass;
			this.arguments = arguments;
			this.id = id;
		}

		@Override
		public final CharSequence getTitle() {
			return title;
		}

		@Override
		public final Class<?> getFragmentClass() {
			return fragmentClass;
		}

		@Override
		public final Bundle getArguments() {
			return arguments;
		}

		@Override
		public final int getId() {
			return id;
		}
	}
	
	protected Spinner spinner;
	/**
	 * Spinner position of the page on show. Only the spinner listener writes it, so it stays 0
	 * when there is a single page.
	 */
	private int selectedIndex;

	private List<PageItem> pages;

	private String currentTitle;
	private Fragment currentFragment;

	/**
	 * Keyed by page title, so titles must be unique: two pages with the same title would share one
	 * fragment.
	 */
	private Map<String, Fragment> fragmentCache = new HashMap<String, Fragment>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Pages are built before any view exists, since onViewCreated and the menu both read them.
		pages = createPages();
	}
	

	public abstract List<PageItem> createPages();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_child_container, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if(pages.size() != 0) {
			// A restored child fragment that is not hidden was the page on show. It becomes
			// current, so selectPage will not add it a second time.
			if(savedInstanceState != null) {
				for (PageItem page : pages) {
					String title = page.getTitle().toString();
					Fragment restored = getChildFragmentManager().findFragmentByTag(title);
					if (restored != null) {
						fragmentCache.put(title, restored);
						if (!restored.isHidden()) {
							currentFragment = restored;
							currentTitle = title;
						}
					}
				}
			}
			if(hasMultiplePages()) {
				if(savedInstanceState == null) {
					selectPage(pages.get(0));
				}
	
			} else {
				// With one page, selectedIndex is 0. If that page was restored, selectPage sees
				// the same title and does nothing.
				selectPage(pages.get(selectedIndex));
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		if(hasMultiplePages()) {
			inflater.inflate(R.menu.spinner_menu, menu);
			MenuItem item;
			try {
				item = menu.findItem(R.id.menu_spinner);
			} catch (NoSuchFieldError e) {
				e.printStackTrace();
				return;
			}
			spinner = (Spinner) MenuItemCompat.getActionView(item);
			SpinnerStyler.tintSpinner(spinner, getResources());
			spinner.setAdapter(new NewsTabAdapter(pages));

		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		if(spinner != null) {
			// Restores the spinner to the page on show when the menu is rebuilt. A selection
			// callback for this same position changes nothing, because selectPage ignores the
			// unchanged title.
			spinner.setSelection(selectedIndex, true);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					PageItem pageItem = (PageItem) parent.getItemAtPosition(position);
					selectPage(pageItem);
					selectedIndex = spinner.getSelectedItemPosition();
				}

				@Override
				public final void onNothingSelected(AdapterView<?> parent) {}
			});
		}
	}


	private boolean hasMultiplePages() {
		return pages.size() > 1;
	}

	public final void selectPage(PageItem item) {
		Class<?> clazz = item.getFragmentClass();
		String tag = item.getTitle().toString();
		Bundle args = item.getArguments();

		// Selecting the page already shown does nothing, so no duplicate transaction, tracking or
		// onPageChanged call happens.
		if(!tag.equals(currentTitle)) {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();

			Fragment fragment = fragmentCache.get(tag);

			if(fragment == null) {
				fragment = Fragment.instantiate(getActivity(), clazz.getName(), args);
				fragmentCache.put(tag, fragment);
				ft.add(R.id.child_content_frame, fragment, tag);
			} else {
				ft.show(fragment);
			}

			if (currentFragment != null) {
				ft.hide(currentFragment);
			}

			// commit is asynchronous, yet currentFragment and currentTitle change at once, so the
			// next call hides the right fragment.
			ft.commit();
			currentFragment = fragment;
			currentTitle = tag;
			trackPageView();
			onPageChanged();
		}
	}

	// hook for sub classes
	public abstract void onPageChanged();

	public final void trackPageView() {
		if (analyticsEnabled && currentFragment != null) {
			AnalyticsTracker.trackScreenByClass(getActivity(), currentFragment.getClass());
		}
	}
}
