package com.bridania.master.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Convenience class that has helpful methods for view manipulation
 */
public final class FragmentHelper {

	/**
	 * Wraps one fragment and offers helpers that act on its activity and view.
	 */
	private Fragment fragment;

	boolean enabled = true;

	public FragmentHelper(Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * returns the fragment's activity cast to the given class
	 */
	public final <T> T getActivityAs(Class<T> castClass) {

		try {
			// Rethrows with a message naming the activity and the type it must implement, so a
			// wrong host activity is easy to identify.
			return castClass.cast(this.fragment.getActivity());
		} catch (ClassCastException e) {
			throw new ClassCastException(this.fragment.getActivity().getClass().getSimpleName() + " must implement " + castClass.getName());
		}
	}

	/**
	 * Convenience method for setting {@link android.view.View.OnClickListener}'s'
	 * @param listener The {@link android.view.View.OnClickListener} to set on the views
	 * @param ids The ids to reference views within the fragment's view
	 */
	public final void setClickListeners(View.OnClickListener listener, int... ids) {
		setOnClickListenersById(listener, fragment.getView(), ids);
	}

	/**
	 * Convenience method for setting {@link android.view.View.OnClickListener}'s'
	 * @param listener The {@link android.view.View.OnClickListener} to set on the views
	 * @param views All the views to set listeners on
	 */
	public static void setOnClickListeners(View.OnClickListener listener, View... views) {
		// A failure on one view is printed and skipped, and the remaining views still get the
		// listener.
		for(View v : views) {
			try {
				v.setOnClickListener(listener);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Convenience method for setting {@link android.view.View.OnClickListener}'s'
	 * @param listener The {@link android.view.View.OnClickListener} to set on the views
	 * @param ids The ids to reference views within the given view
	 */
	public static void setOnClickListenersById(View.OnClickListener listener, View parent, int... ids) {
		// Null ids do nothing. Ids not found under parent leave null entries in the array.
		if(ids != null) {
			View views[] = new View[ids.length];

			for(int i = 0; i < ids.length; i++) {
				try {
					views[i] = parent.findViewById(ids[i]);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			setOnClickListeners(listener, views);
		}
	}

	public final void setTitle(CharSequence title) {
		// Needs the fragment to be attached, since getActivity returns null otherwise.
		fragment.getActivity().setTitle(title);
	}
}
